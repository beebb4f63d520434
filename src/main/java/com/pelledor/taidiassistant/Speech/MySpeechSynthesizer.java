/*
 * Wraps the Baidu TTS engine as one shared instance that speaks text and reports back. speak
 * splits text longer than 1024 GBK bytes into chunks and tags each utterance id with flag strings.
 * The listener callbacks read those flags to post SpeechSynthesizationEvent, to toggle
 * Configs.SHOULD_WAKEUP and to run a one-shot OnSpeechFinish. getInstance builds the engine on
 * first use, switchParams rebuilds it when the headset changes, and cancel or destroy release it
 * and clear the instance so that the next getInstance builds a new one.
 */
package com.pelledor.taidiassistant.Speech;

import android.Manifest;
import android.media.AudioManager;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.FileData;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Event.SpeechSynthesizationEvent;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MySpeechSynthesizer implements SpeechSynthesizerListener {
    /**
     * These markers are concatenated into utterance ids and tested with contains, so one id can
     * carry ID_DISABLE_WAKEUP alongside ID_SEND_EVENT or ID_HAS_TODO.
     */
    public static final String ID_HAS_TODO = "ID_HAS_TODO";
    public static final String ID_SEND_EVENT = "ID_SEND_EVENT";
    public static final String ID_DISABLE_WAKEUP = "ID_DISABLE_WAKEUP";

    /**
     * Set by getInstance and switchParams; cleared by cancel and destroy.
     */
    private static MySpeechSynthesizer sInstance = null;

    private SpeechSynthesizer mSpeechSynthesizer;

    public interface OnSpeechFinish {
        void onSpeechFinish();
    }

    /**
     * hasHeadset is read only here, to pick the voice-call stream and the 16k rate, so a change in
     * routing needs a new instance.
     */
    private MySpeechSynthesizer(boolean hasHeadset) {
        // The asset copies run on their own thread. initTts below waits for that thread, so on the
        // first start the model files are in place before the engine loads them; if the permission
        // still has to be asked, the copy comes later, with the user's answer.
        Thread _copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        FileData.copyFromAssetsToSdcard("bd_etts_text.dat", Configs.DIR_BAIDU_SPEECH, false);
                        FileData.copyFromAssetsToSdcard("bd_etts_speech_male.dat", Configs.DIR_BAIDU_SPEECH, false);
                        FileData.copyFromAssetsToSdcard("bd_etts_speech_female.dat", Configs.DIR_BAIDU_SPEECH, false);
                        FileData.copyFromAssetsToSdcard("bd_etts_speech_female_en.dat", Configs.DIR_BAIDU_SPEECH, false);
                        FileData.copyFromAssetsToSdcard("bd_etts_speech_male_en.dat", Configs.DIR_BAIDU_SPEECH, false);
                        FileData.copyFromAssetsToSdcard("bd_etts_text_en.dat", Configs.DIR_BAIDU_SPEECH, false);
                    }

                    @Override
                    public void onFailed(int permissionState) {
                        LogUtil.e("WRITE_EXTERNAL_STORAGE denied, unable to copy baidu tts files!");
                    }
                });
            }
        });
        _copyThread.start();

        // 初始化TTS引擎
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        // 设置Context
        mSpeechSynthesizer.setContext(Configs.APP_CONTEXT);
        // 设置回调监听
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // 设置注册您第三方应用时获取的APPID
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        // 设置您第三方应用的APPKEY和APPSECRET
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        if (hasHeadset) {
            // 设置音频流为蓝牙
            mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // 设置bitrate为16k
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_OPUS_16K);
        }
        // 设置混合模式
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, Configs.MIX_MODE);
        // 设置发音人、语速、音调和音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, Configs.DIR_BAIDU_SPEECH + "bd_etts_text.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, Configs.DIR_BAIDU_SPEECH + "bd_etts_speech_female.dat");


        try {
            // An interrupt while waiting is only printed, and initTts goes ahead whether or not
            // the copy has finished.
            _copyThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 初始化TTS引擎
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // 加载离线英文资源（提供离线英文合成功能）
        mSpeechSynthesizer.loadEnglishModel(Configs.DIR_BAIDU_SPEECH + "bd_etts_text_en.dat",
                Configs.DIR_BAIDU_SPEECH + "bd_etts_speech_female_en.dat");
    }

    /**
     * The first call builds the engine with the current headset state. Later calls return that
     * same object until cancel, destroy or switchParams replaces it.
     */
    public static MySpeechSynthesizer getInstance() {
        if (sInstance == null) {

            sInstance = new MySpeechSynthesizer(BluetoothHeadsetUtil.hasHeadset());
        }
        return sInstance;
    }

    /**
     * The old engine is released before the new one is built, so two instances never hold the
     * engine at once.
     */
    public static void switchParams(boolean hasHeadset) {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
        sInstance = new MySpeechSynthesizer(hasHeadset);
    }

    /**
     * Cuts GBK text into chunks of at most 1024 bytes, each ending on a character boundary: a byte
     * from 0x81 up starts a two-byte character. The last chunk, the tail, is never empty.
     */
    private static List<String> split(byte[] bytes) throws UnsupportedEncodingException {
        List<String> _subStrList = new ArrayList<>();
        int _cursor = 0;
        // Example: 1030 bytes made entirely of two-byte characters give one 1024-byte chunk and a
        // 6-byte tail.
        while (bytes.length - _cursor > 1024) {
            int _end = _cursor;
            // Each step is 2 bytes for a lead byte and 1 otherwise, and the loop stops before a
            // character would pass the 1024 limit. If bytes 0 to 1022 are single bytes and byte
            // 1023 is a lead byte, the chunk ends at 1023 bytes and that character opens the next
            // chunk.
            while (_end + ((bytes[_end] & 0xFF) >= 0x81 ? 2 : 1) <= _cursor + 1024) {
                _end += (bytes[_end] & 0xFF) >= 0x81 ? 2 : 1;
            }
            _subStrList.add(new String(bytes, _cursor, _end - _cursor, "GBK"));
            _cursor = _end;
        }
        _subStrList.add(new String(bytes, _cursor, bytes.length - _cursor, "GBK"));
        return _subStrList;
    }

    /**
     * Nothing is spoken while the recognizer is listening. Text over 1024 GBK bytes is queued as
     * chunks of at most 1024 bytes plus a tail, and only the tail carries sendEvent.
     */
    public void speak(String content, boolean sendEvent) {
        if (MySpeechRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", content);
            return;
        }
        try {
            byte[] _bytes = content.getBytes("GBK");
            // Each chunk is at most 1024 bytes, so every recursive call takes the else branch and
            // hands its chunk to the engine in order.
            if (_bytes.length > 1024) {
                List<String> _subStrList = split(_bytes);
                for (int i = 0; i < _subStrList.size() - 1; i++) {
                    speak(_subStrList.get(i), false);
                }
                speak(_subStrList.get(_subStrList.size() - 1), sendEvent);
                // Text over 1024 GBK bytes has at least 513 characters, since no character takes
                // more than 2 bytes, so the 51-character substring is always in range.
                LogUtil.w("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", _subStrList.size(), content.substring(0, 51));
            } else {
                // Example: sendEvent true with text containing "停止" gives the id
                // ID_SEND_EVENTID_DISABLE_WAKEUP.
                String _id = sendEvent ? ID_SEND_EVENT : "";
                // If the text contains any of these phrases, the id carries ID_DISABLE_WAKEUP, so
                // onSpeechStart sets Configs.SHOULD_WAKEUP to false while it plays.
                if (content.contains("你好太低") ||
                        content.contains("泰迪宝贝") ||
                        content.contains("停止") ||
                        content.contains("醒醒太低")) {
                    _id += ID_DISABLE_WAKEUP;
                }
                int _errorCode = mSpeechSynthesizer.speak(content, _id);
                // A negative return code from the engine is reported to the user as a toast and
                // logged; nothing else is retried.
                if (_errorCode < 0) {
                    LogUtil.e("语音合成出错：errorCode=%s", _errorCode);
                    EventBus.getDefault().post(ShowToastEvent.getInstance("语音合成出错：errorCode=" + _errorCode));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.e("语音合成出错：系统不支持GBK编码！！！");
            EventBus.getDefault().post(ShowToastEvent.getInstance("语音合成出错：系统不支持GBK编码！！！"));
        }

    }

    /**
     * Holds only one callback. A later speak with a callback replaces one that has not yet run,
     * and the field is cleared once the callback runs.
     */
    private OnSpeechFinish mOnSpeechFinish;

    public void speak(String content, OnSpeechFinish onSpeechFinish) {
        if (MySpeechRecognizer.getInstance().isListening()) {
            LogUtil.e("SpeechRecognizer is listening, speech canceled. text: %s", content);
            return;
        }
        try {
            byte[] _bytes = content.getBytes("GBK");
            if (_bytes.length > 1024) {
                List<String> _subStrList = split(_bytes);
                for (int i = 0; i < _subStrList.size() - 1; i++) {
                    speak(_subStrList.get(i), false);
                }
                // Only the tail carries the callback. The earlier chunks go through the boolean
                // overload with false, so their ids carry no ID_HAS_TODO.
                speak(_subStrList.get(_subStrList.size() - 1), onSpeechFinish);
                LogUtil.w("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", _subStrList.size(), content.substring(0, 51));
            } else {
                // Stored before the engine call, so it is in place when onSpeechFinish arrives for
                // this id.
                mOnSpeechFinish = onSpeechFinish;
                String _id = ID_HAS_TODO;
                if (content.contains("你好太低") ||
                        content.contains("泰迪宝贝") ||
                        content.contains("停止") ||
                        content.contains("醒醒太低")) {
                    _id += ID_DISABLE_WAKEUP;
                }
                int _errorCode = mSpeechSynthesizer.speak(content, _id);
                if (_errorCode < 0) {
                    LogUtil.e("语音合成出错：errorCode=%s", _errorCode);
                    EventBus.getDefault().post(ShowToastEvent.getInstance("语音合成出错：errorCode=" + _errorCode));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.e("语音合成出错：系统不支持GBK编码！！！");
            EventBus.getDefault().post(ShowToastEvent.getInstance("语音合成出错：系统不支持GBK编码！！！"));
        }

    }

    /**
     * Set true by onSpeechStart and resume, and false by pause, stop, cancel, onSpeechFinish and
     * onError; stop and cancel act only while it is true.
     */
    private boolean mIsSpeeching;

    public void pause() {
        mSpeechSynthesizer.pause();
        mIsSpeeching = false;
        // Pausing ends the suppression of wakeup that a flagged utterance may have set.
        Configs.SHOULD_WAKEUP = true;
    }

    public void resume() {
        mSpeechSynthesizer.resume();
        mIsSpeeching = true;
    }

    /**
     * Unlike stop(), this calls release() on the engine, and clears sInstance so that the next
     * getInstance() builds a fresh engine. It does nothing unless speech is in progress.
     */
    public void cancel() {
        if (mIsSpeeching) {
            mSpeechSynthesizer.release();
            mIsSpeeching = false;
            Configs.SHOULD_WAKEUP = true;
            sInstance = null;
        }
    }

    public void stop() {
        if (mIsSpeeching) {
            // Unlike cancel, this keeps the engine and sInstance, so later speak calls reuse the
            // same engine.
            mSpeechSynthesizer.stop();
            mIsSpeeching = false;
            Configs.SHOULD_WAKEUP = true;
        }
    }

    public boolean isSpeeching() {
        return mIsSpeeching;
    }

    public void destroy() {
        // Runs whether or not speech is in progress. After it, this object's engine is released,
        // and getInstance builds a new one.
        Configs.SHOULD_WAKEUP = true;
        mSpeechSynthesizer.freeCustomResource();
        mSpeechSynthesizer.release();
        sInstance = null;
    }



    // =========== implementation of SpeechSynthesizerListener ==========

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    /**
     * The flags set in speak() are read back from the utterance id.
     */
    @Override
    public void onSpeechStart(String utteranceId) {
        // Set here rather than in speak, so it reflects actual playback, which starts after the
        // engine has queued the text.
        mIsSpeeching = true;
        if (utteranceId.contains(ID_SEND_EVENT)) {
            EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(true));
        }
        if (utteranceId.contains(ID_DISABLE_WAKEUP)) {
            Configs.SHOULD_WAKEUP = false;
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // ID_SEND_EVENT and ID_HAS_TODO come from different speak overloads, so an id holds at
        // most one of them. An id with neither flag only resets the state above.
        mIsSpeeching = false;
        Configs.SHOULD_WAKEUP = true;
        if (utteranceId.contains(ID_SEND_EVENT)) {
            EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(false));
        } else {
            if (utteranceId.contains(ID_HAS_TODO)) {
                if (mOnSpeechFinish != null) {
                    mOnSpeechFinish.onSpeechFinish();
                    mOnSpeechFinish = null;
                } else {
                    LogUtil.e("No OnSpeechFinish!");
                }
            }
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Listeners waiting on the event get the false signal, and a waiting mOnSpeechFinish runs,
        // as when the speech finishes.
        mIsSpeeching = false;
        // Unlike onSpeechFinish, a missing callback is not logged here.
        Configs.SHOULD_WAKEUP = true;
        if (utteranceId.contains(ID_SEND_EVENT)) {
            EventBus.getDefault().post(SpeechSynthesizationEvent.getInstance(false));
        } else if (utteranceId.contains(ID_HAS_TODO) && mOnSpeechFinish != null) {
            mOnSpeechFinish.onSpeechFinish();
            mOnSpeechFinish = null;
        }
        // The toast is shown for every error, including utterances that carry no flags.
        EventBus.getDefault().post(ShowToastEvent.getInstance("语音合成出错：" + speechError.description));
        LogUtil.e("语音合成出错：%s  errorCode=%s  utteranceId=%s", speechError.description, speechError.code, utteranceId);
    }
}
