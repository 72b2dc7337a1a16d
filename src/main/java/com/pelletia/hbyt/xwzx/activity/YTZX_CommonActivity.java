package com.pelletia.hbyt.xwzx.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.xwzx.adapter.YtzxFragmentPagerAdapter;
import com.pelletia.hbyt.xwzx.fragment.FfznFragment;
import com.pelletia.hbyt.xwzx.fragment.TzggFragment;
import com.pelletia.hbyt.xwzx.fragment.XwzxFragment;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * Activity：资讯中心，新闻资讯、通知公告、服务指南三个页签
 */
public class YTZX_CommonActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewpager_xwzx;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView xw_guid1; // 新闻资讯
	private TextView xw_guid2; // 通知公告
	private TextView xw_guid3; // 服务指南
	private ImageView image;
	private int offset;// 图片移动的偏移量
	private int currIndex = 0;// 当前页卡编号
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ytzx_common);
		ActivityisClose.getInstance().addActivity(this);
		initWidgets();

		// offset must be set before the page listener is created
		initImage();
		initViewPager();
	}

	// 实例化控件
	private void initWidgets() {
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("资讯中心");
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
		xw_guid1 = (TextView) findViewById(R.id.xw_guid1);
		xw_guid2 = (TextView) findViewById(R.id.xw_guid2);
		xw_guid3 = (TextView) findViewById(R.id.xw_guid3);

		xw_guid1.setOnClickListener(new txListener(0));
		xw_guid2.setOnClickListener(new txListener(1));
		xw_guid3.setOnClickListener(new txListener(2));
	}

	/**
	 * viewpager切换时的横线
	 */
	public void initImage() {
		image = (ImageView) findViewById(R.id.ytzx_line);

		ViewGroup.LayoutParams params = image.getLayoutParams();
		image.setImageResource(R.drawable.line);
		params.width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		image.setLayoutParams(params);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = dm.widthPixels / 3;

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		image.setImageMatrix(matrix);
	}

	/**
	 * 初始化ViewPager 加载三个Fragment，顺序与页签 0、1、2 一致
	 */
	public void initViewPager() {
		viewpager_xwzx = (ViewPager) findViewById(R.id.viewpager_xwzx);
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new XwzxFragment());
		fragmentList.add(new TzggFragment());
		fragmentList.add(new FfznFragment());

		viewpager_xwzx.setAdapter(new YtzxFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewpager_xwzx.setCurrentItem(0);
		viewpager_xwzx.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 页面切换时移动横线
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int one = offset;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(currIndex * one, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * 页签点击监听
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager_xwzx.setCurrentItem(index);
		}
	}

	/**
	 * 功能说明 :按钮监听函数
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

}
