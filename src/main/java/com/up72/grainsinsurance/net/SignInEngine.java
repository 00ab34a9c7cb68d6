/*
 * Logs in with phone and password. setParams stores both, the header hook names them for
 * getEncrypValue, and parsing turns the first object of the reply array into a UserModel.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录.
 */

public class SignInEngine extends BaseEngine {

    public SignInEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/login.jsp");
    }

    @Override
    protected String buildEncrypHeader() {
        // Only phone and password are named, in that order, matching the keys setParams stores.
        return getEncrypValue("phone", "password");
    }

    public void setParams(String phone, String password) {
        putParams("phone", phone);
        putParams("password", password);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_SIGNIN_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_SIGNIN_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The user arrives wrapped in an array, unlike the user-info reply, which is a bare
        // object. Null or absent string fields become "" and a missing auditStatus becomes 0. An
        // empty array or malformed text returns null, so the caller gets no model rather than a
        // partly filled one.
        try {
            UserModel userModel = new UserModel();
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            userModel.setId(object.isNull("id") ? "" : object.optString("id"));
            userModel.setUserName(object.isNull("username") ? "" : object.optString("username", ""));
            userModel.setPassword(object.isNull("password") ? "" : object.optString("password", ""));
            userModel.setRealName(object.isNull("realName") ? "" : object.optString("realName", ""));
            userModel.setHeadImg(object.isNull("headImg") ? "" : object.optString("headImg", ""));
            userModel.setCompanyName(object.isNull("companyName") ? "" : object.optString("companyName", ""));
            userModel.setUserType(object.isNull("userType") ? "" : object.optString("userType", ""));
            userModel.setAuthState(object.isNull("auditStatus") ? 0 : object.optInt("auditStatus", 0));
            userModel.setQrCode(object.isNull("qrCode") ? "" : object.optString("qrCode", ""));
            return userModel;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
