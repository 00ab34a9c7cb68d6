/*
 * Runs a four-tab screen: getFragments and the addTab calls build the fragments and tab views in
 * the same order, and TabFragmentAdapter holds them. onCreate starts a version request and, when
 * logged in, a user-info request; their results come back through onEventMainThread(DataEvent),
 * filtered by this activity's request tag. Click and login events switch tabs, open other screens
 * or show prompts. A push handler sets isMessage on the main thread, and onRestart reads it to
 * re-sign in once. Activity and permission results are forwarded to the current fragment, and two
 * tabs get first say on the back key.
 */
package com.up72.grainsinsurance.activity;

import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.up72.grainsinsurance.GrainsApplication;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.adapter.TabFragmentAdapter;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.event.MessageEvent;
import com.up72.grainsinsurance.fragment.CenterFragment;
import com.up72.grainsinsurance.fragment.DepartFragment;
import com.up72.grainsinsurance.fragment.HomeFragment;
import com.up72.grainsinsurance.fragment.LogisticsFragment;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.model.VersionModel;
import com.up72.grainsinsurance.net.GetUserInfoEngine;
import com.up72.grainsinsurance.net.SignInEngine;
import com.up72.grainsinsurance.net.UpdateVersionEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * Created in onCreate and null before then, which is why onActivityResult and
     * onRequestPermissionsResult check it before forwarding.
     */
    private TabFragmentAdapter adapter;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long lastCheckTime;
    /**
     * Limits the incomplete-profile dialog to the first login event; a logged-out LoginEvent
     * resets it so the next login can show it again.
     */
    private boolean isAuth=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tabs are added in the same order getFragments builds fragments (home, logistics, depart,
        // center); only the home tab passes true.
        adapter = new TabFragmentAdapter(this, getFragments(), R.id.tabLayout, R.id.frameLayout);
        adapter.addTab(getTabView(R.drawable.ic_home), true);
        adapter.addTab(getTabView(R.drawable.bg_logistics));
        adapter.addTab(getTabView(R.drawable.ic_depart));
        adapter.addTab(getTabView(R.drawable.ic_person));
        // Both requests use getRequestTag(), so their DataEvent results pass the tag check in
        // onEventMainThread(DataEvent).
        initUser();
        UpdateVersionEngine engine = new UpdateVersionEngine(getRequestTag());
        engine.sendRequest();

        // Kept in a field, declared further down, and used here only to reach mPushAgent for
        // registering the handler at the end of onCreate.
        grainsApplication = (GrainsApplication) getApplication();
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification notification = null;
                // Messages with builder_id 1 get a notification built from
                // R.layout.notification_view with the message title and text; every other id falls
                // back to UmengMessageHandler's default notification.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);
                        notification = builder.getNotification();
                        break;
                    default:
                        notification = super.getNotification(context, msg);
                        break;
                }
                return notification;
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The Runnable runs on the main thread through a Handler on the main looper, so
                // the EventBus post and the isMessage write happen on the same thread as
                // onRestart, which reads the flag.
                Handler handler=new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.TUISONG, null, null));
                        isMessage=true;

                    }
                });
            }
        };
        grainsApplication.mPushAgent.setMessageHandler(messageHandler);
    }
    /**
     * 获取4个fragment
     */
    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new LogisticsFragment());
        fragments.add(new DepartFragment());
        fragments.add(new CenterFragment());
        return fragments;
    }

    /**
     * 获取每一个tab的View
     */
    private View getTabView(@DrawableRes int imgRes) {
        // Inflated with a null root and attachToRoot false, so the view is returned unattached for
        // the adapter to place.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tab, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setImageResource(imgRes);
        return view;
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        // toIndexPage and toCenterPage unbox event.obj as an int tab position, so a null obj
        // throws NullPointerException and a non-Integer one throws ClassCastException. noSignIn
        // opens sign-in and also moves back to tab 0.
        switch (event.type) {
            case toIndexPage:
                int position = (int) event.obj;
                adapter.setCurrentTab(position);
                break;
            case toCenterPage:
                int position1 = (int) event.obj;
                adapter.setCurrentTab(position1);
                break;
            case toPDFView:
                RouteManager.getInstance().toPDFView(this, event.obj.toString());
                break;
            case noSignIn:
                RouteManager.getInstance().toSignInActivity(this);
                adapter.setCurrentTab(0);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On DepartFragment or LogisticsFragment the fragment handles back first; if it returns
        // false the activity finishes and false is returned. Other tabs need two presses: a press
        // more than 1000 ms after the last hint shows the toast and consumes the key. Example: a
        // press at t=5000 shows the hint; a press at t=5600 gives 600, not above 1000, so it falls
        // through to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment currentFragment = adapter.getCurrentFragment();
            if (currentFragment instanceof DepartFragment) {
                DepartFragment fragment = (DepartFragment) currentFragment;
                boolean result = fragment.onKeyDown(keyCode, event);
                if (!result) {
                    finish();
                }
                return result;
            } else if (currentFragment instanceof LogisticsFragment) {
                LogisticsFragment fragment = (LogisticsFragment) currentFragment;
                boolean result = fragment.onKeyDown(keyCode, event);
                if (!result) {
                    finish();
                }
                return result;
            } else {
                if (System.currentTimeMillis() - lastCheckTime > 1000) {
                    lastCheckTime = System.currentTimeMillis();
                    showToast("再点一次返回桌面");
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to whichever fragment is showing now, not necessarily the one that
        // started the request.
        if (adapter != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only logged-in users are fetched; the returned model is saved in the GET_USER_INFO_SUCCESS
     * branch.
     */
    private void initUser() {
        if (UserManager.getInstance().isLogin()) {
            GetUserInfoEngine engine = new GetUserInfoEngine(getRequestTag());
            engine.sendRequest();
        }
    }
    private GrainsApplication grainsApplication;
    /**
     * Set only by the custom-message handler and cleared in onRestart; while logged out it stays
     * true across restarts until a login lets the re-sign-in run.
     */
    private boolean isMessage;
    @Override
    protected void onRestart() {
        super.onRestart();

       // Re-signs in once after each custom push, when logged in. A rejected sign-in
       // comes back as GET_SIGNIN_FAILURE.
       if(UserManager.getInstance().isLogin()){
               if(isMessage){

                   SignInEngine engine = new SignInEngine(getRequestTag());
                   // Reuses the user name and password stored in UserManager's current model.
                   engine.setParams(UserManager.getInstance().getUserModel().getUserName(),UserManager.getInstance().getUserModel().getPassword().toString());
                   engine.sendRequest();
                   // Cleared as soon as the request is sent, before any result arrives, so a
                   // failed request is not retried on the next restart unless another push
                   // arrives.
                   isMessage = false;

           }
       }

    }
    /**
     * 基础数据返回
     */
    @Override
    public void onEventMainThread(DataEvent event) {
        // Events from other screens' requests are ignored; for matching ones cancelLoading runs
        // before the switch, even for types it does not handle.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_VERSION_SUCCESS:
                    checkVersion((VersionModel) event.data);
                    break;
                case GET_USER_INFO_SUCCESS:
                    // The instanceof check skips saving when the data is null or of another type.
                    if (event.data instanceof UserModel) {
                        UserManager.getInstance().save((UserModel) event.data);
                    }
                    break;
                case  GET_SIGNIN_FAILURE:

                    // The local logout happens before the dialog, so choosing cancel still leaves
                    // the user logged out.
                    UserManager.getInstance().logout();
                    showToast("密码已修改，请重新登录");
                    new AlertDialog.Builder(this).setTitle("账户密码修改，请重新登录").setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RouteManager.getInstance().toSignInActivity(MainActivity.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    }).show();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onEventMainThread(LoginEvent event) {
        if (event.isLogin) {
            if(isAuth)
                return;
            isAuth = true;
            // Only a stored user type equal to the empty string triggers the prompt; any other
            // value shows nothing, though isAuth is still set.
            if (UserManager.getInstance().getUserModel().getUserType()
                    .equals("")) {
                new AlertDialog.Builder(this).setTitle("您的资料不完善，请先完善资料")
                        .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RouteManager.getInstance().toUserInfo(MainActivity.this);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        } else {
            isAuth = false;
        }

    }


    private void checkVersion(final VersionModel model) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = info.versionCode;
            // Shows a dialog only when the server's version number is strictly above the installed
            // versionCode. Example: server 12, installed 11 gives a dialog; 11 against 11 gives
            // nothing.
            if (model.getVersionNo() > versionCode) {//发现新版本
                // A mandatory update is not cancelable and has no negative button, so back or an
                // outside tap cannot dismiss it; the optional one adds an ignore button.
                if (model.isMustUpdate()) {
                    new AlertDialog.Builder(this).setTitle("发现新版本" + model.getVersionName())
                            .setMessage(model.getUpdateInfo())
                            .setCancelable(false)
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDownload(model.getAppUrl());
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(this).setTitle("发现新版本" + model.getVersionName())
                            .setMessage(model.getUpdateInfo())
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDownload(model.getAppUrl());
                                }
                            }).setNegativeButton("忽略", null).show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure for this app's own package is only logged, and no dialog is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (adapter != null) {
            // Permission results are forwarded to the current fragment the same way as activity
            // results.
            adapter.getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
