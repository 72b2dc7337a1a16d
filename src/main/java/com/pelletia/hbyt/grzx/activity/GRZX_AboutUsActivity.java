/*
 * Shows an about screen whose title bar reads 关于我们 and whose text line shows the app version, read
 * through UpdateManager.getVersionName. onCreate registers the screen with ActivityisClose before
 * initWidgets looks up the views. The back button acts like the system back key, and the home
 * button returns to MainActivity.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.softupdate.UpdateManager;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

/**
 * 关于我们
 */

public class GRZX_AboutUsActivity extends BaseActivity implements View.OnClickListener {
	UpdateManager um;
	
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text;
	private TextView aboutus_tv_compa;
	/**
	 * Set to the current screen in onCreate so the same object can be handed to ActivityisClose.
	 */
	private static GRZX_AboutUsActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一步 设置界面
		instance = this;
		setContentView(R.layout.activity_grzx__about_us);
		ActivityisClose.getInstance().addActivity(instance);
		
		initWidgets();
	}

	// 初始化界面元素
	private void initWidgets() {
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		
		top_title_text.setText("关于我们");
		
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);

		aboutus_tv_compa = (TextView) findViewById(R.id.aboutus_tv_compa);
		// The manager is created here only to read the version name for the text below.
		um= new UpdateManager(GRZX_AboutUsActivity.this);
		aboutus_tv_compa.setText("版本信息："+um.getVersionName(GRZX_AboutUsActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			GRZX_AboutUsActivity.this.onBackPressed();
			break;

		case R.id.top_home_btn:
			Intent it = new Intent(GRZX_AboutUsActivity.this,
					MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the screens above it, this
			// one included, are closed instead of stacking another MainActivity.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}
	}

}
