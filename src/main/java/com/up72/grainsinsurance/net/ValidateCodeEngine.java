/*
 * Requests an SMS code for a phone number. The constructor picks the url from the Type, setParams
 * adds the phone, and the success event carries the first string of the data array.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取短信验证码.
 */

public class ValidateCodeEngine extends BaseEngine {

    public enum Type {
        /**
         * 验证手机号
         */
        validatePhoneNum
    }

    public ValidateCodeEngine(String tag, Type type) {
        super(tag);
        // Each Type sets its own url; with only validatePhoneNum defined, every instance goes to
        // the sendCode url.
        switch (type) {
            case validatePhoneNum:
                setRequestUrl("https://www.app.example//interface/customer/sendCode.jsp");
                break;
        }
    }

    public void setParams(String phone) {
        putParams("phone", phone);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_VALIDATECODE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_VALIDATECODE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The message is the first array element. It is "" when parsing fails.
        String mgs = "";
        try {
            // Example: data ["sent"] gives "sent"; data that is an object or an empty array leaves
            // "".
            mgs = new JSONArray(result).getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mgs;
    }
}
