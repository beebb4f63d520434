/*
 * Keeps one shared instance with a public static keyboard-shown flag. Each getInstance call
 * overwrites that flag, and so can any code that writes sIsShowed directly.
 */
package com.pelledor.taidiassistant.Event;

public class KeyboardEvent {
    private static KeyboardEvent sInstance;
    public static boolean sIsShowed = false;

    private KeyboardEvent(){
    }

    public static KeyboardEvent getInstance(boolean isShowed){
        sIsShowed = isShowed;
        if (sInstance == null){
            sInstance = new KeyboardEvent();
        }
        return sInstance;
    }

    public boolean isShowed() {
        return sIsShowed;
    }
}
