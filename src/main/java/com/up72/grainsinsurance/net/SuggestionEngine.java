/*
 * Submits complaint or suggestion text with getEncrypValue drawing on both contact and content,
 * and returns the reply's first string.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 投诉建议.
 */

public class SuggestionEngine extends BaseEngine {
    public SuggestionEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/suggest.jsp");
    }

    @Override
    protected String buildEncrypHeader() {
        return getEncrypValue("contact", "content");
    }

    public void setParams(String content) {
        // The contact field is always this fixed value; only the content comes from the caller.
        putParams("contact", "示例平台");
        putParams("content", content);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_SUGGESTION_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_SUGGESTION_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns "" when the reply is not a JSON array or has no element 0.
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
