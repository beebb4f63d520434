package com.pelledor.taidiassistant.Data;

import android.database.sqlite.SQLiteDatabase;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.AddMsgEvent;
import com.pelledor.taidiassistant.Event.RefreshMsgListEvent;
import com.pelledor.taidiassistant.Event.SimpleEvent;
import com.pelledor.taidiassistant.Model.DaoMaster;
import com.pelledor.taidiassistant.Model.DaoSession;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.MsgDao;
import com.pelledor.taidiassistant.Model.UserActionsInfoDao;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;
import com.pelledor.taidiassistant.Util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * In-memory message list, kept in ascending createTime order (oldest first) and mirrored into
 * MsgRecords.db. binarySearch and loadMore rely on that order.
 */
public class MsgData {

    private static boolean isInitiated = false;

    private static List<Msg> sMsgList;

    private static MsgDao mMsgDao;
    private static UserActionsInfoDao userActionDao;
    private static long lastMsgTime = 0;

    /**
     * Repeat calls do nothing. lastMsgTime stays 0 while the list is empty.
     */
    public static void init() {
        if (! isInitiated) {
            TimeUtil.init();

            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(Configs.APP_CONTEXT, "MsgRecords.db");
            SQLiteDatabase db = devOpenHelper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            mMsgDao = daoSession.getMsgDao();

            sMsgList = new ArrayList<>();

            Collections.reverse(sMsgList);

            if (sMsgList.size() > 0)
                lastMsgTime = sMsgList.get(sMsgList.size() - 1).getCreateTime();
            isInitiated = true;
        }
    }

    public static List<Msg> getMsgList() {
        if (sMsgList == null) init();
        return sMsgList;
    }

    /**
     * These read sMsgList directly and need init to have run first.
     */
    public static int indexOf(Msg msg) { return sMsgList.indexOf(msg); }

    public static Msg getMsg(int index) { return sMsgList.get(index); }

    public static Msg getLastMsg() {
        return sMsgList != null && !sMsgList.isEmpty()
                ? sMsgList.get(sMsgList.size() - 1)
                : null;
    }

    public static Msg getMsg(long createTime) {
        int _index = binarySearch(createTime);
        if (_index != -1) {
            return sMsgList.get(_index);
        } else {
            return null;
        }
    }

    /**
     * Needs the list sorted by ascending createTime. Returns the index of a matching createTime,
     * or -1, which includes the empty list.
     */
    public static int binarySearch(long createTime) {
        int _mid = sMsgList.size() / 2;
        int _begin = 0;
        int _end = sMsgList.size() - 1;

        long _baseCreateTime;
        while (_begin <= _end) {
            _baseCreateTime = sMsgList.get(_mid).getCreateTime();
            if (_baseCreateTime < createTime) {
                _begin = _mid + 1;
                _mid = (_begin + _end) / 2;
            } else if (_baseCreateTime > createTime) {
                _end = _mid - 1;
                _mid = (_begin + _end) / 2;
            } else {
                return _mid;
            }
        }
        return -1;
    }

    public static int size() {
        return sMsgList.size();
    }

    /**
     * Optional flags in order: scroll, loop, stopReading, read. A shorter array sets only the
     * leading ones. For example, addMsg(m, false) turns off scrolling and keeps the other
     * defaults. By default, read is true only for type > 0.
     */
    public static void addMsg(Msg msg, boolean... flags) {
        boolean _isRead = true;
        boolean _isScroll = true;
        boolean _isLoop = true;
        boolean _stopReading = true;

        _isRead = msg.getType() > 0;

        if (flags.length > 0) {
            try {
                _isScroll = flags[0];
                _isLoop = flags[1];
                _stopReading = flags[2];
                _isRead = flags[3];
            } catch (IndexOutOfBoundsException ignored) {}
        }


        long now = System.currentTimeMillis();

        // 1000 * 60 * 3 = 180000 ms. Because lastMsgTime starts at 0, the first message after an
        // empty start always gets the extra message.
        if (now - lastMsgTime > 1000 * 60 * 3) {
            // More than three minutes since the last message: insert an extra message first
            Msg timeMsg = new Msg();
            sMsgList.add(timeMsg);
            mMsgDao.insert(timeMsg);
        }
        lastMsgTime = now;

        msg.setCreateTime(System.currentTimeMillis() + 1);
        sMsgList.add(msg);

        // The event is posted before the database insert.
        EventBus.getDefault().post(new AddMsgEvent(msg.getTextRead(), _isRead, _isScroll, _isLoop, _stopReading));

        // Insert message data into database
        mMsgDao.insert(msg);
    }

    public static void addMsg(Msg msg, MySpeechSynthesizer.OnSpeechFinish onFinish) {
        long now = System.currentTimeMillis();

        if (now - lastMsgTime > 1000 * 60 * 3) {
            // More than three minutes since the last message: insert an extra message first
            Msg timeMsg = new Msg();
            sMsgList.add(timeMsg);
            mMsgDao.insert(timeMsg);
        }
        lastMsgTime = now;

        msg.setCreateTime(System.currentTimeMillis() + 1);
        sMsgList.add(msg);

        EventBus.getDefault().post(new AddMsgEvent(msg.getTextRead(), onFinish));

        // Insert message data into database
        mMsgDao.insert(msg);
    }

    /**
     * Pages in up to 10 older messages, read newest-first and reversed to keep ascending order
     * before prepending. With an empty list, the bound is the current time.
     */
    public static void loadMore() {
        List<Msg> _msgs;
        if (sMsgList.isEmpty())
            _msgs = mMsgDao
                    .queryBuilder()
                    .orderDesc(MsgDao.Properties.CreateTime)
                    .where(MsgDao.Properties.CreateTime.lt(System.currentTimeMillis()))
                    .limit(10)
                    .list();
        else
            _msgs = mMsgDao
                    .queryBuilder()
                    .orderDesc(MsgDao.Properties.CreateTime)
                    .where(MsgDao.Properties.CreateTime.lt(sMsgList.get(0).getCreateTime()))
                    .limit(10)
                    .list();

        if (_msgs.size() > 0) {
            Collections.reverse(_msgs);
            sMsgList.addAll(0, _msgs);
            EventBus.getDefault().post(RefreshMsgListEvent.getInstance(true, _msgs.size()));
        } else {
            // false with 0 tells listeners nothing older was found.
            EventBus.getDefault().post(RefreshMsgListEvent.getInstance(false, 0));
        }
    }

    /**
     * Only the in-memory list is cleared; database rows remain and can be paged back in by
     * loadMore.
     */
    public static void clearCache() {
        if (sMsgList != null) {
            sMsgList.clear();
            EventBus.getDefault().post(new SimpleEvent("show hint list"));
        }
    }
}
