/*
 * Builds OkHttp POST requests and enqueues them on one static client with a 10-second connect
 * timeout and a 20-second read timeout. Both methods return immediately and report only through
 * the caller's Callback, including network failures and timeouts.
 */
package com.pelledor.taidiassistant.Util;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous POSTs to the backend through one shared OkHttp client; the callback runs on
 * OkHttp's thread.
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client shares a single connection pool and dispatcher across all requests.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static void postJsonAsyn(String url, String json, Callback callback) {
        // The JSON text is sent as the body unchanged, encoded as UTF-8 per the media type.
        Request _request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        sClient.newCall(_request).enqueue(callback);
    }

    /**
     * Sends the first paramNum params as text parts "param1".."paramN" and the first fileNum
     * files as file parts "file1".."fileN".
     */
    public static void postMultipart(String url, String[] params, int paramNum, List<String> files, int fileNum, Callback callback) {
        MultipartBody.Builder _builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int _i = 0; _i < paramNum; _i++) {
            // paramNum must not exceed params.length, or the loop throws before any request is
            // built; paramNum 0 sends no text parts.
            _builder.addFormDataPart("param" + (_i + 1), params[_i]);
        }
        for (int _i = 0; _i < fileNum; _i++) {
            // Each part uses the file's own name and is sent as raw bytes. OkHttp reads the file
            // when the request is written, not at this point.
            File _file = new File(files.get(_i));
            _builder.addFormDataPart("file" + (_i + 1), _file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), _file));
        }
        Request _request = new Request.Builder().url(url).post(_builder.build()).build();
        sClient.newCall(_request).enqueue(callback);
    }
}
