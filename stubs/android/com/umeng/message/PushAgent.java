/*
 * Routes a pushed message to the handler's custom call or to a notification, with one agent per
 * application context.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the push SDK's agent (not the SDK itself): one per process; enable() makes the
 * device token, and receive() hands a push message to the handler or shows it as a notification.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private UmengMessageHandler mHandler;
    private int mNextId = 1;

    private PushAgent(Context context) {
        this.mContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * Only stores a locally made token; the real agent registers the device with the push service.
     */
    public void enable() {
        UmengRegistrar.getRegistrationId(mContext);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.mHandler = handler;
    }

    public void receive(UMessage msg) {
        if (msg == null) {
            return;
        }
        UmengMessageHandler handler = mHandler != null ? mHandler : new UmengMessageHandler();
        if (msg.custom != null) {
            handler.dealWithCustomMessage(mContext, msg);
            return;
        }
        Notification notification = handler.getNotification(mContext, msg);
        if (notification == null) {
            return;
        }
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            int id;
            synchronized (this) {
                id = mNextId++;
            }
            manager.notify(id, notification);
        }
    }
}
