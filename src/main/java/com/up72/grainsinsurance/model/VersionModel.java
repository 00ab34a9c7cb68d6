/*
 * Holds one app version record from the server: version number, name, update notes, whether the
 * update is required, and the download url. Plain getters and setters; UpdateVersionEngine fills
 * every field, using 0, "" or false when the answer lacks a key.
 */
package com.up72.grainsinsurance.model;

/**
 * 服务器上的 app 版本
 */
public class VersionModel {

    private int versionNo;
    private String versionName;
    private String updateInfo;
    private boolean mustUpdate;
    private String appUrl;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
