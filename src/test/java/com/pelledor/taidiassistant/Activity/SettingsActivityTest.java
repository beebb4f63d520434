/*
 * Robolectric tests of the settings screen's four switches: wake-up, contact upload, app upload
 * and voice engine. open builds one SettingsActivity lazily and reuses it until clickAllAndRestart
 * drops it, so every open after a restart sees the settings as TestMyApplication.restart reloaded
 * them. The tests check the WakeupService that was started or stopped, the toasts, the Configs
 * flags, the upload files written into TestMyApplication's store, and that switch states persist
 * across a restart.
 */
package com.pelledor.taidiassistant.Activity;

import android.support.v7.widget.SwitchCompat;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Speech.WakeupService;
import com.pelledor.taidiassistant.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Every switch is clicked once per clickAllAndRestart, so two rounds toggle all four on and
     * then back off.
     */
    private static final int[] SWITCHES = {R.id.switch_wake_up, R.id.switch_upload_contact,
            R.id.switch_upload_app, R.id.switch_voice_engine};
    private static final String WAKEUP = WakeupService.class.getName();
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
    private SettingsActivity mSettings;

    private SwitchCompat open(int id) {
        // The activity is built on first use so that several clicks in one test act on the same
        // screen; setting mSettings to null forces a fresh build.
        if (mSettings == null) mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SwitchCompat) mSettings.findViewById(id);
    }

    private void clickAllAndRestart() {
        for (int _id : SWITCHES) open(_id).performClick();
        // Clears the recorded service starts so that the next getNextStartedService sees only what
        // the restart itself starts.
        mApp.clearStartedServices();
        TestMyApplication.restart();
        // Drops the old screen so that the next open builds one from the restored settings.
        mSettings = null;
    }

    @Test
    public void switchesRunTheServiceTheUploadsAndTheEngine() throws Exception {
        TestMyApplication.grantAll();
        final File _contacts = TestMyApplication.store("upload/contact.json");
        final File _apps = TestMyApplication.store("upload/app.json");
        // Deleted first, so the waitFor below can only succeed on files written by this test's
        // clicks.
        _contacts.delete();
        _apps.delete();
        open(R.id.switch_wake_up).performClick();
        assertEquals(WAKEUP, mApp.getNextStartedService().getComponent().getClassName());
        assertEquals("语音唤醒服务已启动", ShadowToast.getTextOfLatestToast());
        // A second click on the same switch turns it off, which must stop the service and toast.
        open(R.id.switch_wake_up).performClick();
        assertEquals(WAKEUP, mApp.getNextStoppedService().getComponent().getClassName());
        assertEquals("语音唤醒服务已关闭", ShadowToast.getTextOfLatestToast());
        open(R.id.switch_voice_engine).performClick();
        assertTrue(Configs.XF_VOICE);
        open(R.id.switch_upload_contact).performClick();
        open(R.id.switch_upload_app).performClick();
        // The uploads finish asynchronously, so the test polls until both files exist.
        TestMyApplication.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _contacts.exists() && _apps.exists();
            }
        });
    }

    @Test
    public void contactsWithoutPermissionShowTheDialogAndStayOff() {
        // grantAll is not called here, so the contact permission is missing and the click is
        // refused.
        open(R.id.switch_upload_contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(open(R.id.switch_upload_contact).isChecked());
        // The restart reloads the flag, which shows that the refused change was never saved.
        TestMyApplication.restart();
        assertFalse(Configs.SHOULD_UPLOAD_CONTACT);
    }

    @Test
    public void changesSurviveARestart() {
        TestMyApplication.grantAll();
        clickAllAndRestart();
        // Wake-up was switched on and saved, so the restart itself starts WakeupService.
        assertEquals(WAKEUP, mApp.getNextStartedService().getComponent().getClassName());
        for (int _id : SWITCHES) assertTrue(open(_id).isChecked());
        clickAllAndRestart();
        for (int _id : SWITCHES) assertFalse(open(_id).isChecked());
    }
}
