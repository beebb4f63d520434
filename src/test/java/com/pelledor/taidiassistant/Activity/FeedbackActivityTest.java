/*
 * Robolectric tests of the feedback form. Pictures are picked into numbered slots through the
 * image picker, text and phone are validated, and the sent feedback is read back from the store
 * TestMyApplication exposes. setUp registers a media provider that lists two cache files and then
 * builds the activity, so the picker's grid offers those two paths. pick routes the picker's
 * result back by hand, send fills both fields and taps send, and assertNewestFeedback reads the
 * highest-numbered feedback folder.
 */
package com.pelledor.taidiassistant.Activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.Util.StrUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /** The device's pictures as MediaStore lists them (there is no media provider here). */
    public static class Media extends ContentProvider {
        /**
         * Read on every query, so setUp can fill it after the provider is registered. Each path
         * becomes one cursor row, in list order, and the tests take that as the grid order.
         */
        static List<String> sPaths = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor _cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String _path : sPaths) _cursor.addRow(new Object[]{_path});
            return _cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private FeedbackActivity mActivity;
    private File mPicA, mPicB;

    @Before
    public void setUp() throws Exception {
        TestMyApplication.grantAll();
        // Registered under the authority media, which MediaStore's image URIs use, so the picker's
        // query reaches this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        byte[] _png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
        File _dir = RuntimeEnvironment.getApplication().getCacheDir();
        mPicA = Files.write(new File(_dir, "a.png").toPath(), _png).toFile();
        // One zero byte longer than a.png, so the two files' bytes differ and each sent file can
        // be matched to its picture.
        mPicB = Files.write(new File(_dir, "b.png").toPath(), Arrays.copyOf(_png, _png.length + 1)).toFile();
        Media.sPaths = Arrays.asList(mPicA.getPath(), mPicB.getPath());
        mActivity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /** A tap; ButterKnife takes the next one only after the main looper ran. */
    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the slot, picks the picture at position in the picker's grid and hands its result back. */
    private void pick(int addId, int position) {
        click(addId);
        // The slot's tap starts the picker for a result. That intent is replayed into a real
        // picker activity so its grid can be clicked.
        Intent _request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Activity _picker = Robolectric.buildActivity(ImagePickerActivity.class, _request).setup().get();
        GridView _grid = _picker.findViewById(R.id.image_grid);
        _grid.performItemClick(null, position, position);
        assertTrue(_picker.isFinishing());
        ShadowActivity _shadow = shadowOf(_picker);
        shadowOf(mActivity).receiveResult(_request, _shadow.getResultCode(), _shadow.getResultIntent());
    }

    private void send(String text, String phone) {
        ((EditText) mActivity.findViewById(R.id.edit_text)).setText(text);
        ((EditText) mActivity.findViewById(R.id.et_phone)).setText(phone);
        click(R.id.bt_send);
    }

    private void waitForFinish() throws Exception {
        // The send runs in the background, so this waits until the form finishes itself and only
        // then checks the success toast.
        TestMyApplication.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isFinishing();
            }
        });
        assertEquals("我们已经收到您的宝贵意见，谢谢", ShadowToast.getTextOfLatestToast());
    }

    private static int feedbackCount() {
        String[] _dirs = TestMyApplication.store("feedback").list();
        // list() returns null when the folder does not exist yet, and that counts as zero.
        return _dirs == null ? 0 : _dirs.length;
    }

    /** The newest feedback/<n> folder: its fields and its file names, each checked against the files sent. */
    private static void assertNewestFeedback(String fields, File... files) throws Exception {
        // Folders are numbered from 1, so the count names the newest one.
        File _dir = TestMyApplication.store("feedback/" + feedbackCount());
        assertEquals(fields, new JSONObject(new String(Files.readAllBytes(new File(_dir, "fields.json").toPath()), "UTF-8")).toString());
        // The folder holds fields.json plus one file per picture: two pictures give 3 entries, and
        // any extra upload fails this count.
        assertEquals(files.length + 1, _dir.list().length);
        for (int _i = 0; _i < files.length; _i++) {
            assertArrayEquals(Files.readAllBytes(files[_i].toPath()),
                    Files.readAllBytes(new File(_dir, "file" + (_i + 1) + ".png").toPath()));
        }
    }

    @Test
    public void textPhoneAndTwoPicturesReachTheBackend() throws Exception {
        // Slot 1 gets grid position 1 (b.png) and slot 3 gets position 0 (a.png). Slot 2 stays
        // empty, yet the pictures arrive as file1 and file2, so an empty slot leaves no gap.
        pick(R.id.image_add_1, 1);
        pick(R.id.image_add_3, 0);
        send(" 图片打不开 ", "13800138000");
        waitForFinish();
        assertNewestFeedback("{\"param1\":\"图片打不开\",\"param2\":\"13800138000\"}", mPicB, mPicA);
    }

    @Test
    public void blankTextBadPhoneAndNetworkErrorKeepTheForm() throws Exception {
        int _before = feedbackCount();
        send(" \n ", "13800138000");
        assertEquals("我们需要您的宝贵意见，请填写", ShadowToast.getTextOfLatestToast());
        // The text is valid but a number starting with 12 fails the phone rule.
        send("好用", "12800138000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        TestMyApplication.settle();
        assertEquals(_before, feedbackCount());
        String _host = Configs.BACKEND_HOST;
        // Nothing listens on port 1 of loopback here, so the send fails. The finally block
        // restores the shared static host for later tests.
        Configs.BACKEND_HOST = "http://127.0.0.1:1/";
        try {
            // An empty phone passes validation, so only the network stops this send.
            send("好用", "");
            TestMyApplication.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "网络出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            Configs.BACKEND_HOST = _host;
        }
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void deletedOrCancelledSlotsAreNotSentAndSlotsKeepTheirPaths() throws Exception {
        // Slots 4, 2 and 1 get a, b and a. Deleting slot 1 leaves slots 2 and 4, which arrive as b
        // then a, so slots keep their pictures instead of shifting.
        pick(R.id.image_add_4, 0);
        pick(R.id.image_add_2, 1);
        pick(R.id.image_add_1, 0);
        click(R.id.image_del_1);
        assertEquals(View.GONE, mActivity.findViewById(R.id.image_del_1).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.image_del_2).getVisibility());
        click(R.id.image_add_3);
        // A cancelled pick for slot 3 returns RESULT_CANCELED with no data, and the slot must stay
        // empty.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        send("没有电话", "");
        waitForFinish();
        // With no phone, param2 is left out of fields.json entirely.
        assertNewestFeedback("{\"param1\":\"没有电话\"}", mPicB, mPicA);
    }

    @Test
    public void chinaPhoneRule() {
        for (String _ok : new String[]{"13800138000", "19912345678", "15000000000"}) {
            assertTrue(_ok, StrUtil.isChinaPhoneLegal(_ok));
        }
        // A wrong second or first digit, 10 or 12 digits, a letter, a country prefix, spaces,
        // empty and null must all be refused, null without throwing.
        for (String _bad : new String[]{"12800138000", "23800138000", "1380013800", "138001380001",
                "1380013800a", "+8613800138000", "138 0013 8000", "", null}) {
            assertFalse(_bad, StrUtil.isChinaPhoneLegal(_bad));
        }
    }
}
