/*
 * Event object for click-driven navigation and status signals. It pairs a Type tag with the view
 * that raised it and an untyped payload, which receivers cast as needed.
 */
package com.up72.grainsinsurance.event;

import android.view.View;

public class ClickEvent {

    public enum Type {
        /**
         * 去首页
         */
        toIndexPage,
        /**
         * 去个人中心
         */
        toCenterPage,
        /**
         * 去pdf页面
         */
        toPDFView,
        /**
         * 未登录
         */
        noSignIn,
        /**
         * 微信支付成功
         */
        WEIXIN_PAY_SUCCESS
    }

    public Type type;

    public View view;

    // 数据对象
    public Object obj;

    public ClickEvent(Type type, View view, Object obj) {
        this.type = type;
        this.view = view;
        this.obj = obj;
    }
}
