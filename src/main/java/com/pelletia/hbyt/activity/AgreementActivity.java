/*
 * Shows a registration agreement inside a WebView. The agreement arrives as an HTML string in the
 * "content" intent extra, and the screen has a title and a close button that goes back. The
 * activity registers itself with NetworkListener and ActivityisClose when created, and removes
 * itself only from NetworkListener when destroyed.
 */
package com.pelletia.hbyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

public class AgreementActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {

	private static AgreementActivity instance = null;

	private WebView wb_content;
	private TextView top_title_text;
	private TextView tv_btn_cancel;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_register_agreement);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		// getExtras() must hold a "content" string; it is read before initWidgets because
		// initWidgets loads it into the WebView.
		content = getIntent().getExtras().getString("content");
		initWidgets();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * 初始化界面控件
	 */
	public void initWidgets() {
		wb_content = (WebView) findViewById(R.id.wb_content);
		WebSettings webSettings = wb_content.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		// 将网页内容宽度自适应
		webSettings.setLoadWithOverviewMode(true);
		// 自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);

		// Renders the string as HTML in UTF-8 with a null base URL and a null history URL instead
		// of fetching a page, so no network request is made for the document itself.
		wb_content.loadDataWithBaseURL(null, content, "text/html", "utf-8",
				null);

		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("注册协议");
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("关闭");
		tv_btn_cancel.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		// The home case starts MainActivity with CLEAR_TOP, which removes the activities above it
		// in the task; the close case just behaves like the back key.
		switch (v.getId()) {
		case R.id.top_home_btn:
			Intent i = new Intent(this, MainActivity.class);
			 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			break;
		case R.id.tv_btn_cancel:
			onBackPressed();
			break;

		}
	}
}
