package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Stand-in for the AMap search SDK (a POI service): the only place it knows is the location
 * device's own fix (AMapLocation), found on the
 * first page (0) by any keyword it contains or that contains its city.
 */
public class PoiSearch {
    private final Query query;

    public static class Query {
        final String keyword;
        int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /**
     * Unlike AMap, which queries its online service, this returns at most the device's own fix.
     */
    public PoiResult searchPOI() {
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        AMapLocation fix = new AMapLocation();
        String address = fix.getAddress();
        if (query.pageNum == 0 && fix.getErrorCode() == 0 && (address.contains(query.keyword) || fix.getCity().contains(query.keyword))) {
            pois.add(new PoiItem(address, address, new LatLonPoint(fix.getLatitude(), fix.getLongitude())));
        }
        return new PoiResult(pois);
    }
}
