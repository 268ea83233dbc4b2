/*
 * Plain holder for the fields of a product being added or edited, including an image list. Unlike
 * the other models it does not extend BaseModel and has no map constructor, so it is filled only
 * through its setters.
 */
package com.dorvofen.app.hapu.model;

import java.util.List;

public class ProductAddModel {
    private String productDes;
    /**
     * All numbers are boxed, so any unset id, price, stock or social id stays null and unboxing it
     * throws NullPointerException.
     */
    private Integer productId;
    private String productName;
    /**
     * Prices are binary Double values, so a sum such as 0.1 + 0.2 gives 0.30000000000000004, not
     * 0.3.
     */
    private Double productPrice;
    private Integer productStockNum;
    private Double productTransportPrice;
    private String publishCity;
    private String publishGps;
    private Integer socialId;

    public String getProductDes() {
        return productDes;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Double productPrice) {
        this.productPrice = productPrice;
    }

    public Integer getProductStockNum() {
        return productStockNum;
    }

    public void setProductStockNum(Integer productStockNum) {
        this.productStockNum = productStockNum;
    }

    public Double getProductTransportPrice() {
        return productTransportPrice;
    }

    public void setProductTransportPrice(Double productTransportPrice) {
        this.productTransportPrice = productTransportPrice;
    }

    public String getPublishCity() {
        return publishCity;
    }

    public void setPublishCity(String publishCity) {
        this.publishCity = publishCity;
    }

    public String getPublishGps() {
        return publishGps;
    }

    public void setPublishGps(String publishGps) {
        this.publishGps = publishGps;
    }

    public Integer getSocialId() {
        return socialId;
    }

    public void setSocialId(Integer socialId) {
        this.socialId = socialId;
    }

    /**
     * The list is stored and returned by reference without copying, so changes made through the
     * getter or through the caller's own list show up in this model.
     */
    private List<ProductAddImageModel> productImg;
    private String kind;

    public List<ProductAddImageModel> getProductImg() {
        return productImg;
    }

    public void setProductImg(List<ProductAddImageModel> productImg) {
        this.productImg = productImg;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
