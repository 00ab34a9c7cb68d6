/*
 * Runs the settings screen. It shows the installed version name, hides the exit button when nobody
 * is logged in, and wires rows to update checks, feedback, about, password change, notices, the
 * agreement and cache clearing. The update check sends a request tagged with this screen's tag.
 * The DataEvent handler passes the returned VersionModel to checkVersion, which compares version
 * codes and offers a download dialog. The exit button only calls UserManager.logout; moving to the
 * sign-in screen happens in the LoginEvent handler once a logged-out event arrives.
 */
package com.up72.grainsinsurance.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.VersionModel;
import com.up72.grainsinsurance.net.UpdateVersionEngine;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.FileUtil;
import com.up72.grainsinsurance.util.NetUtils;

import java.io.File;

public class SettingActivity extends BaseActivity {
    private TextView tvVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        init();
        setListener();
    }

    private void initViews() {
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
    }

    private void init() {
        initTitle(R.drawable.ic_back, getResources().getString(R.string.setting_title));

        //显示版本名字
        try {
            // Reads the installed package's versionName; if the lookup fails the error is only
            // logged and the label keeps its layout text.
            String versionName =
                getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersionName.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //是否登录
        if (!UserManager.getInstance().isLogin()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout; the click handler
            // repeats the login check and shows a toast when logged out.
            findViewById(R.id.btnExit).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.btnExit).setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        //检查更新
        findViewById(R.id.layUpdateVersion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is no network, no request is sent and no loading dialog appears, so
                // nothing is left waiting for an event.
                if (!NetUtils.isNetworkAvailable(SettingActivity.this)) {
                    showToast("未连接网络");
                } else {
                    UpdateVersionEngine updateVersionEngine = new UpdateVersionEngine(getRequestTag());
                    updateVersionEngine.sendRequest();
                    showLoading("检查更新中...");
                }
            }
        });

        //问题建议
        findViewById(R.id.laySuggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback needs the network, so the screen is not opened while offline.
                if (!NetUtils.isNetworkAvailable(SettingActivity.this)) {
                    showToast("未连接网络");
                } else {
                    RouteManager.getInstance().toSuggestionActivity(SettingActivity.this);
                }
            }
        });

        //关于我们
        findViewById(R.id.layAboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().toAboutUsActivity(SettingActivity.this);
            }
        });

        //修改密码
        findViewById(R.id.layModifyPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the forgot-password screen in its modifyPass mode.
                RouteManager.getInstance().toForgetPassActivity(SettingActivity.this, ForgetPassActivity.Type.modifyPass);
            }
        });

        //清除缓存
        findViewById(R.id.layClearCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs on the UI thread first; then a loading dialog is shown and a
                // background thread closes it after a fixed two seconds, however long deletion
                // took.
                clearCache("");
                showLoading("清除中...");
                //延时两秒后关闭加载框
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            cancelLoading();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        //安全退出
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().logout();
                } else {
                    showToast("您没有登录啦");
                }
            }
        });

        //系统通知
        findViewById(R.id.laySystemNotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().toSysNoticeActivity(SettingActivity.this);
            }
        });

        //用户协议
        findViewById(R.id.tvAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFlag", true);
                RouteManager.getInstance().toAgreementUse(SettingActivity.this, bundle);
            }
        });
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        // Only a logout event leads anywhere: it opens sign-in and finishes settings so this
        // screen does not stay behind it.
        if (!event.isLogin) {//已退出
            RouteManager.getInstance().toSignInActivity(this);
            finish();
        }
    }

    /**
     * Removes the WebView databases and cache directories; if deleting the databases throws, the
     * error is logged and the file deletions still run.
     */
    public void clearCache(String cachePath) {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.deleteFile(new File(getCacheDir(), "webviewCacheChromium"));
        FileUtil.deleteFile(new File(getFilesDir(), Constants.FILE_WEBVIEW));
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events for other requests are ignored, and the dialog is only dismissed for this
        // screen's own results.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_VERSION_SUCCESS:
                    // The success payload is expected to be a VersionModel.
                    VersionModel model = (VersionModel) event.data;
                    checkVersion(model);
                    break;
                case GET_VERSION_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    private void checkVersion(final VersionModel model) {
        try {
            //服务器上app版本
            int serverAppVersion = model.getVersionNo();
            //本地app版本
            int localeAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // Compares integer version codes, not names: e.g. server 12 against installed 11
            // offers the update, while 11 or lower only shows the up-to-date toast.
            if (serverAppVersion > localeAppVersion) {
                // The mandatory dialog can't be cancelled with back or an outside tap and has no
                // ignore button, so downloading is the only choice.
                if (model.isMustUpdate()) {//强制更新
                    new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + model.getVersionName())
                        .setMessage(model.getUpdateInfo())
                        .setCancelable(false)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(model.getAppUrl());
                            }
                        })
                        .show();
                } else {//非强制更新
                    // The optional dialog can be dismissed or ignored; ignoring does nothing else.
                    new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + model.getVersionName())
                        .setMessage(model.getUpdateInfo())
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(model.getAppUrl());
                            }
                        })
                        .setNegativeButton("忽略", null)
                        .show();
                }
            } else {
                showToast("已经是最新版本啦");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
