package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class (not the SDK itself). The EXTRA_ keys name
 * the intent extras from which the stand-in API reads a response an intent carries.
 */
public abstract class BaseResp {

    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

    public int errCode;
    public String errStr;

    public abstract int getType();
}
