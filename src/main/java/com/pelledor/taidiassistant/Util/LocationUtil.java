/*
 * Wraps the location client and POI search in callback helpers. refreshLocation and getLocation
 * each build a one-shot location client, write a successful fix's city and coordinates into the
 * shared Configs fields, and then stop and destroy the client. getLocation also forwards the raw
 * result to its caller. getPosition builds on getLocation to turn a place name into coordinates,
 * and getRestaurants chains getLocation or getPosition into a catering search around the point it
 * gets. Every result arrives asynchronously through the listener interfaces at the bottom, so no
 * value is ready when a method returns.
 */
package com.pelledor.taidiassistant.Util;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationUtil {
    /**
     * Codes passed to OnRestaurantResultListener.onFailure: -1 when no centre point could be
     * found, -2 when the restaurant search failed or returned nothing.
     */
    public static final int ERROR_LOCATION_FAILED = -1;
    public static final int ERROR_POI_SEARCH_FAILED = -2;

    /**
     * Updates Configs.CITY, LATITUDE and LONGITUDE in the background with a coarse, battery-saving
     * fix. Nothing is returned and no caller is notified: on success the fields change silently,
     * and on failure a toast event is posted. If the permission is missing, the client is created
     * inside PermissionUtil's onSuccess callback, after the user grants it.
     */
    public static void refreshLocation() {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtil.OnResult() {
            @Override
            public void onSuccess() {
                final AMapLocationClient _locationClient = new AMapLocationClient(Configs.APP_CONTEXT);
                AMapLocationClientOption _clientOption = new AMapLocationClientOption();
                _clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                // One-shot mode delivers a single result. Both branches still stop and destroy the
                // client to free it.
                _clientOption.setOnceLocation(true);
                _locationClient.setLocationOption(_clientOption);
                AMapLocationListener _locationListener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        // Error code 0 marks a valid fix. A null result or a nonzero code goes to
                        // the else branch, which logs details only when a result object exists.
                        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                            Configs.CITY = amapLocation.getCity();
                            Configs.LATITUDE = amapLocation.getLatitude();
                            Configs.LONGITUDE = amapLocation.getLongitude();
                            _locationClient.stopLocation();
                            _locationClient.onDestroy();
                        } else {
                            EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                            if (amapLocation != null) {
                                LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                        amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                            }
                            _locationClient.stopLocation();
                            _locationClient.onDestroy();
                        }
                    }
                };
                _locationClient.setLocationListener(_locationListener);
                //启动定位
                _locationClient.startLocation();
            }

            @Override
            public void onFailed(int errorCode) {
                // Reached when the permission request fails, for example when PermissionUtil
                // reports ERROR_NO_ACTIVITY. The Configs location fields keep their previous
                // values.
                EventBus.getDefault().post(ShowToastEvent.getInstance("泰迪宝贝需要定位权限以更好地为您提供天气查询等地理相关的服务"));
            }
        });
    }

    /**
     * Requests one high-accuracy fix and hands the raw result to listener whether it succeeded or
     * not, so the caller must check for null and for getErrorCode() itself. The permission request
     * at the top does not block, and the client is started in the same call.
     */
    public static void getLocation(AMapLocationListener listener) {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        final AMapLocationClient _locationClient = new AMapLocationClient(Configs.APP_CONTEXT);
        AMapLocationClientOption _clientOption = new AMapLocationClientOption();
        _clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        _clientOption.setOnceLocation(true);
        _locationClient.setLocationOption(_clientOption);
        AMapLocationListener _locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // On success the shared Configs fields are updated before the caller's listener
                // runs, so the listener can read the new values there.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    Configs.CITY = amapLocation.getCity();
                    Configs.LATITUDE = amapLocation.getLatitude();
                    Configs.LONGITUDE = amapLocation.getLongitude();
                    _locationClient.stopLocation();
                    _locationClient.onDestroy();
                } else {
                    EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                    if (amapLocation != null) {
                        LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                    }
                    _locationClient.stopLocation();
                    _locationClient.onDestroy();
                }
                // Runs after the client has been stopped and destroyed in both branches, and
                // receives null if the SDK delivered no result object.
                listener.onLocationChanged(amapLocation);
            }
        };
        _locationClient.setLocationListener(_locationListener);
        //启动定位
        _locationClient.startLocation();
    }

    /**
     * Resolves a place name to coordinates from the first hit of a one-item POI search in city,
     * and reports through listener.onLocation or through listener.onFailure with the search's
     * result code. A location fix is fetched first. If it succeeds, names of generic categories
     * get a 10000 m circle around the device, and other names are searched city-wide. If the fix
     * fails, the same unbounded search still runs and a network-failure toast is posted as well.
     */
    public static void getPosition(final String name, final String city, final OnPositionLocatedListener listener) {
        PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        getLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // No type filter, limited to city. Page size 1 and page 0 request just the top
                    // match, which is the only item the callbacks read.
                    PoiSearch.Query _query = new PoiSearch.Query(name, null, city);
                    _query.setPageSize(1);
                    _query.setPageNum(0);
                    PoiSearch _poiSearch = new PoiSearch(Configs.APP_CONTEXT, _query);

                    // Names in this fixed set of generic place categories can match many places in
                    // a city, so their results are limited to 10000 metres around the current fix.
                    // Any other name stays city-wide.
                    if (name.equals("加油站") || name.equals("医院") || name.equals("学校")
                            || name.equals("网吧") || name.equals("酒店") || name.equals("宾馆")
                            || name.equals("商场") || name.equals("停车场")) {
                        _poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude()), 10000));
                    }
                    _poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            // Success needs the success code, a non-null result and a non-empty
                            // list. Every other path falls through to speech, log and
                            // onFailure(rCode), and for an empty list that rCode is the success
                            // code itself.
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                                List<PoiItem> _poiItems = poiResult.getPois();
                                if (!_poiItems.isEmpty()) {
                                    listener.onLocation(_poiItems.get(0).getLatLonPoint().getLatitude(),
                                            _poiItems.get(0).getLatLonPoint().getLongitude());
                                    // Returning here keeps the failure steps below from also
                                    // running after a hit.
                                    return;
                                }
                            }
                            MySpeechSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            LogUtil.e("Poi搜索失败(%s %s)，errorCode: %s", name, city, rCode);
                            listener.onFailure(rCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    _poiSearch.searchPOIAsyn();
                } else {
                    // Fallback when no fix is available: the same query with no bound, because
                    // there is no point to centre one on.
                    PoiSearch.Query _query = new PoiSearch.Query(name, null, city);
                    _query.setPageSize(1);
                    _query.setPageNum(0);
                    PoiSearch _poiSearch = new PoiSearch(Configs.APP_CONTEXT, _query);
                    _poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                                ArrayList<PoiItem> _poiItems = poiResult.getPois();
                                if (!_poiItems.isEmpty()) {
                                    listener.onLocation(_poiItems.get(0).getLatLonPoint().getLatitude(),
                                            _poiItems.get(0).getLatLonPoint().getLongitude());
                                    return;
                                }
                            }
                            MySpeechSynthesizer.getInstance().speak("对地点" + name + "定位失败", false);
                            LogUtil.e("Poi搜索失败(%s %s)，errorCode: %s", name, city, rCode);
                            listener.onFailure(rCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    _poiSearch.searchPOIAsyn();
                    // Posted as soon as the search is launched, so the user is told the fix failed
                    // even if the city-wide search later succeeds.
                    EventBus.getDefault().post(ShowToastEvent.getInstance("定位失败，请打开网络"));
                    if (aMapLocation != null) {
                        LogUtil.e("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                }
            }
        });
    }

    /**
     * Finds up to 10 catering POIs that match keyword within 10000 m of a centre point and
     * delivers them as Restaurant objects. An empty poi centres the search on the device's current
     * fix and searches by that fix's city code, ignoring city. Otherwise poi is first resolved
     * with getPosition in city. Failures come back as ERROR_LOCATION_FAILED when no centre is
     * found and as ERROR_POI_SEARCH_FAILED for a failed or empty search, and the SDK's own codes
     * are not passed on.
     */
    public static void getRestaurants(final String keyword, final String poi, final String city,
                                      final OnRestaurantResultListener onRestaurantResultListener) {
        if (StrUtil.isEmptyString(poi)) {
            PermissionUtil.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            getLocation(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        // The second argument limits results to the catering category, and the
                        // fix's city code sets the search region.
                        PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务", aMapLocation.getCityCode());
                        // At most 10 items come back per call, and no page number is set here.
                        query.setPageSize(10);
                        PoiSearch poiSearch = new PoiSearch(Configs.APP_CONTEXT, query);
                        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude()), 10000));
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult poiResult, int rCode) {
                                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                    ArrayList<PoiItem> poiList = poiResult.getPois();
                                    if (poiList.isEmpty()) {
                                        onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                    } else {
                                        List<Restaurant> _restaurantList = new ArrayList<>();
                                        // Each POI is mapped field by field. The photo URL is the
                                        // first photo's, or null when the POI has none, and the
                                        // distance becomes text through String.valueOf, so 350
                                        // becomes "350".
                                        for (PoiItem poiItem : poiList) {
                                            _restaurantList.add(new Restaurant(poiItem.getTitle(),
                                                    poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl(),
                                                    poiItem.getSnippet(), poiItem.getLatLonPoint().getLatitude(),
                                                    poiItem.getLatLonPoint().getLongitude(), String.valueOf(poiItem.getDistance()),
                                                    poiItem.getDirection(), poiItem.getTel()));
                                        }
                                        if (!_restaurantList.isEmpty()) {
                                            onRestaurantResultListener.onRestaurantResult(_restaurantList);
                                        } else {
                                            onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                        }
                                    }
                                } else {
                                    onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {

                            }
                        });
                        poiSearch.searchPOIAsyn();
                    } else {
                        // A failed fix ends the call with no search at all, unlike getPosition,
                        // which falls back to a city-wide search.
                        onRestaurantResultListener.onFailure(ERROR_LOCATION_FAILED);
                    }
                }
            });
        } else {
            // The first POI match for poi becomes the centre, and this search uses the city name
            // instead of a city code.
            LocationUtil.getPosition(poi, city, new OnPositionLocatedListener() {
                @Override
                public void onLocation(double latitude, double longitude) {
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务", city);
                    query.setPageSize(10);
                    PoiSearch poiSearch = new PoiSearch(Configs.APP_CONTEXT, query);
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 10000));
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                ArrayList<PoiItem> poiList = poiResult.getPois();
                                if (poiList.isEmpty()) {
                                    onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                } else {
                                    List<Restaurant> _restaurantList = new ArrayList<>();
                                    for (PoiItem poiItem : poiList) {
                                        _restaurantList.add(new Restaurant(poiItem.getTitle(),
                                                poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl(),
                                                poiItem.getSnippet(), poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude(), String.valueOf(poiItem.getDistance()),
                                                poiItem.getDirection(), poiItem.getTel()));
                                    }
                                    if (!_restaurantList.isEmpty()) {
                                        onRestaurantResultListener.onRestaurantResult(_restaurantList);
                                    } else {
                                        onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                                    }
                                }
                            } else {
                                onRestaurantResultListener.onFailure(ERROR_POI_SEARCH_FAILED);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    poiSearch.searchPOIAsyn();
                }

                @Override
                public void onFailure(int errorCode) {
                    // getPosition's result code is dropped and reported as ERROR_LOCATION_FAILED,
                    // because there is no centre point to search around.
                    onRestaurantResultListener.onFailure(ERROR_LOCATION_FAILED);
                }
            });
        }
    }

    /**
     * Callback for getPosition. onLocation receives the first match's latitude and longitude, and
     * onFailure receives the POI search result code, which equals the success code when nothing
     * matched.
     */
    public interface OnPositionLocatedListener {
        void onLocation(double latitude, double longitude);

        void onFailure(int errorCode);
    }

    /**
     * Callback for getRestaurants. onRestaurantResult receives a non-empty list, and onFailure
     * receives one of the ERROR_ constants above.
     */
    public interface OnRestaurantResultListener {
        void onRestaurantResult(List<Restaurant> restaurants);

        void onFailure(int errorCode);
    }
}
