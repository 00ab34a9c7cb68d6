package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share SDK's API entry (not the SDK itself): no platform answers here, so
 * activity results are ignored.
 */
public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
