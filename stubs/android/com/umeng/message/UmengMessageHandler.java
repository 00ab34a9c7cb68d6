package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the push SDK's message handler (not the SDK itself): builds the notification
 * shown for a message; the app subclasses it to change that and to take custom messages.
 */
public class UmengMessageHandler {

    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg))
                .setAutoCancel(true);
        return builder.getNotification();
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
