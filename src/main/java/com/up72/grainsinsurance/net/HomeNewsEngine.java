/*
 * Fetches home page news items and turns each element of the reply array into a NewsModel with a
 * title and content.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewsEngine extends BaseEngine {

	public HomeNewsEngine(String tag) {
		super(tag, "https://www.app.example//interface/customer/information.jsp");
	}

	@Override
	protected DataEvent.Type getResponseTypeOnSuccess() {
		return DataEvent.Type.HOME_NEWS_SUCCESS;
	}

	@Override
	protected DataEvent.Type getResponseTypeOnFailure() {
		return DataEvent.Type.HOME_NEWS_FAILURE;
	}

    @Override
    protected Object parseResult(String result) {
	    // The list is created before parsing, so the result is never null: an empty array yields
	    // an empty list, and if element 3 of 5 is not an object, elements 0 to 2 are kept and the
	    // rest are dropped.
	    List<NewsModel> newsModelList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for(int i = 0; i < jsonArray.length(); i++) {
                NewsModel newsModel = new NewsModel();
                JSONObject object = jsonArray.getJSONObject(i);
                // A null or absent title or content becomes "".
                newsModel.setTitle(object.isNull("title") ? "" : object.optString("title", ""));
                newsModel.setContent(object.isNull("content") ? "" : object.optString("content", ""));
                newsModelList.add(newsModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsModelList;
    }

}
