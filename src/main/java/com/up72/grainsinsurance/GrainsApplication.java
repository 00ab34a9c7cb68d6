/*
 * Application startup restores the saved user, turns on Umeng push through PushAgent, and creates
 * the WeChat API object. That object is registered under WX_APP_ID and kept in the static api
 * field so other code can reach it.
 */
package com.up72.grainsinsurance;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.up72.grainsinsurance.manager.UserManager;

public class GrainsApplication extends Application {

    /**
     * 微信开放平台 app id，与支付请求中的 appId 相同
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 微信支付
     */
    public static IWXAPI api;

    /**
     * 友盟推送
     */
    public PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // 恢复上次登录的用户
        UserManager.getInstance().init(this);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        // api stays null until onCreate runs, so code reading the static field must not run before
        // the Application is created.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }
}
