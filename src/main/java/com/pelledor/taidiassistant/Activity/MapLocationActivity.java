/*
 * Shows a map in one of three modes chosen from the intent extras: the restaurants of a stored
 * message centred on a selected one, the user's current location only, or the results of a keyword
 * place search. The activity is its own location source: the map calls activate, which starts a
 * location client whose fixes arrive in onLocationChanged and are passed back to the map's
 * listener. In location-only mode the first good fix also sets the title and posts the address as
 * a reply message. In the other modes, tapping a marker's info window offers navigation through
 * MapNavigationActivity. Each lifecycle callback is forwarded to the MapView.
 */
package com.pelledor.taidiassistant.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.taidiassistant.Configs;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Model.Msg;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Speech.MySpeechSynthesizer;
import com.pelledor.taidiassistant.Util.LogUtil;
import com.pelledor.taidiassistant.View.CustomView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends BaseActivity
        implements LocationSource, AMapLocationListener {

    private MyTitleBar vTitleBar;
    private MapView vMapView;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards each successful fix
     * through it so the map can draw the user's position.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;

    private String mCity;
    /**
     * Cleared after the first successful fix, so the address message is posted only once per
     * screen.
     */
    private boolean isFirst = true;
    /**
     * True only in location-only mode; it gates the title and message update and the
     * finish-on-failure branches in onLocationChanged.
     */
    private boolean isLocate;

    private List<Restaurant> mRestaurants;
    private int mRestaurantPosition;

    /**
     * Search keyword; null together with no restaurant list selects location-only mode.
     */
    private String mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        initFields();
        initViews();
        // The MapView receives the saved state here, after initViews has already set up the map
        // and its listeners.
        vMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the location client before the map itself is destroyed.
        deactivate();
        vMapView.onDestroy();
        // Any speech still playing is cut off when the screen closes.
        MySpeechSynthesizer.getInstance().stop();
    }

    @Override
    protected void initFields() {
        Intent _intent = getIntent();
        mPosition = _intent.getStringExtra("position");
        mCity = _intent.getStringExtra("city");

        // -1 marks a missing message id. The keyword launch never sets it, so mRestaurants stays
        // null and initViews picks one of the other modes.
        long _msgId = _intent.getLongExtra("msg_id", -1);
        mRestaurantPosition = _intent.getIntExtra("restaurant_position", 0);
        if (_msgId != -1) {
            Msg _msg = MsgData.getMsg(_msgId);
            if (_msg != null) {
                // For example, launch(ctx, 42, 2) loads the restaurant list of message 42 and
                // selects index 2. If the message is not found, the list stays null.
                mRestaurants = _msg.getRestaurantList();
            }
        }
    }

    @Override
    protected void initViews() {
        vTitleBar = findViewById(R.id.title_bar);
        vMapView = findViewById(R.id.map_view);

        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final AMap _aMap = vMapView.getMap();
        // Registering this activity as the location source makes the map call activate once the
        // my-location layer is enabled on the next line.
        _aMap.setLocationSource(this);
        _aMap.setMyLocationEnabled(true);

        UiSettings _uiSettings = _aMap.getUiSettings();
        _uiSettings.setCompassEnabled(true);
        _uiSettings.setMyLocationButtonEnabled(true);
        _uiSettings.setScaleControlsEnabled(true);

        // Show the restaurants, centred on the selected one
        if (mRestaurants != null) {
            isLocate = false;
            final Restaurant _res = mRestaurants.get(mRestaurantPosition);
            _aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

            vTitleBar.setTitle(_res.getName());

            if (!mRestaurants.isEmpty()) {
                for (Restaurant _restaurant : mRestaurants) {
                    // This is a reference comparison, so only the selected object is skipped here;
                    // it gets its own marker below.
                    if (_res != _restaurant) {
                        _aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(_restaurant.getLatitude(), _restaurant.getLongitude()))
                                .title(_restaurant.getName())
                                .snippet(_restaurant.getAddress()));
                    }
                }

                // The selected restaurant is added last with the custom marker icon, so it stands
                // out from the default markers.
                _aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(_res.getLatitude(), _res.getLongitude()))
                        .title(_res.getName())
                        .snippet(_res.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location_marker)))
                        .autoOverturnInfoWindow(true));

                // Navigate
                _aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        // The dialog shows the marker's title and snippet. Confirming passes the
                        // marker's own title and coordinates to the navigation screen.
                        new AlertDialog.Builder(MapLocationActivity.this)
                                .setIcon(R.drawable.ic_map_navigate)
                                .setTitle("导航到该地点?")
                                .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapNavigationActivity.launch(MapLocationActivity.this,
                                                marker.getTitle(),
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });

                // Delayed Execute
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms, zooms to level 17 on the selected restaurant. This does
                        // not wait for a location fix.
                        _aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(_res.getLatitude(), _res.getLongitude()), 17));
                    }
                }, 500);
            }

            // Only locate
        } else if (mPosition == null) {
            // Enables the one-time title and message update for the first location fix.
            isLocate = true;
            _aMap.setMyLocationType(3);
            vTitleBar.setTitle("当前位置");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the zoom is changed; the camera follows the location fixes for
                    // centring.
                    _aMap.animateCamera(CameraUpdateFactory.zoomTo(18.5f));
                }
            }, 500);

            // Search
        } else {
            isLocate = false;
            _aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            vTitleBar.setTitle(mPosition);

            // The query uses the keyword, no type filter and the given city, and asks for page 0
            // with 10 items, so at most ten results are shown.
            PoiSearch.Query _query = new PoiSearch.Query(mPosition, null, mCity);
            _query.setPageSize(10);
            _query.setPageNum(0);
            final PoiSearch _poiSearch = new PoiSearch(this, _query);

            // Generic place types are searched only around the current location
            if (mPosition.equals("加油站") || mPosition.equals("医院")
                    || mPosition.equals("学校") || mPosition.equals("网吧")
                    || mPosition.equals("酒店") || mPosition.equals("宾馆")
                    || mPosition.equals("商场") || mPosition.equals("停车场")) {
                // The bound is centred on Configs.LATITUDE and LONGITUDE, not on a fix from this
                // screen's own location client, with a radius of 10000.
                _poiSearch.setBound(new PoiSearch.SearchBound(
                        new LatLonPoint(Configs.LATITUDE, Configs.LONGITUDE), 10000));
            }

            _poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rCode) {
                    // Only the success code with a non-null result is handled. Any other code, and
                    // an empty list below, speaks a failure, logs the code and closes the screen.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null) {
                        final ArrayList<PoiItem> _poiItems = poiResult.getPois();
                        if (!_poiItems.isEmpty()) {
                            // The first result decides the zoom: level 14 if it lies in
                            // Configs.CITY, otherwise the wider level 12.
                            _aMap.animateCamera(CameraUpdateFactory.zoomTo(
                                    _poiItems.get(0).getCityName().equals(Configs.CITY) ? 14 : 12));

                            for (PoiItem _poiItem : _poiItems) {
                                _aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(_poiItem.getLatLonPoint().getLatitude(), _poiItem.getLatLonPoint().getLongitude()))
                                        .title(_poiItem.getTitle())
                                        .snippet(_poiItem.getSnippet()));
                            }

                            // Navigate
                            _aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                                // Replaces the listener set for the map in this mode. The confirm
                                // step is the same as in the restaurant mode.
                                @Override
                                public void onInfoWindowClick(final Marker marker) {
                                    new AlertDialog.Builder(MapLocationActivity.this)
                                            .setIcon(R.drawable.ic_map_navigate)
                                            .setTitle("导航到该地点?")
                                            .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MapNavigationActivity.launch(MapLocationActivity.this,
                                                            marker.getTitle(),
                                                            marker.getPosition().latitude,
                                                            marker.getPosition().longitude);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .create()
                                            .show();
                                }
                            });

                            // Delayed Execute
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Pans to the first result after 500 ms and keeps the zoom
                                    // chosen above.
                                    _aMap.animateCamera(CameraUpdateFactory.changeLatLng(
                                            new LatLng(_poiItems.get(0).getLatLonPoint().getLatitude(),
                                                    _poiItems.get(0).getLatLonPoint().getLongitude())));
                                }
                            }, 500);

                        } else {
                            // Error
                            MySpeechSynthesizer.getInstance().speak("地点定位失败", false);
                            LogUtil.e("Poi搜索失败，errorCode: %s", rCode);
                            finish();
                        }

                    } else {
                        // Error
                        MySpeechSynthesizer.getInstance().speak("地点定位失败", false);
                        LogUtil.e("Poi搜索失败，errorCode: %s", rCode);
                        finish();
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rCode) {

                }
            });
            // The search runs asynchronously. The map shows only the user's location until
            // onPoiSearched adds markers or closes the screen.
            _poiSearch.searchPOIAsyn();
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        vMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        vMapView.onLowMemory();
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a context that is not an
     * Activity. The restaurant launch below does not add this flag.
     */
    public static void launch(Context context, String position, String city) {
        Intent _intent = new Intent(context, MapLocationActivity.class);
        _intent.putExtra("city", city);
        _intent.putExtra("position", position);
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(_intent);
    }

    public static void launch(Context context, long msgId, int restaurantPosition) {
        Intent _intent = new Intent(context, MapLocationActivity.class)
                .putExtra("msg_id", msgId)
                .putExtra("restaurant_position", restaurantPosition);
        context.startActivity(_intent);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            AMapLocationClientOption _clientOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            _clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(_clientOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means success. Only then is the fix passed to the map.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(aMapLocation);
            if (isFirst && isLocate) {
                isFirst = false;

                vTitleBar.setTitle(aMapLocation.getAddress());
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                        "您现在正在：" + aMapLocation.getAddress()), true, false);
            }

        } else if (aMapLocation != null && isLocate) {
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY,
                    "定位失败：" + aMapLocation.getErrorInfo()), true, false);
            LogUtil.e("定位失败，%s：%s", aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            finish();

        } else if (isLocate) {
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, "很抱歉，由于未知原因，定位失败了"), true, false);
            LogUtil.e("定位失败,原因未知！！！ ");
            finish();

        }
    }

}
