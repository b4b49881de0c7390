// Part of the stand-in for the Baidu location and search SDKs (not an SDK class): the one place
// that works out the stand-ins' answers. The device fix comes from the system property
// boss.location ("lat,lng" or "lat,lng,city"); without it, from ApiConfig's default position.
// A place name (city + address) gets a point derived from the name alone, so the same name always
// gives the same point; points named that way, and the device fix, are remembered so that a
// reverse geocode of them gives back their city and address. Answers reach the listeners from the
// main looper, as the SDK's do.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.altaro.boss.api.ApiConfig;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class StandInPlaces {

    public static final String LOCATION_PROPERTY = "boss.location";

    private static final Map<String, String[]> NAMED = new HashMap<String, String[]>();
    private static Handler handler;

    private StandInPlaces() {
    }

    /** The device fix. */
    public static LatLng deviceFix() {
        String[] parts = setting();
        if (parts != null) {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        }
        return new LatLng(ApiConfig.DEFAULT_CENTER_LATITUDE, ApiConfig.DEFAULT_CENTER_LONGITUDE);
    }

    /** The device fix's city ("" when the setting names none). */
    public static String deviceCity() {
        String[] parts = setting();
        return parts != null && parts.length > 2 ? parts[2].trim() : "";
    }

    private static String[] setting() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.split(",", 3);
        if (parts.length < 2) {
            throw new IllegalArgumentException(LOCATION_PROPERTY + " must be lat,lng[,city]: " + value);
        }
        return parts;
    }

    /**
     * The point of a named place. The city's point is the device fix when the city is the device's
     * city, otherwise a point up to 4 degrees of latitude and 6 of longitude from the default
     * position, derived from the city's name; an address lies up to 0.05 degrees from its city's
     * point, derived from the address. Returns null when neither name is given.
     */
    public static LatLng pointOf(String city, String address) {
        city = city == null ? "" : city.trim();
        address = address == null ? "" : address.trim();
        if (city.length() == 0 && address.length() == 0) {
            return null;
        }
        LatLng base;
        if (city.length() > 0 && city.equals(deviceCity())) {
            base = deviceFix();
        } else {
            base = new LatLng(ApiConfig.DEFAULT_CENTER_LATITUDE + 8 * (fraction(city, 1) - 0.5),
                    ApiConfig.DEFAULT_CENTER_LONGITUDE + 12 * (fraction(city, 2) - 0.5));
        }
        LatLng point = base;
        if (address.length() > 0 && !address.equals(city)) {
            point = new LatLng(base.latitude + 0.1 * (fraction(address, 3) - 0.5),
                    base.longitude + 0.1 * (fraction(address, 4) - 0.5));
        }
        point = new LatLng(round(point.latitude), round(point.longitude));
        synchronized (NAMED) {
            NAMED.put(key(point), new String[] {city, address.length() > 0 ? address : city});
        }
        return point;
    }

    /**
     * The address of a point: {province, city, district, street, streetNumber}. A named point gives
     * its city and address (as the street); the device fix gives the device's city; the street of
     * any other point is its coordinates.
     */
    public static String[] addressOf(LatLng point) {
        String[] named;
        synchronized (NAMED) {
            named = NAMED.get(key(point));
        }
        if (named != null) {
            return new String[] {"", named[0], "", named[1], ""};
        }
        LatLng fix = deviceFix();
        String city = key(fix).equals(key(point)) ? deviceCity() : "";
        return new String[] {"", city, "", String.format(Locale.US, "%.6f,%.6f", point.latitude,
                point.longitude), ""};
    }

    /** Great-circle distance in metres. */
    public static int distance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Compass bearing from one point to another, 0 to 359 degrees. */
    public static int bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return ((int) Math.round(Math.toDegrees(Math.atan2(y, x))) + 360) % 360;
    }

    public static void post(Runnable runnable) {
        synchronized (StandInPlaces.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(runnable);
    }

    private static double fraction(String text, int salt) {
        int h = (text + "#" + salt).hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return (h & 0x7fffffff) / (double) Integer.MAX_VALUE;
    }

    private static double round(double value) {
        return Math.round(value * 1e6) / 1e6;
    }

    private static String key(LatLng point) {
        return Math.round(point.latitude * 1e6) + "," + Math.round(point.longitude * 1e6);
    }
}
