package com.up72.library.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point for picking one picture: Picture.of(activity).crop().start(). The chosen picture's
 * file path comes back to the activity's onActivityResult under REQUEST_CODE, in the
 * "IMAGE_PATH" extra.
 */
public class Picture {

    public static final int REQUEST_CODE = 16154;

    private final Context mContext;
    private boolean mCrop;

    private Picture(Context context) {
        this.mContext = context;
    }

    public static Picture of(Context context) {
        return new Picture(context);
    }

    /**
     * Asks for the picture to be cut to its centred square.
     */
    public Picture crop() {
        mCrop = true;
        return this;
    }

    /**
     * Only an Activity can take the result; any other context starts nothing.
     */
    public void start() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            Intent intent = new Intent(activity, PictureSelectActivity.class)
                    .putExtra(PictureSelectActivity.EXTRA_CROP, mCrop);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
