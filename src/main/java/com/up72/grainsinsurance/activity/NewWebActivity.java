package com.up72.grainsinsurance.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.up72.grainsinsurance.GrainsApplication;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.net.UploadEngine;
import com.up72.grainsinsurance.net.WeiXinEngine;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.MD5;
import com.up72.grainsinsurance.util.NetUtils;
import com.up72.library.picture.Picture;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 要加载的网页
 */
@SuppressWarnings("all")
public class NewWebActivity extends BaseActivity implements View.OnClickListener{

    /** 加载的网页 */
    public static final String WEB_URL = "WEB_URL";

    /** 网页 */
    private WebView webView;
    /**
     * Navigation stack kept by the activity; back() clears the WebView's own history, so this list
     * alone decides where back goes. An empty string is a marker left by a page loaded with
     * noHistory=true, and the next normal URL replaces it. For example, loading A, then
     * B?noHistory=true, then C gives [A], then [A,""], then [A,C], so going back from C skips B.
     */
    private List<String> historyUrl = new ArrayList<String>();
    /** 微信支付参数 */
    private PayReq req;

    /** 返回 */
    private ImageView ivBack;
    /** 当前页面 url */
    private String nowURL = "";
    /** 上传图片 参数 */
    private String uploadParams = "";

    /** 微信返回页面 */
    private String wxReturnUrl = "";

    /**
     * Sets up the WebView and the navigation interceptor, then loads the URL from the WEB_URL
     * extra. If that extra is missing or empty, the activity finishes at once. The start URL is
     * the bottom entry of historyUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web);

        req = new PayReq();

        webView = (WebView) findViewById(R.id.webView);
        // Below KitKat, images stay off until onPageFinished turns them on, so text shows first;
        // from KitKat on, images load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        // JavaScript must be on for both the "android" interface and the
        // "javascript:uploadCallback(...)" call made after an upload.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // After this, page scripts can call each @JavascriptInterface method below as
        // android.methodName(...).
        registerJavascriptInterface();
        webView.setWebViewClient(new WebViewClient() {

            // Every branch returns true, so the WebView never follows a link by itself; http(s)
            // pages are loaded explicitly with view.loadUrl once the history bookkeeping is done.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Foreign pages are handed to an outside app through ACTION_VIEW and are never
                // added to historyUrl.
                if (Constants.isForeignPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // The lower-cased copy is used only for matching; the original url keeps its case
                // for loading and for parsing parameters.
                String str = url.toLowerCase();
                nowURL = url;
                // The back arrow shows only on the order-info payment page, and back() also just
                // finishes the activity there.
                if (nowURL.contains("pays/paymentinterface/getViewOrderInfo.html")) {
                    ivBack.setVisibility(View.VISIBLE);
                } else {
                    ivBack.setVisibility(View.GONE);
                }
                Log.i("覆盖加载uil = ", url + "  str=  " + str);
                // Reaching this page closes the activity instead of loading it.
                if (str.contains("circle/do.jsp?method=index")) {
                    finish();
                } else if (str.startsWith("http://") || str.startsWith("https://")) {
                    Map<String, String> params = parseParams(url);
                    // parseParams returns null when there is no query, hence the null check. A
                    // noHistory=true page pushes the "" marker instead of its own URL, and never
                    // pushes two markers in a row.
                    if (null != params && params.containsKey("noHistory") && params.get("noHistory").equals("true")) {
                        if (historyUrl.size() > 0 && historyUrl.get(historyUrl.size() - 1).equals("")) {
                            // （已经有了，不需要重复添加）
                        } else {
                            historyUrl.add("");
                        }
                    } else {
                        // A normal load first drops a pending marker and then pushes this url.
                        if (historyUrl.size() > 0 && historyUrl.get(historyUrl.size() - 1).equals("")) {
                            // 删除最后一个
                            historyUrl.remove(historyUrl.size() - 1);
                        }
                        historyUrl.add(url);
                    }
                    view.loadUrl(url);
                } else if (str.startsWith("weixin://")) {
                    // If no app handles the weixin scheme, startActivity throws and a dialog asks
                    // the user to install the client.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(NewWebActivity.this).setMessage("未检测到微信客户端，请安装后重试。")
                                .setPositiveButton("知道了", null).show();
                    }
                } else {
                    // Any scheme other than http, https and weixin is treated as a native command
                    // string.
                    parse(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the "正在加载..." indicator shown before the first load. This runs after each
                // page finishes.
                cancelLoading();
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });
        // The activity cannot work without a start URL, so a missing intent or missing extras
        // close it.
        if (null == getIntent() || null == getIntent().getExtras()) {
            finish();
        } else {
            String url = getIntent().getExtras().getString(WEB_URL, null);
            if (null == url || url.length() <= 0) {
                finish();
            } else {
                historyUrl.add(url);
                showLoading("正在加载...");
                webView.loadUrl(url);
                Log.i("当前uil = ", url);
            }
        }
    }

    /** 注册 */
    protected void registerJavascriptInterface() {
        // The activity itself is the bridge object, so its @JavascriptInterface methods see the
        // same fields and user state as the rest of this class.
        webView.addJavascriptInterface(this, "android");
    }

    /**
     * 解析参数
     */
    private Map<String, String> parseParams(@NonNull String url) {
        int index = url.indexOf("?") + 1;
        Map<String, String> result = null;
        if (index > 0 && index < url.length()) {
            String[] urlParams = url.substring(index).split("&");
            result = new HashMap<String, String>();
            for (String params : urlParams) {
                String[] arr = params.split("=");
                if (arr.length == 2) {
                    result.put(arr[0], arr[1]);
                }
            }
        }
        return result;
    }

    /**
     * 解析第三方调用
     */
    private void parse(@NonNull String content) {

        // The whole string is decoded first, so a percent-encoded JSON body turns into parseable
        // text. If decoding fails, the raw string is kept.
        try {
            content = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String method = "";
        JSONObject data = null;
        // The command is everything before the first "{", lower-cased and including the colon. For
        // example, "share:{"client":"wx"}" gives method "share:" and data {"client":"wx"}. Without
        // a "{", method stays "" and matches no case; bad JSON leaves data null, and the commands
        // that need data then do nothing.
        int index = content.indexOf("{");
        if (index > -1 && index < content.length()) {
            method = content.substring(0, index).toLowerCase();
            try {
                data = new JSONObject(content.substring(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (method) {
            // Empties both stacks, so the next back() sees at most one entry and finishes the
            // activity.
            case "clearhistory:":
                if (null != historyUrl) {
                    historyUrl.clear();
                }
                if (null != webView) {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                break;
            case "goback:":
                back();
                break;
            case "share:":
                if (null != data) {
                    share(data);
                }
                break;
            case "upload:":
                if (null != data) {
                    // Stores the page's id so the upload result can be matched in uploadCallback.
                    // The picker opens even without data, and uploadParams then keeps its earlier
                    // value.
                    uploadParams = data.isNull("id") ? "" : data.optString("id", "");
                }

                Picture.of(this).crop().start();
                break;
            case "modifymyinfo:":
                if (null != data) {
                    updateUser(data);
                }
                break;
            case "downloadfile:":
                if (null != data) {
                    String url = data.isNull("url") ? "" : data.optString("url", "");
                    if (url.length() > 0) {
                        startDownload(url);
                    }
                }
                break;
            case "todepartpage:":
                // 保险分布调用
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 2));
                finish();
                break;
            case "wxpay:":
                // 微信支付
                if (null != data) {
                    wxPay(data);
                }
                break;
            case "tocenterpage:":
                // 跳转到个人中心
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 3));
                finish();
                break;
            case "toindexpage:":
                // 跳转到主页
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
                finish();
                break;
        }
    }

    /**
     * 微信支付
     */
    private void wxPay(@NonNull JSONObject data) {
        // A missing field or a JSON null becomes "". The engine's reply comes back as
        // WEIXIN_PAY_ORDER_SUCCESS tagged with this activity's request tag.
        String orderNo = data.isNull("orderId") ? "" : data.optString("orderId", "");
        String title = data.isNull("goodsName") ? "" : data.optString("goodsName", "");
        String goodsDescription = data.isNull("goodsDescription") ? "" : data.optString("goodsDescription", "");
        String price = data.isNull("goodsPrice") ? "" : data.optString("goodsPrice", "");
        // Kept for onEventMainThread(ClickEvent), which loads it once payment succeeds.
        wxReturnUrl = data.isNull("returnUrl") ? "" : data.optString("returnUrl", "");
        String notifyUrl = data.isNull("notifyUrl") ? "" : data.optString("notifyUrl", "");
        WeiXinEngine engine = new WeiXinEngine(getRequestTag());

        // notifyUrl is appended to the fixed site root, so the page must send a relative path.
        engine.setParams(goodsDescription, orderNo, price, "https://www.insurance-app.example/" + notifyUrl);
        engine.sendRequest();
    }

    /**
     * 修改个人信息
     */
    private void updateUser(@NonNull JSONObject data) {
        // Only keys that are present and not null overwrite the stored user. The changes are saved
        // and the activity closes.
        UserModel tempUser = UserManager.getInstance().getUserModel();
        if (!data.isNull("companyName")) {
            tempUser.setCompanyName(data.optString("companyName", ""));
        }
        if (!data.isNull("realName")) {
            tempUser.setRealName(data.optString("realName", ""));
        }
        if (!data.isNull("userType")) {
            tempUser.setUserType(data.optString("userType", ""));
        }
        UserManager.getInstance().save(tempUser);
        finish();
    }

    /**
     * 返回
     */
    private void back() {
        // On the order-info page, back closes the activity whatever the stack holds.
        if (nowURL.contains("pays/paymentinterface/getViewOrderInfo.html")) {
            finish();
        } else {
            if (null != webView) {
                // The WebView's own history is cleared on each back, so only historyUrl decides
                // what loads.
                webView.clearHistory();
            }
            if (null != historyUrl && historyUrl.size() > 1) {
                // On this payment-host page the top three entries are dropped, but only when more
                // than three remain. For example, [A,B,C,D] becomes [A] and A reloads.
                if (nowURL.contains("alipay.com/home/exterfaceAssign") && historyUrl.size() > 3) {
                    historyUrl.subList(historyUrl.size() - 3, historyUrl.size()).clear();
                    if (null != webView) {
                        webView.loadUrl(historyUrl.get(historyUrl.size() - 1));
                    }
                } else {
                    // The normal case pops one entry and reloads the new top: [A,B] becomes [A]
                    // and A loads. With one entry or none, the activity finishes instead.
                    historyUrl.remove(historyUrl.size() - 1);
                    if (null != webView) {
                        webView.loadUrl(historyUrl.get(historyUrl.size() - 1));
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK gets every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // 拍照返回
                case Picture.REQUEST_CODE: {
                    // The picker returns the chosen file under "IMAGE_PATH". A non-empty path
                    // starts an upload, which reports back as UPLOAD_SUCCESS.
                    if (null != data && data.getExtras() != null && data.getExtras().containsKey("IMAGE_PATH")) {
                        String path = data.getExtras().getString("IMAGE_PATH", "");
                        if (null != path && path.length() > 0) {
                            // 上传图片
                            UploadEngine avatarEngine = new UploadEngine(getRequestTag());
                            avatarEngine.setParams(new File(path));
                            avatarEngine.sendRequest();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events whose tag differs from this activity's request tag belong to other screens and
        // are ignored.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case UPLOAD_SUCCESS: {
                    if (event.data instanceof String) {
                        String url = (String) event.data;
                        if (url.length() > 0) {
                            JSONObject result = new JSONObject();
                            try {
                                result.put("id", uploadParams == null ? "" : uploadParams);
                                result.put("imgUrl", url);
                                // imageMode is the last three characters of the URL, so
                                // ".../a.jpg" gives "jpg".
                                result.put("imageMode", url.substring(url.length() - 3));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The JSON object is inlined as the argument of the page's global
                            // uploadCallback function.
                            webView.loadUrl("javascript:uploadCallback(" + result.toString() + ")");
                        }
                    }
                }
                break;
                case WEIXIN_PAY_ORDER_SUCCESS: {
                    // Builds the Weixin pay request around the prepay id that the server returned
                    // for the order.
                    String prepayId = (String) event.data;
                    req.appId = "YOUR_WX_APP_ID";
                    req.partnerId = "YOUR_WX_PARTNER_ID";
                    req.prepayId = prepayId;
                    req.nonceStr = genNonceStr();
                    req.timeStamp = String.valueOf(genTimeStamp());
                    req.packageValue = "Sign=WXPay";

                    // Keys are added in ascending order, and genAppSignWeixin joins them in list
                    // order, so this order is part of the signature.
                    List<NameValuePair> signParams = new LinkedList<>();
                    signParams.add(new BasicNameValuePair("appid", req.appId));
                    signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
                    signParams.add(new BasicNameValuePair("package", req.packageValue));
                    signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
                    signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
                    signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
                    req.sign = genAppSignWeixin(signParams);
                    GrainsApplication.api.sendReq(req);
                }
                break;
            }
        }
    }

    private String genNonceStr() {
        // The nonce is the MD5.getMessageDigest result of a random number from 0 to 9999, written
        // in decimal.
        return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Seconds since the epoch, not milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    private String genAppSignWeixin(List<NameValuePair> params) {
        // Builds "name=value&" for each pair in list order, appends "key=" and the API key, and
        // digests the result with MD5.getMessageDigest. For example, the pairs appid=x and
        // noncestr=y give "appid=x&noncestr=y&key=" followed by the key.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes());
        Log.e("orion", "----" + appSign);
        return appSign;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through the same back() as the page's "goback:"
        // command; other keys keep the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        super.onEventMainThread(event);
        switch (event.type) {
            case WEIXIN_PAY_SUCCESS:
                // If wxPay never ran, wxReturnUrl is "" and the site root loads.
                webView.loadUrl("https://www.insurance-app.example/" + wxReturnUrl);
                break;
        }
    }

    /**
     * 分享到
     */
    private void share(@NonNull JSONObject data) {
        // The codes "qq", "pyq", "wx" and "wb", in any case, map to a SHARE_MEDIA target. Any
        // other code leaves media null, and nothing is shared.
        SHARE_MEDIA media = null;

        String client = data.isNull("client") ? "" : data.optString("client", "");
        String linkUrl = data.isNull("linkUrl") ? "" : data.optString("linkUrl", "");
        String title = data.isNull("title") ? "" : data.optString("title", "");
        String content = data.isNull("content") ? "" : data.optString("content", "");

        switch (client.toLowerCase()) {
            case "qq":
                media = SHARE_MEDIA.QQ;
                break;
            case "pyq":
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "wx":
                media = SHARE_MEDIA.WEIXIN;
                break;
            case "wb":
                media = SHARE_MEDIA.SINA;
                break;
        }

        // Sharing needs a target and a non-empty linkUrl. An empty title or content falls back to
        // the app_name and share_content strings.
        if (null != media && null != linkUrl && linkUrl.length() > 0) {
            if (title == null || title.length() <= 0) {
                title = getString(R.string.app_name);
            }
            if (content == null || content.length() <= 0) {
                content = getString(R.string.share_content);
            }

            /**
             * 分享
             */
            new ShareAction(this).setPlatform(media).setCallback(new UMShareListener() {
                @Override
                public void onResult(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            }).withTitle(title).withText(content).withTargetUrl(linkUrl).withMedia(new UMImage(this, R.mipmap.ic_mili_logo)).share();
        }
    }

    /**
     ***********************************JS调用方法  Start******************************************
     */

    /***
     *
     *  js关闭webview
     */
    @JavascriptInterface
    public void closeWebView() {
        // Script calls arrive on a WebView background thread rather than the UI thread.
        super.finish();
    }



    /***
     *
     * 车险确认订单页面和发起支付
     */
    @JavascriptInterface
    public void carEnsureJS() {
        // Opens the order page in a new web screen with the logged-in user's id, or 0 when logged
        // out, and closes this screen.
        String webUrl="https://www.insurance-app.example//jsp/mn/startcar/do.jsp?method=pageOrder&flages=1&userId=" + (UserManager.getInstance()
                .isLogin() ? UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, webUrl);
        finish();
    }


    /***
     *
     *  年险确认订单页面和发起支付
     */
    @JavascriptInterface
    public void yearEnsureJS() {
         // Same flow as carEnsureJS but with flages=2.
         String webUrl="https://www.insurance-app.example//jsp/mn/startcar/do.jsp?method=pageOrder&flages=2&userId=" + (UserManager.getInstance().isLogin() ?
                UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, webUrl);
        finish();
    }



    /***
     *
     * 账单记录
     */
    @JavascriptInterface
    public void billRecorderJS() {
         // Opens the bill page for the current user id, or 0 when logged out, and closes this
         // screen.
         String webUrl="https://www.insurance-app.example//jsp/mn/startcar/do.jsp?method=mybill&userId=" + (UserManager.getInstance().isLogin() ?
                UserManager.getInstance().getUserModel().getId() : 0);
        RouteManager.getInstance().toWebViewActivity(this, webUrl);
        finish();
    }


    /**
     * js调用
     */
    @JavascriptInterface
    public void modifyMyInfo(String companyName,String realName) {
        // Saves only when logged in. Unlike the "modifymyinfo:" command, this leaves the activity
        // open.
        if (UserManager.getInstance().isLogin()) {
            UserModel tempUser = UserManager.getInstance().getUserModel();
            tempUser.setCompanyName(companyName);
            tempUser.setRealName(realName);
            UserManager.getInstance().save(tempUser);
        }
    }

    /**
     * js跳转到主页
     */
    @JavascriptInterface
    public void toIndexPage() {
        // Unlike the "toindexpage:" command, this posts the event without finishing the activity.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
    }

    /**
     * js跳转到个人中心
     */
    @JavascriptInterface
    public void toCenterPage() {
        // Posts the same event as the "tocenterpage:" command but keeps this screen open.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 3));
    }

    /**
     * js判断网络状况
     */
    @JavascriptInterface
    public boolean checkNetwork() {
        // The boolean goes straight back to the calling script.
        return NetUtils.isNetworkAvailable(this);
    }

    /**
     * js下载文件
     */
    @JavascriptInterface
    public void downloadFile(String url) {
        // Null or empty URLs are ignored.
        if (null != url && url.length() > 0) {
            startDownload(url);
        }
    }

    /**
     * js图片上传
     */
    @JavascriptInterface
    public void uploadImage() {
        // From API 23, storage access needs a runtime grant. If it is missing, storage and camera
        // are requested with code 4 and the picker does not open on this call. The picked image
        // returns through onActivityResult, and uploadParams keeps whatever id the last "upload:"
        // command set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA}, 4);
                }
            } else {
                Picture.of(this).crop().start();
            }
        } else {
            Picture.of(this).crop().start();
        }
    }

    /**
     **********************JS调用方法 end*******************************************
     */


    @Override
    public void onClick(View v) {
        // The back arrow, shown only on the order-info page, closes the activity.
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
        }
    }



}
