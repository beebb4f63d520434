/*
 * Checks that UserActionUtil counts chat service uses and uploads them to the server's userclick
 * route, and that counts survive a failed upload. httpIdle is the shared sync point: it waits
 * until HttpUtil's OkHttp client has no running calls, then runs what those calls posted to the
 * main looper. Counts are read back through the UserActionsInfoData singleton. Uploads are checked
 * by reading the files the server wrote under its userclick store.
 */
package com.pelledor.taidiassistant.Util;

import android.os.Looper;
import android.widget.EditText;

import com.pelledor.taidiassistant.Activity.MainActivity;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.UserActionsInfoData;
import com.pelledor.taidiassistant.Event.UserActionEvent;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActionUtilTest {

    /** Waits for all backend calls and runs what they posted. */
    public static void httpIdle() throws Exception {
        // The client is HttpUtil's private static field, so its dispatcher is reached by
        // reflection.
        final Dispatcher _dispatcher = ((OkHttpClient) TestMyApplication.getStatic(HttpUtil.class, "sClient")).dispatcher();
        TestMyApplication.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A call that has not yet been handed to the dispatcher is not counted. An idle
                // client makes this true at once.
                return _dispatcher.runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UserActionsInfoData data() {
        return UserActionsInfoData.UserAction.INSTANCE.getInstance();
    }

    @Test
    public void leavingTheChatScreenUploadsTheCountedServices() throws Exception {
        TestMyApplication.grantAll();
        ActivityController<MainActivity> _controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The input 天气 is expected to count once under WEATHER, and the two 你好 inputs twice under
        // CHAT.
        for (String _text : new String[]{"天气", "你好", "你好"}) {
            ((EditText) _controller.get().findViewById(R.id.input_text)).setText(_text);
            _controller.get().findViewById(R.id.send_button).performClick();
            httpIdle();
        }
        // Pausing and stopping the chat screen is what the test relies on to start the upload of
        // the counted actions.
        _controller.pause().stop();
        httpIdle();
        String _sent = "";
        // All userclick files are concatenated because the store is shared by every test in the
        // JVM and may already hold earlier uploads.
        for (File _file : TestMyApplication.store("userclick").listFiles()) {
            _sent += new String(Files.readAllBytes(_file.toPath()), "UTF-8");
        }
        assertTrue(_sent.contains("\"service\":\"WEATHER\",\"click_nums\":1"));
        assertTrue(_sent.contains("\"service\":\"CHAT\",\"click_nums\":2"));
        // After a successful upload the locally kept actions are expected to be gone.
        assertTrue(data().loadAllUserActions().isEmpty());
    }

    @Test
    public void countsPerDayAndEventAndKeepsThemWhenTheUploadFails() throws Exception {
        // Lets calls started by the app's own start finish against the real server before
        // BACKEND_HOST is changed.
        httpIdle();
        UserActionUtil _util = UserActionUtil.UserUtil.INSTANCE.getInstance();
        _util.addUserAction(Arrays.asList(new UserActionEvent("QUERY", "CHAT", 7)));
        // Nothing listens on port 1 of the loopback address, so postData's request fails and the
        // stored CHAT count must stay.
        Configs.BACKEND_HOST = "http://127.0.0.1:1/";
        _util.postData();
        httpIdle();
        // Adding CHAT again on the same day is expected to raise the kept record to 2, not add a
        // second one.
        _util.addUserAction(Arrays.asList(new UserActionEvent("QUERY", "CHAT", 7),
                new UserActionEvent("QUERY", "WEATHER", 7), new UserActionEvent("X", "火星", 7)));
        String _date = TimeUtil.getCurrentDate();
        // Three records remain: one per distinct event and service pair for today.
        assertEquals(3, data().loadAllUserActions().size());
        // Records are keyed by today's date string with a fixed suffix appended, parsed with
        // Long.decode.
        assertEquals(2, data().load(Long.decode(_date + "307")).get(0).getClickNum());
        assertEquals(1, data().load(Long.decode(_date + "527")).get(0).getClickNum());
        assertEquals("火星", data().load(Long.decode(_date + "997")).get(0).getService());
    }
}
