package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (a location device): one fix. The place comes from the
 * system property hapu.location, "lat,lng,province,city,district,address" (default: a place in
 * Shanghai); error code 0 means the fix is good.
 */
public class AMapLocation {
    private final String[] parts;

    public AMapLocation() {
        parts = System.getProperty("hapu.location", "31.2304,121.4737,上海市,上海市,黄浦区,上海市黄浦区人民大道200号").split(",", 6);
    }

    private String part(int index) {
        return index < parts.length ? parts[index] : "";
    }

    public int getErrorCode() {
        // Code 12 only when the property lacks a comma (e.g. "31.2" gives one part), not from any
        // real positioning attempt as in the SDK.
        return parts.length >= 2 ? 0 : 12;
    }

    public String getErrorInfo() {
        return getErrorCode() == 0 ? "success" : "hapu.location 未设置经纬度";
    }

    public int getLocationType() {
        return 1;
    }

    public double getLatitude() {
        return Double.parseDouble(part(0));
    }

    public double getLongitude() {
        return Double.parseDouble(part(1));
    }

    public float getAccuracy() {
        return 10f;
    }

    public String getCountry() {
        return "中国";
    }

    public String getProvince() {
        return part(2);
    }

    public String getCity() {
        return part(3);
    }

    public String getDistrict() {
        return part(4);
    }

    public String getAddress() {
        return part(5);
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getAoiName() {
        return part(5);
    }

    public String getPoiName() {
        return part(5);
    }

    public String getBuildingId() {
        return "";
    }

    public String getFloor() {
        return "";
    }

    public int getGpsAccuracyStatus() {
        return 1;
    }

    public long getTime() {
        // Gives the time of each call, unlike the SDK, whose value is fixed at the moment of the
        // fix.
        return System.currentTimeMillis();
    }
}
