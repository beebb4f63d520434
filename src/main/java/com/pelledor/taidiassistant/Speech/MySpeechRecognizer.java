/*
 * Wraps one platform SpeechRecognizer for tap-to-talk input, as a lazily created singleton bound
 * to the application context. startListening asks for the record-audio permission and then starts
 * recognition. Results arrive through the RecognitionListener callbacks: onResults passes the top
 * hypothesis to BotAI.sendMsg, and onError shows a toast. Every end of a session goes through
 * finishListening, which clears mIsListening and posts SpeechRecognitionEvent(false) so that
 * WakeupService listens again. The (true) event on start makes WakeupService cancel its own
 * recognizer.
 */
package com.pelledor.taidiassistant.Speech;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.pelledor.taidiassistant.BotBackend.BotAI;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Event.SpeechRecognitionEvent;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Voice input through the platform's SpeechRecognizer: the recognised text is sent to the bot
 * like typed text, and its reply keeps the conversation going (loop).
 */
public class MySpeechRecognizer implements RecognitionListener {
    /**
     * Created on the first getInstance() call. SpeechRecognizer must be created and used on the
     * main thread, and no locking is done here.
     */
    private static MySpeechRecognizer sInstance = null;

    private SpeechRecognizer mSpeechRecognizer;
    /**
     * True from a successful permission result until onResults, onError or cancel() runs
     * finishListening().
     */
    private boolean mIsListening;

    private MySpeechRecognizer() {
        // Uses Configs.APP_CONTEXT, so Configs.init must have run before the first getInstance().
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(Configs.APP_CONTEXT);
        mSpeechRecognizer.setRecognitionListener(this);
    }

    public static MySpeechRecognizer getInstance() {
        if (sInstance == null) {
            sInstance = new MySpeechRecognizer();
        }
        return sInstance;
    }

    public boolean isListening() {
        return mIsListening;
    }

    /**
     * Stops the speech first, so the recognizer does not hear it; SpeechRecognitionEvent(true) goes
     * out before listening starts, so the wake-up service lets go of the microphone first, and
     * (false) when listening cannot start, so it takes it back.
     */
    public void startListening() {
        PermissionUtil.requestPermission(Manifest.permission.RECORD_AUDIO, new PermissionUtil.OnResult() {
            @Override
            public void onSuccess() {
                MySpeechSynthesizer.getInstance().stop();
                // The flag is set before the event is posted, so isListening() already reads true
                // while WakeupService handles the event.
                mIsListening = true;
                EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(true));
                mSpeechRecognizer.startListening(recognizerIntent());
            }

            @Override
            public void onFailed(int errorCode) {
                EventBus.getDefault().post(ShowToastEvent.getInstance("泰迪宝贝需要录音权限才能听您说话"));
                EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
            }
        });
    }

    /**
     * Free-form Chinese recognition, for voice input and the wake-up service alike.
     */
    static Intent recognizerIntent() {
        Intent _intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        _intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        _intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        return _intent;
    }

    public void cancel() {
        // The guard keeps an idle cancel from posting a false event, which would make
        // WakeupService start another listen round.
        if (mIsListening) {
            mSpeechRecognizer.cancel();
            finishListening();
        }
    }

    private void finishListening() {
        mIsListening = false;
        EventBus.getDefault().post(SpeechRecognitionEvent.getInstance(false));
    }

    @Override
    public void onResults(Bundle results) {
        // Runs before the text is handled, so the flag clears and WakeupService resumes even when
        // the result is empty.
        finishListening();
        ArrayList<String> _texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first, best hypothesis is used. A blank or whitespace-only text such as "  "
        // counts as not heard and shows a toast instead.
        if (_texts == null || _texts.isEmpty() || _texts.get(0).trim().isEmpty()) {
            EventBus.getDefault().post(ShowToastEvent.getInstance("没有听清，请再说一遍"));
        } else {
            BotAI.sendMsg(_texts.get(0).trim(), true);
        }
    }

    @Override
    public void onError(int error) {
        LogUtil.e("语音识别出错：errorCode=%s", error);
        finishListening();
        // No-match and speech-timeout codes ask the user to repeat. Any other code, such as a
        // network or audio error, shows the generic failure toast.
        EventBus.getDefault().post(ShowToastEvent.getInstance(error == SpeechRecognizer.ERROR_NO_MATCH
                || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT ? "没有听清，请再说一遍" : "语音识别出错，请稍后再试"));
    }

    /**
     * The remaining callbacks are required by RecognitionListener and are not used.
     */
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
