/*
 * Base fragment that keeps each instance registered on the greenrobot EventBus for its lifetime,
 * builds the shared title bar, shows a loading dialog and passes downloads to the host activity.
 * It registers in onCreate and unregisters in onDestroy, so subclasses receive DataEvent,
 * ClickEvent and LoginEvent on the main thread by overriding the empty handlers. getRequestTag
 * gives a per-instance tag that subclasses pass to network engines. DataEvent replies carry that
 * tag back, and onDestroy cancels pending requests sent with it. The loading helpers use
 * BaseActivity's versions when the host is one, and otherwise fall back to a dialog owned here.
 */
package com.up72.grainsinsurance.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.activity.BaseActivity;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.library.UP72System;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment {

    /**
     * Message line inside the fallback loading dialog; it is created together with mDialog.
     */
    private TextView tvContent;

    private Dialog mDialog;
    /**
     * Cached request tag; it stays null until getRequestTag first runs.
     */
    private String mTag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays registered from here until onDestroy, so events can arrive while
        // getView is still null or already gone.
        EventBus.getDefault().register(this);
    }

    /**
     * Built once from the class name plus the instance hash, e.g.
     * "com.up72.grainsinsurance.fragment.CenterFragment-123456". Two instances of one class
     * therefore usually get different tags, and each matches only its own replies and
     * cancellations.
     */
    protected String getRequestTag() {
        if (mTag == null) {
            mTag = getClass().getName() + "-" + hashCode();
        }
        return mTag;
    }

    /**
     * These hooks are empty by default. EventBus delivers matching events to them on the main
     * thread, and subclasses override only the ones they need.
     */
    public void onEventMainThread(DataEvent event) {

    }

    public void onEventMainThread(ClickEvent event) {

    }

    public void onEventMainThread(LoginEvent event) {

    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every overload funnels into the four-argument initTitle. Passing 0 as an icon id hides that
     * icon, and passing a null subtitle hides the subtitle.
     */
    protected void initTitle(String title) {
        initTitle(0, title, null, 0);
    }

    protected void initTitle(@DrawableRes int resLeftId, String title) {
        initTitle(resLeftId, title, null, 0);
    }

    protected void initTitle(String title, String subTitle) {
        initTitle(0, title, subTitle,0);
    }

    protected void initTitle(@DrawableRes int resLeftId, String title, String subTitle) {
        initTitle(resLeftId, title, subTitle,0);
    }

    protected void initTitle(@DrawableRes int resLeftId, String title, @DrawableRes int resRightId) {
        initTitle(resLeftId, title, null, resRightId);
    }

    /**
     * Looks up the title views in this fragment's own layout, so that layout must contain ivLeft,
     * ivRight, tvTitle and tvSubTitle. While getView is null the call does nothing.
     */
    protected void initTitle(@DrawableRes int resLeftId, String title, String subTitle, @DrawableRes
            int resRightId) {
        if (getView() != null) {
            ImageView ivLeft = (ImageView) getView().findViewById(R.id.ivLeft);
            ImageView ivRight = (ImageView) getView().findViewById(R.id.ivRight);
            TextView tvTitle = (TextView) getView().findViewById(R.id.tvTitle);
            TextView tvSubTitle = (TextView) getView().findViewById(R.id.tvSubTitle);
            // INVISIBLE keeps the icon's space in the layout, whereas GONE would remove it.
            if (resLeftId == 0) {
                ivLeft.setVisibility(View.INVISIBLE);
            } else {
                ivLeft.setVisibility(View.VISIBLE);
                ivLeft.setImageResource(resLeftId);
                ivLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clickLeftView(v);
                    }
                });
            }
            if (resRightId == 0) {
                ivRight.setVisibility(View.INVISIBLE);
            } else {
                ivRight.setVisibility(View.VISIBLE);
                ivRight.setImageResource(resRightId);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clickRightView(v);
                    }
                });
            }
            if (title != null) {
                tvTitle.setText(title);
            } else {
                // A null title clears any text set earlier instead of leaving it in place.
                tvTitle.setText("");
            }
            if (subTitle != null) {
                tvSubTitle.setVisibility(View.VISIBLE);
                tvSubTitle.setText(subTitle);
                // The subtitle acts as a second right-hand action, because tapping it also calls
                // clickRightView.
                tvSubTitle.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clickRightView(v);
                    }
                });
            } else {
                tvSubTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing by default; override it to handle taps on the right icon or the subtitle.
     */
    protected void clickRightView(View v) {

    }

    /**
     * By default, tapping the left icon closes the host activity.
     */
    protected void clickLeftView(View v) {
        getActivity().finish();
    }

    /**
     * Uses the BaseActivity dialog when the host is one. Otherwise the UI work is posted with
     * runOnUiThread, so this can be called from any thread. A null msg hides the text line and
     * shows only the spinner layout.
     */
    protected void showLoading(final String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(msg);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built on first use, or again if either piece is missing. Later
                    // calls only update the text and show it.
                    if (mDialog == null || tvContent == null) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                                .layout_loading, null);
                        tvContent = (TextView) view.findViewById(R.id.tv_content);
                        mDialog = new Dialog(getActivity(), R.style.dialog_transparent);
                        // Because the dialog is not cancelable, the key listener below is the only
                        // path by which Back closes it.
                        mDialog.setCancelable(false);
                        mDialog.setContentView(view);
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                switch (keyCode) {
                                    // Back dismisses the dialog and also finishes the page.
                                    // Returning false leaves the key unconsumed.
                                    case KeyEvent.KEYCODE_BACK:// 按返回键后让弹窗和页面关闭
                                        dialog.dismiss();
                                        getActivity().finish();
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                    if (msg == null) {
                        tvContent.setVisibility(View.GONE);
                    } else {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText(msg);
                    }
                    mDialog.show();
                }
            });
        }
    }

    /**
     * Makes the same choice of dialog as showLoading. The fallback dismisses only when the dialog
     * exists and is showing, so repeated calls do nothing.
     */
    protected void cancelLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).cancelLoading();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the fallback dialog so it is not left on screen once the fragment is
        // destroyed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cancels in-flight requests that were sent with this fragment's tag, then unregisters so
        // no further events reach it.
        UP72System.getInstance().cancelRequestByTag(getRequestTag());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Does nothing unless the host is a BaseActivity, which carries out the download.
     */
    public void startDownload(@NonNull String url) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startDownload(url);
        }
    }
}
