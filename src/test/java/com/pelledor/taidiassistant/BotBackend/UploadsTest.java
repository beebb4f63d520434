/*
 * Robolectric tests of the upload paths for contacts, installed apps and the log file, plus
 * UploadHandler's treatment of failed or malformed replies. Each upload is captured as a file in
 * TestMyApplication's store (upload/contact.json, upload/app.json, upload/log.txt). Uploads are
 * triggered by clicking a SettingsActivity switch or by TestMyApplication.restart. httpIdle waits
 * for the network work to settle before the captured file is read. Contact data comes from the
 * Contacts provider below, registered under the contacts authority.
 */
package com.pelledor.taidiassistant.BotBackend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;

import com.pelledor.taidiassistant.Activity.SettingsActivity;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.TestMyApplication;
import com.pelledor.taidiassistant.Util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.pelledor.taidiassistant.Util.UserActionUtilTest.httpIdle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

    /**
     * A fake contacts provider with three data rows: a phone row and an organization row for
     * contact 1, and an email row for contact 2.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor's columns are whatever projection the caller passes, so each six-value
            // row must line up with the column order the uploader requests.
            MatrixCursor _cursor = new MatrixCursor(columns);
            // TYPE_MOBILE is expected to come out in the upload as {"13800138000":"Mobile"}.
            _cursor.addRow(new Object[]{1, "张三", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800138000", CommonDataKinds.Phone.TYPE_MOBILE, null});
            _cursor.addRow(new Object[]{1, "张三", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "泰迪公司", 0, "工程师"});
            _cursor.addRow(new Object[]{2, "李四", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "li@example.com", 0, null});
            return _cursor;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static String read(File file) throws Exception {
        // Reads the captured upload as UTF-8 so that the Chinese names compare correctly.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void clickSwitch(int id) {
        // Builds a fresh settings screen for each click, so the switch state carries over only
        // through what was saved.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(id).performClick();
    }

    @Test
    public void contactSwitchUploadsTheContactsAndStartRepeatsThatWeekly() throws Exception {
        // Registered before the click so that the contact upload reads these rows.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        TestMyApplication.grantAll();
        File _stored = TestMyApplication.store("upload/contact.json");
        clickSwitch(R.id.switch_upload_contact);
        httpIdle();
        String _sent = read(_stored);
        // Checks three parts of the JSON: the phone map, the organization with its job, and the
        // tail of contact 2 with its email and empty address and website lists.
        assertTrue(_sent.contains("{\"13800138000\":\"Mobile\"}") && _sent.contains("泰迪公司\",\"job\":\"工程师")
                && _sent.contains("\"emails\":[\"li@example.com\"],\"addresses\":[],\"websites\":[]}"));
        // A successful upload records its time, which the weekly check below compares against.
        assertTrue(SettingsData.getLong(SettingsData.LAST_CONTACT_UPDATE_TIME, 0) > 0);

        _stored.delete();
        // A restart less than a week after the last upload must not upload again, so the deleted
        // file stays absent.
        TestMyApplication.restart();
        httpIdle();
        assertFalse(_stored.exists());
        // Moving the last upload back by eight days (8 × 24 × 3600 × 1000 = 691,200,000 ms) puts
        // it past the week, so the next restart uploads again.
        SettingsData.save(SettingsData.LAST_CONTACT_UPDATE_TIME, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        TestMyApplication.restart();
        httpIdle();
        assertTrue(_stored.exists());
    }

    @Test
    public void appSwitchUploadsTheInstalledApps() throws Exception {
        PackageInfo _package = new PackageInfo();
        _package.packageName = "com.example.weather";
        _package.applicationInfo = new ApplicationInfo();
        _package.applicationInfo.packageName = _package.packageName;
        // Installs one package so that the app list sent has a known entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(_package);
        clickSwitch(R.id.switch_upload_app);
        httpIdle();
        assertTrue(read(TestMyApplication.store("upload/app.json")).contains("\"package\":\"com.example.weather\""));
        // After a successful upload both the in-memory flag and the saved flag must be false; the
        // saved default is true, so a missing key also fails the test.
        assertFalse(Configs.NEED_UPLOAD_APP || SettingsData.getBoolean(SettingsData.NEED_UPLOAD_APP, true));
    }

    @Test
    public void logLinesAreUploadedAtStartAndTheFileDeleted() throws Exception {
        // Waits out any uploads started when the application launched, so they cannot touch the
        // files checked below.
        httpIdle();
        File _log = new File(Configs.APP_DIRECTORY + Configs.LOG_FILE);
        // Both a formatted error line and a direct write must reach the log file.
        LogUtil.e("错误%d", 1);
        LogUploader.writeLog("直接写入");
        TestMyApplication.restart();
        httpIdle();
        // The restart uploads the log and then deletes the file.
        assertFalse(_log.exists());
        String _sent = read(TestMyApplication.store("upload/log.txt"));
        // Matching from the leading space allows any prefix before each line's text.
        assertTrue(_sent.contains(" 错误1\n") && _sent.contains(" 直接写入\n"));
    }

    @Test
    public void failedAndMalformedRepliesOnlyGoToTheLog() throws Exception {
        httpIdle();
        // result_code 0 counts as a failure, and its details text is logged.
        UploadHandler.handle("{\"result_code\":0,\"type\":\"log\",\"details\":\"坏\"}");
        // A reply without details logs "unknown", and a failed app upload leaves NEED_UPLOAD_APP
        // true.
        UploadHandler.handle("{\"type\":\"app\"}");
        // Input that is not JSON must be caught and logged rather than thrown.
        UploadHandler.handle("不是JSON");
        assertTrue(Configs.NEED_UPLOAD_APP);
        String _log = read(new File(Configs.APP_DIRECTORY + Configs.LOG_FILE));
        assertTrue(_log.contains("Uploading log failed! details: 坏\n")
                && _log.contains("Uploading app failed! details: unknown\n")
                && _log.contains("Error happens when handling upload response\n"));
    }
}
