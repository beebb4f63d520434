/*
 * Robolectric tests of MsgData, the chat message store behind MainActivity. They cover paging the
 * history ten entries at a time with time tags, restoring every payload type from the greenDAO
 * database, the binary search by create time, and TimeUtil's date and progress formatting. pull
 * runs the swipe-to-refresh listener through reflection, and shown renders the list as a short
 * string, so a whole page can be compared in one assertion. Static MsgData state such as
 * lastMsgTime and sMsgList is set through TestMyApplication.setStatic.
 */
package com.pelledor.taidiassistant.Data;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.pelledor.taidiassistant.Activity.MainActivity;
import com.pelledor.taidiassistant.Model.*;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.Util.TimeUtil;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgDataTest {
    private MainActivity mActivity;
    private MsgDao mDao;

    /** Pulls the chat list down: runs the listener MainActivity set. */
    private String pull() throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection to
        // run a refresh without a gesture.
        Field _listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        _listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) _listener.get(mActivity.findViewById(R.id.refresh_layout))).onRefresh();
        return shown();
    }

    /** The hints if shown, then each message: 时 for a time tag, else its first letter. */
    private String shown() {
        // Loading runs through the main looper, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder _shown = new StringBuilder(mActivity.findViewById(R.id.hint_list_view).isShown() ? "hints" : "");
        for (Msg _msg : MsgData.getMsgList()) _shown.append(_msg.getType() == Msg.Type.TIME_TAG ? " 时" : " " + _msg.getTextRead().charAt(0));
        return _shown.toString();
    }

    @Test
    public void historyPagesInTensWithTimeTagsAfterARestartAndClearShowsTheHints() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The restaurant message is added first, so it is the oldest of the twelve stored
        // messages.
        Msg _restaurants = new Msg(Arrays.asList(new Restaurant("甲", "", "", 0, 0, "", "东", "")));
        MsgData.addMsg(_restaurants);
        for (int _i = 0; _i <= 10; _i++) {
            // The sleep keeps every create time distinct, because create time is the key that
            // getMsg and load use.
            Thread.sleep(2);
            // a time tag only after three minutes without messages
            if (_i == 3 || _i == 5) TestMyApplication.setStatic(MsgData.class, "lastMsgTime", System.currentTimeMillis() - (_i == 3 ? 170000 : 190000));
            MsgData.addMsg(new Msg(Msg.Type.TEXT_SEND, "" + _i));
        }
        TestMyApplication.restart();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a restart nothing has been loaded yet, so only the hints show.
        assertEquals("hints", shown());
        // The first page holds ten entries, counting the time tag: messages 2 to 10 and the tag
        // before 5, with 10 shown by its first character, 1.
        assertEquals(" 2 3 4 时 5 6 7 8 9 1", pull());
        // The second page prepends the rest: a leading time tag, the restaurant message shown by
        // 为, then 0 and 1.
        assertEquals(" 时 为 0 1 2 3 4 时 5 6 7 8 9 1", pull());
        // The restaurant's direction survives the trip through the database.
        assertEquals("东", MsgData.getMsg(_restaurants.getCreateTime()).getRestaurantList().get(0).getDirection());
        pull();
        // A pull with nothing older left shows a toast instead of loading.
        assertEquals("没有更早的消息了", ShadowToast.getTextOfLatestToast());
        // Clearing empties the list, so the hints show again.
        MsgData.clearCache();
        assertEquals("hints", shown());
    }

    private Msg stored(int type, String data) throws Exception {
        return stored(new Msg(type, "回复", new JSONObject(data)));
    }

    /** Stores the message and reads it back through a session without cache. */
    private Msg stored(Msg msg) {
        // IdentityScopeType.None keeps greenDAO from handing back the cached inserted object, so
        // load really reads the row from the database.
        if (mDao == null) mDao = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "MsgRecords.db")
                .getWritableDb()).newSession(IdentityScopeType.None).getMsgDao();
        // Keys are count + 1, so each stored message gets a new create time.
        msg.setCreateTime(mDao.count() + 1);
        mDao.insert(msg);
        return mDao.load(msg.getCreateTime());
    }

    @Test
    public void everyPayloadSurvivesTheDatabase() throws Exception {
        // A reply whose text is an image URL comes back as that image URL.
        assertEquals("https://e.com/a.png", stored(new Msg(Msg.Type.TEXT_REPLY, "https://e.com/a.png")).getImageUrl());
        // The ints are message types, and the JSON strings use unquoted keys and values, which
        // org.json accepts. The temperature is night then day, so -3 and 6 give -3-6°.
        assertEquals("-3-6°", stored(11, "{nightTemp:-3,dayTemp:6}").getWeather().getTemperature());
        assertEquals("歌", stored(12, "{song:歌}").getSong().getName());
        assertEquals("乙", stored(13, "{news_list:[{},{title:乙}]}").getNewsList().get(1).getTitle());
        assertEquals("1.5", stored(14, "{changeRate:1.5}").getStock().getChangeRate());
        assertEquals("u", stored(16, "{url:u}").getUrl().getUrl());
        // The second candidate has no fields and must not break parsing.
        assertEquals("138", stored(18, "{candidates:[{name:张三,num:'138'},{}]}").getCandiateList().get(0).getPhone());
        Restaurant _a = stored(new Msg(Arrays.asList(new Restaurant("甲", "", "路", 39.9, 116.4, "50", "东", "")))).getRestaurantList().get(0);
        // The empty tel adds nothing, so distance and direction run together as 50东.
        assertEquals("甲 39.9 116.4 50东", _a.getName() + " " + _a.getLatitude() + " " + _a.getLongitude() + " " + _a.getDistance() + _a.getDirection() + _a.getTel());
    }

    @Test
    public void binarySearchFindsEveryCreateTimeAndNothingElse() {
        List<Msg> _list = new ArrayList<>();
        // Replaces the internal list so the search runs over known create times.
        TestMyApplication.setStatic(MsgData.class, "sMsgList", _list);
        // Lists of size 0 to 5 hold create times 10, 20, 30 and so on. Each present time is found
        // at its index, and every time between or after them gives -1. For example, with three
        // entries 20 gives 1, 25 gives -1 and 35 gives -1.
        for (int _n = 0; _n <= 5; _n++) {
            for (int _i = 0; _i < _n; _i++) {
                assertEquals(_i, MsgData.binarySearch(10 * _i + 10));
                assertEquals(-1, MsgData.binarySearch(10 * _i + 5));
            }
            assertEquals(-1, MsgData.binarySearch(10 * _n + 5));
            _list.add(new Msg());
            _list.get(_n).setCreateTime(10L * _n + 10);
        }
    }

    @Test
    public void datesAndProgressAreFormatted() {
        // Fixes today as 15 December 2026, because Calendar months start at 0 and 11 is December;
        // formatDate compares against these fields.
        TimeUtil.year = 2026;
        TimeUtil.month = 11;
        TimeUtil.day = 15;
        StringBuilder _dates = new StringBuilder();
        for (int[] _d : new int[][]{{2026, 11, 15}, {2026, 11, 14}, {2026, 11, 13}, {2026, 10, 15}, {2025, 11, 15}}) {
            _dates.append(TimeUtil.formatDate(new GregorianCalendar(_d[0], _d[1], _d[2], 9, 5).getTimeInMillis())).append('|');
        }
        // Today shows only the time, yesterday adds 昨天, other days this year add month and day,
        // and other years show the full date.
        assertEquals("09:05|昨天 09:05|12月13日 09:05|11月15日 09:05|2025年12月15日 09:05|", _dates.toString());
        // Under an hour both values use mm:ss; a 3725000 ms length (1:02:05) switches both to
        // hh:mm:ss; a negative position and a 24-hour length both print as 00:00.
        assertEquals("01:05 / 02:00", TimeUtil.formatTimeProgress(65000, 120000));
        assertEquals("00:01:05 / 01:02:05", TimeUtil.formatTimeProgress(65000, 3725000));
        assertEquals("00:00 / 00:00", TimeUtil.formatTimeProgress(-1, 24 * 3600000));
    }
}
