// Stand-in for the AMap map SDK's AMap controller: draws nothing, but keeps what it is given (markers,
// camera target and zoom, info window listener, location source and the last "my location" fix) so
// that tests can read it back through getMapScreenMarkers, getCameraTarget, getCameraZoom,
// getMyLocation and trigger performInfoWindowClick.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    /** Shows "my location" and centres the camera on the first fix only. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    /** Type 0 only shows "my location"; every type above LOCATION_TYPE_LOCATE follows each fix. */
    private static final int LOCATION_TYPE_SHOW = 0;
    private static final float DEFAULT_ZOOM = 10f;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mCameraZoom = DEFAULT_ZOOM;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;
    private Location mMyLocation;
    private boolean mCentredOnFix;
    /** The listener of the current activation; listeners of earlier activations are ignored. */
    private LocationSource.OnLocationChangedListener mActiveListener;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker _marker = new Marker(options);
        mMarkers.add(_marker);
        return _marker;
    }

    /** Test accessor: every marker added so far, in the order added. */
    public List<Marker> getMapScreenMarkers() {
        // Unlike the AMap SDK, which lists only markers inside the visible screen area, no
        // position is checked here.
        return new ArrayList<>(mMarkers);
    }

    /** Applies the camera change at once (no animation). */
    public void animateCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.mTarget != null) {
            mCameraTarget = update.mTarget;
        }
        if (!Float.isNaN(update.mZoom)) {
            mCameraZoom = update.mZoom;
        }
    }

    /** Test accessor: the camera's centre, null until a camera change or a fix set it. */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    /** Test accessor: the camera's zoom level, 10 until changed. */
    public float getCameraZoom() {
        return mCameraZoom;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Test accessor: acts as a tap on the marker's info window. Returns false when no listener is set. */
    public boolean performInfoWindowClick(Marker marker) {
        if (mInfoWindowClickListener == null) {
            return false;
        }
        mInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    public void setLocationSource(LocationSource source) {
        if (source == mLocationSource) {
            return;
        }
        boolean _enabled = mMyLocationEnabled;
        setMyLocationEnabled(false);
        mLocationSource = source;
        setMyLocationEnabled(_enabled);
    }

    /** Enabling activates the location source; disabling deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        mActiveListener = null;
        if (mLocationSource == null) {
            return;
        }
        if (enabled) {
            mCentredOnFix = false;
            mActiveListener = new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onMyLocation(this, location);
                }
            };
            mLocationSource.activate(mActiveListener);
        } else {
            mLocationSource.deactivate();
        }
    }

    private void onMyLocation(LocationSource.OnLocationChangedListener from, Location location) {
        if (from != mActiveListener || location == null) {
            return;
        }
        mMyLocation = location;
        if (mMyLocationType == LOCATION_TYPE_SHOW || (mMyLocationType == LOCATION_TYPE_LOCATE && mCentredOnFix)) {
            return;
        }
        mCentredOnFix = true;
        mCameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** Test accessor: the last fix the location source gave the map, or null. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    /** Test accessor: the "my location" type last set. */
    public int getMyLocationType() {
        return mMyLocationType;
    }

    /** Called by MapView.onDestroy: deactivates the location source. */
    void destroy() {
        setMyLocationEnabled(false);
    }
}
