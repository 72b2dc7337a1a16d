/*
 * Shows the server's medical service page in a WebView with JavaScript on, under a titled bar, and
 * replaces the web view with an error view when loading fails.
 */
package com.pelletia.hbyt.ylfw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelletia.hbyt.base.TitleBarActivity;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.huabeiyt.R;

/**
 * 医疗服务：显示服务器上的医疗服务网页，加载失败时显示错误页
 */
@SuppressLint("SetJavaScriptEnabled")
public class MedicalActivity extends TitleBarActivity {
	private WebView webView;
	private View error_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ylfw_medical, "医疗服务");
		// This runs after setContentView because findViewById needs the layout to be in place.
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		error_page = findViewById(R.id.error_page);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl, so an error on the first load already reaches it.
		webView.setWebViewClient(new WebViewClient() {
			// 网页加载失败，显示错误页
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Nothing in this class shows the web view again after an error.
				webView.setVisibility(View.GONE);
				error_page.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(ConstantUtils.IMGEBASEPATH + "/medical/index.html");
	}

}
