/*
 * Asks the server for a user's order amounts: setParams adds userId, and the success event carries
 * a UserModel holding only the car and year order values.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MnOrderMoneyEngine extends BaseEngine {

    public MnOrderMoneyEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/getMnOrderMoney.jsp");
    }

    public void setParams(String userId) {
        // Call before sendRequest, as the param is read on the background thread.
        putParams("userId", userId);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.MNORDER_MONEY_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.MNORDER_MONEY_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // Returns null only when the body is not a JSON object.
        try {
            JSONObject object = new JSONObject(result);
            // Only carOrder and yearOrder are filled. All other UserModel fields keep their
            // defaults.
            UserModel bean = new UserModel();
            // The isNull check keeps a JSON null from becoming the text "null"; null or missing
            // gives "".
            bean.setCarOrder(object.isNull("carOrder") ? "" : object.optString("carOrder"));
            bean.setYearOrder(object.isNull("yearOrder") ? "" : object.optString("yearOrder"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
