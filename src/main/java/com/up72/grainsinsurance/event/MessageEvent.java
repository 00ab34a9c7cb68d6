/*
 * Event object for push and update notices. It pairs a Type tag with an optional view and an
 * untyped payload for the receiver.
 */
package com.up72.grainsinsurance.event;

import android.view.View;

public class MessageEvent {

    public enum Type {
        /**
         * 推送
         */
        TUISONG,
        /**
         * 更新
         */
        ISUPDATA,
    }

    public Type type;

    public View view;

    // 数据对象
    public Object obj;

    public MessageEvent(Type type, View view, Object obj) {
        this.type = type;
        this.view = view;
        this.obj = obj;
    }
}
