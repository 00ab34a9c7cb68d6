/*
 * Fetches a usage agreement and returns its title and content as a two-element string array.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAgreementUseEngine extends BaseEngine {

    public GetAgreementUseEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/agreement.jsp");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_AGREEMENT_USE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_AGREEMENT_USE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Index 0 holds the title and index 1 the content; a null or absent field becomes "". Text
        // that is not a JSON object yields null instead of an array, so callers must check before
        // indexing.
        try {
            JSONObject object = new JSONObject(result);
            String[] data = new String[2];
            data[0] = object.isNull("title") ? "" : object.optString("title","");
            data[1] = object.isNull("content") ? "" : object.optString("content","");
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
