package com.pelledor.taidiassistant.BotBackend;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Util.HttpUtil;
import com.pelledor.taidiassistant.Util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Uploads the names and packages of the installed apps; the reply goes to UploadHandler.
 */
public class AppUploader {

    /**
     * Without force it runs only when the app list is to be uploaded and still needs it.
     */
    public static void upload(boolean force) {
        if (!force && !(Configs.SHOULD_UPLOAD_APP && Configs.NEED_UPLOAD_APP)) return;
        PackageManager _packageManager = Configs.APP_CONTEXT.getPackageManager();
        try {
            JSONArray _apps = new JSONArray();
            for (ApplicationInfo _info : _packageManager.getInstalledApplications(0)) {
                _apps.put(new JSONObject()
                        .put("name", String.valueOf(_info.loadLabel(_packageManager)))
                        .put("package", _info.packageName));
            }
            JSONObject _body = new JSONObject().put("device_id", Configs.DEVICE_ID).put("apps", _apps);
            HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "upload/app/", _body.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("上传应用列表失败：%s", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UploadHandler.handle(response.body().string());
                }
            });
        } catch (JSONException e) {
            LogUtil.e("应用列表转换出错：%s", e);
        }
    }
}
