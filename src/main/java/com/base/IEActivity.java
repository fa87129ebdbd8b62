/*
 * Shows a titled web page whose title and address come from the launching Intent's "title" and
 * "url" extras, with JavaScript and DOM storage turned on.
 */
package com.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.util.ToastUtil;
import com.zenrovex.football.R;

public class IEActivity extends BaseActivity {
	WebView webView;
	String url;
	TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ie);
		ToastUtil.back(this, findViewById(R.id.btn_back));
		txt_title = (TextView) findViewById(R.id.activity_title);
		txt_title.setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.wv_view);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);
		ws.setDomStorageEnabled(true);
		url = getIntent().getStringExtra("url");
		// Calling loadUrl and returning true keeps every link the page follows inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Runs after the client is set, so redirects from the first load already stay in this
		// view.
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// An empty "url" extra skips loading and leaves the WebView blank.
		if (!url.equals(""))
			webView.loadUrl(url);
	}

}
