/*
 * Carries one message text plus flags that tell a receiver whether to read it aloud, scroll, loop
 * or stop the current reading, and an optional speech-finished callback. The first constructor
 * sets every flag explicitly and leaves the callback null. The second fixes read, scroll and
 * stop-reading to true and loop to false.
 */
package com.pelledor.taidiassistant.Event;

import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer.OnSpeechFinish;

public class AddMsgEvent{
    private String mTextRead;
    private boolean isStopReading;
    private boolean isRead;
    private boolean isScroll;
    private boolean isLoop;
    private OnSpeechFinish mOnSpeechFinish;

    public AddMsgEvent(String textRead,boolean isRead,boolean isScroll,boolean isLoop,boolean isStopReading){
        mTextRead = textRead;
        this.isStopReading = isStopReading;
        this.isRead = isRead;
        this.isScroll = isScroll;
        this.isLoop = isLoop;
    }

    /**
     * Only this constructor stores a callback. After clearOnSpeechFinish resets it to null,
     * getOnSpeechFinish returns null.
     */
    public AddMsgEvent(String textRead,OnSpeechFinish onSpeechFinish){
        mTextRead = textRead;
        mOnSpeechFinish = onSpeechFinish;
        isScroll = true;
        isRead = true;
        isLoop = false;
        isStopReading = true;
    }

    public String getTextRead() {
        return mTextRead;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isStopReading(){return isStopReading;}

    public OnSpeechFinish getOnSpeechFinish() {
        return mOnSpeechFinish;
    }

    public void clearOnSpeechFinish(){
        mOnSpeechFinish = null;
    }
}
