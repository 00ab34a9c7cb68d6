/*
 * Fetches the server's latest app version with no params, turning the data object into a
 * VersionModel carried by the GET_VERSION_SUCCESS event.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.VersionModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本更新.
 */

public class UpdateVersionEngine extends BaseEngine {

    public UpdateVersionEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/version.jsp");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_VERSION_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_VERSION_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // A body that is not a JSON object gives version 0, which never asks for an update.
        VersionModel model = new VersionModel();
        try {
            JSONObject object = new JSONObject(result);
            // Each key is read with a default, so missing fields give 0, "" or false instead of an
            // error.
            model.setVersionNo(object.optInt("versionNo", 0));
            model.setVersionName(object.optString("versionName", ""));
            model.setUpdateInfo(object.optString("updateInfo", ""));
            model.setMustUpdate(object.optBoolean("mustUpdate", false));
            model.setAppUrl(object.optString("appUrl", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after a parse failure, so a success event always carries a VersionModel.
        return model;
    }
}
