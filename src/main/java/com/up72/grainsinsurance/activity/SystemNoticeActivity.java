/*
 * Fetches the system notice as HTML when the screen opens and renders it in a WebView. init sends
 * the request with this screen's tag, and the DataEvent handler either loads the returned markup
 * or shows the error text.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.net.SystemNoticeEngine;

public class SystemNoticeActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        // Views must be bound before init sends the request, because the response handler writes
        // into webView.
        initViews();
        init();
        setListener();
    }

    private void setListener() {
    }

    private void init() {
        initTitle(R.drawable.ic_back, getResources().getString(R.string.system_notice));
        //请求系统通知数据
        requestSystemNotice();
    }

    //请求系统通知数据
    private void requestSystemNotice() {
        SystemNoticeEngine engine = new SystemNoticeEngine(getRequestTag());
        engine.sendRequest();
        showLoading("加载中...");
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        //webView中用户点击链接时继续在WebView中打开
        webView.setWebViewClient(new WebViewClient());
        // Zoom is turned off, and LOAD_NO_CACHE stops the WebView from serving resources from its
        // cache.
        WebSettings settings = webView.getSettings();
        //是否支持缩放
        settings.setSupportZoom(false);
        //缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                // The HTML is loaded with a null base URL, so relative links inside it have
                // nothing to resolve against.
                case SYSTEM_NOTICE_SUCCESS:
                    //加载系统通知返回的数据
                    webView.loadDataWithBaseURL(null, event.data.toString(), "text/html", "UTF-8", null);
                    break;
                case SYSTEM_NOTICE_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
