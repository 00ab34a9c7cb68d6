/*
 * Registers an account from phone, password and verification code, and returns the server's first
 * reply string as a message.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 注册.
 */

public class RegisterEngine extends BaseEngine {

    public RegisterEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/reg.jsp");
    }

    @Override
    protected String buildEncrypHeader() {
        // Lists the keys, in the order phone, password, code, for getEncrypValue; they are the
        // ones setParams stores, so renaming one means renaming both.
        return getEncrypValue("phone", "password", "code");
    }

    public void setParams(String phone, String password, String code) {
        putParams("phone", phone);
        putParams("password", password);
        putParams("code", code);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_REGISTER_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_REGISTER_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Takes element 0 of the reply array as the message, or leaves "" when the text is not an
        // array or the array is empty.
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
