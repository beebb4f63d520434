// Stand-in for the AMap location SDK's AMapLocationClientOption: the location mode (stored only)
// and whether the client delivers a single result per startLocation.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }

    private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;
    private boolean mOnceLocation = false;

    /**
     * Stored only: the client never reads it, unlike the AMap SDK, which locates by it.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        mLocationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return mLocationMode;
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }
}
