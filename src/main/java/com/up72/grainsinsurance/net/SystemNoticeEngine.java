/*
 * Fetches the system notice and returns the "content" of the first reply object.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通告.
 */

public class SystemNoticeEngine extends BaseEngine {

    public SystemNoticeEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/notice.jsp");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.SYSTEM_NOTICE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.SYSTEM_NOTICE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Uses getString without an isNull check, so an absent "content" throws as well; that
        // failure, an empty array or malformed text all leave "".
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
