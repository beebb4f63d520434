/*
 * Robolectric tests of the voice features around MainActivity. They cover MySpeechRecognizer voice
 * input and listening again after a spoken reply, MySpeechSynthesizer splitting long text for the
 * engine, WakeupService reacting to wake phrases, and Bluetooth headset routing of speech and
 * microphone. Results and errors are injected through the ShadowSpeechRecognizer of each owner's
 * private mSpeechRecognizer, and time is advanced by idling the main looper.
 * SpeechSynthesizer.sSpeechMillis sets how long each spoken chunk takes and is reset to 0 after
 * every test.
 */
package com.pelledor.taidiassistant.Speech;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.taidiassistant.Activity.MainActivity;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.Util.MediaUtil;
import com.pelledor.taidiassistant.View.CustomView.VoiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.bluetooth.BluetoothProfile.*;
import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice jobs from the chat screen: voice input and its loop, speech output, wake-up, headset.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The engine singleton records every text passed to it, and getSpokenTexts reads those texts
     * back.
     */
    private final SpeechSynthesizer mTts = SpeechSynthesizer.getInstance();
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestMyApplication.grantAll();
        // The controller is kept so that a test can recreate the activity.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        SpeechSynthesizer.sSpeechMillis = 0;
    }

    private static ShadowSpeechRecognizer recognizer(Object owner) throws Exception {
        // MySpeechRecognizer and WakeupService both keep their recognizer in a field named
        // mSpeechRecognizer, which is read by reflection to reach its shadow.
        Field _field = owner.getClass().getDeclaredField("mSpeechRecognizer");
        _field.setAccessible(true);
        return shadowOf((SpeechRecognizer) _field.get(owner));
    }

    private static void hear(Object owner, String text) throws Exception {
        Bundle _results = new Bundle();
        // Results arrive as a one-candidate list under RESULTS_RECOGNITION, the same shape the
        // platform recognizer delivers.
        _results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        recognizer(owner).triggerOnResults(_results);
    }

    private static void idle(long millis) {
        // Advances the main looper clock and runs anything posted within that span.
        shadowOf(getMainLooper()).idleFor(millis, MILLISECONDS);
    }

    private void assertListening(boolean listening) {
        // Listening and a visible voice dialog must always agree.
        assertEquals(listening, MySpeechRecognizer.getInstance().isListening());
        assertEquals(listening, VoiceDialog.getInstance(mActivity).isShowing());
    }

    private void playMusic() {
        String _url = "https://example.com/music/teddy.mp3";
        // A 60-second song with no preparation delay, so playback starts after one idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.parse(_url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaUtil.play(_url);
        idle(0);
        assertTrue(MediaUtil.isPlaying());
    }

    @Test
    public void recognisedPhraseIsSentItsReplySpokenAndListeningResumes() throws Exception {
        mActivity.findViewById(R.id.voice_button).performClick();
        assertListening(true);
        hear(MySpeechRecognizer.getInstance(), "你好");
        // A result ends listening and closes the dialog while the phrase is sent.
        assertListening(false);
        // Three messages: a time tag, the phrase at index 1 and the reply at index 2.
        TestMyApplication.waitFor(() -> MsgData.size() == 3);
        assertEquals(Msg.Type.TEXT_SEND, MsgData.getMsg(1).getType());
        assertEquals("你好", MsgData.getMsg(1).getTextRead());
        assertEquals(Arrays.asList(MsgData.getMsg(2).getTextRead()), mTts.getSpokenTexts());
        // The input was spoken, so listening restarts once the reply has been spoken.
        assertListening(true);
    }

    @Test
    public void typedReplyDoesNotListenAgainAndErrorsOrBlanksEndListeningWithAToast() throws Exception {
        ((EditText) mActivity.findViewById(R.id.input_text)).setText("你好");
        mActivity.findViewById(R.id.send_button).performClick();
        // Typed input: the reply is spoken, but no listening follows.
        TestMyApplication.waitFor(() -> mTts.getSpokenTexts().size() == 1);
        assertListening(false);

        mActivity.findViewById(R.id.voice_button).performClick();
        // This speech, made while voice input is open, does not reach the engine, so the spoken
        // count stays at 1.
        MySpeechSynthesizer.getInstance().speak("听着呢", false);
        idle(0);
        assertEquals(1, mTts.getSpokenTexts().size());
        // A recognition error ends listening and shows a toast.
        recognizer(MySpeechRecognizer.getInstance()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle(0);
        assertListening(false);
        assertEquals("语音识别出错，请稍后再试", ShadowToast.getTextOfLatestToast());

        mActivity.findViewById(R.id.voice_button).performClick();
        // A blank result counts as not heard: nothing is sent, so the message count stays at
        // three.
        hear(MySpeechRecognizer.getInstance(), " ");
        assertListening(false);
        assertEquals("没有听清，请再说一遍", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MsgData.size());
    }

    @Test
    public void voiceInputOnTheChatScreenMadeAgainShowsItsDialogThere() throws Exception {
        mActivity.findViewById(R.id.voice_button).performClick();
        // Ends the first session so that the dialog tied to the old activity is closed.
        recognizer(MySpeechRecognizer.getInstance()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle(0);
        // Recreating gives a new activity, and the next voice dialog must belong to it.
        mActivity = mController.recreate().get();
        mActivity.findViewById(R.id.voice_button).performClick();
        // The dialog's context wraps the activity, so its base context must be the new instance.
        assertSame(mActivity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void longTextIsSpokenIn1024ByteChunksWithTheFlagsOnlyOnTheLast() throws Exception {
        // Each chunk takes one second of looper time.
        SpeechSynthesizer.sSpeechMillis = 1000;
        // 1300 copies of a two-byte GBK character make 2600 bytes.
        char[] _chars = new char[1300];
        Arrays.fill(_chars, '好');
        String _text = new String(_chars);
        final int[] _finished = {0};
        MySpeechSynthesizer _speech = MySpeechSynthesizer.getInstance();
        _speech.speak(_text, () -> _finished[0]++);
        idle(0);
        // Wake-up stays enabled while this text is spoken.
        assertTrue(_speech.isSpeeching());
        assertTrue(Configs.SHOULD_WAKEUP);
        idle(2000);
        List<String> _spoken = mTts.getSpokenTexts();
        // 2600 bytes split at 1024 give 1024 + 1024 + 552 bytes, which is 512, 512 and 276
        // characters.
        assertEquals(3, _spoken.size());
        // After two seconds the third chunk is still playing, so the callback has not run.
        assertEquals(0, _finished[0]);
        idle(1000);
        // The callback runs once, after the last chunk ends.
        assertEquals(1, _finished[0]);
        assertFalse(_speech.isSpeeching());
        assertEquals(512, _spoken.get(0).length());
        assertEquals(_text, _spoken.get(0) + _spoken.get(1) + _spoken.get(2));
        // 2048 bytes: one chunk and a full tail, no empty one that the engine refuses
        _speech.speak(_text.substring(0, 1024), () -> _finished[0]++);
        idle(2000);
        assertEquals(2, _finished[0]);
        assertEquals(5, mTts.getSpokenTexts().size());
        // 1211 bytes with a one-byte character first: cut between characters, not inside one
        String _mixed = "第1条新闻：" + _text.substring(0, 600);
        _speech.speak(_mixed, false);
        idle(2000);
        // Two more chunks make seven in all.
        assertEquals(7, mTts.getSpokenTexts().size());
        _spoken = mTts.getSpokenTexts().subList(5, 7);
        assertTrue(_spoken.get(0).getBytes("GBK").length <= 1024);
        assertEquals(_mixed, _spoken.get(0) + _spoken.get(1));

        // true asks for listening after the speech. Three one-second chunks mean nothing listens
        // at two seconds, and listening starts at three seconds.
        _speech.speak(_text, true);
        idle(2000);
        assertListening(false);
        idle(1000);
        assertListening(true);
    }

    @Test
    public void wakeWordHeardByTheRunningServiceOpensVoiceInput() throws Exception {
        // create alone is enough for the service's recognizer to receive results.
        ServiceController<WakeupService> _service = Robolectric.buildService(WakeupService.class).create();
        // Hearing the wake phrase opens voice input on the chat screen.
        hear(_service.get(), "醒醒太低");
        assertListening(true);
        _service.destroy();
        // Destroying the service also destroys its recognizer.
        assertTrue(recognizer(_service.get()).isDestroyed());

        // With wake-up saved as on, a restart starts WakeupService.
        SettingsData.save(SettingsData.SHOULD_WAKE_UP, true);
        TestMyApplication.restart();
        assertEquals(WakeupService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appSpeakingAWakeWordIsNotACommandAndStopEndsSpeechAndMusic() throws Exception {
        WakeupService _service = Robolectric.buildService(WakeupService.class).create().get();
        SpeechSynthesizer.sSpeechMillis = 1000;
        MySpeechSynthesizer _speech = MySpeechSynthesizer.getInstance();
        _speech.speak("我是泰迪宝贝", false);
        idle(0);
        // Speaking this phrase turns SHOULD_WAKEUP off for as long as the speech lasts, so hearing
        // it then does not open voice input.
        assertFalse(Configs.SHOULD_WAKEUP);
        hear(_service, "我是泰迪宝贝");
        assertListening(false);
        // When the one-second speech ends, wake-up is enabled again.
        idle(1000);
        assertTrue(Configs.SHOULD_WAKEUP);

        playMusic();
        _speech.speak("今天天气很好", false);
        idle(0);
        // 停止 heard during speech and music ends both and opens no voice input.
        hear(_service, "停止");
        assertFalse(_speech.isSpeeching());
        assertFalse(MediaUtil.isPlaying());
        assertListening(false);

        // cancel releases the engine; the next speech gets a new one
        _speech.speak("今天天气很好", false);
        idle(0);
        _speech.cancel();
        // getInstance is called again after cancel, and the new speech must still reach the
        // engine.
        MySpeechSynthesizer.getInstance().speak("好的", false);
        idle(0);
        assertEquals("好的", mTts.getSpokenTexts().get(mTts.getSpokenTexts().size() - 1));
    }

    @Test
    public void headsetBroadcastSwitchesTheSynthesizerAndTheMicrophone() {
        AudioManager _audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The headset connection broadcast is sent with changing EXTRA_STATE values; each putExtra
        // replaces the previous state on the same Intent.
        Intent _intent = new Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        mApp.sendBroadcast(_intent.putExtra(EXTRA_STATE, STATE_DISCONNECTED));
        idle(0);
        // Disconnected: speech goes to the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, mTts.getAudioStreamType());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is set to report a connected headset before the matching broadcast is sent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(HEADSET, STATE_CONNECTED);
        mApp.sendBroadcast(_intent.putExtra(EXTRA_STATE, STATE_CONNECTED));
        idle(0);
        // Connected: speech uses the voice-call stream at the 16 kHz Opus rate, and SCO is on.
        assertEquals(AudioManager.STREAM_VOICE_CALL, mTts.getAudioStreamType());
        assertEquals(SpeechSynthesizer.AUDIO_BITRATE_OPUS_16K, mTts.getParam(SpeechSynthesizer.PARAM_AUDIO_RATE));
        assertTrue(_audio.isBluetoothScoOn());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(HEADSET, STATE_DISCONNECTED);
        mApp.sendBroadcast(_intent.putExtra(EXTRA_STATE, STATE_DISCONNECTED));
        idle(0);
        // Disconnecting turns SCO off again.
        assertFalse(_audio.isBluetoothScoOn());
    }

    @Test
    public void headsetMicIsOnWithAHeadsetExceptWhileMusicPlays() {
        AudioManager _audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // With no headset connected, startMic leaves SCO off.
        BluetoothHeadsetUtil.startMic();
        assertFalse(_audio.isBluetoothScoOn());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(HEADSET, STATE_CONNECTED);
        BluetoothHeadsetUtil.startMic();
        assertTrue(_audio.isBluetoothScoOn());
        // Music playback turns SCO off, and stopping the music turns it back on.
        playMusic();
        assertFalse(_audio.isBluetoothScoOn());
        MediaUtil.stop();
        assertTrue(_audio.isBluetoothScoOn());
    }
}
