// Stand-in for the AMap location SDK's AMapLocationClient: gets fixes from the platform
// LocationManager (last known location of gps/network/fused/passive, else live updates), names
// the city and address with android.location.Geocoder or, failing that, the nearest POI of the
// bundled data file, and delivers AMapLocation results on the main looper.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.core.PoiData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fixes come from the platform LocationManager unchanged, so unlike the AMap SDK they are not
 * shifted into the GCJ-02 coordinates it reports in mainland China.
 */
@SuppressWarnings("deprecation")
public class AMapLocationClient {
    /** How long startLocation waits for a live fix before it reports ERROR_CODE_NO_FIX. */
    private static final long FIX_TIMEOUT_MS = 30 * 1000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER};

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private LocationListener mUpdateListener;
    private boolean mStarted;
    private boolean mDelivered;
    private Location mLastFix;
    private int mGeneration;

    public AMapLocationClient(Context context) {
        Context _app = context.getApplicationContext();
        mContext = _app != null ? _app : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Starts locating. The first result (a fix, or an error) is delivered when the main looper next
     * runs, or when the first live fix arrives. In once-location mode that is the only result; else
     * every further live fix is delivered too, until stopLocation.
     */
    public void startLocation() {
        stopLocation();
        mStarted = true;
        mDelivered = false;
        mLastFix = null;
        mGeneration++;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        });
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mUpdateListener != null) {
            LocationManager _manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (_manager != null) {
                try {
                    _manager.removeUpdates(mUpdateListener);
                } catch (RuntimeException ignored) {
                }
            }
            mUpdateListener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void locate() {
        if (!mStarted) {
            return;
        }
        if (!hasPermission()) {
            stopLocation();
            deliverError(AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限，请在设置中允许泰迪宝贝使用定位");
            return;
        }
        LocationManager _manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (_manager == null) {
            stopLocation();
            deliverError(AMapLocation.ERROR_CODE_NO_FIX, "定位失败，设备不支持定位服务");
            return;
        }
        try {
            List<String> _all = _manager.getAllProviders();
            Location _best = null;
            for (String _provider : PROVIDERS) {
                if (_all == null || !_all.contains(_provider)) {
                    continue;
                }
                Location _last = _manager.getLastKnownLocation(_provider);
                if (_last != null && (_best == null || _last.getTime() > _best.getTime())) {
                    _best = _last;
                }
            }
            if (_best != null && mOption.isOnceLocation()) {
                stopLocation();
                deliverFix(_best);
                return;
            }
            if (_best != null) {
                int _generation = mGeneration;
                deliverFix(_best);
                if (!mStarted || _generation != mGeneration) {
                    // The listener stopped or restarted the client
                    return;
                }
            }
            requestUpdates(_manager, _all);
        } catch (SecurityException e) {
            stopLocation();
            deliverError(AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限，请在设置中允许泰迪宝贝使用定位");
        }
    }

    /**
     * Listens to every enabled provider; reports no fix at once when no provider (besides passive) is
     * enabled, or after FIX_TIMEOUT_MS when none answers.
     */
    private void requestUpdates(LocationManager manager, List<String> all) {
        List<String> _enabled = new ArrayList<>();
        boolean _locationOn = Build.VERSION.SDK_INT < 28 || manager.isLocationEnabled();
        for (String _provider : PROVIDERS) {
            if (_locationOn && all != null && all.contains(_provider) && manager.isProviderEnabled(_provider)) {
                _enabled.add(_provider);
            }
        }
        // The passive provider only relays other providers' fixes, so alone it cannot give one
        if (_enabled.isEmpty() || (_enabled.size() == 1 && _enabled.contains(LocationManager.PASSIVE_PROVIDER))) {
            boolean _delivered = mDelivered;
            stopLocation();
            if (!_delivered) {
                deliverError(AMapLocation.ERROR_CODE_NO_FIX, "定位失败，请打开定位服务（GPS或网络定位）");
            }
            return;
        }
        if (mUpdateListener != null) {
            manager.removeUpdates(mUpdateListener);
        }
        mUpdateListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mStarted || location == null || isSameFix(location, mLastFix)) {
                            // A fix seen before (several providers may report the same one)
                            return;
                        }
                        // In continuous mode every new live fix is delivered at once, where the
                        // AMap SDK reports once per the option's interval, which this stub has no
                        // setting for.
                        if (mOption.isOnceLocation()) {
                            stopLocation();
                        }
                        deliverFix(location);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String _provider : _enabled) {
            manager.requestLocationUpdates(_provider, 0, 0, mUpdateListener, Looper.getMainLooper());
        }
        if (!mDelivered) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStarted && !mDelivered) {
                        if (mOption.isOnceLocation()) {
                            stopLocation();
                        }
                        deliverError(AMapLocation.ERROR_CODE_NO_FIX, "定位失败，暂时无法获得定位结果，请检查网络和GPS");
                    }
                }
            }, FIX_TIMEOUT_MS);
        }
    }

    private boolean hasPermission() {
        int _pid = Process.myPid();
        int _uid = Process.myUid();
        return mContext.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, _pid, _uid)
                == PackageManager.PERMISSION_GRANTED
                || mContext.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, _pid, _uid)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isSameFix(Location a, Location b) {
        return a != null && b != null && a.getTime() == b.getTime()
                && a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }

    private void deliverFix(Location location) {
        mLastFix = location;
        AMapLocation _result = new AMapLocation(location);
        String _city = null;
        String _address = null;
        try {
            if (Geocoder.isPresent()) {
                List<Address> _addresses = new Geocoder(mContext, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (_addresses != null && !_addresses.isEmpty()) {
                    Address _first = _addresses.get(0);
                    _city = _first.getLocality();
                    if (_first.getMaxAddressLineIndex() >= 0) {
                        _address = _first.getAddressLine(0);
                    }
                }
            }
        } catch (Exception ignored) {
            // No geocoder answer: the data file names the place below
        }
        // The nearest POI is taken however far away it is, so city and address can name a distant
        // place, unlike AMap's own reverse geocoding.
        PoiData.Entry _nearest = null;
        if (isEmpty(_city) || isEmpty(_address)) {
            _nearest = PoiData.nearest(location.getLatitude(), location.getLongitude());
        }
        if (isEmpty(_city) && _nearest != null) {
            _city = _nearest.city;
        }
        if (isEmpty(_address) && _nearest != null) {
            _address = _nearest.address;
        }
        _result.setCity(_city);
        _result.setAddress(_address);
        _result.setCityCode(PoiData.cityCodeOf(_city));
        _result.setErrorCode(0);
        _result.setErrorInfo("success");
        deliver(_result);
    }

    private void deliverError(int code, String info) {
        AMapLocation _result = new AMapLocation("");
        _result.setErrorCode(code);
        _result.setErrorInfo(info);
        deliver(_result);
    }

    private void deliver(AMapLocation result) {
        mDelivered = true;
        AMapLocationListener _listener = mListener;
        if (_listener != null) {
            _listener.onLocationChanged(result);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
