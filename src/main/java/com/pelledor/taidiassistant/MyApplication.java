/*
 * Application start-up runs once per process. It loads Configs and the saved settings, opens the
 * message and statistics stores, starts the wake-up service when the saved flag is on, and starts
 * the pending uploads.
 */
package com.pelledor.taidiassistant;

import android.app.Application;
import android.content.Intent;

import com.pelledor.taidiassistant.BotBackend.AppUploader;
import com.pelledor.taidiassistant.BotBackend.ContactUploader;
import com.pelledor.taidiassistant.BotBackend.LogUploader;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Data.UserActionsInfoData;
import com.pelledor.taidiassistant.Speech.WakeupService;
import com.pelledor.taidiassistant.Util.UserActionUtil;

/**
 * App start: fills Configs (with the saved settings), opens the message and statistics stores,
 * starts the wake-up service if it is on, and sends what is waiting for upload.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the SHOULD_WAKE_UP check below reads a flag loaded here, and
        // Configs.APP_CONTEXT, which the speech and util classes use, is set here.
        Configs.init(this);
        MsgData.init();
        UserActionsInfoData.UserAction.INSTANCE.getInstance().init();

        // This checks the saved on/off setting, not the runtime SHOULD_WAKEUP gate.
        if (Configs.SHOULD_WAKE_UP) {
            startService(new Intent(this, WakeupService.class));
        }

        // Uploads are started on every process start; each call returns at once.
        LogUploader.upload();
        AppUploader.upload(false);
        ContactUploader.upload(false);
        UserActionUtil.UserUtil.INSTANCE.getInstance().postData();
    }
}
