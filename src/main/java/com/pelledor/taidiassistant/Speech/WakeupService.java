/*
 * Background service that keeps its own SpeechRecognizer listening in rounds. Each round ends in
 * onResults or onError, and each path either calls listen() again or waits for a
 * SpeechRecognitionEvent from MySpeechRecognizer. A start event cancels this recognizer so the two
 * do not compete for the microphone, and an end event restarts it. A wake word posts
 * SimpleEvent("wake up") and stops the rounds until the next end event.
 */
package com.pelledor.taidiassistant.Speech;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.SimpleEvent;
import com.pelledor.taidiassistant.Event.SpeechRecognitionEvent;
import com.pelledor.taidiassistant.Util.MediaUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Listens for the wake words while it runs: one of them opens voice input on the chat screen
 * ("wake up"), 停止 stops the speech and the music. Configs.SHOULD_WAKEUP gates both, so the app's
 * own speech of these words is not taken as a command. It pauses while voice input listens.
 */
public class WakeupService extends Service implements RecognitionListener {
    /**
     * Matched as substrings anywhere in a hypothesis, so surrounding words do not prevent a match.
     */
    public static final String[] WAKE_WORDS = {"你好太低", "泰迪宝贝", "醒醒太低"};
    public static final String STOP_WORD = "停止";

    private SpeechRecognizer mSpeechRecognizer;

    @Override
    public void onCreate() {
        super.onCreate();
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizer.setRecognitionListener(this);
        EventBus.getDefault().register(this);
        listen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it, and onCreate then
        // starts listening again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first prevents an event from restarting a recognizer that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        mSpeechRecognizer.cancel();
        mSpeechRecognizer.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void listen() {
        mSpeechRecognizer.startListening(MySpeechRecognizer.recognizerIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRecognitionEvent(SpeechRecognitionEvent event) {
        if (event.isStart()) {
            // Only cancels; listening resumes when the matching end event arrives.
            mSpeechRecognizer.cancel();
        } else {
            listen();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> _texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Without results, or while the gate is off, nothing is matched and the method falls
        // through to listen().
        if (_texts != null && Configs.SHOULD_WAKEUP) {
            // Hypotheses are checked in order, and the stop word is tested before the wake words,
            // so a hypothesis containing both only stops playback.
            for (String _text : _texts) {
                if (_text.contains(STOP_WORD)) {
                    MySpeechSynthesizer.getInstance().stop();
                    MediaUtil.stop();
                    // Leaves the loop but still reaches listen() below, so listening continues
                    // after a stop.
                    break;
                }
                if (isWakeWord(_text)) {
                    EventBus.getDefault().post(new SimpleEvent("wake up"));
                    // Skips listen(), so the microphone is free for voice input.
                    return;
                }
            }
        }
        listen();
    }

    private static boolean isWakeWord(String text) {
        for (String _word : WAKE_WORDS) {
            if (text.contains(_word)) return true;
        }
        return false;
    }

    /**
     * Silence ends a round: listen again. Other errors (no microphone, no permission, busy) leave
     * it to the next SpeechRecognitionEvent, so they don't repeat at once.
     */
    @Override
    public void onError(int error) {
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            listen();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
