// Stand-in for the AMap map SDK's Marker: what AMap.addMarker made from its MarkerOptions.
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** The custom icon, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
