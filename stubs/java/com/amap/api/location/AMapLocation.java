// Stand-in for the AMap location SDK's AMapLocation: a platform Location plus an error code
// (0 = success), a Chinese error text, and the city, city code and address of the fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** Error code when neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** Error code when no fix could be obtained (location off, no provider, or timed out). */
    public static final int ERROR_CODE_NO_FIX = 13;

    private int mErrorCode = 0;
    private String mErrorInfo = "success";
    private String mCity = "";
    private String mCityCode = "";
    private String mAddress = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city == null ? "" : city;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode == null ? "" : cityCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address == null ? "" : address;
    }
}
