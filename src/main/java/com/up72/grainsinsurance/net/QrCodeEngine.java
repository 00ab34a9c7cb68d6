/*
 * Requests a QR code for a user id and returns the first string of the reply array.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;

public class QrCodeEngine extends BaseEngine {

    public QrCodeEngine(String tag) {
        super(tag, "https://www.app.example//jsp/mn/ucenter/do.jsp?method=qrCode&userId=");
    }

    public void setParams(String userId) {
        putParams("userId", userId);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_QRCODE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_QRCODE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Falls back to "" when the reply is not a JSON array or has no element 0.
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
