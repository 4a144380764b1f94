/*
 * Opens the intent's "url" extra in a full-screen WebView.
 */
package com.renvono;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 广告: shows the page of extra "url". */
public class WebViewofguanggao extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// Without a WebViewClient, following a link would hand off to an external browser; this
		// keeps navigation inside the view.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
