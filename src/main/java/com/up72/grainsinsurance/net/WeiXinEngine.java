/*
 * Places a WeChat Pay order through the server: the four setParams values go as form params, and
 * the success event carries the prepay id as a String.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付统一下单，返回预支付交易会话 id.
 */

public class WeiXinEngine extends BaseEngine {

    public WeiXinEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/wxPay.jsp");
    }

    /**
     * Sent in this order; a null value is sent as empty.
     */
    public void setParams(String body, String orderNo, String price, String notifyUrl) {
        putParams("body", body);
        putParams("orderNo", orderNo);
        putParams("price", price);
        putParams("notifyUrl", notifyUrl);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.WEIXIN_PAY_ORDER_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.WEIXIN_PAY_ORDER_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // "" when the answer holds no prepay id.
        try {
            return new JSONObject(result).optString("prepayId", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
