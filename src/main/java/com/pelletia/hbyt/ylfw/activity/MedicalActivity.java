package com.pelletia.hbyt.ylfw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.huabeiyt.R;

/**
 * 医疗服务：显示服务器上的医疗服务网页，加载失败时显示错误页
 */
@SuppressLint("SetJavaScriptEnabled")
public class MedicalActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private View error_page;
	private TextView top_title_text;
	private ImageButton top_back_btn, top_home_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ylfw_medical);
		ActivityisClose.getInstance().addActivity(this);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("医疗服务");

		error_page = findViewById(R.id.error_page);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// 网页加载失败，显示错误页
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webView.setVisibility(View.GONE);
				error_page.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(ConstantUtils.IMGEBASEPATH + "/medical/index.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

}
