/*
 * Checks and requests runtime permissions against the shared app context, asking through the last
 * activity in Configs.ACTIVITIES. The callback form stores each OnResult in sOnResults under the
 * request code it passes to requestPermissions. The plain form only asks and returns without
 * waiting for the answer.
 */
package com.pelledor.taidiassistant.Util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelledor.taidiassistant.Configs;

public class PermissionUtil {
    /**
     * Pending callbacks, keyed by the request code each request was made with.
     */
    public static SparseArray<OnResult> sOnResults = new SparseArray<>();
    /**
     * Starts at 1 and goes up by one for each request issued. Both requestPermission forms share
     * it, so no two requests get the same code.
     */
    private static int sRequestCode = 1;
    public static final int ERROR_NO_ACTIVITY = 1;
    public static final int ERROR_DENIED = 2;

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, OnResult onResult) {
        if (ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // If the permission is already granted, onSuccess runs synchronously on the caller's
            // thread, before requestPermission returns.
            onResult.onSuccess();
        } else {
            Activity _activity = null;
            if (Configs.ACTIVITIES != null && !Configs.ACTIVITIES.isEmpty())
                _activity = Configs.ACTIVITIES.get(Configs.ACTIVITIES.size() - 1);
            if (_activity != null) {
                // Stored before the request is issued, so the callback is registered before any
                // result can arrive.
                sOnResults.append(sRequestCode, onResult);
                ActivityCompat.requestPermissions(_activity,
                        new String[]{permission},
                        sRequestCode);
                sRequestCode++;
            } else {
                onResult.onFailed(ERROR_NO_ACTIVITY);
                LogUtil.e("权限请求失败——无可用activity, permission=%s", permission);
            }
        }
    }

    public static void requestPermission(String permission) {
        // A granted permission makes this a no-op, and there is no callback to report either
        // outcome.
        if (ContextCompat.checkSelfPermission(Configs.APP_CONTEXT, permission)
                == PackageManager.PERMISSION_DENIED) {
            Activity _activity = null;
            if (Configs.ACTIVITIES != null && !Configs.ACTIVITIES.isEmpty())
                _activity = Configs.ACTIVITIES.get(Configs.ACTIVITIES.size() - 1);
            if (_activity != null) {
                ActivityCompat.requestPermissions(_activity,
                        new String[]{permission},
                        sRequestCode);
                sRequestCode++;
            } else
                LogUtil.e("权限请求失败——无可用activity, permission=%s", permission);
        }
    }

    public interface OnResult {
        void onSuccess();
        void onFailed(int errorCode);
    }
}
