/*
 * Keeps one shared instance whose static message is replaced on each getInstance call. getMessage
 * returns whatever text the most recent call passed in.
 */
package com.pelledor.taidiassistant.Event;

public class ShowToastEvent {
    private static ShowToastEvent sInstance;
    private static String sMessage;

    private ShowToastEvent(){}

    public static ShowToastEvent getInstance(String message){
        sMessage = message;
        if (sInstance == null){
            sInstance = new ShowToastEvent();
        }
        return sInstance;
    }

    public String getMessage(){
        return sMessage;
    }
}
