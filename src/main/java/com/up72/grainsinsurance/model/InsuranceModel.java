/*
 * Icon-and-title pair for one insurance row, fixed at construction and built by
 * InsuranceListActivity.addInsurance.
 */
package com.up72.grainsinsurance.model;

/**
 * 保险条目：图标资源和标题，图标资源同时决定点击后打开的页面
 */
public class InsuranceModel {

    private int resId;
    private String title;

    public InsuranceModel(int resId, String title) {
        this.resId = resId;
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }
}
