/*
 * Shows a web page in a WebView and connects it to the app. onViewCreated sets up the WebView with
 * this fragment's clients, caching under the files dir, popup windows and a JavaScript bridge
 * named "android". onResume then loads the start page with the user's id, or 0 when logged out,
 * unless the last in-page navigation was a carRecord page. Up72Client routes each link: pages
 * accepted by Constants.isForeignPage go to another app, http(s) links load in place and raise
 * pageNum, and other schemes go to parse, which can share through Umeng or step back. Page script
 * sets isWebAppBack, which onKeyDown reads to choose between history back and a double-press exit.
 */
package com.up72.grainsinsurance.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.FileUtil;
import com.up72.grainsinsurance.util.NetUtils;
import com.up72.grainsinsurance.util.NetWorkUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartFragment extends BaseFragment {
    /**
     * Last http(s) address loaded; shouldOverrideUrlLoading compares the next link against it to
     * decide whether pageNum grows.
     */
    protected String url;
    /**
     * Page counter, raised for each new http(s) address and each popup window, lowered when the
     * page calls goHistory.
     */
    protected int pageNum = 1;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished only reveals the WebView
     * while it is false.
     */
    protected boolean isLoadFail;

    private WebView webView;
    private WebView openWebView;
    private WebViewClient client;
    private WebChromeClient chromeClient;
    /**
     * Time of the last back press that showed the exit toast, measured against the 1000 ms window
     * in onKeyDown.
     */
    private long lastCheckTime;
    /**
     * Value sent by page script through getWebAppBack; only "1" turns the back key into a
     * double-press exit, and the initial "" keeps history navigation.
     */
    private String isWebAppBack = "";
    /**
     * When true, every onResume reloads the start page; a navigation to a carRecord address sets
     * it false, so returning to the fragment keeps that page.
     */
    private boolean isRefresh = true;
    private ImageView ivError;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivError = (ImageView) view.findViewById(R.id.ivError);
        webView = (WebView) view.findViewById(R.id.webView);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // getWebViewClient creates the client once and stores it in the field, so the later
        // setWebViewClient(client) call passes this same instance.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示

        //缓存路径
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + Constants.FILE_WEBVIEW;
        //启用缓存、数据库和DOM存储
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //设置数据库路径
        webView.getSettings().setDatabasePath(cacheDirPath);
        //设置缓存路径
        webView.getSettings().setAppCachePath(cacheDirPath);
        //有网络时默认加载，无网络时优先使用缓存
        if (NetWorkUtil.isConnectInternet(getActivity())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置缓存的大小
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8M
        webView.getSettings().setJavaScriptEnabled(true);
        //软键盘模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        //设置是否可以弹出窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Exposes this fragment to page script as the object "android"; only methods marked
        // @JavascriptInterface can be called from the page.
        registerJavascriptInterface();
        // The indicator is dismissed in Up72Client.onPageFinished, whether or not the load failed.
        showLoading("正在加载...");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // Logged-in user 42 gets ...&userId=42&topFlages=1, and a logged-out user gets
            // userId=0.
            url = "https://app.example//jsp/mn/startcar/do.jsp?method=page&flages=1&userId="
                    + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0)
                    + "&topFlages=1";
            webView.loadUrl(url);
        }
    }

    /**
     * 注册JS
     */
    protected void registerJavascriptInterface() {
        // Protected so a subclass can register a different bridge object or name.
        webView.addJavascriptInterface(this, "android");
    }

    /**
     * Returns true when the key is consumed. With isWebAppBack "1", a press more than 1000 ms
     * after the last toast shows the toast and returns true, and a second press within 1000 ms
     * returns false so the host handles it: presses at 0 and 600 ms give a toast then false, while
     * presses at 0 and 1500 ms give two toasts. Otherwise it steps back in WebView history and
     * returns false when there is nothing to go back to.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isWebAppBack.equals("1")) {
                    if (System.currentTimeMillis() - lastCheckTime > 1000) {
                        lastCheckTime = System.currentTimeMillis();
                        showToast("再点一次返回桌面");
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断JS是否允许点击返回按钮返回到桌面
     */
    @JavascriptInterface
    public void getWebAppBack(String str) {
        // Only the exact string "1" enables the double-press exit; any other value restores
        // history back.
        isWebAppBack = str;
    }

    /**
     * js声明-历史账单记录
     */
    @JavascriptInterface
    public void billRecorderJS() {
        // Opens the bill page in a separate WebView activity, using the same userId rule as
        // onResume.
        String url = "https://app.example//jsp/mn/startcar/do.jsp?method=mybill&userId="
                + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(getActivity(), url);
    }

    /**
     * js声明-回到首页
     */
    @JavascriptInterface
    public void toIndexPage()
    {
        // Posts to the default EventBus, so whichever component subscribes to ClickEvent performs
        // the page switch.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
    }

    /**
     * js声明-跳转到中心页面
     */
    @JavascriptInterface
    public void toCenterPage()
    {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 3));
    }
    /**
     * 判断网络是否连接
     */
    @JavascriptInterface
    public boolean checkNetwork() {
        // The result is returned to page script as a boolean.
        return NetUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 清除H5离线存储数据
     */
    public void clearCache(String cacheDir) {
        // Deletes two WebView databases, ignoring any exception, then removes the Chromium cache
        // folder under the cache dir and the folder set up in onViewCreated.
        try {
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtil.deleteFile(new File(getActivity().getCacheDir(), "webviewCacheChromium"));
        FileUtil.deleteFile(new File(getActivity().getFilesDir(), Constants.FILE_WEBVIEW));
    }

    /**
     * Lazily created once; initWebViewClient is protected so a subclass can supply its own client.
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

    protected WebChromeClient initWebChromeClient() {
        return new Up72ChromeClient();
    }

    protected WebViewClient initWebViewClient() {
        return new Up72Client();
    }

    private class Up72ChromeClient extends WebChromeClient {
        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Builds a child WebView inside the main one, hands it to the WebViewTransport carried
            // by resultMsg and sends the message so the new window loads into it; returning true
            // reports that a window was created. Only one child is kept in openWebView, so a
            // second popup replaces the reference.
            openWebView = new WebView(view.getContext());
            webView.addView(openWebView);
            WebSettings settings = openWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            openWebView.setWebViewClient(new WebViewClient());
            // Reusing this chrome client sends nested popups and window.close from the child back
            // to this class.
            openWebView.setWebChromeClient(this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(openWebView);
            resultMsg.sendToTarget();
            pageNum++;
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Hides and detaches the child view; the field still holds it afterwards.
            if (null != openWebView) {
                openWebView.setVisibility(View.GONE);
                webView.removeView(openWebView);
            }
        }
    }

    private class Up72Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String lowerUrl = url.toLowerCase();
            if (Constants.isForeignPage(url)) {
                // External pages open in whatever app handles ACTION_VIEW for that address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
                //carRecord页面时不在onResume()中重新加载
                isRefresh = !url.contains("method=carRecord");
                view.loadUrl(url);
                // Clicking a link to the address already shown reloads it without raising pageNum.
                if (!DepartFragment.this.url.equals(url)) {
                    pageNum++;
                }
                DepartFragment.this.url = url;
            } else {
                // Any other scheme, such as share:{...} or todepartpage:{...}, is treated as a
                // command from the page.
                parse(url);
            }
            // Always true, so the WebView never loads the address by itself; each branch above
            // decides what happens.
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isLoadFail = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs even after an error; only the visibility change depends on isLoadFail.
            cancelLoading();
            if (!isLoadFail) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isLoadFail = true;
            DepartFragment.this.showToast("加载失败");
        }

    }

    @JavascriptInterface
    public void close() {
    }

    @JavascriptInterface
    public void downloadFile(String fileUrl) {
        // Null or empty addresses are ignored.
        if (null != fileUrl && fileUrl.length() > 0) {
            startDownload(fileUrl);
        }
    }

    @JavascriptInterface
    public void goHistory() {
        // Page script calls this when it goes back, to keep pageNum in step.
        pageNum--;
    }

    /**
     * Decodes the command as UTF-8 first so a percent-encoded brace can be found. Text before the
     * first "{" is lowercased as the action, colon included, and the rest is parsed as JSON:
     * share:{"client":"wx","linkUrl":"..."} gives action "share:" and calls share. Without a brace
     * the action stays "" and nothing happens; a JSON error leaves obj null, which only skips
     * sharing.
     */
    private void parse(@NonNull String jsScheme) {
        try {
            jsScheme = URLDecoder.decode(jsScheme, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int startIndex = jsScheme.indexOf("{");
        String action = "";
        JSONObject obj = null;
        if (startIndex > -1 && startIndex < jsScheme.length()) {
            action = jsScheme.substring(0, startIndex).toLowerCase();
            try {
                obj = new JSONObject(jsScheme.substring(startIndex));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Maps the action string to a code first and acts on the code second; unknown actions keep
        // -1 and match no case.
        int actionType = -1;
        switch (action) {
            case "todepartpage:": {
                actionType = 1;
                break;
            }
            case "share:": {
                actionType = 0;
                break;
            }
        }
        switch (actionType) {
            case 0: {
                if (null != obj) {
                    share(obj);
                }
                break;
            }
            case 1: {
                // todepartpage needs no JSON; it only steps back when history exists.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            }
        }
    }

    private void share(@NonNull JSONObject obj){
        // Checking isNull first turns a JSON null into "" instead of the text "null" that
        // org.json's optString returns for it.
        String client = obj.isNull("client") ? "" : obj.optString("client", "");
        String linkUrl = obj.isNull("linkUrl") ? "" : obj.optString("linkUrl", "");
        String title = obj.isNull("title") ? "" : obj.optString("title", "");
        String content = obj.isNull("content")?"":obj.optString("content", "");
        SHARE_MEDIA sm = null;
        // Maps client codes to Umeng platforms; an unknown code leaves sm null, so nothing is
        // shared.
        switch (client.toLowerCase()) {
            case "pyq": {
                sm = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            }
            case "wx": {
                sm = SHARE_MEDIA.WEIXIN;
                break;
            }
            case "qq": {
                sm = SHARE_MEDIA.QQ;
                break;
            }
            case "wb": {
                sm = SHARE_MEDIA.SINA;
                break;
            }
        }
        // Shares only with a known platform and a non-empty linkUrl; an empty title or content
        // falls back to the app_name and share_content string resources.
        if (null!=sm&&null != linkUrl && linkUrl.length() > 0) {
            if (null==title||title.length()<=0){
                title = getString(R.string.app_name);
            }
            if (null==content||content.length()<=0){
                content = getString(R.string.share_content);
            }
            new ShareAction(getActivity())
                    .setPlatform(sm)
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
                    .withMedia(new UMImage(getActivity(), R.mipmap.ic_mili_logo))
                    .share();
        }
    }
}
