/*
 * Wraps a JSON object and keeps its "name" and "num" values along with the whole object serialized
 * as text.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Candiate {
    private String name;
    private String phone;
    private String json;

    public Candiate(JSONObject data){
        this.json = data.toString();
        // optString falls back to "无" when a key is missing, so a missing name or number becomes
        // "无" instead of null.
        this.name = data.optString("name", "无");
        this.phone = data.optString("num", "无");
    }

    public String getName(){
        return this.name;
    }

    public String getPhone(){
        return this.phone;
    }

    public String getJson(){
        return this.json;
    }
}
