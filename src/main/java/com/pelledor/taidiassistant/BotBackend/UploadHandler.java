package com.pelledor.taidiassistant.BotBackend;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.FileData;
import com.pelledor.taidiassistant.Data.SettingsData;
import com.pelledor.taidiassistant.Util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UploadHandler {
    /**
     * Handles the server's reply to an upload. A result_code of 1 means success, and "type"
     * selects which local state to update. Malformed JSON is logged and swallowed.
     */
    public static void handle(String response) {
        JSONObject _response = null;
        try {
            _response = new JSONObject(response);

            // A missing result_code reads as -1 and counts as failure. A missing type becomes
            // "unknown", which only reaches the default branches.
            int _code = _response.optInt("result_code", -1);
            String _type = _response.optString("type", "unknown");
            if (_code == 1) {
                LogUtil.w("Uploading " + _type + " success!");

                switch (_type) {
                    case "app":
                        // The flag is both persisted and mirrored in Configs, so later runs and
                        // the running process agree.
                        SettingsData.save(SettingsData.NEED_UPLOAD_APP, false);
                        Configs.NEED_UPLOAD_APP = false;
                        SettingsData.save(SettingsData.LAST_APP_UPDATE_TIME, System.currentTimeMillis());
                        break;
                    case "contact":
                        SettingsData.save(SettingsData.LAST_CONTACT_UPDATE_TIME, System.currentTimeMillis());
                        break;
                    case "log":
                        // After a successful log upload the local log file is removed. If deleting
                        // fails, that is only logged.
                        if (FileData.delete(Configs.APP_DIRECTORY + Configs.LOG_FILE))
                            LogUtil.d("删除日志文件成功");
                        else
                            LogUtil.e("删除日志文件失败");
                        break;
                    default:
                        break;
                }
            } else {

                switch (_type) {
                    case "log":
                        // Log-upload failures go through LogUploader.writeLog, while other types
                        // go to LogUtil.
                        LogUploader.writeLog("Uploading " + _type + " failed! details: " + _response.optString("details", "unknown"));
                        break;
                    default:
                        LogUtil.e("Uploading " + _type + " failed! details: " + _response.optString("details", "unknown"));
                        break;
                }
            }

        } catch (JSONException e) {
            LogUtil.e("Error happens when handling upload response");
            e.printStackTrace();
        }
    }
}
