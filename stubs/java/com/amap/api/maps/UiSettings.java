// Stand-in for the AMap map SDK's UiSettings: stores which map controls are shown.
package com.amap.api.maps;

public final class UiSettings {
    private boolean mCompassEnabled;
    private boolean mMyLocationButtonEnabled;
    private boolean mScaleControlsEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public boolean isScaleControlsEnabled() {
        return mScaleControlsEnabled;
    }
}
