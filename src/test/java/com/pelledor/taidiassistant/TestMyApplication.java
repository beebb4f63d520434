/*
 * Test Application that makes every start behave like a fresh process. onCreate wipes the app's
 * static singletons and caches by reflection. It then publishes the local server's URL as the
 * taidi.backend system property, and only then runs the real MyApplication start. One
 * BackendStandIn server is created lazily and shared by every test in the JVM, so its store
 * directory collects files across tests. waitFor and settle drive Robolectric's main looper, where
 * background work posts its results. getStatic and setStatic are the private-field helpers used by
 * the reset and by tests.
 */
package com.pelledor.taidiassistant;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Data.UserActionsInfoData;
import com.pelledor.taidiassistant.Speech.MySpeechRecognizer;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;
import com.pelledor.taidiassistant.Util.MediaUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.pelledor.taidiassistant.Util.UserActionUtil;
import com.pelledor.taidiassistant.View.CustomView.VoiceDialog;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStandIn;
import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests start it: each start begins with the app's static state reset, as in a new
 * process, and points Configs.BACKEND_HOST at the backend stand-in (one per test JVM).
 */
public class TestMyApplication extends MyApplication {
    /**
     * The runtime permissions grantAll gives the app: location, audio, calling, contacts and
     * storage.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stays null until backend() is first called. resetStatics never touches it, so restart keeps
     * the same server, port and store files.
     */
    private static BackendStandIn sBackend;

    @Override
    public void onCreate() {
        // Statics are cleared before super.onCreate so the app's start builds its singletons anew
        // instead of reusing a previous test's.
        resetStatics();
        // Set before super.onCreate runs, so the URL is already in place during the app's own
        // start.
        System.setProperty("taidi.backend", backend().url());
        super.onCreate();
    }

    /**
     * Synchronized so concurrent first calls cannot start two servers; later calls return the one
     * instance.
     */
    public static synchronized BackendStandIn backend() {
        if (sBackend == null) {
            try {
                // Each JVM gets a fresh, uniquely named temporary directory. Any failure to create
                // it or start the server surfaces as an unchecked RuntimeException.
                sBackend = BackendStandIn.start(Files.createTempDirectory("backend-store").toFile());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sBackend;
    }

    public static File store(String path) {
        // Resolves a path inside the server's store, e.g. store("userclick") is the folder holding
        // 1.json, 2.json and so on.
        return new File(backend().storeDir(), path);
    }

    /**
     * Starts the app again on the same files: statics reset and the Application's start run anew.
     */
    public static void restart() {
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
    }

    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Runs the main looper until the condition holds (background replies post to it), at most 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline is 10000 ms from the call, measured in wall-clock time, not looper time.
        long _end = System.currentTimeMillis() + 10000;
        // Idling once before the first check runs work that is already posted, so a condition that
        // is already met costs no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            // On timeout the AssertionError propagates; callers such as StartApp catch it to treat
            // the wait as "no reply".
            if (System.currentTimeMillis() > _end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the background work time to answer, then runs the main looper.
     */
    public static void settle() throws Exception {
        // A fixed 300 ms with no condition: work slower than this is simply not seen by the
        // following idle.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void resetStatics() {
        // With the default bus nulled, the next EventBus.getDefault() builds a new one, so
        // subscribers registered in an earlier start get no events.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(MsgData.class, "isInitiated", false);
        setStatic(MsgData.class, "sMsgList", null);
        setStatic(MsgData.class, "lastMsgTime", 0L);
        // SettingsData's flag is public and is set directly; the others are private and need
        // reflection.
        SettingsData.isInitiated = false;
        setStatic(UserActionsInfoData.class, "mUserActions", null);
        ((List<?>) getStatic(UserActionUtil.class, "list")).clear();
        ((List<?>) getStatic(UserActionUtil.class, "replyList")).clear();
        setStatic(MySpeechSynthesizer.class, "sInstance", null);
        setStatic(MySpeechRecognizer.class, "sInstance", null);
        setStatic(VoiceDialog.class, "dialog", null);
        // A fresh empty map drops result callbacks left pending by an earlier start's permission
        // requests.
        setStatic(PermissionUtil.class, "sOnResults", new SparseArray<PermissionUtil.OnResult>());
        MediaUtil.release();
        SpeechSynthesizer.getInstance().stop();
        SpeechSynthesizer.getInstance().clearSpokenTexts();
        Configs.ACTIVITIES.clear();
        Configs.SHOULD_WAKEUP = true;
        Configs.CITY = "";
        Configs.LATITUDE = 0;
        Configs.LONGITUDE = 0;
        Configs.TIPS = null;
        // ButterKnife's debouncing listener sets this flag false on each click until a posted
        // runnable restores it. Forcing it true keeps the first click after a reset from being
        // ignored.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    public static Object getStatic(Class<?> owner, String name) {
        try {
            // getDeclaredField looks only at fields declared by owner itself, not inherited ones.
            // A renamed or missing field therefore fails at once as a RuntimeException.
            Field _field = owner.getDeclaredField(name);
            _field.setAccessible(true);
            return _field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field _field = owner.getDeclaredField(name);
            _field.setAccessible(true);
            _field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
