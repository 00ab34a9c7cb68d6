/*
 * Holder for the contact page data; ContactUsActivity puts tel and content into two text views.
 */
package com.up72.grainsinsurance.model;

/**
 * 联系我们
 */
public class ContactUsModel {

    private String tel;
    private String content;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
