/*
 * Lazily creates one shared instance. Each getInstance call overwrites the static connection flag,
 * so every holder of that instance sees the value from the latest call.
 */
package com.pelledor.taidiassistant.Event;

public class BluetoothEvent {
    private static BluetoothEvent sInstance;
    private static boolean isConnected;

    private BluetoothEvent(){
    }

    public static BluetoothEvent getInstance(boolean isConnected){
        if (sInstance == null){
            sInstance = new BluetoothEvent();
        }

        BluetoothEvent.isConnected = isConnected;
        return sInstance;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
