package com.pelledor.taidiassistant.BotBackend;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelledor.taidiassistant.Activity.MapLocationActivity;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Event.UserActionEvent;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.Util.ApplicationUtil;
import com.pelledor.taidiassistant.Util.HttpUtil;
import com.pelledor.taidiassistant.Util.LocationUtil;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.pelledor.taidiassistant.Util.StrUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Talks to the bot backend: the user's text goes to "chat/", and the typed reply becomes a Msg
 * (restaurant and map replies are acted on here). Replies are handled on the main thread.
 */
public class BotAI {
    /**
     * Reply type of a map request; data holds "position" (empty: where the user is) and "city".
     */
    public static final int TYPE_MAP = 17;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void sendMsg(String msg) {
        sendMsg(msg, false);
    }

    /**
     * With isLoop the reply is spoken with ID_SEND_EVENT, so listening starts again after it.
     */
    public static void sendMsg(String msg, final boolean isLoop) {
        MsgData.addMsg(new Msg(Msg.Type.TEXT_SEND, msg));
        try {
            JSONObject _request = new JSONObject()
                    .put("device_id", Configs.DEVICE_ID)
                    .put("text", msg)
                    .put("city", Configs.CITY)
                    .put("latitude", Configs.LATITUDE)
                    .put("longitude", Configs.LONGITUDE);
            HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "chat/", _request.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("发送消息失败：%s", e);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addReply(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，网络出错了，请稍后再试"), isLoop);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String _body = response.body().string();
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleReply(_body, isLoop);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtil.e("消息转换出错：%s", e);
        }
    }

    private static void handleReply(String response, boolean isLoop) {
        try {
            JSONObject _reply = new JSONObject(response);
            EventBus.getDefault().post(new UserActionEvent(_reply.optString("operation"),
                    _reply.optString("service", "CHAT")));
            int _type = _reply.optInt("type", Msg.Type.TEXT_REPLY);
            String _text = _reply.optString("text");
            JSONObject _data = _reply.optJSONObject("data");
            if (_data == null) _data = new JSONObject();
            switch (_type) {
                case Msg.Type.RESTAURANT:
                    findRestaurants(_data.optString("keyword"), _data.optString("poi"), _data.optString("city"), isLoop);
                    break;
                case TYPE_MAP:
                    addReply(new Msg(Msg.Type.TEXT_REPLY, _text), isLoop);
                    String _position = _data.optString("position");
                    MapLocationActivity.launch(Configs.APP_CONTEXT,
                            StrUtil.isEmptyString(_position) ? null : _position, _data.optString("city"));
                    break;
                case Msg.Type.WEATHER:
                case Msg.Type.MUSIC:
                case Msg.Type.NEWS:
                case Msg.Type.FINANCE:
                case Msg.Type.URL:
                case Msg.Type.CANDIDATES:
                    addReply(new Msg(_type, _text, _data), isLoop);
                    break;
                default:
                    addReply(new Msg(_type, _text), isLoop);
                    break;
            }
        } catch (JSONException e) {
            LogUtil.e("回复解析出错：%s, response=%s", e, response);
            addReply(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，我没能理解服务器的回复"), isLoop);
        }
    }

    private static void findRestaurants(String keyword, String poi, String city, final boolean isLoop) {
        LocationUtil.getRestaurants(keyword, poi, city, new LocationUtil.OnRestaurantResultListener() {
            @Override
            public void onRestaurantResult(List<Restaurant> restaurants) {
                addReply(new Msg(restaurants), isLoop);
            }

            @Override
            public void onFailure(int errorCode) {
                addReply(new Msg(Msg.Type.TEXT_REPLY, errorCode == LocationUtil.ERROR_LOCATION_FAILED
                        ? "很抱歉，定位失败了，无法为您查找餐馆" : "很抱歉，附近没有找到相关的餐馆"), isLoop);
            }
        });
    }

    private static void addReply(Msg msg, boolean isLoop) {
        MsgData.addMsg(msg, true, isLoop);
    }

    public static class Actions {
        /**
         * Dials the number once CALL_PHONE is granted.
         */
        public static void call(final String phone, final String name) {
            PermissionUtil.requestPermission(Manifest.permission.CALL_PHONE, new PermissionUtil.OnResult() {
                @Override
                public void onSuccess() {
                    LogUtil.d("呼叫 %s：%s", name, phone);
                    if (!ApplicationUtil.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))))
                        EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装打电话的应用"));
                }

                @Override
                public void onFailed(int errorCode) {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("缺少拨打电话的权限，请允许权限"));
                }
            });
        }
    }
}
