// Stand-in for the AMap search SDK's PoiItem: one POI search hit built from the bundled data file,
// with its distance (metres) and compass direction from the search bound's centre.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's PoiItem, which is built as PoiItem(id, point, title, snippet) and carries a POI
 * id, this item has no id and takes all its fields in one constructor.
 */
public class PoiItem {
    private final String mTitle;
    private final String mSnippet;
    private final LatLonPoint mLatLonPoint;
    private final String mCityName;
    private final String mTel;
    private final List<Photo> mPhotos;
    private final int mDistance;
    private final String mDirection;

    /**
     * @param distance  metres from the bound's centre, -1 without a bound
     * @param direction compass direction from the bound's centre, "" without a bound
     */
    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String cityName, String tel,
                   List<Photo> photos, int distance, String direction) {
        mTitle = title;
        mSnippet = snippet;
        mLatLonPoint = latLonPoint;
        mCityName = cityName;
        mTel = tel == null ? "" : tel;
        mPhotos = photos == null ? new ArrayList<Photo>() : photos;
        mDistance = distance;
        mDirection = direction == null ? "" : direction;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getTel() {
        return mTel;
    }

    public List<Photo> getPhotos() {
        return mPhotos;
    }

    public int getDistance() {
        return mDistance;
    }

    public String getDirection() {
        return mDirection;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
