package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (not the SDK itself).
 */
public abstract class BaseReq {

    public abstract int getType();
}
