/*
 * Shows a web page inside a fragment and reloads a server page, keyed by the logged-in user's id
 * (0 when logged out), each time the fragment resumes or is shown again. onViewCreated sets up
 * caching, JavaScript and multi-window support, and registers the fragment itself as the page's
 * "android" script bridge. Through that bridge the page can change back-key behaviour, open a bill
 * page, post tab-switch events or ask about network state. Up72Client routes every navigation: it
 * sends some pages to other screens, loads others in place while counting them in pageNum, and
 * parses any other scheme as a "share:{json}" command. onKeyDown is not an override, so it only
 * acts when the host forwards key events to it.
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

public class LogisticsFragment extends BaseFragment {

    private WebView webView;
    protected String url;
    /**
     * Starts at 1. It goes up for each in-place load of a different URL and for each pop-up
     * window, and goes down on each goHistory call from the page.
     */
    protected int pageNum = 1;
    private WebViewClient client;
    private WebChromeClient chromeClient;
    /**
     * Holds only the most recent pop-up child, which is the one onCloseWindow removes.
     */
    private WebView openWebView;
    private ImageView ivError;
    /**
     * Cleared when each page starts and set on a load error; onPageFinished reveals the WebView
     * only while it is false.
     */
    protected boolean isLoadFail;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_webview, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivError = (ImageView) view.findViewById(R.id.ivError);
        webView = (WebView) view.findViewById(R.id.webView);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // These getters create the client and chromeClient fields lazily, so both are non-null
        // when the setters below apply the same instances again.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(getWebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // This is the same folder that clearCache deletes.
        String appCacheDir = getActivity().getFilesDir().getAbsolutePath() + Constants.FILE_WEBVIEW;
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabasePath(appCacheDir);
        webView.getSettings().setAppCachePath(appCacheDir);
        // The cache mode is chosen once, at view creation. Online it uses normal HTTP caching;
        // offline it serves cached copies even when they are stale and goes to the network only on
        // a cache miss.
        if (NetWorkUtil.isConnectInternet(getActivity())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setJavaScriptEnabled(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Together with Up72ChromeClient.onCreateWindow, these two settings let window.open in the
        // page create a child WebView.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // The bridge is registered before the first loadUrl in onResume, so the first page can
        // already call it.
        registerJavascriptInterface();
        // The indicator stays until onPageFinished calls cancelLoading.
        showLoading("正在加载...");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up login changes. It also resets url, which
        // shouldOverrideUrlLoading compares against when counting pages.
        url = "https://www.grains.example//jsp/mn/circle/do.jsp?method=index&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        webView.loadUrl(url);
    }
    @Override
    public void onHiddenChanged(boolean hide) {
        // Reloads only when the fragment is shown, not when it is hidden.
        if (!hide){
            url = "https://www.grains.example//jsp/mn/circle/do.jsp?method=index&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
            webView.loadUrl(url);
        }
        super.onHiddenChanged(hide);
    }

    protected void registerJavascriptInterface() {
        // Every @JavascriptInterface method of this fragment becomes callable from page script as
        // window.android.
        webView.addJavascriptInterface(LogisticsFragment.this, "android");
    }



    private long lastCheckTime;
    /**
     * Starts empty, so by default the back key walks WebView history.
     */
    private String isWebAppBack = "";

    /**
     * Returns true when the press is consumed. In mode "1" a press more than 1000 ms after the
     * last one shows a toast and is consumed; a quicker press returns false so the host can act.
     * For example, presses at t=5000 and t=5600: the first is consumed (5000-0 > 1000) and the
     * second gives 600 ≤ 1000, so false. In the other mode it goes back in history when it can;
     * otherwise it returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWebAppBack.equals("1")) {
                if ((System.currentTimeMillis() - lastCheckTime) > 1000) {
                    lastCheckTime = System.currentTimeMillis();
                    showToast("再点一次返回桌面");
                    return true;
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public void getWebAppBack(String isBack) {
        // Only the exact string "1" turns on the double-press mode; any other string brings back
        // history navigation.
        isWebAppBack = isBack;
    }

    /**
     * Bridge methods run on a WebView worker thread, not the UI thread. This one opens the bill
     * page in a separate WebView activity, using the same userId rule as onResume.
     */
    @JavascriptInterface
    public void billRecorderJS() {
        String url = "https://www.grains.example//jsp/mn/startcar/do.jsp?method=mybill&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(getActivity(), url);
    }

    @JavascriptInterface
    public void toIndexPage() {
        // Posts a ClickEvent on the default EventBus with type toIndexPage and value 0, for
        // subscribers outside this fragment.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
    }

    @JavascriptInterface
    public void toCenterPage() {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 3));
    }

    @JavascriptInterface
    public boolean checkNetwork(){
       // Gives the page a synchronous connectivity check; the boolean goes back to the script.
       return NetUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * A failure while deleting a database is printed and ignored, so the folder deletions below
     * still run.
     */
    public void clearCache(String path) {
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
     * initWebViewClient is protected, so subclasses can supply their own client through this lazy
     * getter.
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





    @JavascriptInterface
    public void close() {
    }

    @JavascriptInterface
    public void downloadFile(String url) {
        // Null or empty URLs are ignored.
        if (url != null && url.length() > 0) {
            startDownload(url);
        }
    }


    @JavascriptInterface
    public void goHistory() {
        pageNum--;
    }


    private class Up72Client extends WebViewClient {


        /**
         * The order of the checks matters. Foreign pages go to the system viewer, then the three
         * circle pages open in a new screen, then other http(s) links load here, and any other
         * scheme goes to parse. Returning true every time means the WebView never navigates by
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Constants.isForeignPage(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.contains("circle/do.jsp?method=release")||url.contains("circle/do.jsp?method=logisticsdetail") || url.contains("circle/do.jsp?method=companyDetail")) {
                RouteManager.getInstance().toNewWeb(getActivity(), url);
            } else   if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                // Loading the same URL again does not count. From url A, a link to B makes pageNum
                // go from 1 to 2; a later link to B leaves it at 2.
                if (!LogisticsFragment.this.url.equals(url)) {
                    pageNum++;
                }
                LogisticsFragment.this.url = url;
            } else {
                parse(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isLoadFail = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            cancelLoading();
            // After a failed load the WebView's visibility is left as it was.
            if(!isLoadFail){
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isLoadFail = true;
            showToast("加载失败");
        }
    }



    private class Up72ChromeClient extends WebChromeClient {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child WebView sits inside the main one. Its plain WebViewClient keeps its links
            // loading in the child, and sharing this chrome client lets nested pop-ups and
            // window.close work.
            openWebView = new WebView(view.getContext());
            webView.addView(openWebView);
            WebSettings settings = openWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            openWebView.setWebViewClient(new WebViewClient());
            openWebView.setWebChromeClient(this);
            // Giving the child to the transport and then sending resultMsg hands the new window to
            // the opener; returning true confirms that a window was made.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(openWebView);
            resultMsg.sendToTarget();
            pageNum++;
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (openWebView != null) {
                openWebView.setVisibility(View.GONE);
                webView.removeView(openWebView);
            }
        }
    }

    /**
     * The URL is percent-decoded first, then split at its first '{': the lowercased prefix names
     * the command and the rest is parsed as JSON. For example,
     * "share:%7B%22client%22%3A%22wx%22%7D" decodes to share:{"client":"wx"} and gives fun
     * "share:". With no '{', fun stays "" and nothing runs; invalid JSON leaves jsonParams null,
     * so share is skipped.
     */
    private void parse(@NonNull String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String fun = "";
        JSONObject jsonParams = null;
        int firstJson = url.indexOf("{");
        if (firstJson > -1 && firstJson < url.length()) {
            fun = url.substring(0, firstJson).toLowerCase();
            try {
                jsonParams = new JSONObject(url.substring(firstJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (fun) {

            case "share:":
                if (jsonParams != null) {
                    share(jsonParams);
                }
                break;
        }
    }



    private void share(@NonNull JSONObject jsonParams) {
        // The isNull checks turn a JSON null into "" rather than the text optString returns for
        // it.
        String media = jsonParams.isNull("client") ? "" : jsonParams.optString("client", "");
        String link = jsonParams.isNull("linkUrl") ? "" : jsonParams.optString("linkUrl", "");
        String title = jsonParams.isNull("title") ? "" : jsonParams.optString("title", "");
        String con = jsonParams.isNull("content") ? "" : jsonParams.optString("content", "");
        SHARE_MEDIA shareMedia = null;
        // Only these four lowercase codes pick a platform. Any other code leaves shareMedia null,
        // so nothing is shared.
        switch (media.toLowerCase()) {
            case "wx":
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case "pyq":
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qq":
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case "wb":
                shareMedia = SHARE_MEDIA.SINA;
                break;
        }
        // A link is required. A missing title or content falls back to app string resources.
        if (shareMedia != null && link != null && link.length() > 0) {
            if (title == null || title.length() <= 0) {
                title = getString(R.string.app_name);
            }
            if (con == null || con.length() <= 0) {
                con = getString(R.string.share_content);
            }

            // The callbacks are empty, so the outcome of the share is not reported; the share
            // always carries the app logo image.
            new ShareAction(getActivity()).setPlatform(shareMedia).setCallback(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }


            }).withTitle(title)
                    .withText(con)
                    .withTargetUrl(link)
                    .withMedia(new UMImage(getActivity(), R.mipmap.ic_mili_logo))
                    .share();
        }
    }
}
