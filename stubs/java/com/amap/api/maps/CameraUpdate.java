// Stand-in for the AMap map SDK's CameraUpdate: a camera change (new target and/or zoom) for AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    /** The new target, or null to keep the current one. */
    final LatLng mTarget;
    /** The new zoom, or NaN to keep the current one. */
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
