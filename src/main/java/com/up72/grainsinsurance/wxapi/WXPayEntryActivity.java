/*
 * Receives WeChat payment results and turns them into a toast, a log line and, on success, an
 * app-wide event. onCreate and onNewIntent both hand the current intent to the shared API object
 * in GrainsApplication, which calls back onReq or onResp on this activity. onResp checks the
 * response type, then maps error code 0 to success, -1 to failure and -2 to cancellation. In each
 * of those three cases the activity closes itself after reporting.
 */
package com.up72.grainsinsurance.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.up72.grainsinsurance.GrainsApplication;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.activity.BaseActivity;
import com.up72.grainsinsurance.event.ClickEvent;

import de.greenrobot.event.EventBus;

/**
 * 描述：微信支付的回调
 *
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        // Passing this as the handler is what makes onResp run for the incoming result.
        GrainsApplication.api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }


    /**
     * 微信支付回调
     *
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {

        // Responses of any other type are ignored.
        if (resp.getType() == 5) {
            if (resp.errCode == -1) {
                Log.e("cheche", "支付失败");
                showToast("支付失败");
                finish();
            } else if (resp.errCode == 0) {
                showToast("支付成功");
                // Subscribers on the default EventBus learn of the payment through this event; its
                // two extra arguments are null.
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.WEIXIN_PAY_SUCCESS, null, null));
                Log.e("cheche", "支付成功");

                finish();
            } else if (resp.errCode == -2) {
                Log.e("cheche", "支付取消");
                showToast("支付取消");
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent() calls in step with the newest
        // result.
        setIntent(intent);
        // An already running instance gets its new result here instead of through onCreate.
        GrainsApplication.api.handleIntent(intent, this);
    }
}
