// Stand-in helper (no counterpart in the AMap SDK): loads the bundled POI data file amap_pois.json
// from the class path and holds the distance and compass maths shared by the location and POI
// search stand-ins.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PoiData {

    /** One plain POI of the data file. */
    public static final class Entry {
        public final String name;
        public final String type;
        public final String address;
        public final String city;
        public final String cityCode;
        public final double latitude;
        public final double longitude;
        public final String tel;
        public final String photo;

        Entry(JSONObject object) {
            name = object.optString("name", "");
            type = object.optString("type", "");
            address = object.optString("address", "");
            city = object.optString("city", "");
            cityCode = object.optString("citycode", "");
            latitude = object.optDouble("lat", 0);
            longitude = object.optDouble("lng", 0);
            tel = object.optString("tel", "");
            photo = object.optString("photo", "");
        }
    }

    private static final String FILE_NAME = "amap_pois.json";
    private static final double EARTH_RADIUS_METRES = 6371000.0;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private static List<Entry> sEntries;

    private PoiData() {
    }

    /** The POIs of the data file in file order, or null when the file cannot be read or parsed. */
    public static synchronized List<Entry> load() {
        if (sEntries != null) {
            return sEntries;
        }
        InputStream _in = null;
        try {
            ClassLoader _loader = PoiData.class.getClassLoader();
            _in = _loader == null ? null : _loader.getResourceAsStream(FILE_NAME);
            if (_in == null) {
                return null;
            }
            ByteArrayOutputStream _out = new ByteArrayOutputStream();
            byte[] _buffer = new byte[8192];
            int _read;
            while ((_read = _in.read(_buffer)) != -1) {
                _out.write(_buffer, 0, _read);
            }
            JSONArray _array = new JSONArray(new String(_out.toByteArray(), "UTF-8"));
            List<Entry> _entries = new ArrayList<>();
            for (int i = 0; i < _array.length(); i++) {
                _entries.add(new Entry(_array.getJSONObject(i)));
            }
            sEntries = Collections.unmodifiableList(_entries);
            return sEntries;
        } catch (Exception e) {
            return null;
        } finally {
            if (_in != null) {
                try {
                    _in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The POI nearest to the point, or null when there is none. */
    public static Entry nearest(double latitude, double longitude) {
        List<Entry> _entries = load();
        if (_entries == null) {
            return null;
        }
        Entry _best = null;
        double _bestDistance = Double.MAX_VALUE;
        for (Entry _entry : _entries) {
            double _distance = distance(latitude, longitude, _entry.latitude, _entry.longitude);
            if (_distance < _bestDistance) {
                _bestDistance = _distance;
                _best = _entry;
            }
        }
        return _best;
    }

    /** The city code of a city name (with or without the trailing 市), or "" when unknown. */
    public static String cityCodeOf(String city) {
        List<Entry> _entries = load();
        if (_entries == null || city == null) {
            return "";
        }
        for (Entry _entry : _entries) {
            if (sameCity(city, _entry.city)) {
                return _entry.cityCode;
            }
        }
        return "";
    }

    /** Compares two city names, ignoring a trailing 市. */
    public static boolean sameCity(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String _a = stripCity(a.trim());
        return !_a.isEmpty() && _a.equals(stripCity(b.trim()));
    }

    private static String stripCity(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double _phi1 = Math.toRadians(lat1);
        double _phi2 = Math.toRadians(lat2);
        double _dPhi = Math.toRadians(lat2 - lat1);
        double _dLambda = Math.toRadians(lng2 - lng1);
        double _h = Math.sin(_dPhi / 2) * Math.sin(_dPhi / 2)
                + Math.cos(_phi1) * Math.cos(_phi2) * Math.sin(_dLambda / 2) * Math.sin(_dLambda / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(_h)));
    }

    /** Chinese eight-point compass direction from the first point to the second, "" when they coincide. */
    public static String direction(double lat1, double lng1, double lat2, double lng2) {
        if (lat1 == lat2 && lng1 == lng2) {
            return "";
        }
        double _phi1 = Math.toRadians(lat1);
        double _phi2 = Math.toRadians(lat2);
        double _dLambda = Math.toRadians(lng2 - lng1);
        double _y = Math.sin(_dLambda) * Math.cos(_phi2);
        double _x = Math.cos(_phi1) * Math.sin(_phi2) - Math.sin(_phi1) * Math.cos(_phi2) * Math.cos(_dLambda);
        double _bearing = (Math.toDegrees(Math.atan2(_y, _x)) + 360) % 360;
        return DIRECTIONS[(int) Math.round(_bearing / 45) % 8];
    }
}
