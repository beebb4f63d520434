// Stand-in for the AMap search SDK's POI photo: only the URL the app reads.
package com.amap.api.services.core;

public class Photo {
    private final String mUrl;

    public Photo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
