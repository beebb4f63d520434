// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: a silent engine (no sound, no network).
// speak() queues an utterance and returns 0, or a negative code when refused (-1 null/empty text,
// -2 text over 1024 GBK bytes, -3 released). Utterances play one after another; for each one the
// listener is called on the main looper: onSynthesizeStart(id), onSpeechStart(id), then sSpeechMillis later
// onSpeechFinish(id), then the next utterance starts. Nothing is called inside speak() itself.
// stop() and release() drop the queue and end the current utterance without a finish callback;
// pause() holds playback (the current utterance and the queue), resume() continues it.
// getInstance() always returns the same shared instance; release() resets its settings but keeps the
// listener, and speak() then returns -3 until initTts() is called again.
// For tests: getSpokenTexts() (texts whose onSpeechStart was called, in order, kept across
// stop/release), clearSpokenTexts(), getParam(), getAudioStreamType(), and sSpeechMillis (how long an
// utterance plays on the main looper clock; 0 = its finish is posted right after its start).
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String AUDIO_BITRATE_OPUS_16K = "opus_16k";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "mix_mode_default";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    /** How long each utterance plays, in main looper milliseconds. */
    public static volatile long sSpeechMillis = 0;

    private static final int STEP_START = 0;
    private static final int STEP_FINISH = 1;

    private static SpeechSynthesizer sInstance;

    private final ArrayDeque<Utterance> mQueue = new ArrayDeque<Utterance>();
    private final List<String> mSpokenTexts = new ArrayList<String>();
    private final Map<String, String> mParams = new HashMap<String, String>();
    private SpeechSynthesizerListener mListener;
    private int mAudioStreamType = AudioManager.STREAM_MUSIC;
    private Handler mHandler;
    private Utterance mCurrent;
    // The step posted for mCurrent (or held by pause); null when idle.
    private Step mPending;
    private boolean mPaused;
    private boolean mHeld;
    private boolean mReleased;

    private static class Utterance {
        final String text;
        final String id;

        Utterance(String text, String id) {
            this.text = text;
            this.id = id == null ? "" : id;
        }
    }

    private class Step implements Runnable {
        final int kind;
        final Utterance utterance;

        Step(int kind, Utterance utterance) {
            this.kind = kind;
            this.utterance = utterance;
        }

        @Override
        public void run() {
            runStep(this);
        }
    }

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    /**
     * The context is ignored here; the SDK uses it to load its resources.
     */
    public void setContext(Context context) {
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    /**
     * The app id is ignored; the SDK needs it, with the keys, to authorise the engine.
     */
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public synchronized void setAudioStreamType(int streamType) {
        mAudioStreamType = streamType;
    }

    /**
     * Any key is stored and only read back by getParam; speaker, speed, pitch and volume change
     * nothing here, whereas the SDK applies them to the voice.
     */
    public synchronized int setParam(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    /**
     * Only clears the released flag: the mode is ignored and no engine or model is loaded.
     */
    public synchronized void initTts(TtsMode mode) {
        mReleased = false;
    }

    /**
     * Returns 0 without reading either model file.
     */
    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return 0;
    }

    public synchronized int speak(String text, String utteranceId) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        if (mReleased) {
            return -3;
        }
        try {
            if (text.getBytes("GBK").length > 1024) {
                return -2;
            }
        } catch (UnsupportedEncodingException e) {
            return -2;
        }
        mQueue.add(new Utterance(text, utteranceId));
        Handler _handler = handler();
        if (mPending != null && !mHeld && !_handler.hasCallbacks(mPending)) {
            // The posted step is gone without having run (the main looper was reset, as between
            // tests), so the current utterance starts over.
            mPending = new Step(STEP_START, mCurrent);
            _handler.post(mPending);
        }
        scheduleNext();
        return 0;
    }

    public synchronized void pause() {
        mPaused = true;
    }

    public synchronized void resume() {
        mPaused = false;
        if (mHeld) {
            mHeld = false;
            mPending = new Step(mPending.kind, mPending.utterance);
            handler().post(mPending);
        } else {
            scheduleNext();
        }
    }

    public synchronized void stop() {
        mQueue.clear();
        if (mPending != null) {
            handler().removeCallbacks(mPending);
        }
        mPending = null;
        mCurrent = null;
        mHeld = false;
        mPaused = false;
    }

    public synchronized void release() {
        stop();
        mReleased = true;
        mParams.clear();
        mAudioStreamType = AudioManager.STREAM_MUSIC;
    }

    /**
     * Does nothing here; the SDK frees its custom resources.
     */
    public void freeCustomResource() {
    }

    // ---------- for tests ----------

    public synchronized List<String> getSpokenTexts() {
        return new ArrayList<String>(mSpokenTexts);
    }

    public synchronized void clearSpokenTexts() {
        mSpokenTexts.clear();
    }

    public synchronized String getParam(String key) {
        return mParams.get(key);
    }

    public synchronized int getAudioStreamType() {
        return mAudioStreamType;
    }

    // ---------- playback ----------

    private Handler handler() {
        if (mHandler == null || mHandler.getLooper() != Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /** Posts the start of the next queued utterance when nothing is playing or held. */
    private void scheduleNext() {
        if (mCurrent != null || mPaused || mQueue.isEmpty()) {
            return;
        }
        mCurrent = mQueue.poll();
        mPending = new Step(STEP_START, mCurrent);
        handler().post(mPending);
    }

    /**
     * A start step reports onSynthesizeStart and onSpeechStart together; in the SDK, speech starts
     * only once synthesized audio begins to play.
     */
    private void runStep(Step step) {
        SpeechSynthesizerListener _listener;
        synchronized (this) {
            if (step != mPending) {
                return;
            }
            if (mPaused) {
                mHeld = true;
                return;
            }
            _listener = mListener;
            if (step.kind == STEP_START) {
                mSpokenTexts.add(step.utterance.text);
                mPending = new Step(STEP_FINISH, step.utterance);
                handler().postDelayed(mPending, sSpeechMillis);
            } else {
                mPending = null;
                mCurrent = null;
                scheduleNext();
            }
        }
        if (_listener == null) {
            return;
        }
        String _id = step.utterance.id;
        if (step.kind == STEP_START) {
            _listener.onSynthesizeStart(_id);
            _listener.onSpeechStart(_id);
        } else {
            _listener.onSpeechFinish(_id);
        }
    }
}
