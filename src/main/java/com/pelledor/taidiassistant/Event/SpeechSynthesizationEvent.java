/*
 * Works the same way as the recognition event: one lazily built instance whose static start flag
 * begins false and is replaced by the argument of every getInstance call.
 */
package com.pelledor.taidiassistant.Event;

public class SpeechSynthesizationEvent {
    private static SpeechSynthesizationEvent sInstance;
    private static boolean sStart = false;

    private SpeechSynthesizationEvent(){
    }

    public static SpeechSynthesizationEvent getInstance(boolean isStart){
        sStart = isStart;
        if (sInstance == null){
            sInstance = new SpeechSynthesizationEvent();
        }
        return sInstance;
    }

    public boolean isStart() {
        return sStart;
    }
}
