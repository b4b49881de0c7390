// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.GeoCoder): answers computed
// from the request (see StandInPlaces). A geocode gives the point derived from the city and
// address (not found when the address is empty); a reverse geocode gives back the point asked
// with an address built from it. Answers reach the listener from the main looper; none after
// destroy().
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final GeoCodeResult result;
        String address = option.address == null ? "" : option.address.trim();
        if (address.length() == 0) {
            result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        } else {
            result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR,
                    StandInPlaces.pointOf(option.city, address), address);
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final ReverseGeoCodeResult result;
        LatLng point = option.location;
        if (point == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null);
        } else {
            String[] parts = StandInPlaces.addressOf(point);
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            detail.province = parts[0];
            detail.city = parts[1];
            detail.district = parts[2];
            detail.street = parts[3];
            detail.streetNumber = parts[4];
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point,
                    parts[0] + parts[1] + parts[2] + parts[3] + parts[4], detail);
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
