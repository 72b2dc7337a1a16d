/*
 * Base for pages with a back/title/home bar. Subclasses call the two-argument setContentView,
 * which inflates the layout, registers the page with ActivityisClose and points both bar buttons
 * at onClick.
 */
package com.pelletia.hbyt.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

/**
 * 带标题栏（返回、标题、首页）的页面
 */
public class TitleBarActivity extends Activity implements View.OnClickListener {

	/**
	 * 显示页面，加入退出列表，设置标题栏
	 */
	protected void setContentView(int layoutResID, String title) {
		// The layout must contain top_back_btn, top_home_btn and top_title_text, because all three
		// are looked up right after inflation.
		setContentView(layoutResID);
		ActivityisClose.getInstance().addActivity(this);
		findViewById(R.id.top_back_btn).setOnClickListener(this);
		findViewById(R.id.top_home_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title_text)).setText(title);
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
