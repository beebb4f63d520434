/*
 * Robolectric tests of how MainActivity shows each reply type and what tapping it does. reply
 * types a phrase, presses send, waits until the last message is no longer the sent text, and
 * returns that reply's row from the RecyclerView. opened taps a view and reads the activity intent
 * it started. Each phrase produces one reply type, and the assertions pin the row's text, the page
 * that opens, or the toast shown when a row has nothing to open.
 */
package com.pelledor.taidiassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.taidiassistant.Activity.MainActivity;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Util.MediaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static com.pelledor.taidiassistant.TestMyApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyTypesTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so setup already sees the permissions.
        TestMyApplication.grantAll();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends the text from the chat screen and gives back the reply's row. */
    private View reply(String text) throws Exception {
        ((EditText) mActivity.findViewById(R.id.input_text)).setText(text);
        mActivity.findViewById(R.id.send_button).performClick();
        // The reply arrives asynchronously; it has arrived once the last message is no longer the
        // sent text.
        waitFor(() -> MsgData.getLastMsg().getType() != Msg.Type.TEXT_SEND);
        // The adapter position is MsgData.size(), one more than the reply's index in MsgData, so
        // the adapter holds one row ahead of the messages.
        return ((RecyclerView) mActivity.findViewById(R.id.msg_list)).findViewHolderForAdapterPosition(MsgData.size()).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view: the screen it opened and its "url". */
    private static String opened(View tapped) {
        tapped.performClick();
        Intent _intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // substring(10) strips ".Activity." from the short class name, so
        // ".Activity.ImageActivity" becomes "ImageActivity".
        return _intent.getComponent().getShortClassName().substring(10) + " " + _intent.getStringExtra("url");
    }

    @Test
    public void textAndPictureRepliesShowAndThePictureOpens() throws Exception {
        assertEquals("你好，我是泰迪宝贝，很高兴为你服务", text(reply("你好"), R.id.message_text));
        assertEquals("ImageActivity https://example.com/images/teddy.jpg", opened(reply("图片").findViewById(R.id.image)));
    }

    @Test
    public void webRepliesOpenTheirPageAndANewsItemWithoutUrlToasts() throws Exception {
        View _weather = reply("天气");
        // The icon is identified by the resource id it was created from, because drawables cannot
        // be compared directly.
        assertEquals(R.drawable.weather_cloudy, shadowOf(((ImageView) _weather.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("WebActivity https://m.baidu.com/s?word=北京天气", opened(_weather));
        ViewGroup _news = (ViewGroup) reply("新闻").findViewById(R.id.list);
        assertEquals("WebActivity https://example.com/news/1.html", opened(_news.getChildAt(0)));
        // The second news item has no URL, so tapping it shows a toast instead of starting an
        // activity.
        _news.getChildAt(1).performClick();
        assertEquals("很抱歉，该新闻没有链接", ShadowToast.getTextOfLatestToast());
        View _stock = reply("股票");
        assertEquals("10.12 1.23%", text(_stock, R.id.current_price) + " " + text(_stock, R.id.change_rate));
        assertEquals("WebActivity https://example.com/stock/600000.html", opened(_stock));
        // A link reply opens its page from the message view itself.
        assertEquals("WebActivity https://www.baidu.com/", opened(reply("百度").findViewById(R.id.message)));
    }

    @Test
    public void musicPlaysPausesSeeksAndShowsProgress() throws Exception {
        // Registers the song with a 120000 ms length and a 500 ms preparation delay so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("https://example.com/music/teddy.mp3")), new ShadowMediaPlayer.MediaInfo(120000, 500));
        View _row = reply("音乐");
        SeekBar _seekBar = _row.findViewById(R.id.seek_bar);
        // The first tap on the second container starts playback.
        _row.findViewById(R.id.second_container).performClick();
        // the seek bar is enabled by a progress event while the song plays
        waitFor(_seekBar::isEnabled);
        // A seek to 750 of a 120 s song lands at 01:30, so the seek bar's range is 1000 (750 /
        // 1000 × 120000 = 90000 ms).
        shadowOf(_seekBar).getOnSeekBarChangeListener().onProgressChanged(_seekBar, 750, true);
        // The second tap pauses playback, and the progress text must still reflect the seek.
        _row.findViewById(R.id.second_container).performClick();
        waitFor(() -> text(_row, R.id.play_progress).equals("01:30 / 02:00") && _seekBar.getProgress() == 750);
        assertEquals(false, MediaUtil.isPlaying());
    }

    @Test
    public void aCandidateRowDialsAndARowWithoutNumberToasts() throws Exception {
        // Adds an activity that resolves ACTION_CALL for this number, so tapping the first
        // candidate can start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:13800138000")), ShadowResolveInfo.newResolveInfo("拨号", "dialer", "dialer.Dial"));
        ViewGroup _rows = (ViewGroup) reply("打电话").findViewById(R.id.list_candiate);
        _rows.getChildAt(0).performClick();
        assertEquals("tel:13800138000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The second candidate has no number, so tapping it shows a toast.
        _rows.getChildAt(1).performClick();
        assertEquals("很抱歉，无法拨打该号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repliesAreSpokenAndAddMsgRunsItsCallbackAfterTheSpeech() throws Exception {
        reply("天气");
        boolean[] _finished = {false};
        // The callback records whether 好的 had already been spoken when it ran, which shows that it
        // runs after the speech.
        MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "好的"),
                () -> _finished[0] = SpeechSynthesizer.getInstance().getSpokenTexts().contains("好的"));
        shadowOf(Looper.getMainLooper()).idle();
        // Both replies are spoken in order: the weather reply at index 2, then 好的.
        assertEquals(Arrays.asList(MsgData.getMsg(2).getTextRead(), "好的"), SpeechSynthesizer.getInstance().getSpokenTexts());
        assertEquals(true, _finished[0]);
        // The four messages are the first time tag, the sent text, the weather reply and 好的.
        assertEquals(4, MsgData.size()); // no time tag within three minutes
    }
}
