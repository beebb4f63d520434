package com.pelledor.taidiassistant.BotBackend;

import android.util.Log;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Util.HttpUtil;
import com.pelledor.taidiassistant.Util.TimeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Keeps error lines in Configs.APP_DIRECTORY + Configs.LOG_FILE and uploads that file; a
 * successful upload deletes it (UploadHandler).
 */
public class LogUploader {

    /**
     * Appends one line with its time. Written with plain java.io, not FileData or LogUtil, which
     * log their own errors through here.
     */
    public static synchronized void writeLog(String log) {
        if (Configs.APP_DIRECTORY == null) return;
        File _file = new File(Configs.APP_DIRECTORY + Configs.LOG_FILE);
        try {
            _file.getParentFile().mkdirs();
            FileWriter _writer = new FileWriter(_file, true);
            _writer.write(TimeUtil.dateToString(new Date()) + " " + log + "\n");
            _writer.close();
        } catch (IOException e) {
            Log.e("LogUploader", "写入日志文件出错：" + e);
        }
    }

    public static void upload() {
        final File _file = new File(Configs.APP_DIRECTORY + Configs.LOG_FILE);
        if (!_file.exists()) return;
        HttpUtil.postMultipart(Configs.BACKEND_HOST + "upload/log/", new String[]{Configs.DEVICE_ID}, 1,
                Collections.singletonList(_file.getAbsolutePath()), 1, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("LogUploader", "上传日志失败：" + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        UploadHandler.handle(response.body().string());
                    }
                });
    }
}
