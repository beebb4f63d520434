/*
 * Holds one news item parsed from JSON. It keeps the source JSON text so Msg's converters can
 * store it and rebuild the item later.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class News{
    private String json;
    private String title;
    private String picture;
    private String url;

    public News(JSONObject news){
        this.json = news.toString();
        // When the key is missing, title gets a fixed failure text; picture and url default to
        // empty strings.
        this.title = news.optString("title", "加载失败");
        this.picture=news.optString("picture");
        this.url = news.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getPicture(){
        return picture;
    }

    public String getUrl(){
        return url;
    }

    public String getJson() {
        return this.json;
    }
}
