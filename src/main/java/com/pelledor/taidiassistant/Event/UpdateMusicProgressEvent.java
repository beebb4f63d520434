/*
 * Carries no data. getInstance creates the single instance on its first call and returns that same
 * object on every later call.
 */
package com.pelledor.taidiassistant.Event;

public class UpdateMusicProgressEvent {
    private static UpdateMusicProgressEvent sInstance;

    private UpdateMusicProgressEvent(){}

    public static UpdateMusicProgressEvent getInstance(){
        if (sInstance == null){
            sInstance = new UpdateMusicProgressEvent();
        }
        return sInstance;
    }
}
