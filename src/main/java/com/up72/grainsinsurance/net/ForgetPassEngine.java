/*
 * Sends phone, password and code either to reset a forgotten password or to change a known one.
 * The constructor picks the address by type, setParams fills the three fields, and the first
 * element of the reply array becomes the result message.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.activity.ForgetPassActivity;
import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 忘记密码/修改密码.
 */

public class ForgetPassEngine extends BaseEngine {

    public ForgetPassEngine(String tag, ForgetPassActivity.Type type) {
        // Uses the tag-only base constructor because the address depends on type; forgetPass and
        // modifyPass each select their own endpoint.
        super(tag);
        switch (type) {
            case forgetPass:
                super.setRequestUrl("https://www.app.example//interface/customer/resertPassword.jsp");
                break;
            case modifyPass:
                super.setRequestUrl("https://www.app.example//interface/customer/modifyPassword.jsp");
                break;
            default:
                break;
        }
    }

    @Override
    protected String buildEncrypHeader() {
        // Names the three parameters, in this order, that getEncrypValue draws on; they are the
        // same keys setParams stores, so renaming one means renaming both.
        return getEncrypValue("phone", "password", "code");
    }

    public void setParams(String phone, String password, String code) {
        putParams("phone", phone);
        putParams("password", password);
        putParams("code", code);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_RESETPASS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_RESETPASS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns the first element of the reply array as a string, or "" when the text is not a
        // JSON array or the array is empty.
        String mgs = "";
        try {
            JSONArray jsonArray = new JSONArray(result);
            mgs = jsonArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mgs;
    }

}
