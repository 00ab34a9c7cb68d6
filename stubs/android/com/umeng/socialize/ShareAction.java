package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the share SDK's share action (not the SDK itself): share() hands title, text and
 * link to the system share sheet as plain text. No platform answers, so onResult never comes.
 */
public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private UMImage mMedia;

    public ShareAction(Activity activity) {
        this.mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.mListener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.mMedia = media;
        return this;
    }

    /**
     * Unlike the share SDK, which shares to the setPlatform platform with the withMedia image,
     * this lets the user pick any app; the image is unused and the platform only reaches onError.
     */
    public void share() {
        StringBuilder body = new StringBuilder();
        if (mText != null) {
            body.append(mText);
        }
        if (mTargetUrl != null) {
            body.append("\n").append(mTargetUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
        }
    }
}
