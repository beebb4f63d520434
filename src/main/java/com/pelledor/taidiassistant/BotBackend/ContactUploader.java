package com.pelledor.taidiassistant.BotBackend;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.SparseArray;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Model.Contact;
import com.pelledor.taidiassistant.Util.HttpUtil;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Uploads the device's contacts; the reply goes to UploadHandler, which saves the upload time.
 */
public class ContactUploader {
    /**
     * Without force, contacts are uploaded again only a week after the last upload.
     */
    private static final long UPLOAD_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    public static void upload(boolean force) {
        if (!force && !(Configs.SHOULD_UPLOAD_CONTACT && System.currentTimeMillis()
                - SettingsData.getLong(SettingsData.LAST_CONTACT_UPDATE_TIME, 0) > UPLOAD_INTERVAL)) return;
        if (!PermissionUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
            LogUtil.e("缺少读取联系人权限，无法上传联系人");
            return;
        }
        try {
            JSONArray _contacts = new JSONArray();
            SparseArray<Contact> _contactArray = readContacts();
            for (int _i = 0; _i < _contactArray.size(); _i++) {
                _contacts.put(_contactArray.valueAt(_i).toJsonObject());
            }
            JSONObject _body = new JSONObject().put("device_id", Configs.DEVICE_ID).put("contacts", _contacts);
            HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "upload/contact/", _body.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("上传联系人失败：%s", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UploadHandler.handle(response.body().string());
                }
            });
        } catch (JSONException e) {
            LogUtil.e("联系人转换出错：%s", e);
        }
    }

    /**
     * One Contact per contact id, filled from its data rows: numbers with their type, emails,
     * addresses, websites, company and job.
     */
    private static SparseArray<Contact> readContacts() {
        SparseArray<Contact> _contacts = new SparseArray<>();
        Cursor _cursor = Configs.APP_CONTEXT.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2, ContactsContract.Data.DATA4},
                null, null, null);
        if (_cursor == null) return _contacts;
        while (_cursor.moveToNext()) {
            int _id = _cursor.getInt(0);
            Contact _contact = _contacts.get(_id);
            if (_contact == null) {
                _contact = new Contact(_id, _cursor.getString(1));
                _contacts.put(_id, _contact);
            }
            String _mimeType = _cursor.getString(2);
            String _data = _cursor.getString(3);
            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(_mimeType)) {
                _contact.addNumber(CommonDataKinds.Phone.getTypeLabel(Configs.APP_CONTEXT.getResources(),
                        _cursor.getInt(4), "").toString(), _data);
            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(_mimeType)) {
                _contact.addEmail(_data);
            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(_mimeType)) {
                _contact.addAddress(_data);
            } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(_mimeType)) {
                _contact.addWebsite(_data);
            } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(_mimeType)) {
                _contact.setCompany(_data);
                _contact.setJob(_cursor.getString(5));
            }
        }
        _cursor.close();
        return _contacts;
    }
}
