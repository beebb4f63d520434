/*
 * Holds a stock quote parsed from JSON, keeping the source JSON text so Msg's StockConverter can
 * store it and rebuild the quote later. Every value, prices included, is kept as the string
 * optString returns, so callers format or parse numbers themselves.
 */
package com.pelledor.taidiassistant.Model;

import org.json.JSONObject;

public class Stock{
    private String json;
    private String code;
    private String changeRate;
    private String name;
    private String tradingNum;
    private String todayMax;
    private String changeAmount;
    private String todayMin;
    private String currentPrice;
    private String todayOpeningPrice;
    private String time;
    private String yesterdayClosingPrice;
    private String url;

    /**
     * Each field reads the key of the same name. A missing key gives an empty string, and a
     * numeric value comes back as its text, for example 12.5 becomes "12.5". A Stock built from an
     * empty object therefore has all fields empty.
     */
    public Stock(JSONObject info){
        this.json = info.toString();
        this.code = info.optString("code");
        this.changeRate = info.optString("changeRate");
        this.name = info.optString("name");
        this.tradingNum = info.optString("tradingNum");
        this.todayMax = info.optString("todayMax");
        this.changeAmount = info.optString("changeAmount");
        this.todayMin = info.optString("todayMin");
        this.currentPrice = info.optString("currentPrice");
        this.todayOpeningPrice = info.optString("todayOpeningPrice");
        this.time = info.optString("time");
        this.yesterdayClosingPrice = info.optString("yesterdayClosingPrice");
        this.url = info.optString("url");
    }

    public String getCode() {
        return code;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public String getName() {
        return name;
    }

    public String getTradingNum() {
        return tradingNum;
    }

    public String getTodayMax() {
        return todayMax;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public String getTodayMin() {
        return todayMin;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getTodayOpeningPrice() {
        return todayOpeningPrice;
    }

    public String getTime() {
        return time;
    }

    public String getYesterdayClosingPrice() {
        return yesterdayClosingPrice;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return this.json;
    }
}
