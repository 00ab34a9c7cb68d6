/*
 * Hosts a web page in a WebView and connects it to native features. init takes the start URL from
 * the intent unless url is already set, configures the view and its cache paths, installs lazily
 * created clients, exposes this activity to page scripts as "android", and then loads the page.
 * Each navigation passes through Up72Client. It sends foreign pages to another app, maps file URLs
 * onto hostUrl, counts pages and passes non-http schemes to parse, which handles share commands.
 * Scripts call the annotated methods to close the screen, choose what the back key does, open
 * other flows, update the stored user or pick an image, whose upload result goes back to the page
 * through a JavaScript call.
 */
package com.up72.grainsinsurance.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.FileUpload;
import com.up72.grainsinsurance.util.FileUtil;
import com.up72.grainsinsurance.util.NetUtils;
import com.up72.grainsinsurance.util.NetWorkUtil;
import com.up72.grainsinsurance.util.StringUtils;
import com.up72.library.picture.Picture;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    /**
     * Main page view; created in initViews, so it is null until onCreate runs.
     */
    protected WebView webView;
    /**
     * Filled lazily by getWebViewClient and stays null until init reaches that call.
     */
    private WebViewClient client;

    protected boolean isNeedExitApp = false;
    private WebChromeClient chromeClient;
    /**
     * Address of the current page. It is read from the intent only when still empty, and
     * Up72Client overwrites it on each navigation it loads itself.
     */
    protected String url;
    /**
     * Counts forward page steps from 1. It goes up for a new "?method=" URL loaded while isGoBack
     * is false, and once for every popup window.
     */
    protected int pageNum = 1;
    /**
     * Child view of the most recent popup window; each new popup replaces the reference, and
     * onDestroy destroys the last one.
     */
    protected WebView openWebView;
    private ImageView ivError;
    /**
     * Reset when a page starts and set by a load error, so onPageFinished knows whether the page
     * that just ended failed.
     */
    protected boolean isLoadFail;
    /**
     * While true, navigation does not raise pageNum; it is cleared after each finished page.
     */
    private boolean isGoBack = false;
    /**
     * Optional listener. When set, load errors are reported to it and a failed page does not hide
     * webView.
     */
    private WebViewLoadCallBack loadCallBack = null;
    protected String hostUrl;
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // initViews must come first, because init uses webView and ivError straight away.
        initViews();
        init();
    }

    @Override
    protected void onDestroy() {
        // Deletes the WebView databases and the cache directory before the views are destroyed;
        // the popup is a child of webView and is destroyed first.
        clearCache(cacheDirPath);
        if (openWebView != null) {
            openWebView.destroy();
        }
        webView.destroy();
        super.onDestroy();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        ivError = (ImageView) findViewById(R.id.ivError);
    }

    /**
     * Set in init under the app's files directory; used as the database and app cache path and
     * deleted again in onDestroy.
     */
    String cacheDirPath = "";
    /**
     * Back-key mode set by the page through getWebAppBack: "1" asks for the index page, "2" closes
     * the activity, and anything else falls through to history.
     */
    String isWebAppBack = "";
    /**
     * Taken from the BACK_CLOSE_ACTIVITY intent extra; when true, the back key always closes the
     * activity, whatever the page set.
     */
    private boolean isCloseActivity = false;

    protected void init() {
        isCloseActivity = getIntent().getBooleanExtra("BACK_CLOSE_ACTIVITY", false);
        hostUrl = "https://www.app-host.example/";
        isNeedExitApp = true;
        // A subclass can set url before this runs, and the intent extra is then ignored.
        if (StringUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url");
        }

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Replaces the client set above with the lazily built one; subclasses supply their own
        // through initWebViewClient.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        cacheDirPath = getFilesDir().getAbsolutePath() + Constants.FILE_WEBVIEW;
        Log.e("path", cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        //优先使用缓存   
        if (NetWorkUtil.isConnectInternet(this)) {
            //根据cache-control决定是否从网络上取数据。  
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则优先从本地缓存获取  
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置  Application Caches 缓存大小   
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setJavaScriptEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setSupportZoom(false);
        // Consumes every long press by returning true, so the WebView's default long-press
        // handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
//        调用js
        registerJavascriptInterface();
        // Shows the error image when offline, but the load below is still attempted, so cached
        // content may appear.
        if (NetUtils.isNetworkAvailable(this)) {
            ivError.setVisibility(View.GONE);
        } else {
            ivError.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
        // The dialog is dismissed by cancelLoading in onPageFinished.
        showLoading("正在加载...");
    }

    protected void registerJavascriptInterface() {
        // Exposes every @JavascriptInterface method of this activity to page scripts as
        // window.android; subclasses override this to register other objects.
        webView.addJavascriptInterface(this, "android");
    }

    /**
     * Built once and then reused, so repeated calls return the same client.
     */
    private WebViewClient getWebViewClient() {
        if (client == null) {
            client = initWebViewClient();
        }
        return client;
    }

    private WebChromeClient getWebChromeClient() {
        if (chromeClient == null) {
            chromeClient = initWebChromeClient();
        }
        return chromeClient;
    }

    /**
     * Hook for subclasses to supply a different chrome client.
     */
    protected WebChromeClient initWebChromeClient() {
        return new Up72ChromeClient();
    }

    /**
     * Hook for subclasses to supply a different page client.
     */
    protected WebViewClient initWebViewClient() {
        return new Up72Client();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The checks run in a fixed order: the intent flag, then page mode "1", then "2", then
        // history. Example: the page set "2" and history exists, so the activity closes instead of
        // going back. Only mode "1" and goBack consume the key. The finish branches fall through
        // to super, which handles back as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCloseActivity) {
                finish();
            } else if (isWebAppBack.equals("1")) {
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
                return true;
            } else if (isWebAppBack.equals("2")) {
                finish();
            } else if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the legacy WebView database files, the Chromium cache folder under getCacheDir and
     * the given directory. Errors from deleteDatabase are printed and the file deletions still
     * run.
     */
    public void clearCache(String cacheDir) {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.deleteFile(new File(getCacheDir(), "webviewCacheChromium"));
        FileUtil.deleteFile(new File(cacheDir));
    }

    private class Up72Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pages that Constants treats as foreign open in an external app through ACTION_VIEW
            // and are never loaded here.
            if (Constants.isForeignPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            //使用网络上的文件
            if (url.contains("file://")) {
                url = url.replace("file://", hostUrl);
            }
            // Lower case is used only for matching; the URL that is loaded keeps its original
            // case.
            String tempUrl = url.toLowerCase();
            // Navigating to the circle index page closes this activity without loading that page.
            if (tempUrl.contains("circle/do.jsp?method=index")) {
                finish();
            } else {
                // Custom schemes such as "share:{...}" are handed to parse and never loaded.
                if (!(tempUrl.startsWith("http://") || tempUrl.startsWith("https://"))) {
                    parse(url);
                    return true;
                }
                view.loadUrl(url);
                // Example: the current URL is "...do.jsp?method=a" and the new one is
                // "...?method=b", so pageNum goes from 1 to 2; reloading the same URL does not
                // count.
                if (!WebViewActivity.this.url.equals(url) && url.contains("?method=") && !isGoBack) {
                    pageNum++;
                }

                WebViewActivity.this.url = url;
            }
            // Always returns true, because the view.loadUrl call above, not the WebView itself,
            // does the loading.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting per page keeps an earlier failure from hiding a later page that loads
            // fine.
            isLoadFail = false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {

            cancelLoading();
            // On failure the page is hidden only when no callback is set; with a callback,
            // visibility is left to the callback's owner.
            if (isLoadFail) {
                if (loadCallBack == null) {
                    webView.setVisibility(View.GONE);
                }
            } else {
                webView.setVisibility(View.VISIBLE);
            }
            isGoBack = false;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Read in onPageFinished, which runs after this.
            isLoadFail = true;
            if (loadCallBack != null) {
                loadCallBack.onFailure();
            }
            showToast("加载失败");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; there is no path that proceeds.
            handler.cancel();
        }
    }

    private class Up72ChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // The popup view is added inside the main view and has a plain WebViewClient, so its
            // links load inside it. Sharing this chrome client means nested popups also come
            // through here and replace openWebView.
            openWebView = new WebView(view.getContext());
            webView.addView(openWebView);
            WebSettings webSetting = openWebView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            openWebView.setWebViewClient(new WebViewClient());
            openWebView.setWebChromeClient(this);
            // The transport from resultMsg must receive the new view before sendToTarget, so the
            // popup content is delivered into it; returning true reports that the window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(openWebView);
            resultMsg.sendToTarget();
            pageNum++;
            Log.i("zjg", "pageNum" + "11111111111111111111111111");
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // The popup is only hidden and detached here; onDestroy destroys it.
            if (openWebView != null) {
                openWebView.setVisibility(View.GONE);
                webView.removeView(openWebView);
            }
        }
    }

    /**
     * Must be set before a load fails to affect that failure.
     */
    public void setCallBack(WebViewLoadCallBack callBack) {
        this.loadCallBack = callBack;
    }

    public interface WebViewLoadCallBack {
        void onFailure();
    }

    ValueCallback<Uri> mUploadMessage;
    private String mCameraFilePath;


    /**
     * 在这此方法里解析处理url
     *
     * @param url 参数
     */
    private void parse(@NonNull String url) {
        try {
            // The whole URL is decoded first so that percent-encoded JSON can be parsed; if
            // decoding fails, the raw URL is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String fun = "";// 方法名
        JSONObject jsonParams = null;
        // 解析参数
        int index = url.indexOf("{");
        // Example: "share:{\"client\":\"wx\",\"linkUrl\":\"...\"}" gives fun "share:" and the JSON
        // from the first "{". Without a "{", fun stays empty and nothing happens.
        if (index > -1 && index < url.length()) {
            fun = url.substring(0, index).toLowerCase();
            try {
                // Malformed JSON leaves jsonParams null, so the share is skipped.
                jsonParams = new JSONObject(url.substring(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "share:" is the only command handled; any other prefix is ignored.
        switch (fun) {
            case "share:"://系统分享
                if (jsonParams != null) {
                    share(jsonParams);
                }
                break;
        }
    }

    /**
     * 内容分享
     *
     * @param jsonParams 分享内容
     */
    private void share(@NonNull JSONObject jsonParams) {
        // The isNull check makes an explicit JSON null count as a missing key, giving an empty
        // string.
        String client = jsonParams.isNull("client") ? "" : jsonParams.optString("client", "");
        String linkUrl = jsonParams.isNull("linkUrl") ? "" : jsonParams.optString("linkUrl", "");
        String title = jsonParams.isNull("title") ? "" : jsonParams.optString("title", "");
        String content = jsonParams.isNull("content") ? "" : jsonParams.optString("content", "");
        SHARE_MEDIA share_media = null;
        // Client codes match without regard to case; an unknown code leaves share_media null and
        // nothing is shared.
        switch (client.toLowerCase()) {
            case "qq":
                share_media = SHARE_MEDIA.QQ;
                break;
            case "wb":
                share_media = SHARE_MEDIA.SINA;
                break;
            case "wx":
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case "pyq":
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }
        if (share_media != null) {
            // A link is required. An empty title or content falls back to the app name and the
            // share_content string.
            if (linkUrl != null && linkUrl.length() > 0) {
                if (title == null || title.length() <= 0) {
                    title = getString(R.string.app_name);
                }
                if (content == null || content.length() <= 0) {
                    content = getString(R.string.share_content);
                }
                // The listener methods are empty, so share results, errors and cancels are not
                // handled; the image is always the app logo.
                new ShareAction(this)
                        .setPlatform(share_media)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        })
                        .withTitle(title)
                        .withText(content)
                        .withTargetUrl(linkUrl)
                        .withMedia(new UMImage(this, R.mipmap.ic_mili_logo))
                        .share();
            }
        }
    }

    /**
     * 调用js关闭webView
     */
    @JavascriptInterface
    public void closeWebView() {
        // Calls the base finish directly, skipping any subclass override of finish.
        super.finish();
    }

    /**
     * 调用js什么时候返回上一级
     */
    @JavascriptInterface
    public void getWebAppBack(String isWebAppBack) {
        // Only read when the back key is pressed, so the page can change the mode at any time.
        this.isWebAppBack = isWebAppBack;
    }

    /**
     * relativePath from the last successful upload, passed to the page's uploadImgCallback.
     */
    String json = "";

    /**
     * 跳转到车险流程
     */
    @JavascriptInterface
    public void carEnsureJS() {
        // flages=1 opens the order page with the user id, or 0 when logged out, in a new
        // WebViewActivity, and this one closes.
        String url = "https://www.app-host.example/" +
                "/jsp/mn/startcar/do.jsp?method=pageOrder&flages=1&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, url);
        finish();
    }

    /**
     * 跳转到年检流程
     */
    @JavascriptInterface
    public void yearEnsureJS() {
        // Same as carEnsureJS but with flages=2.
        String url = "https://www.app-host.example/" +
                "/jsp/mn/startcar/do.jsp?method=pageOrder&flages=2&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, url);
        finish();
    }

    /**
     * 跳转到账单
     */
    @JavascriptInterface
    public void billRecorderJS() {
        // Opens the bill page for the user id, or 0 when logged out, in a new WebViewActivity and
        // closes this one.
        String url = "https://www.app-host.example/" +
                "/jsp/mn/startcar/do.jsp?method=mybill&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, url);
        finish();
    }

    /**
     * 修改本地存储的用户公司名字和用户真实姓名
     */
    @JavascriptInterface
    public void modifyMyInfo(String companyName, String realName) {
        // Ignored when logged out; when logged in, the edited model is saved back through
        // UserManager.
        if (UserManager.getInstance().isLogin()) {
            UserModel userModel = UserManager.getInstance().getUserModel();
            userModel.setCompanyName(companyName);
            userModel.setRealName(realName);
            UserManager.getInstance().save(userModel);
        }

    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        // Closes the page once a login succeeds; a logout event leaves it open.
        if (event.isLogin) {
            finish();
        }
    }

    /**
     * 跳转到首页
     */
    @JavascriptInterface
    public void toIndexPage() {
        // This activity also receives the event in onEventMainThread and finishes itself.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
    }

    /**
     * 跳转到 个人中心
     */
    @JavascriptInterface
    public void toCenterPage() {
        // Like toIndexPage, this closes the activity through its own event handler.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 3));
    }

    @JavascriptInterface
    public boolean checkNetwork() {
        // Returns the result to the calling script directly.
        return NetUtils.isNetworkAvailable(this);
    }

    @JavascriptInterface
    public void downloadFile(String url) {
        // Null or empty URLs are ignored; startDownload is inherited from the base activity.
        if (url != null && url.length() > 0) {
            startDownload(url);
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        // Both event types close every open instance, so the whole WebView stack clears when the
        // app moves to the index or center tab.
        switch (event.type) {
            case toIndexPage:
                finish();
                break;
            case toCenterPage:
                finish();
                break;
        }
    }

    @JavascriptInterface
    public void uploadImage() {
        // On Android M and later without storage permission, storage and camera access are
        // requested with code 4, only when the rationale check returns false. Otherwise the crop
        // picker starts, and its result comes back through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4);
            }
        } else {
            Picture.of(this).crop().start();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Picture.REQUEST_CODE:
                    if (data != null) {
                        // The picker returns a local path in IMAGE_PATH; a missing or empty path
                        // ends the flow silently.
                        if (data.getExtras() != null && data.getExtras().containsKey("IMAGE_PATH")) {
                            String fileName = data.getExtras().getString("IMAGE_PATH", "");
                            if (fileName != null && fileName.length() > 0) {
                                File tempFile = new File(fileName);
                                String filename = tempFile.getName();
                                String orginalName = "";
                                try {
                                    // The file name is URL-encoded to fit the query string; if
                                    // encoding fails, the raw name is used.
                                    orginalName = URLEncoder.encode(filename, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    orginalName = filename;
                                }
                                // Sends the file as form field "Filedata"; the response goes to
                                // myUploadCallback.
                                FileUpload.upload(tempFile, "https://www.app-host.example/" + "/component/upload/uploadify?originalName=" + orginalName, "Filedata", new myUploadCallback());
                            }
                        }
                    }
                    break;
            }
        }
    }

    private class myUploadCallback implements FileUpload.ICallback {
        @Override
        public void onSuccess(Object obj) {
            try {
                // Expects {"data":{"relativePath":...}}. A missing key throws JSONException and
                // returns without notifying the page.
                JSONObject jsonObject = new JSONObject(obj.toString());
                JSONObject object = jsonObject.getJSONObject("data");
                json = object.getString("relativePath");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The callback may run off the main thread, and WebView calls must be made on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelLoading();
                    Log.e("", "上传图片成功，加载JS");
                    // quote the path so it is passed as a single JS string literal
                    webView.loadUrl("javascript:uploadImgCallback(" + JSONObject.quote(json) + ")");
                }
            });
        }

        @Override
        public void onFailure(Object obj) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 4 matches the request made in uploadImage, and only the first result, storage,
            // decides whether the picker starts.
            case 4:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Picture.of(this).crop().start();
                } else {
                    showToast("用户取消了访问SD卡或相机的权限");
                }
                return;
        }
    }
}
