/*
 * Shows an HTML string from the launching Intent's extras, under the Constants.MILI_NEWS key, in a
 * WebView below a title bar with a back icon.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.util.Constants;

public class MiLiNewsActivity extends BaseActivity {

	private WebView webView;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initViews();
		init();
	}

	private void init() {
		initTitle(R.drawable.ic_back, getResources().getString(R.string.news_title));
	}

	private void initViews() {
		// If the Intent has no extras, getExtras() returns null and this line throws.
		content = getIntent().getExtras().getString(Constants.MILI_NEWS);
		Log.e("cheche", "chehe"+content);

		webView = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null,content,"text/html","UTF-8",null);
	}

}
