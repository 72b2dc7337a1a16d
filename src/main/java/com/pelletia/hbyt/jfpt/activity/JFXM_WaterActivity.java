/*
 * Shows a three-page ViewPager for one payment type: a query page, saved addresses and saved
 * contacts. The type code comes from the launching Intent's "ywlx" extra. onCreate finds the
 * views, sets the title and first tab label from ywlx, then sizes the cursor line and builds the
 * pager. ywlx must be read before initViewPager, because the pager's fragments get it as their
 * arguments. Tab clicks and swipes both end in a page change, and MyOnPageChangeListener then
 * slides the cursor from currIndex to the new page.
 */
package com.pelletia.hbyt.jfpt.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.jfpt.adapter.MyFragmentPagerAdapter;
import com.pelletia.hbyt.jfpt.fragment.Select_AddressFragment;
import com.pelletia.hbyt.jfpt.fragment.Select_FriendFragment;
import com.pelletia.hbyt.jfpt.fragment.Select_WaterFragment;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;

/**
 * Activity：缴费项目查询，按业务类型 ywlx 设置标题
 */
public class JFXM_WaterActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and registered with ActivityisClose; the static field holds the most
	 * recently created instance.
	 */
	private static JFXM_WaterActivity instance;
	private ViewPager viewpager_water;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView tv_water; // 查询
	private TextView tv_address; // 常用地址
	private TextView tv_friend; // 常用联系人
	private ImageView image;
	private int bmpW;// 横线图片宽度
	private int imgW;
	/**
	 * One third of the screen width in pixels, which is the cursor's step per page; on a 1080 px
	 * wide screen it is 360, so page 2 puts the cursor at 720.
	 */
	private int offset;// 图片移动的偏移量
	/**
	 * Page the cursor last moved to, used as the start point of the next slide animation.
	 */
	private int currIndex = 0;// 当前页卡编号
	private String ywlx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jfxm_water);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		initWidgets();

		Bundle extras = getIntent().getExtras();
		// The extra must be present, since equals on a null ywlx would throw; codes other than the
		// five below keep the layout's default title and tab text.
		ywlx = extras.getString("ywlx");
		if (ywlx.equals("01")) {
			top_title_text.setText("水电费缴费");
			tv_water.setText("水电查询");
		} else if (ywlx.equals("03")) {
			top_title_text.setText("物业缴费");
			tv_water.setText("物业查询");
		} else if (ywlx.equals("04")) {
			top_title_text.setText("采暖缴费");
			tv_water.setText("采暖查询");
		} else if (ywlx.equals("05")) {
			top_title_text.setText("固话缴费");
			tv_water.setText("固话查询");
		} else if (ywlx.equals("06")) {
			top_title_text.setText("宽带缴费");
			tv_water.setText("宽带查询");
		}

		// Order matters: initImage sets offset before MyOnPageChangeListener is built inside
		// initViewPager, which copies offset at construction.
		initImage();
		initViewPager();

	}

	// 实例化控件
	private void initWidgets() {
		viewpager_water = (ViewPager) findViewById(R.id.viewpager_water);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
		tv_water = (TextView) findViewById(R.id.tv_water);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_friend = (TextView) findViewById(R.id.tv_friend);

		tv_water.setOnClickListener(new txListener(0));
		tv_address.setOnClickListener(new txListener(1));
		tv_friend.setOnClickListener(new txListener(2));
	}

	/**
	 * viewpager切换时的横线
	 */
	public void initImage() {
		image = (ImageView) findViewById(R.id.cursor);

		ViewGroup.LayoutParams params = image.getLayoutParams();
		image.setImageResource(R.drawable.line);

		// A third of the display width, so the cursor spans exactly one of the three tabs.
		params.width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		image.setLayoutParams(params);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = screenW / 3;

		Matrix matrix = new Matrix();
		// 设置横线位置
		matrix.postTranslate(0, 0);
		image.setImageMatrix(matrix);

	}

	/**
	 * 初始化ViewPager 加载三个Fragment
	 */
	private ArrayList<Fragment> fragmentList;

	public void initViewPager() {

		viewpager_water = (ViewPager) findViewById(R.id.viewpager_water);
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new Select_WaterFragment());
		fragmentList.add(new Select_AddressFragment());
		fragmentList.add(new Select_FriendFragment());

		viewpager_water.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		viewpager_water.setCurrentItem(0);
		viewpager_water.setOnPageChangeListener(new MyOnPageChangeListener());

		// One Bundle is shared by all three fragments, so each reads the same ywlx; it is set in
		// onCreate before any fragment is shown.
		Bundle b = new Bundle();
		b.putString("ywlx", ywlx);
		fragmentList.get(0).setArguments(b);
		fragmentList.get(1).setArguments(b);
		fragmentList.get(2).setArguments(b);

	}

	/**
	 * Its field one is fixed when the listener is created, so a later change to offset does not
	 * affect the animation.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 滑动偏移量
		private int one = offset;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// 重设横线图片及宽度
			image = (ImageView) findViewById(R.id.cursor);
			ViewGroup.LayoutParams params = image.getLayoutParams();
			image.setImageResource(R.drawable.line);

			params.width = getWindowManager().getDefaultDisplay().getWidth() / 3;
			image.setLayoutParams(params);

			// Slides from the old page's x to the new one; going from page 0 to page 2 on a 1080
			// px screen moves 0 → 720.
			Animation animation = new TranslateAnimation(currIndex * one, one * position, 0, 0);
			image = (ImageView) findViewById(R.id.cursor);
			// Updated only after the animation is built, so the start point above still uses the
			// previous page.
			currIndex = position;

			// The cursor stays at the end position, so the next animation's start (currIndex *
			// one) matches where it actually sits.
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
	 * 
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// A page change made here also reaches onPageSelected, so tab clicks move the cursor
			// the same way swipes do.
			viewpager_water.setCurrentItem(index);
		}
	};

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
			// If MainActivity is already on the back stack, the activities above it are finished,
			// including this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 实现关闭这个activity
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
