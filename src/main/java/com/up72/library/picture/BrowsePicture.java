/*
 * Builds an Intent that carries a list of picture sources and a start index, then opens
 * BrowsePictureActivity with it. Callers chain of(context), one withSource variant and start().
 * Each withSource call writes the same two extras, so the last call wins. The extra keys come from
 * the Extra interface, which the viewer activity can share.
 */
package com.up72.library.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @Title: BrowsePicture
 */
public class BrowsePicture {

    private Context mContext;
    private Intent  mIntent;

    public static BrowsePicture of(Context context) {
        return new BrowsePicture(context);
    }

    private BrowsePicture() {
    }

    private BrowsePicture(Context context) {
        this.mContext = context;
        this.mIntent = new Intent();
    }
    public BrowsePicture withSource(ArrayList<String> datas, int index) {
        mIntent.putStringArrayListExtra(Extra.SOURCES, datas);
        mIntent.putExtra(Extra.INDEX, index);
        return this;
    }
    public BrowsePicture withSource(String[] datas, int index) {
        // putStringArrayListExtra requires an ArrayList, so the fixed-size list from Arrays.asList
        // is copied into one.
        mIntent.putStringArrayListExtra(Extra.SOURCES, new ArrayList<>(Arrays.asList(datas)));
        mIntent.putExtra(Extra.INDEX, index);
        return this;
    }

    public BrowsePicture withSource(String datas) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(datas);
        mIntent.putStringArrayListExtra(Extra.SOURCES, arrayList);
        // A single source is always shown from index 0.
        mIntent.putExtra(Extra.INDEX, 0);
        return this;
    }

    public void start() {
        // With a context that is not an Activity, start() does nothing.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            mIntent.setClass(activity, BrowsePictureActivity.class);
            // mContext.getApplicationContext()不支持
            activity.startActivity(mIntent);
            // Passing 0 for both animations makes the viewer appear without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    interface Extra {
        String SOURCES = "SOURCES";
        String INDEX = "INDEX";
    }
}
