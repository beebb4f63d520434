// Stand-in for the AMap search SDK's PoiSearch: searches the bundled data file amap_pois.json
// (keyword in name or type, type prefix, city name or code, optional circular bound), and posts
// the result to the main looper as onPoiSearched(result, 1000), or (null, 1802) when the data file
// cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Photo;
import com.amap.api.services.core.PoiData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    /** Result code when the POI data file cannot be read. */
    private static final int CODE_DATA_UNAVAILABLE = 1802;
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    /**
     * The context is ignored; the SDK needs it to reach its network search service.
     */
    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /** Searches when the main looper next runs and hands the result to the listener there. */
    public void searchPOIAsyn() {
        final Query _query = mQuery;
        final SearchBound _bound = mBound;
        final OnPoiSearchListener _listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiData.Entry> _entries = PoiData.load();
                if (_listener == null) {
                    return;
                }
                if (_entries == null) {
                    _listener.onPoiSearched(null, CODE_DATA_UNAVAILABLE);
                } else {
                    _listener.onPoiSearched(new PoiResult(search(_entries, _query, _bound)),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(List<PoiData.Entry> entries, Query query, final SearchBound bound) {
        String _keyword = query == null ? null : query.mKeyword;
        String _type = query == null ? null : query.mType;
        String _city = query == null ? null : query.mCity;

        final List<PoiData.Entry> _hits = new ArrayList<>();
        final List<Integer> _ranks = new ArrayList<>();
        final List<Double> _distances = new ArrayList<>();
        for (PoiData.Entry _entry : entries) {
            int _rank = keywordRank(_entry, _keyword);
            if (_rank < 0 || !typeMatches(_entry, _type) || !cityMatches(_entry, _city)) {
                continue;
            }
            double _distance = -1;
            if (bound != null && bound.mCenter != null) {
                _distance = PoiData.distance(bound.mCenter.getLatitude(), bound.mCenter.getLongitude(),
                        _entry.latitude, _entry.longitude);
                if (_distance > bound.mRadius) {
                    continue;
                }
            }
            _hits.add(_entry);
            _ranks.add(_rank);
            _distances.add(_distance);
        }

        // Sorted by distance with a bound, else by how well the keyword matches (file order within)
        List<Integer> _order = new ArrayList<>();
        for (int i = 0; i < _hits.size(); i++) {
            _order.add(i);
        }
        final boolean _byDistance = bound != null && bound.mCenter != null;
        Collections.sort(_order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                if (_byDistance) {
                    return Double.compare(_distances.get(a), _distances.get(b));
                }
                return _ranks.get(a) - _ranks.get(b);
            }
        });

        int _pageSize = query == null || query.mPageSize <= 0 ? DEFAULT_PAGE_SIZE : query.mPageSize;
        int _pageNum = query == null ? 0 : Math.max(0, query.mPageNum);
        ArrayList<PoiItem> _items = new ArrayList<>();
        for (int i = _pageNum * _pageSize; i < _order.size() && _items.size() < _pageSize; i++) {
            int _index = _order.get(i);
            PoiData.Entry _entry = _hits.get(_index);
            List<Photo> _photos = new ArrayList<>();
            if (_entry.photo != null && !_entry.photo.isEmpty()) {
                _photos.add(new Photo(_entry.photo));
            }
            String _direction = "";
            if (_byDistance) {
                _direction = PoiData.direction(bound.mCenter.getLatitude(), bound.mCenter.getLongitude(),
                        _entry.latitude, _entry.longitude);
            }
            _items.add(new PoiItem(_entry.name, _entry.address,
                    new LatLonPoint(_entry.latitude, _entry.longitude), _entry.city, _entry.tel, _photos,
                    _byDistance ? (int) Math.round(_distances.get(_index)) : -1, _direction));
        }
        return _items;
    }

    /** 0 exact name, 1 name contains, 2 type contains the keyword, -1 no match. Empty keyword matches all. */
    private static int keywordRank(PoiData.Entry entry, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return 1;
        }
        String _keyword = keyword.trim();
        if (entry.name.equals(_keyword)) {
            return 0;
        }
        if (entry.name.contains(_keyword)) {
            return 1;
        }
        return entry.type.contains(_keyword) ? 2 : -1;
    }

    /** The query type, or any of its "|"-separated alternatives, must be a prefix of the POI's type. */
    private static boolean typeMatches(PoiData.Entry entry, String type) {
        if (type == null || type.trim().isEmpty()) {
            return true;
        }
        for (String _alternative : type.split("\\|")) {
            String _prefix = _alternative.trim();
            if (!_prefix.isEmpty() && entry.type.startsWith(_prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean cityMatches(PoiData.Entry entry, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        return city.trim().equals(entry.cityCode) || PoiData.sameCity(city, entry.city);
    }

    public static class Query {
        private final String mKeyword;
        private final String mType;
        private final String mCity;
        private int mPageSize = DEFAULT_PAGE_SIZE;
        private int mPageNum = 0;

        /**
         * @param type a type prefix such as "餐饮服务", or null/"" for any type
         * @param city a city name (with or without 市) or city code, or null/"" for any city
         */
        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mType = type;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        /** Pages are counted from 0. */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadius;

        /** A circle of radius metres around center. */
        public SearchBound(LatLonPoint center, int radius) {
            mCenter = center;
            mRadius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
