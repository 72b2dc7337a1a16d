/*
 * Base for screens with three tabs over a ViewPager. A subclass passes its layout, title and view
 * ids to the constructor and supplies the fragments. onCreate wires the title bar and the tab
 * clicks, sizes the underline cursor to a third of the screen width, then attaches the pager.
 * Tapping a tab selects its page, and every page change slides the cursor from the old slot to the
 * new one, using currIndex, which the page listener updates.
 */
package com.pelletia.hbyt.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.jfpt.adapter.MyFragmentPagerAdapter;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * 三个页签的 Activity（缴费平台、资讯中心）：页签、横线、ViewPager 与标题栏
 */
public abstract class TabPagerActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Fixed per subclass. Entry i of tabIds selects pager page i.
	 */
	private final int layout;
	private final String title;
	private final int[] tabIds;
	private final int cursorId;
	private final int pagerId;
	private ViewPager viewpager;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private ImageView image;
	/**
	 * Width of one tab slot in px and also the cursor's width. It stays 0 until initImage runs.
	 */
	private int offset;// 图片移动的偏移量
	private int currIndex = 0;// 当前页卡编号

	protected TabPagerActivity(int layout, String title, int[] tabIds, int cursorId, int pagerId) {
		this.layout = layout;
		this.title = title;
		this.tabIds = tabIds;
		this.cursorId = cursorId;
		this.pagerId = pagerId;
	}

	/** 三个页签对应的 Fragment，顺序与页签 0、1、2 一致 */
	protected abstract ArrayList<Fragment> pages();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// Registers this screen so the exit dialog in BaseActivity can close it as well.
		ActivityisClose.getInstance().addActivity(this);
		initWidgets();

		// offset must be set before the page listener is created
		initImage();
		initViewPager();
	}

	// 实例化控件
	private void initWidgets() {
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText(title);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
		for (int i = 0; i < tabIds.length; i++) {
			// Each tab gets its own listener holding its position, so tab i selects page i.
			findViewById(tabIds[i]).setOnClickListener(new txListener(i));
		}
	}

	/**
	 * viewpager切换时的横线
	 */
	public void initImage() {
		image = (ImageView) findViewById(cursorId);

		ViewGroup.LayoutParams params = image.getLayoutParams();
		image.setImageResource(R.drawable.line);
		// The slot is a third of the display width in px. A 1080px-wide screen gives 360px slots.
		offset = getWindowManager().getDefaultDisplay().getWidth() / 3;
		params.width = offset;
		image.setLayoutParams(params);
	}

	/**
	 * 初始化ViewPager 加载三个Fragment，顺序与页签 0、1、2 一致
	 */
	public void initViewPager() {
		viewpager = (ViewPager) findViewById(pagerId);
		// pages() is called once, here. Its order must match tabIds.
		viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages()));
		// Starting on page 0 matches currIndex's initial value, so the first slide starts from x =
		// 0.
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 页面切换时移动横线
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The value is copied when the listener is constructed, which is why initImage has to run
		 * before initViewPager. Otherwise it would be 0 and the cursor would never move.
		 */
		private int one = offset;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves from the old slot to the new one. From page 0 to page 2 with 360px slots, the
			// cursor moves from 0 to 720px.
			Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
			currIndex = position;
			// The view's layout position never changes, so the next animation starts from
			// currIndex * one rather than from where the view is drawn.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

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
			// setCurrentItem fires onPageSelected when the page changes, so tab clicks and swipes
			// move the cursor through the same path.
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
			// CLEAR_TOP removes the activities above an existing MainActivity in the task, so home
			// returns to it instead of stacking another screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

}
