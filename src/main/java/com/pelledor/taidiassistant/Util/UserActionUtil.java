/*
 * Counts user actions per day in a local store and uploads them to the backend as JSON. Each
 * record's key is a long made of the current date digits followed by an event id, so the same
 * action on the same day keeps the same key. getInstance refreshes the shared date. Counts come in
 * through getActionCount or addUserAction, addActionCount saves the pending list, and postData
 * sends every stored record. Records held only in list are not uploaded but are still cleared on
 * success, so addActionCount has to run before postData for them to be sent.
 */
package com.pelledor.taidiassistant.Util;

import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.UserActionsInfoData;
import com.pelledor.taidiassistant.Event.UserActionEvent;
import com.pelledor.taidiassistant.Model.UserActionsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts user actions per day and per event id in a local store, then uploads them to the backend.
 * New records stay in the two static lists until an upload succeeds; addUserAction saves its
 * records at once, getActionCount's wait in list for addActionCount.
 */
public class UserActionUtil {
    /**
     * Records made by getActionCount that are not yet in the store; addActionCount saves them, and
     * only a successful upload empties this list.
     */
    private static List<UserActionsInfo> list = new ArrayList<>();
    /**
     * Records made by addUserAction; they are already saved, and this list is emptied only by a
     * successful upload.
     */
    private static List<UserActionsInfo> replyList = new ArrayList<>();
    /**
     * Date string shared by all callers; every getInstance call overwrites it, and each new
     * record's key and dateTime come from it.
     */
    private static String date;

    public enum UserUtil {
        INSTANCE;

        private UserActionUtil instance;

        UserUtil() {
            instance = new UserActionUtil();
        }

        /**
         * Because the date is refreshed only here, a count gets the new day's key only if the
         * caller fetches the instance again after the day changes.
         */
        public UserActionUtil getInstance() {
            date = TimeUtil.getCurrentDate();
            return instance;
        }
    }

    /**
     * Hands every pending record to the store without clearing list; list is emptied only in
     * postData's success path.
     */
    public void addActionCount() {
        if (list != null && list.size() >= 1)
            UserActionsInfoData.UserAction.INSTANCE.getInstance().addUserAction(list);
    }

    public void getActionCount(int eventID, int count) {
        // For an eight-character date "ABCDEFGH", inserting at 4 gives "ABCD-EFGH" and then at 7
        // gives "ABCD-EF-GH"; the date needs at least six characters or the second insert throws
        // StringIndexOutOfBoundsException.
        StringBuilder totalDate = new StringBuilder(date);
        totalDate.insert(4, "-");
        totalDate.insert(7, "-");
        // Long.decode reads the joined digits as one number, so event id 12 appends "12" to the
        // date digits; any non-digit character makes it throw NumberFormatException.
        Long key = Long.decode(date+eventID);
        List<UserActionsInfo> userList = UserActionsInfoData.UserAction.INSTANCE.getInstance().load(key);

        // With no stored record for this key, a new one with clickNum set to count goes into list
        // and reaches the store only when addActionCount runs.
        if (userList.size() < 1) {
            list.add(new UserActionsInfo(Long.decode(date + eventID), Configs.DEVICE_ID, eventID, null, null, count, totalDate.toString(), Configs.CITY));
        } else {
            List<UserActionsInfo> _temp = UserActionsInfoData.UserAction.INSTANCE.getInstance().load(Long.decode(date + eventID));
            if (_temp == null || _temp.size() < 1) {
                return;
            }
            // An existing record goes up by one per call, whatever count is passed.
            for (int j = 0; j < _temp.size(); j++) {
                _temp.get(j).setClickNum(_temp.get(j).getClickNum() + 1);
            }
            UserActionsInfoData.UserAction.INSTANCE.getInstance().update(_temp);
        }
    }

    /**
     * For each event, builds an event id from a two-digit service prefix plus the action flag,
     * then creates or bumps the stored record under today's key.
     */
    public void addUserAction(List<UserActionEvent> list) {
        StringBuilder totalDate = new StringBuilder(date);
        totalDate.insert(4, "-");
        totalDate.insert(7, "-");
        for (int i = 0; i < list.size(); i++) {
            String service = list.get(i).getService();
            String operation = list.get(i).getOperation();
            String eventID;

            // Example: service "CHAT" with action flag 5 gives event id "305", and an unmatched
            // service uses prefix "99"; a null service makes this String switch throw
            // NullPointerException.
            switch (list.get(i).getService()) {
                case "CHAT":
                    eventID = "30" + list.get(i).getActionFlag();
                    break;
                case "IDIOM":
                    eventID = "31" + list.get(i).getActionFlag();
                    break;
                case "STORY":
                    eventID = "32" + list.get(i).getActionFlag();
                    break;
                case "JOKE":
                    eventID = "33" + list.get(i).getActionFlag();
                    break;
                case "BAIKE":
                    eventID = "34" + list.get(i).getActionFlag();
                    break;
                case "SURNAME":
                    eventID = "35" + list.get(i).getActionFlag();
                    break;
                case "POETRY":
                    eventID = "36" + list.get(i).getActionFlag();
                    break;
                case "COOKBOOK":
                    eventID = "38" + list.get(i).getActionFlag();
                    break;
                case "HEALTH":
                    eventID = "39" + list.get(i).getActionFlag();
                    break;
                case "APPLICATION":
                    eventID = "40" + list.get(i).getActionFlag();
                    break;
                case "WEBSITE":
                    eventID = "41" + list.get(i).getActionFlag();
                    break;
                case "SEARCH":
                    eventID = "43" + list.get(i).getActionFlag();
                    break;
                case "ALARM":
                    eventID = "44" + list.get(i).getActionFlag();
                    break;
                case "SCHEDULE":
                    eventID = "45" + list.get(i).getActionFlag();
                    break;
                case "DATETIME":
                    eventID = "46" + list.get(i).getActionFlag();
                    break;
                case "TRANSLATION":
                    eventID = "48" + list.get(i).getActionFlag();
                    break;
                case "CALC":
                    eventID = "49" + list.get(i).getActionFlag();
                    break;
                case "UNITCONVERSIC":
                    eventID = "50" + list.get(i).getActionFlag();
                    break;
                case "WEATHER":
                    eventID = "52" + list.get(i).getActionFlag();
                    break;
                case "NEWS":
                    eventID = "53" + list.get(i).getActionFlag();
                    break;
                case "FINANCE":
                    eventID = "54" + list.get(i).getActionFlag();
                    break;
                case "MAP":
                    eventID = "55" + list.get(i).getActionFlag();
                    break;
                case "RESTAURANT":
                    eventID = "57" + list.get(i).getActionFlag();
                    break;
                case "FLIGHT":
                    eventID = "58" + list.get(i).getActionFlag();
                    break;
                case "TRAIN":
                    eventID = "59" + list.get(i).getActionFlag();
                    break;
                case "MUSIC":
                    eventID = "60" + list.get(i).getActionFlag();
                    break;
                case "CONTACT":
                    eventID = "61" + list.get(i).getActionFlag();
                    break;
                case "TELEPHONE":
                    eventID = "62" + list.get(i).getActionFlag();
                    break;
                case "MESSAGESEND":
                    eventID = "63" + list.get(i).getActionFlag();
                    break;
                default:
                    eventID = "99" + list.get(i).getActionFlag();
                    break;
            }
            List<UserActionsInfo> _temp = UserActionsInfoData.UserAction.INSTANCE.getInstance().load(Long.decode(date + eventID));
            if (_temp.size() < 1) {
                // Integer.parseInt needs the action flag to print as digits only; otherwise it
                // throws NumberFormatException.
                // The new record is saved at once, so the next event with this key finds it.
                UserActionsInfo _info = new UserActionsInfo(Long.decode(date + eventID), Configs.DEVICE_ID, Integer.parseInt(eventID), operation, service, 1, totalDate.toString(), Configs.CITY);
                replyList.add(_info);
                UserActionsInfoData.UserAction.INSTANCE.getInstance().addUserAction(Collections.singletonList(_info));
            } else {
                if (_temp == null || _temp.size() < 1) {
                    continue;
                }
                // Every record loaded under the key gets one more click and is written back with
                // update.
                for (int j = 0; j < _temp.size(); j++) {
                    _temp.get(j).setClickNum(_temp.get(j).getClickNum() + 1);
                }
                UserActionsInfoData.UserAction.INSTANCE.getInstance().update(_temp);
            }
        }
    }

    /**
     * Sends the stored records, not list or replyList, in one body of the form {"click_info":
     * [...], "os": "Android", "location": city}.
     */
    public void postData(){
        try{
            List<UserActionsInfo> userList = UserActionsInfoData.UserAction.INSTANCE.getInstance().loadAllUserActions();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject _json = new JSONObject();
                // These are the per-record field names the backend receives; the record key and
                // city are not sent per record.
                _json.put("device_id", userList.get(i).getDeviceID());
                _json.put("event_id", userList.get(i).getEventID());
                _json.put("operation", userList.get(i).getOperation());
                _json.put("service", userList.get(i).getService());
                _json.put("click_nums", userList.get(i).getClickNum());
                _json.put("datetime", userList.get(i).getDateTime());
                jsonArray.put(_json);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_info", jsonArray);
            jsonObject.put("os", "Android");
            jsonObject.put("location", Configs.CITY);

            // The request runs asynchronously, so when postData returns the lists and the store
            // are still unchanged; the outcome is handled only in the callback.
            HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "operation/userclick/", jsonObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // After a network failure nothing is cleared, so the same records are sent
                    // again on the next postData.
                    LogUtil.e("上传数据失败", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    // Success is any body containing the substring "success"; only then are both
                    // lists and the whole store cleared.
                    if (str.contains("success")) {
                        list.clear();
                        replyList.clear();
                        UserActionsInfoData.UserAction.INSTANCE.getInstance().deleteAll();
                    } else {
                        LogUtil.e("上传数据失败", response.code());
                    }
                }
            });
        }catch (JSONException e) {
            // Only errors raised while building the JSON arrive here.
            e.printStackTrace();
        }
    }
}
