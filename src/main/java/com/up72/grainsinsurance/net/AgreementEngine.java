/*
 * Fetches agreement text from a page endpoint and hands back its content as a string, with event
 * types specific to agreements.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议.
 */

public class AgreementEngine extends BaseEngine {
    public AgreementEngine(String tag) {
        super(tag, "https://www.app.example//jsp/mn/info/do.jsp?method=page");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_AGREEMENT_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_AGREEMENT_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        String data = "";
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            // isNull is true both for a JSON null and for an absent key, so either one yields ""
            // instead of throwing. An empty array or malformed text still throws and falls through
            // to the initial "".
            data = object.isNull("content") ? "" : object.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
