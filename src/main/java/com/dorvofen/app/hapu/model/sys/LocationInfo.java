/*
 * Carries one location result: coordinates, address parts and a city code.
 */
package com.dorvofen.app.hapu.model.sys;

/**
 * 定位结果
 */
public class LocationInfo {
    /**
     * Coordinates are boxed, so getLat and getLng return null until set; because the setters take
     * primitive doubles, a set coordinate can't be cleared back to null.
     */
    private Double lat;
    private Double lng;
    private String address;
    private String province;
    private String city;
    private String dis;
    private String street;
    private String poiName;
    private String cityCode;

    public Double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Address, province, dis, street and poiName have setters but no getters in this class.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
