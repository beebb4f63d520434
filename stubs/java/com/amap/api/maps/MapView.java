// Stand-in for the AMap map SDK's MapView: an empty FrameLayout (inflatable from a layout) that
// owns one AMap controller and takes the activity's lifecycle calls.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap();
        }
        return mMap;
    }

    /**
     * Empty here, while the AMap SDK's MapView builds its map in onCreate and needs that call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** Deactivates the map's location source. */
    public void onDestroy() {
        if (mMap != null) {
            mMap.destroy();
        }
    }
}
