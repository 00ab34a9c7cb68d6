/*
 * Plain holder for one banner slide; FullInsuranceActivity shows imgUrl and opens linkUrl on click
 * when it is not empty.
 */
package com.up72.grainsinsurance.model;

/**
 * 轮播图：图片地址和点击打开的链接
 */
public class BannerModel {

    private String imgUrl;
    private String linkUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
