/*
 * Shared base for the app's screens. Each activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and tags its network requests with a per-instance string so replies
 * (DataEvent) and cancellation can be matched to it. It also wires the title bar, keeps one reused
 * loading dialog, and runs a file download through UP72System. The download reports progress as
 * DownloadEvents and in the dialog text, then opens the file. Subclasses override the empty
 * onEventMainThread handlers and clickRightView, and onDestroy cancels any requests still under
 * the tag.
 */
package com.up72.grainsinsurance.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.DownloadEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.util.Constants;
import com.up72.library.UP72System;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseActivity extends AppCompatActivity {

    /**
     * Message text inside the loading dialog; it is set together with mDialog the first time
     * showLoading runs.
     */
    private TextView tvContent;

    /**
     * Created by the first showLoading call and reused by every later call.
     */
    private Dialog mDialog;
    /**
     * Cached request tag, null until getRequestTag first runs.
     */
    private String mTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until onDestroy unregisters, the activity receives posted events in its
        // onEventMainThread methods.
        EventBus.getDefault().register(this);
    }

    protected String getRequestTag() {
        if (mTag == null) {
            // Class name plus hashCode, for example "...AboutUsActivity-1234", so two open copies
            // of one screen usually get different tags. It is computed once so the cancel in
            // onDestroy uses the same tag the requests were sent with.
            mTag = getClass().getName() + "-" + hashCode();
        }
        return mTag;
    }

    /**
     * Empty default handlers; EventBus calls them on the main thread and subclasses override the
     * ones they need.
     */
    public void onEventMainThread(DataEvent event) {

    }

    public void onEventMainThread(ClickEvent event) {

    }

    public void onEventMainThread(LoginEvent event) {

    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Title bar without the right-hand text.
     */
    protected void initTitle(@DrawableRes int resLeftId, String title) {
        initTitle(resLeftId, title, null);
    }

    /**
     * 标题栏：左侧图标关闭页面，右侧文字调用 clickRightView
     */
    protected void initTitle(@DrawableRes int resLeftId, String title, String subTitle) {
        // Views are looked up in the current content view, so setContentView must run before
        // initTitle.
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        ivLeft.setImageResource(resLeftId);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickLeftView(v);
            }
        });
        tvTitle.setText(title);
        if (subTitle != null) {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
            tvSubTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickRightView(v);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the right-hand view keeps its space in the layout.
            tvSubTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing by default; it is wired only when a subTitle was given.
     */
    protected void clickRightView(View v) {

    }

    /**
     * By default the left icon closes the page.
     */
    protected void clickLeftView(View v) {
        finish();
    }

    /**
     * 显示加载框，可在任意线程调用
     */
    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown for an activity that is already finishing.
                if (isFinishing()) {
                    return;
                }
                if (mDialog == null) {
                    View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.layout_loading, null);
                    tvContent = (TextView) view.findViewById(R.id.tv_content);
                    mDialog = new Dialog(BaseActivity.this, R.style.dialog_transparent);
                    // Not cancelable, so the back key is handled by the key listener below
                    // instead.
                    mDialog.setCancelable(false);
                    mDialog.setContentView(view);
                    mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键后让弹窗和页面关闭
                                dialog.dismiss();
                                // Back closes both the dialog and the page; returning false leaves
                                // the key event unconsumed.
                                finish();
                            }
                            return false;
                        }
                    });
                }
                // A null message hides the text line and shows only the dialog.
                tvContent.setVisibility(msg == null ? View.GONE : View.VISIBLE);
                tvContent.setText(msg);
                // Calling again while the dialog is showing only updates the text, which is how
                // the download shows its percentage.
                mDialog.show();
            }
        });
    }

    /**
     * 关闭加载框，可在任意线程调用
     */
    public void cancelLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the dialog was never created or is already hidden.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any request still running under this tag before the activity goes away.
        UP72System.getInstance().cancelRequestByTag(getRequestTag());
        EventBus.getDefault().unregister(this);
        // Dismissed here so the dialog window does not outlive the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Downloads the file in the background into the app's storage, posting DownloadEvents on the
     * way. A finished pdf is opened through ClickEvent toPDFView; any other file with ACTION_VIEW.
     */
    public void startDownload(@NonNull final String url) {
        // Download folder on external storage, or the internal files folder when
        // getExternalFilesDir returns null.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file name is the last segment of the URL path, so .../docs/policy.pdf saves as
        // policy.pdf. A repeated download of the same name overwrites that file.
        final File file = new File(dir == null ? getFilesDir() : dir, new File(Uri.parse(url).getPath()).getName());
        EventBus.getDefault().post(new DownloadEvent(DownloadEvent.START, 0));
        showLoading("正在下载...");
        // Runs as a request under this activity's tag, so the cancelRequestByTag call in onDestroy
        // applies to it.
        UP72System.getInstance().execute(getRequestTag(), new UP72System.Request() {
            @Override
            public void run() {
                try {
                    download(Constants.toServerUrl(url), file);
                } catch (IOException e) {
                    // The partial file is deleted so a failed download leaves nothing behind to
                    // open.
                    file.delete();
                    cancelLoading();
                    EventBus.getDefault().post(new DownloadEvent(DownloadEvent.ERROR, 0));
                    // The toast goes through runOnUiThread because this code may run off the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("下载失败");
                        }
                    });
                    return;
                }
                cancelLoading();
                EventBus.getDefault().post(new DownloadEvent(DownloadEvent.FINISH, 100));
                publish(new Runnable() {
                    @Override
                    public void run() {
                        openFile(file);
                    }
                });
            }
        });
    }

    /**
     * Streams the response body into file in 8 KB chunks. It posts a DOWNING event and updates the
     * dialog text each time the whole-number percentage changes.
     */
    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        // getContentLength gives -1 when the server sends no length; then total > 0 fails and no
        // progress is reported, only START and FINISH.
        long total = connection.getContentLength();
        // Creates the target folder if needed before the file is opened.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        long done = 0;
        int percent = -1;
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
            done += count;
            // Example: with total 200000, after 8192 bytes 8192*100/200000 = 4, so 4% is posted
            // once and nothing more is posted until it reaches 5. The long arithmetic keeps
            // done*100 from overflowing on large files.
            if (total > 0 && done * 100 / total != percent) {
                percent = (int) (done * 100 / total);
                EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DOWNING, percent));
                showLoading("正在下载 " + percent + "%");
            }
        }
        out.close();
        in.close();
        connection.disconnect();
    }

    /**
     * A pdf is shown inside the app by posting ClickEvent toPDFView with the absolute path; any
     * other file goes to whatever app handles its MIME type.
     */
    private void openFile(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".pdf")) {
            EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toPDFView, null, file.getAbsolutePath()));
            return;
        }
        // Takes the text after the last dot. A name without a dot yields the whole name, for which
        // the MIME lookup returns null.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("没有可以打开该文件的应用");
                }
            });
        }
    }
}
