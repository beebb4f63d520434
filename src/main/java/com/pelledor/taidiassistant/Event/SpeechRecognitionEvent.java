/*
 * Keeps one shared instance with a static start flag that stays false until the first getInstance
 * call. Each call overwrites the flag for all references.
 */
package com.pelledor.taidiassistant.Event;

public class SpeechRecognitionEvent {
    private static SpeechRecognitionEvent sInstance;
    private static boolean sStart = false;

    private SpeechRecognitionEvent(){
    }

    public static SpeechRecognitionEvent getInstance(boolean isStart){
        sStart = isStart;
        if (sInstance == null){
            sInstance = new SpeechRecognitionEvent();
        }
        return sInstance;
    }

    public boolean isStart() {
        return sStart;
    }
}
