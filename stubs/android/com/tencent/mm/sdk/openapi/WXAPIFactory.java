package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's factory (not the SDK itself). There is no WeChat client here, so
 * no payment ever completes: sendReq returns false and nothing answers. handleIntent passes on
 * only a response the intent itself carries.
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }
}

class StandInWXAPI implements IWXAPI {

    private String mAppId;

    StandInWXAPI(String appId) {
        this.mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.mAppId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || intent.getExtras() == null
                || !(intent.getExtras().get(BaseResp.EXTRA_TYPE) instanceof Integer)) {
            return false;
        }
        final int type = intent.getIntExtra(BaseResp.EXTRA_TYPE, 0);
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        // Without an error code the response reads as a failure (-1), never as paid (0).
        resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
