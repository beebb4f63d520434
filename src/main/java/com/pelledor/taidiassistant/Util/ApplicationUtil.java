/*
 * Launches activities from the application context, but only after checking that some installed
 * app can handle the intent.
 */
package com.pelledor.taidiassistant.Util;

import android.content.Intent;

import com.pelledor.taidiassistant.Configs;

public class ApplicationUtil {
    /**
     * Starts the intent from the app context; false when no installed app handles it.
     */
    public static boolean startActivity(Intent intent) {
        if (intent.resolveActivity(Configs.APP_CONTEXT.getPackageManager()) == null) {
            LogUtil.w("No activity handles %s", intent);
            return false;
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // flag is added to the caller's intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Configs.APP_CONTEXT.startActivity(intent);
        return true;
    }
}
