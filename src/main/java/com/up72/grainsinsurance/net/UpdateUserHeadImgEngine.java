/*
 * Sends the new head image address for the logged-in user and returns the reply's first string.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更新服务器头像.
 */

public class UpdateUserHeadImgEngine extends BaseEngine {
    public UpdateUserHeadImgEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/uploadHeadImg.jsp");
    }

    public void setParams(String imgUrl) {
        // The user id is read when setParams runs, not at construction; with nobody logged in, "0"
        // is sent.
        putParams("userId", String.valueOf(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0));
        putParams("imgUrl", imgUrl);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.UPDATE_USER_IMAGE_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.UPDATE_USER_IMAGE_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Leaves "" when the reply is not a JSON array or the array is empty.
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
