/*
 * Loads banner entries for a given screen. The constructor sends the type code as the "type"
 * parameter, and parsing turns the reply's "imgs" array into BannerModel objects, each holding an
 * image address and a link.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.BannerModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerEngine extends BaseEngine {

    /**
     * Codes for the type parameter: HOME is sent as "5" and FULL_INSURANCE as "7".
     */
    public static final int HOME = 5;
    public static final int FULL_INSURANCE = 7;

    /**
     * Empty marker annotation placed on the constructor's type argument to show it should be one
     * of the constants above; it has no members and does not restrict the value by itself.
     */
    public @interface Type {

    }

    public BannerEngine(String tag, @Type int type) {
        super(tag, "https://www.app.example//interface/index/index.jsp");
        putParams("type", String.valueOf(type));
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_BANNER_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_BANNER_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {

        try {
            // Returns a non-empty list, or null when "imgs" is absent, null or empty, or when the
            // text is not a JSON object, so callers must handle null. A null or missing "img" or
            // "url" becomes "".
            JSONObject object = new JSONObject(result);
            if (!object.isNull("imgs")) {
                JSONArray jsonArray = object.optJSONArray("imgs");
                int leng = jsonArray.length();
                if (leng > 0) {
                    JSONObject jsonObject;
                    List<BannerModel> bannerModelList = new ArrayList<BannerModel>();
                    for (int i = 0; i < leng; i++) {
                        jsonObject = jsonArray.optJSONObject(i);
                        BannerModel bannerModel = new BannerModel();
                        bannerModel.setImgUrl(jsonObject.isNull("img") ? "" : jsonObject.optString("img", ""));
                        bannerModel.setLinkUrl(jsonObject.isNull("url") ? "" : jsonObject.optString("url", ""));
                        bannerModelList.add(bannerModel);
                    }
                    return bannerModelList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
