/*
 * Fetches the current user's profile. The constructor attaches the logged-in user's id, the header
 * hook names that id for getEncrypValue, and parsing maps the reply object into a UserModel.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息.
 */

public class GetUserInfoEngine extends BaseEngine {
    public GetUserInfoEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/userInfo.jsp");
        // The id is read once, at construction; if nobody is logged in the value sent is "0", and
        // an engine built before login keeps that "0".
        putParams("userId", String.valueOf(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0));
    }

    @Override
    protected String buildEncrypHeader() {
        // Only userId is named, matching the single parameter the constructor stores.
        return super.getEncrypValue("userId");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_USER_INFO_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_USER_INFO_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Expects a bare JSON object, unlike sign-in, whose reply wraps the user in an array. Each
        // null or absent string field becomes "", auditStatus sets the auth state with 0 as the
        // default, and malformed text returns null.
        try {
            UserModel userModel = new UserModel();
            JSONObject object = new JSONObject(result);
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
