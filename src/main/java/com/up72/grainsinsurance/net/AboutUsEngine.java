/*
 * Requests the about-us page and reduces the reply to one text string. The base engine gets the
 * fixed address, and the two hooks supply the success and failure event types for this request.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们.
 */

public class AboutUsEngine extends BaseEngine {

    public AboutUsEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/about.jsp");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_ABOUTUS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_ABOUTUS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Expects a JSON array whose first object has "content". An empty array, a missing key or
        // malformed text throws, is caught, and leaves this empty string as the result.
        String data = "";
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            data = object.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
