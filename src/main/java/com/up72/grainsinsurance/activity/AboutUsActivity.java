/*
 * Shows HTML supplied by the server in a WebView. onCreate sends the request built by createEngine
 * and shows a loading dialog, and onEventMainThread loads the reply whose tag matches this
 * activity's request tag. Subclasses change only the title and the engine, so all three pages
 * share the same success and failure handling.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.net.AboutUsEngine;
import com.up72.grainsinsurance.net.BaseEngine;

/**
 * 关于我们：服务器返回的网页内容；用户协议和使用协议也由它展示
 */
public class AboutUsActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        webView = (WebView) findViewById(R.id.webView);
        initTitle(R.drawable.ic_back, getTitleText());
        createEngine().sendRequest();
        showLoading("加载中...");
    }

    protected String getTitleText() {
        return "关于我们";
    }

    protected BaseEngine createEngine() {
        return new AboutUsEngine(getRequestTag());
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Replies to requests from other screens carry other tags and are ignored here.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_ABOUTUS_SUCCESS:
                case GET_AGREEMENT_SUCCESS:
                    // With a null base URL the page comes only from the string, here the toString
                    // of event.data.
                    webView.loadDataWithBaseURL(null, event.data.toString(), "text/html", "UTF-8", null);
                    break;
                case GET_AGREEMENT_USE_SUCCESS:
                    // {标题, 内容}
                    if (event.data instanceof String[]) {
                        // A use-agreement reply that is not a String[] loads nothing; otherwise
                        // element 0 replaces the title and element 1 is the HTML.
                        String[] data = (String[]) event.data;
                        initTitle(R.drawable.ic_back, data[0]);
                        webView.loadDataWithBaseURL(null, data[1], "text/html", "UTF-8", null);
                    }
                    break;
                case GET_ABOUTUS_FAILURE:
                case GET_AGREEMENT_FAILURE:
                case GET_AGREEMENT_USE_FAILURE:
                    // The failure payload's text becomes the toast message.
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
