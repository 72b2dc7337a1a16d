/*
 * Hosts two comment fragments in a ViewPager, received comments on page 0 and sent comments on
 * page 1, with two tab labels and a cursor image that slides under the selected tab. initImage
 * sizes the cursor to half the screen width and the tab bar to a tenth of the height, and stores
 * half the width as offset. MyOnPageChangeListener copies offset when it is constructed, so
 * initImage must run before initViewPager. Tapping a label moves the pager, and each page
 * selection animates the cursor from its previous tab to the new one.
 */
package com.pelletia.hbyt.weibo.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.weibo.fragment.RecCommentFragment;
import com.pelletia.hbyt.weibo.fragment.SendCommentFragment;
import com.pelletia.hbyt.xwzx.adapter.YtzxFragmentPagerAdapter;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

public class MyPingLunActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView btn_pl_receive, btn_pl_send;
	private ImageView top_back_btn, top_home_btn;
	private TextView top_title_text;
	private ViewPager vivepager_pl;
	private LinearLayout ll_tabs;
	
	/**
	 * Half the screen width in pixels, so one tab's width; a 1080-pixel-wide screen gives 540.
	 */
	private int offset;// 动画图片偏移量

	/**
	 * Page the cursor currently sits under; it starts at 0 to match the pager's first page.
	 */
	private int currIndex;// 当前页卡编号

	private ImageView image;// 动画图像
	private ArrayList<Fragment> fragmentList;
	private static MyPingLunActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_pinglun);
		//添加Activity到堆栈
		ActivityisClose.getInstance().addActivity(instance);
		// initImage has to come first because it sets offset, which the page listener created in
		// initViewPager copies.
		initImage();
		initWidgets();
		initTextView();
		initViewPager();

	}

	private void initWidgets() {

		btn_pl_send = (TextView) findViewById(R.id.btn_pl_send);// 本人发出的评论
		btn_pl_receive = (TextView) findViewById(R.id.btn_pl_receive);// 收到的评论
		vivepager_pl = (ViewPager) findViewById(R.id.vivepager_pl);// 存放2个listView的布局
		top_back_btn = (ImageView) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageView) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);

		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);

		top_title_text.setText("我的评论");
	}

	/**
	 * 初始化动画
	 */
	public void initImage() {
		image = (ImageView) findViewById(R.id.cursor1);// 获取动画图片
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		//指定动画图片
		image.setImageResource(R.drawable.line);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		ViewGroup.LayoutParams params2 = ll_tabs.getLayoutParams();
		
		//指定动画图片的宽度和高度
		params.width = (getWindowManager().getDefaultDisplay().getWidth() /2);
		params2.height = (getWindowManager().getDefaultDisplay().getHeight() /10);
		// On a 1080 by 1920 screen the cursor becomes 540 wide and the tab bar 192 high.
		image.setLayoutParams(params);
		ll_tabs.setLayoutParams(params2);
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2);// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		// An untranslated matrix leaves the cursor at the left edge, under the page 0 tab.
		image.setImageMatrix(matrix);// 新矩阵
	}

	/**
	 * Each index must match the fragment order in initViewPager: sent is page 1 and received is
	 * page 0.
	 */
	private void initTextView() {
		/**
		 * 本人发出的
		 */
		btn_pl_send.setOnClickListener(new MyOnClickListener(1));
		/**
		 * 本人收到的
		 */
		btn_pl_receive.setOnClickListener(new MyOnClickListener(0));
	}

	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		Fragment reCommentFragment = new RecCommentFragment();
		Fragment sendCommentFragment = new SendCommentFragment();

		// The order of adding fixes the page numbers that the tab listeners and the cursor
		// animation rely on.
		fragmentList.add(reCommentFragment);
		fragmentList.add(sendCommentFragment);

		// 给Viewpager设置适配器
		vivepager_pl.setAdapter(new YtzxFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		vivepager_pl.setCurrentItem(0);// 设置当前显示标签页为第一页
		vivepager_pl.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器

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
		default:
			break;
		}

	}
	/**
	 * 头标点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			vivepager_pl.setCurrentItem(index);
		}
	};
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Copied once when the listener is built, so a later change to offset does not reach it.
		 */
		private int one = offset;// 页卡1 -> 页卡2 偏移量

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@SuppressLint("ResourceAsColor")
		public void onPageSelected(int position) {
			// The cursor moves from one tab width times the old page to one tab width times the
			// new page; with offset 540, going from page 0 to page 1 moves it from 0 to 540
			// pixels.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			// Updated before the animation runs, so the next selection starts from this page's
			// position.
			currIndex = position;
			// Without fill-after the cursor would snap back to its layout position when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);
		}
	}
}
