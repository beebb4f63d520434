/*
 * Turns Bluetooth profile connection broadcasts into a BluetoothEvent on the default EventBus:
 * true for connected, false otherwise.
 */
package com.pelledor.taidiassistant.Speech;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelledor.taidiassistant.Event.BluetoothEvent;
import com.pelledor.taidiassistant.Util.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class BluetoothStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads as 0, which is not STATE_CONNECTED, so it posts false, as
        // does every intermediate state such as connecting.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            EventBus.getDefault().post(BluetoothEvent.getInstance(true));
            LogUtil.w("Bluetooth headset connected!");
        } else {
            EventBus.getDefault().post(BluetoothEvent.getInstance(false));
            LogUtil.w("Bluetooth headset disconnected!");
        }
    }
}
