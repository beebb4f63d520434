/*
 * Turns one JSON weather record into display strings, filling each missing field with a fixed
 * placeholder and keeping the raw JSON text for getJson.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Weather {
    private String city;
    private String date;
    private String temperature;
    private String weather;
    private String url;
    private String json;

    public Weather(JSONObject data) {
        json = data.toString();
        city = data.optString("city", "未知城市");
        date = data.optString("date", "未知日期") + " 周" + data.optString("week", "未知");
        // The night temperature comes first, so nightTemp 18 and dayTemp 25 give "18-25°".
        temperature = data.optString("nightTemp", "未知温度") + "-" + data.optString("dayTemp", "未知温度") + "°";
        weather = data.optString("weather", "未知天气");
        // With no city, the search word is only the weather suffix, not the placeholder used for
        // display.
        url = "https://m.baidu.com/s?word=" + data.optString("city", "") + "天气";
    }

    public String getCity() {
        return city;
    }


    public String getDate() {
        return date;
    }


    public String getTemperature() {
        return temperature;
    }


    public String getWeather() {
        return weather;
    }


    public String getUrl() {
        return url;
    }


    public String getJson() {
        return json;
    }
}
