package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's image (not the SDK itself): only keeps the resource id.
 */
public class UMImage {

    private final int mResId;

    public UMImage(Context context, int resId) {
        this.mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
