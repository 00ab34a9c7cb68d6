/*
 * Registers a device for push messages by sending type, device and user id, and passes the reply
 * through untouched.
 */
package com.up72.grainsinsurance.net;

import com.up72.grainsinsurance.event.DataEvent;

public class DeviceTokenEngine extends BaseEngine {

    public DeviceTokenEngine(String tag) {
        super(tag, "https://www.app.example//interface/customer/addPush.jsp");
    }

    public void setParams(String type, String device, String userId) {
        putParams("type", type);
        putParams("device", device);
        putParams("userId", userId);
    }

    @Override
    protected DataEvent.Type getResponseTypeOnSuccess() {
        return DataEvent.Type.GET_DEVICETOKEN_SUCCESS;
    }

    @Override
    protected DataEvent.Type getResponseTypeOnFailure() {
        return DataEvent.Type.GET_DEVICETOKEN_FAILURE;
    }

    @Override
    protected Object parseResult(String result) {
        // No parsing: the raw response text itself becomes the result object.
        return result;
    }

}
