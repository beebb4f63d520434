// Stand-in for the Baidu TTS SDK's SpeechError: the error handed to SpeechSynthesizerListener.onError.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError() {
    }

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError(" + code + ", " + description + ")";
    }
}
