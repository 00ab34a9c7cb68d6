package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform enum (not the SDK itself): the platforms the app names.
 */
public enum SHARE_MEDIA {
    QQ,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
