/*
 * Routes microphone input through a connected Bluetooth headset using SCO on AudioManager.
 * startMic enables SCO only if hasHeadset() finds an enabled adapter with the headset profile
 * connected. stopMic acts only when SCO is on, so calling it with no headset does nothing.
 */
package com.pelledor.taidiassistant.Speech;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.pelledor.taidiassistant.Configs;

/**
 * The Bluetooth headset's microphone goes through SCO; it is on only while a headset is connected.
 */
public class BluetoothHeadsetUtil {

    public static boolean hasHeadset() {
        BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on devices without Bluetooth, and that case counts as no headset.
        return _adapter != null && _adapter.isEnabled()
                && _adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public static void startMic() {
        if (hasHeadset()) {
            AudioManager _audioManager = getAudioManager();
            // The SCO flag is set before the connection starts. stopMic() later checks that flag
            // to decide whether to stop.
            _audioManager.setBluetoothScoOn(true);
            _audioManager.startBluetoothSco();
        }
    }

    public static void stopMic() {
        AudioManager _audioManager = getAudioManager();
        if (_audioManager.isBluetoothScoOn()) {
            _audioManager.setBluetoothScoOn(false);
            _audioManager.stopBluetoothSco();
        }
    }

    private static AudioManager getAudioManager() {
        return (AudioManager) Configs.APP_CONTEXT.getSystemService(Context.AUDIO_SERVICE);
    }
}
