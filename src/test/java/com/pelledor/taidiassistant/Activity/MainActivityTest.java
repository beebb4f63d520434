/*
 * Robolectric tests of typing into the main chat. A sent line should sit between a time tag and
 * the bot's reply and be logged, and blank input should add nothing. setUp grants permissions
 * before building MainActivity, and type fills input_text and taps send.
 */
package com.pelledor.taidiassistant.Activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestMyApplication.grantAll();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void type(String text) {
        ((EditText) mActivity.findViewById(R.id.input_text)).setText(text);
        mActivity.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void typedTextGoesToTheBotAndItsReplyIsShown() throws Exception {
        type("你好");
        // The reply arrives in the background, so the test waits until all three messages are
        // stored.
        TestMyApplication.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MsgData.size() == 3;
            }
        });
        // Index 0 is the time tag placed ahead of the first message.
        assertEquals(Msg.Type.TIME_TAG, MsgData.getMsg(0).getType());
        assertEquals(Msg.Type.TEXT_SEND, MsgData.getMsg(1).getType());
        assertEquals("你好", MsgData.getMsg(1).getTextRead());
        assertEquals(Msg.Type.TEXT_REPLY, MsgData.getMsg(2).getType());
        assertTrue(MsgData.getMsg(2).getTextRead().contains("泰迪宝贝"));
        // The sent text must also reach chat.log in the app's store.
        assertTrue(new String(Files.readAllBytes(TestMyApplication.store("chat.log").toPath()), "UTF-8").contains("你好"));
        // two border rows around the three messages
        assertEquals(5, ((RecyclerView) mActivity.findViewById(R.id.msg_list)).getAdapter().getItemCount());
    }

    @Test
    public void blankInputIsNotSent() throws Exception {
        type("   ");
        // settle gives background work its chance first, so a size of zero shows nothing was added
        // rather than nothing added yet.
        TestMyApplication.settle();
        assertEquals(0, MsgData.size());
    }
}
