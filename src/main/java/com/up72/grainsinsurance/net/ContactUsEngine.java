/*
 * Fetches contact details and maps the first object of the reply array into a ContactUsModel.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.ContactUsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsEngine extends BaseEngine {

    public ContactUsEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/contact.jsp");
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_CONTACTUS_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_CONTACTUS_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // The model is created before parsing, so it is returned even when parsing fails, holding
        // only the fields set before the exception.
        ContactUsModel bean = new ContactUsModel();
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            // The phone number is read from the "title" key, and the body from "content"; a null
            // or absent value becomes "".
            bean.setTel(object.isNull("title") ? "" : object.getString("title"));
            bean.setContent(object.isNull("content") ? "" : object.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
