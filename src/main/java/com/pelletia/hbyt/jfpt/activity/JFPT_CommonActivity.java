package com.pelletia.hbyt.jfpt.activity;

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
import com.pelletia.hbyt.jfpt.adapter.MyFragmentPagerAdapter;
import com.pelletia.hbyt.jfpt.fragment.JfjlFragment;
import com.pelletia.hbyt.jfpt.fragment.JfxmFragment;
import com.pelletia.hbyt.jfpt.fragment.JfzxFragment;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * Activity：缴费平台，缴费项目、缴费中心、缴费记录三个页签
 */
public class JFPT_CommonActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewpager;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView tv_jfxm; // 缴费项目
	private TextView tv_jfzx; // 缴费中心
	private TextView tv_jfjl; // 缴费记录
	private ImageView image;
	private int offset;// 图片移动的偏移量
	private int currIndex = 0;// 当前页卡编号
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jfpt_common);
		ActivityisClose.getInstance().addActivity(this);
		initWidgets();

		// offset must be set before the page listener is created
		initImage();
		initViewPager();
	}

	// 实例化控件
	private void initWidgets() {
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("缴费平台");
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
		tv_jfxm = (TextView) findViewById(R.id.tv_jfxm);
		tv_jfzx = (TextView) findViewById(R.id.tv_jfzx);
		tv_jfjl = (TextView) findViewById(R.id.tv_jfjl);

		tv_jfxm.setOnClickListener(new txListener(0));
		tv_jfzx.setOnClickListener(new txListener(1));
		tv_jfjl.setOnClickListener(new txListener(2));
	}

	/**
	 * viewpager切换时的横线
	 */
	public void initImage() {
		image = (ImageView) findViewById(R.id.cursor);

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
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new JfxmFragment());
		fragmentList.add(new JfzxFragment());
		fragmentList.add(new JfjlFragment());

		viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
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
			viewpager.setCurrentItem(index);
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
