/*
 * Holds a link message parsed from JSON, keeping the source JSON text so Msg's UrlConverter can
 * store and rebuild it.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Url{
    private String json;
    private String text;
    private String url;
    private String hint;

    public Url(JSONObject data) {
        this.json = data.toString();
        // Each missing key falls back to a fixed default, so a Url built from an empty object
        // still has non-empty text, address and hint.
        this.text = data.optString("text", "未知网址");
        this.url = data.optString("url", "https://www.hao123.com/");
        hint = data.optString("hint", "打开网址");
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getHint() {
        return hint;
    }

    public String getJson() {
        return this.json;
    }
}
