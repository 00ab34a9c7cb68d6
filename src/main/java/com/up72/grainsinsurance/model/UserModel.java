/*
 * Serializable user record that UserManager writes to and reads from its "user" file. It holds
 * identity, profile, type, auth state and order strings. String fields start as empty strings, so
 * a freshly built model returns "" for any string not yet set.
 */
package com.up72.grainsinsurance.model;

import java.io.Serializable;

/**
 * 登录用户；字符串字段默认为空串
 */
public class UserModel implements Serializable {

    /**
     * No serialVersionUID is declared, so changing these fields can make a file saved earlier fail
     * to read, and UserManager.init then leaves the user logged out.
     */
    private String id = "";
    private String userName = "";
    private String password = "";
    private String realName = "";
    private String headImg = "";
    private String companyName = "";
    private String userType = "";
    /**
     * Defaults to 0 when never set.
     */
    private int authState;
    /**
     * qrCode and carOrder have setters but no getters here, so they are only written and
     * serialized.
     */
    private String qrCode = "";
    private String carOrder = "";
    private String yearOrder = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getAuthState() {
        return authState;
    }

    public void setAuthState(int authState) {
        this.authState = authState;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setCarOrder(String carOrder) {
        this.carOrder = carOrder;
    }

    public String getYearOrder() {
        return yearOrder;
    }

    public void setYearOrder(String yearOrder) {
        this.yearOrder = yearOrder;
    }
}
