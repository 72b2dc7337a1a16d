/*
 * Runs the app's home screen: a self-advancing image carousel, a six-entry module grid, a short
 * news list, and a weather dialog with a three-day forecast and an air-quality scale. onCreate
 * builds the views first, then starts two background requests through CallService, one for
 * carousel image paths and one for the news list, whose results fill shared lists that adapters
 * display. The carousel loops by giving the ViewPager a huge page count and mapping each position
 * modulo the image count, while a Handler runnable advances currentItem every three seconds
 * between onStart and onPause. The weather dialog fetches XML for the current citykey, parses it
 * into wim, fills the forecast views and places an AQI marker using the measured scale width. A
 * province, city and area dialog chain changes citykey and saves the choice in
 * UserInfoSharedPreferences.
 */
package com.pelletia.hbyt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.adapter.MainPageGridViewAdapter;
import com.pelletia.hbyt.adapter.MainPageNewsAdapter;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.activity.GRZXActivity;
import com.pelletia.hbyt.jfpt.activity.JFPT_CommonActivity;
import com.pelletia.hbyt.network.GetWeatherHttpService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.qydt.activity.BasicMapActivity;
import com.pelletia.hbyt.softupdate.UpdateManager;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.GrapeGridView;
import com.pelletia.hbyt.view.ImageFileCache;
import com.pelletia.hbyt.view.ImageGetFromHttp;
import com.pelletia.hbyt.view.ImageMemoryCache;
import com.pelletia.hbyt.view.WeatherDialog;
import com.pelletia.hbyt.weather.activity.WeatherDBUtil;
import com.pelletia.hbyt.weather.bean.ForecastModel;
import com.pelletia.hbyt.weather.bean.WeatherAreaModel;
import com.pelletia.hbyt.weather.bean.WeatherCityModel;
import com.pelletia.hbyt.weather.bean.WeatherInfoModel;
import com.pelletia.hbyt.weather.bean.WeatherProvinceModel;
import com.pelletia.hbyt.weibo.activity.WeiBoMainActivity;
import com.pelletia.hbyt.wyfw.activity.WYFW_CommonActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_DetailActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_QuestionnaireActivity;
import com.pelletia.hbyt.xwzx.activity.YTZX_CommonActivity;
import com.pelletia.hbyt.ylfw.activity.MedicalActivity;
import com.pelletia.huabeiyt.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own listener for grid and news item clicks, button clicks, carousel page changes and
 * network-loss events, so each handler switches on the view id.
 */
public class MainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, NetworkListener.EventHandler {

	/**
	 * Set in onCreate and used as the Context for listeners and toasts; the same object is
	 * registered with the activity manager and with NetworkListener.
	 */
	private static MainActivity instance;
	private TextView top_title_text, tv_no_data;
	private RelativeLayout scrollImage_main;
	private ImageView top_weather_img, news_img;
	private GrapeGridView gridView_main;
	private TextView tv_wout_data;

	private ImageView iv_refresh;
	/**
	 * AQI value shown in the weather dialog; it is 0 until a parsed response supplies one, and 0
	 * also selects the no-data colour in refreshAqi.
	 */
	private int aqi = 0;
	/**
	 * Backing list shared with mainNewsAdp; reflashView clears and refills it in place, so the
	 * adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> gnzyItems = new ArrayList<Map<String, Object>>();
	private GetNewsTask getNewsTask;

	/**
	 * These four strings are sent as TYPE, CONTENTID, ISFRESH and COUNT to getNewsList; a COUNT of
	 * 2 matches onItemClick, which handles only the first two rows.
	 */
	private String count = "2";
	private String isFresh = "1";
	private String contentId = "-1";
	private String type = "156";
	private MainPageNewsAdapter mainNewsAdp;
	private ListView news_list;

	/**
	 * Full image URLs, each built as IMGEBASEPATH plus one entry of the getMainPics response.
	 */
	private String[] imaUrl;
	private List<ImageView> imageViews;// 滑动的图片集合

	private List<ImageView> dots; // 圆点对象数组
	private ViewGroup vgroup; // 小圆点容器对象
	private ViewPager viewPager;
	/**
	 * Carousel page index shared by the auto-advance runnable and onPageSelected, so a manual
	 * swipe makes the timer continue from the swiped page.
	 */
	private int currentItem = 0; // 当前图片的索引号
	/**
	 * Scratch result of the latest getBitmap lookup, overwritten on every call.
	 */
	Bitmap bitResult;
	private MainPageGridViewAdapter mainPageAdapter;
	private List<Map<String, Object>> mainBinnerItems;

	private RelativeLayout rl_fc_day1;
	private RelativeLayout rl_fc_night1;
	private RelativeLayout rl_background;

	/**
	 * Screen size in pixels, set in initView; pwidth sizes the grid cells and the carousel height,
	 * so initView must run before initMainBinner.
	 */
	private int pwidth;
	private int pheight;

	private LinearLayout ll_forecast1;
	private LinearLayout ll_forecast2;
	private LinearLayout ll_forecast3;
	private String result;
	private String citykey;
	WeatherDialog wtherdg;
	private ImageView iv_aqi_mark;
	private TextView tv_aqi;
	private TextView tv_updatetime;
	private TextView tv_city;
	private TextView tv_city_change;
	private TextView tv_refresh;

	private TextView tv_date1;
	private TextView tv_week1;
	private TextView tv_day_wendu1;
	private TextView tv_day_type1;
	private TextView tv_day_feng1;
	private TextView tv_night_wendu1;
	private TextView tv_night_type1;
	private TextView tv_night_feng1;

	private TextView tv_date2;
	private TextView tv_week2;
	private TextView tv_day_wendu2;
	private TextView tv_day_type2;
	private TextView tv_day_feng2;
	private TextView tv_night_wendu2;
	private TextView tv_night_type2;
	private TextView tv_night_feng2;

	private TextView tv_date3;
	private TextView tv_week3;
	private TextView tv_day_wendu3;
	private TextView tv_day_type3;
	private TextView tv_day_feng3;
	private TextView tv_night_wendu3;
	private TextView tv_night_type3;
	private TextView tv_night_feng3;

	private LinearLayout ll_aqi_zb;

	/**
	 * Left edge in pixels of the AQI scale bar; it stays 28 until the dialog's layout listener
	 * measures the real value.
	 */
	private int ll_aqi_zbLeft = 28;
	private int ll_aqi_zbWidth;
	/**
	 * Pixels per AQI unit, the scale width divided by 300; it stays 0.0 until the first
	 * measurement, so every marker lands at the same offset before then.
	 */
	private double rule;

	private TextView tv_pm;

	List<ForecastModel> listForecast;

	WeatherInfoModel wim;

	Dialog dialogProvince;
	Dialog dialogCity;
	Dialog dialogArea;
	/**
	 * Reloaded from WeatherDBUtil each time the weather dialog opens; the cached province dialog
	 * keeps the names it was built with but resolves clicks against this current list.
	 */
	List<WeatherProvinceModel> listProvince;
	List<WeatherCityModel> listCity;
	List<WeatherAreaModel> listArea;

	private UserInfoSharedPreferences mSPUtil;
	
	/** 问卷调查 **/
	private TextView questionnaire;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView finds the views and measures pwidth, which initMainBinner and
		// initData need; the two network tasks start afterwards and fill the carousel and news
		// list when they finish.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;// 为MainActivity实例化
		ActivityisClose.getInstance().addActivity(instance);// 将MainActivity添加Activity管理器中
		// 添加网络状态改变监听器
		NetworkListener.mListeners.add(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		initView();// 初始化页面
		initWebResourceImg();
		
		initMainBinner();
		initData();
		getNews();
		// 判断是否允许更新
		if (HuabeiYTApplication.mNetWorkState && ConstantUtils.ISUPDATETIP) {
			// The update check runs only when the app reports a network and
			// ConstantUtils.ISUPDATETIP is set.
			UpdateManager manager = new UpdateManager(this);
			// 检查软件更新
			manager.checkUpdate("mainActivity");
		}
	}

	/**
	 * Posting runnable starts the three-second carousel loop; onPause removes it, so the carousel
	 * only advances while the activity is in the foreground.
	 */
	@Override
	protected void onStart() {
		// 开启定时器
		handler.postDelayed(runnable, 3000);
		super.onStart();
	}

	@Override
	protected void onPause() {
		// 定时器的销毁
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the static listener list that onCreate added to; without this the list
		// would keep a reference to a destroyed activity.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * 有网络时异步获取新闻列表，否则提示网络不可用
	 */
	private void getNews() {
		// When HuabeiYTApplication.mNetWorkState is false nothing is requested and only a toast is
		// shown, so the list keeps its current rows.
		if (HuabeiYTApplication.mNetWorkState) {
			getNewsTask = new GetNewsTask();
			getNewsTask.execute();
		} else {
			ToastUtil.makeText(instance, "当前网络不可用,请检查网络设置", 1000).show();
		}

	}

	/**
	 * Fetches the news list on a background thread and hands the parsed LIST array to reflashView
	 * on the main thread; a failure in either step only prints a stack trace.
	 */
	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// 设置输入参数
				JSONObject jo = new JSONObject();
				jo.put("TYPE", type);
				jo.put("CONTENTID", contentId);
				jo.put("ISFRESH", isFresh);
				jo.put("COUNT", count);
				params = jo.toString();
				methodName = "getNewsList";
				// The raw response is kept in resultString for onPostExecute; any exception while
				// building or sending the request makes the task report false.
				resultString = CallService.queryRemoteInfor(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					// "response": "0000",
					if (job.getString("response").equals("0000")) {
						// Only a response code of "0000" refreshes the list; LIST is read as text
						// and parsed into a JSONArray.
						JSONArray array = new JSONArray(job.getString("LIST"));
						reflashView(array);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 用返回的新闻列表刷新界面
	 * 
	 * @param job
	 */

	private void reflashView(JSONArray job) {
		// Rebuilds gnzyItems as maps with the keys title, id and type, which the adapter and
		// onItemClick read; a JSONException on any row stops the loop, leaving the rows parsed so
		// far and skipping notifyDataSetChanged.
		try {
			gnzyItems.clear();// 先清空数据
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				String title = job.getJSONObject(i).getString("TITLE");
				// Titles are URL-decoded as UTF-8, so a '+' becomes a space and %XX sequences
				// become characters; if the encoding is unsupported the title stays as received.
				try {
					// 首先，显示解码
					title = URLDecoder.decode(title, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String id = job.getJSONObject(i).getString("CONTENTID");
				// This local type shadows the request field of the same name.
				String type = job.getJSONObject(i).getString("TYPE");
				item.put("title", title);
				item.put("id", id);
				item.put("type", type);
				gnzyItems.add(item);
			}

			mainNewsAdp.notifyDataSetChanged(); // 通知界面更新数据

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化新闻列表的适配器
	 */
	private void initData() {
		// The adapter holds gnzyItems itself, so later refreshes only change that list; news_list
		// must already have been found by initView.
		mainNewsAdp = new MainPageNewsAdapter(this, gnzyItems);
		news_list.setAdapter(mainNewsAdp);
	}

	/**
	 * Builds the six grid entries from two parallel lists, picture and label, whose order fixes
	 * the positions onItemClick switches on.
	 */
	private void initMainBinner() {
		mainBinnerItems= new ArrayList<Map<String,Object>>();
		List<Object> pic = new ArrayList<Object>();
		pic.add(R.drawable.mainpage_banners_jfpt);
		pic.add(R.drawable.mainpage_banners_wyfw);
		pic.add( R.drawable.mainpage_banners_ylfw);
		pic.add(R.drawable.mainpage_banners_qydt);
		pic.add(R.drawable.mainpage_banners_sqwb);
		pic.add(R.drawable.mainpage_banners_grzx);
		
		List<Object> name = new ArrayList<Object>();
		name.add("缴费平台");
		name.add("物业服务");
		name.add("医疗服务");
		name.add("区域地图");
		name.add("社区微博");
		name.add("个人中心");
		
		
		for (int i = 0; i < pic.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imageItem", pic.get(i)); // 对应的图像
			item.put("textItem", name.get(i)); // 对应的标题
			mainBinnerItems.add(item);
			
		}
		// Each cell is a square one third of the width left after four 2 dp gaps; e.g. pwidth 1080
		// at density 3 gives Dp2Px 6, so (1080 - 24) / 3 = 352 px.
		int item_wh = (pwidth-2*2*Dp2Px(context, 2))/3;
		mainPageAdapter = new MainPageGridViewAdapter(this, mainBinnerItems,item_wh,item_wh);
		gridView_main.setAdapter(mainPageAdapter);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// Uses the deprecated Display size getters, hence the annotation; both values are in
		// pixels.
		pwidth = getWindowManager().getDefaultDisplay().getWidth();
		pheight = getWindowManager().getDefaultDisplay().getHeight();

		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("智慧矿区");

		scrollImage_main = (RelativeLayout) findViewById(R.id.scrollImage_main);
		top_weather_img = (ImageView) findViewById(R.id.weather_img);
		news_img = (ImageView) findViewById(R.id.news_img);

		gridView_main = (GrapeGridView) findViewById(R.id.gridView_main);
		gridView_main.setSelector(new ColorDrawable(Color.TRANSPARENT)); //消除Item点击效果
		top_weather_img.setOnClickListener(instance);
		news_img.setOnClickListener(instance);

		gridView_main.setOnItemClickListener(instance);

		news_list = (ListView) findViewById(R.id.news_list);
		tv_wout_data = (TextView) findViewById(R.id.tv_wout_data);
		questionnaire = (TextView) findViewById(R.id.questionnaire);
		questionnaire.setOnClickListener(this);
		// 除去ListView的黑边
		news_list.setDivider(null);
		news_list.setOnItemClickListener(instance);
		// The empty-state view is attached only when offline at start; when online it is hidden
		// instead.
		if (HuabeiYTApplication.mNetWorkState) {
			tv_wout_data.setVisibility(View.GONE);
		} else {
			news_list.setEmptyView(tv_wout_data);
		}

		// Tapping the empty-state text retries getNews.
		tv_wout_data.setOnClickListener(instance);
		
		vgroup = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.mainViewPager);
		
		// The carousel height is half the screen width, e.g. 540 px on a 1080 px screen, and it is
		// placed below icon_ll.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (0.5 * pwidth));
		param.addRule(RelativeLayout.BELOW,R.id.icon_ll);
		scrollImage_main.setLayoutParams(param);
	}

	/**
	 * 设置轮播图的适配器
	 */

	public void setAdapter() {
		// 设置适配器
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Starting at a multiple of the image count keeps position % size at 0, matching the first
		// dot; e.g. 4 images start at page 400.
		viewPager.setCurrentItem(100 * (imageViews.size())); // 从靠中间的位置开始，便于左右循环滑动

	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		/**
		 * An effectively unbounded page count lets the pager scroll in either direction; every
		 * position maps to a real view through position % imageViews.size().
		 */
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 删除page
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			// With three or fewer images nothing is detached, so a view may still be attached when
			// instantiateItem adds it again; that add sits in the try and its failure is ignored.
			if (imageViews.size() > 3) {
				((ViewPager) container).removeView(imageViews.get(position
						% imageViews.size()));
			}

		}

		/**
		 * 添加page
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			// An empty list yields null instead of a page; otherwise the view is inserted at index
			// 0 and the same object is returned, which isViewFromObject matches by identity.
			if (imageViews.size() != 0) {
				try {
					((ViewPager) container).addView(
							imageViews.get(position % imageViews.size()), 0);
				} catch (Exception e) {
				}

				return imageViews.get(position % imageViews.size());
			} else {
				return null;
			}

		}
	}

	/**
	 * 初始化默认图片资源，网络异常时使用
	 */
	private void initDefaultImg() {
		// Fallback carousel of four bundled drawables, used when getMainPics fails or its response
		// cannot be handled; it replaces imageViews and adds four dots.
		int[] resourceImgId = { R.drawable.mainpage_lun1,
				R.drawable.mainpage_lun2, R.drawable.mainpage_lun3,
				R.drawable.mainpage_lun4 };
		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < resourceImgId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(resourceImgId[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);

		}
		addViewPagerDots(resourceImgId.length);
	}

	/**
	 * 添加ViewPager的小圆点
	 * 
	 * @param count
	 */
	public void addViewPagerDots(int count) {
		// Each dot is 15 by 15 px with 5 px side margins, and the first starts selected to match
		// the carousel's starting page; dots are appended to vgroup without removing earlier ones.
		dots = new ArrayList<ImageView>();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(15, 15);
			ll.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(ll);

			dots.add(imageView);
			if (i == 0) {
				dots.get(i).setBackgroundResource(
						R.drawable.main_selected_lunbodots);
			} else {
				dots.get(i).setBackgroundResource(
						R.drawable.main_normal_lunbodots);
			}
			vgroup.addView(imageView);
		}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// selectItems must already be reduced modulo the image count; exactly one dot gets the
		// selected drawable, or none if the index is out of range.
		for (int i = 0; i < dots.size(); i++) {
			if (i == selectItems) {
				dots.get(i)
						.setBackgroundResource(
								R.drawable.main_selected_lunbodots);
			} else {
				dots.get(i).setBackgroundResource(
						R.drawable.main_normal_lunbodots);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	// 当前页面发生变化时回调
	public void onPageSelected(int position) {

		// position is the raw pager index, e.g. 402; storing it makes the timer's next step 403,
		// and 402 % 4 = 2 selects the third dot.
		currentItem = position;
		if (imageViews.size() != 0) {
			setImageBackground(position % imageViews.size());
		}

	}

	/**
	 * Advances one page every 3000 ms and reposts itself, so it keeps running until onPause
	 * removes it; it runs on the main thread through handler, the same thread as onPageSelected.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			synchronized (viewPager) {
				currentItem++;
				viewPager.setCurrentItem(currentItem);
			}
			handler.postDelayed(this, 3000);
		}
	};

	private Handler handler = new Handler();

	

	/**
	 * Looks up the URL in the memory cache, then the file cache, copying a file hit into memory;
	 * on a double miss it starts a download thread and returns null at once, so the caller gets no
	 * image for that URL on this pass.
	 */
	public Bitmap getBitmap(final String url) {
		final ImageMemoryCache memoryCache = new ImageMemoryCache(
				MainActivity.this);

		final ImageFileCache fileCache = new ImageFileCache();

		bitResult = memoryCache.getBitmapFromCache(url);

		if (bitResult == null) {
			bitResult = fileCache.getImage(url);

			if (bitResult == null) {
				new Thread() {
					public void run() {
						// The download only fills the caches; the shared bitResult field is left to
						// the main thread, so another URL's lookup cannot return this bitmap.
						Bitmap bitmap = ImageGetFromHttp.downloadBitmap(url);
						// A failed download returns null and is not cached, so the next lookup
						// tries again.
						if (bitmap != null) {
							fileCache.saveBitmap(bitmap, url);
							memoryCache.addBitmapToCache(url, bitmap);
						}
					}
				}.start();
			} else {
				memoryCache.addBitmapToCache(url, bitResult);
			}
		}
		return bitResult;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on which AdapterView was clicked: the news list or the module grid.
		switch (parent.getId()) {

		case R.id.news_list:
			Intent newsIntent = null;
			// Only the first two rows open a detail page, matching a COUNT of 2; the id extra
			// comes from gnzyItems in the same row order.
			switch (position) {
			case 0:
				newsIntent = new Intent(this, TZGG_DetailActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the task
				// and finishes the activities above it.
				newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newsIntent.putExtra("id", gnzyItems.get(0).get("id").toString()); // 把ID值传递过去
				startActivity(newsIntent);
				break;
			case 1:
				newsIntent = new Intent(this, TZGG_DetailActivity.class);
				newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newsIntent.putExtra("id", gnzyItems.get(1).get("id").toString()); // 把ID值传递过去
				startActivity(newsIntent);
				break;

			default:
				break;
			}
			break;
		case R.id.gridView_main:
			Intent moduleIntent = null;
			// Positions follow the order in initMainBinner; entries 0, 1, 4 and 5 call loginTip
			// instead when the stored member id is "0", while 2 and 3 always open.
			switch (position) {
			case 0:
				if (mSPUtil.getMemberId().equals("0")) {
					loginTip();
				}else {
					moduleIntent = new Intent(this, JFPT_CommonActivity.class);
					moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(moduleIntent);
				}
				
	
				break;
			case 1:
				if (mSPUtil.getMemberId().equals("0")) {
					loginTip();
				}else {
					moduleIntent = new Intent(this, WYFW_CommonActivity.class);
					moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(moduleIntent);
				}
				
				
				break;

			case 2:
				moduleIntent = new Intent(this, MedicalActivity.class);
				moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(moduleIntent);
				break;
			case 3:
				 moduleIntent = new Intent(this, BasicMapActivity.class);
				moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(moduleIntent);
				break;
			case 4:
				if (mSPUtil.getMemberId().equals("0")) {
					loginTip();
				}else {
					moduleIntent = new Intent(this, WeiBoMainActivity.class);
					moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(moduleIntent);
				}
				
				
				
				break;
			case 5:
				if (mSPUtil.getMemberId().equals("0")) {
					loginTip();
				}else {
					moduleIntent = new Intent(this, GRZXActivity.class);
					moduleIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(moduleIntent);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化项目默认轮播图给资源
	 */
	private void initWebResourceImg() {

		// The carousel stays empty until this task finishes and calls setAdapter.
		GetWebResourceImg gwi = new GetWebResourceImg();
		gwi.execute();

	}

	/**
	 * Requests getMainPics with an empty parameter string and builds one ImageView per returned
	 * path; each branch of onPostExecute ends in setAdapter, falling back to initDefaultImg on
	 * failure.
	 */
	public class GetWebResourceImg extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String response = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				params = "";
				Log.i("PARAMS:", params);
				methodName = "getMainPics";
				resultString = CallService.queryRemoteInfor(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 获取失败时使用默认图片
			if (result) {
				try {
					// The response must be a JSON array of path strings; each is appended to
					// IMGEBASEPATH to form imaUrl[i].
					JSONArray array = new JSONArray(resultString);
					imaUrl = new String[array.length()];
					
					imageViews = new ArrayList<ImageView>();
					for (int i = 0; i < imaUrl.length; i++) {
						imaUrl[i] = ConstantUtils.IMGEBASEPATH+array.get(i);
						// getBitmap returns null for an image not yet cached, leaving that
						// ImageView blank until a later run finds it in the cache.
						Bitmap bitmap = getBitmap(imaUrl[i]);
						ImageView imageView = new ImageView(MainActivity.this);
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageViews.add(i, imageView);
					}
					// Dots are added only after every view is built, so a failure partway through
					// falls back to the four default images and their four dots.
					addViewPagerDots(imaUrl.length);
					setAdapter();
				} catch (Exception e) {
					initDefaultImg();
					setAdapter();
				}

			} else {
				initDefaultImg();
				setAdapter();
			}
		}
	}

	/**
	 * 设置返回键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to exit() instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Weather dialog controls are handled here too, because initWeatherDialogView registers
		// this activity on them.
		switch (v.getId()) {
		case R.id.weather_img:
			showWeatherDialog();

			break;
		case R.id.news_img:
			Intent i = new Intent(this, YTZX_CommonActivity.class);
			startActivity(i);
			break;

		case R.id.questionnaire:
			Intent innt = new Intent(this,TZGG_QuestionnaireActivity.class);
			innt.putExtra("whereFrom", "formMainActivity");
			startActivity(innt);
			break;
		case R.id.tv_wout_data:

			getNews();
			break;
		case R.id.tv_city:
			showProvinceDialog();
			break;
		case R.id.tv_city_change:
			showProvinceDialog();
			break;
		case R.id.tv_refresh:
		case R.id.iv_refresh:
			// A stored city code of "0" means no city has been chosen, so the default key is used;
			// the result becomes the citykey query sent by weatherTask.
			if (!mSPUtil.getCityCode().equals("0")) {
				citykey = "citykey=" + mSPUtil.getCityCode();
				tv_city.setText(mSPUtil.getWeatherCity());
			} else {
				citykey = "citykey=101090701";// 默认为沧州
				tv_city.setText("沧州");
			}

			weatherTask();

			break;
		default:
			break;

		}

	}

	/**
	 * dp-->px转换
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int Dp2Px(Context context, float dp) {
		// Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 2 dp at density 1.5 is
		// 3.0 + 0.5 = 3.5, giving 3 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);

	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only loss of connection is handled here: the shared flag is cleared and a running news
		// request is cancelled; reconnect events change nothing in this method.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (getNewsTask != null)
				if (getNewsTask.getStatus() == AsyncTask.Status.RUNNING) {
					getNewsTask.cancel(true);
				}

		}
	}

	/** 
	 * 显示天气弹出窗口
	 */
	private void showWeatherDialog() {
		// A new dialog is built on each call, so initWeatherDialogView must run first to point the
		// view fields at this dialog before weatherTask or refreshAqi touch them.
		wtherdg = new WeatherDialog(this);
		wtherdg.setCanceledOnTouchOutside(true);

		initWeatherDialogView(wtherdg);

		listProvince = WeatherDBUtil.getProvinceWithoutChild(this);

		if (!mSPUtil.getCityCode().equals("0")) {
			citykey = "citykey=" + mSPUtil.getCityCode();
			tv_city.setText(mSPUtil.getWeatherCity());
		} else {
			citykey = "citykey=101090701";// 默认为沧州
			tv_city.setText("沧州");
		}
		
		weatherTask();

		// The scale bar has no size until laid out, so its width and left edge are captured in a
		// global layout callback; e.g. a 600 px bar gives rule = 600 / 300 = 2.0.
		ViewTreeObserver vto = ll_aqi_zb.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				try {
					ll_aqi_zbWidth = ll_aqi_zb.getWidth();
					ll_aqi_zbLeft = ll_aqi_zb.getLeft();

					rule = ll_aqi_zbWidth / 300.0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// This first call uses the current aqi and any earlier measurement; GetWeather calls
		// refreshAqi again once new data is parsed.
		refreshAqi(wtherdg);

		wtherdg.show();

	}

	private void weatherTask() {
		// Each call starts a new GetWeather that reads the current citykey field; offline it only
		// shows a toast.
		if (HuabeiYTApplication.mNetWorkState) {
			GetWeather gw = new GetWeather();
			gw.execute();
		} else {
			ToastUtil.makeText(instance, "当前网络不可用,请检查网络设置", 1000).show();
		}
		
	}

	/**
	 * Rebinds every weather view field to the views inside wd and registers this activity as click
	 * listener for city change and refresh, which onClick handles.
	 */
	private void initWeatherDialogView(WeatherDialog wd) {
		ll_forecast1 = (LinearLayout) wd.findViewById(R.id.ll_forecast1);

		ll_forecast2 = (LinearLayout) wd.findViewById(R.id.ll_forecast2);
		ll_forecast3 = (LinearLayout) wd.findViewById(R.id.ll_forecast3);

		rl_fc_day1 = (RelativeLayout) wd.findViewById(R.id.rl_fc_day1);
		rl_fc_night1 = (RelativeLayout) wd.findViewById(R.id.rl_fc_night1);

		rl_background = (RelativeLayout) wd.findViewById(R.id.rl_background);

		tv_city = (TextView) wd.findViewById(R.id.tv_city);
		tv_city_change = (TextView) wd.findViewById(R.id.tv_city_change);

		ll_aqi_zb = (LinearLayout) wd.findViewById(R.id.ll_aqi_zb);

		tv_pm = (TextView) wd.findViewById(R.id.tv_pm);
		tv_updatetime = (TextView) wd.findViewById(R.id.tv_updatetime);

		tv_refresh = (TextView) wd.findViewById(R.id.tv_refresh);
		iv_refresh = (ImageView) wd.findViewById(R.id.iv_refresh);

		tv_city.setOnClickListener(this);
		tv_city_change.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);

		tv_date1 = (TextView) wd.findViewById(R.id.tv_date1);
		tv_week1 = (TextView) wd.findViewById(R.id.tv_week1);
		tv_day_wendu1 = (TextView) wd.findViewById(R.id.tv_day_wendu1);
		tv_day_type1 = (TextView) wd.findViewById(R.id.tv_day_type1);
		tv_day_feng1 = (TextView) wd.findViewById(R.id.tv_day_feng1);
		tv_night_wendu1 = (TextView) wd.findViewById(R.id.tv_night_wendu1);
		tv_night_type1 = (TextView) wd.findViewById(R.id.tv_night_type1);
		tv_night_feng1 = (TextView) wd.findViewById(R.id.tv_night_feng1);

		tv_date2 = (TextView) wd.findViewById(R.id.tv_date2);
		tv_week2 = (TextView) wd.findViewById(R.id.tv_week2);
		tv_day_wendu2 = (TextView) wd.findViewById(R.id.tv_day_wendu2);
		tv_day_type2 = (TextView) wd.findViewById(R.id.tv_day_type2);
		tv_day_feng2 = (TextView) wd.findViewById(R.id.tv_day_feng2);
		tv_night_wendu2 = (TextView) wd.findViewById(R.id.tv_night_wendu2);
		tv_night_type2 = (TextView) wd.findViewById(R.id.tv_night_type2);
		tv_night_feng2 = (TextView) wd.findViewById(R.id.tv_night_feng2);

		tv_date3 = (TextView) wd.findViewById(R.id.tv_date3);
		tv_week3 = (TextView) wd.findViewById(R.id.tv_week3);
		tv_day_wendu3 = (TextView) wd.findViewById(R.id.tv_day_wendu3);
		tv_day_type3 = (TextView) wd.findViewById(R.id.tv_day_type3);
		tv_day_feng3 = (TextView) wd.findViewById(R.id.tv_day_feng3);
		tv_night_wendu3 = (TextView) wd.findViewById(R.id.tv_night_wendu3);
		tv_night_type3 = (TextView) wd.findViewById(R.id.tv_night_type3);
		tv_night_feng3 = (TextView) wd.findViewById(R.id.tv_night_feng3);

	}

	/**
	 * Fetches weather XML for ConstantUtils.WEATHER_URL followed by the citykey text, then parses
	 * it and refreshes the dialog on the main thread.
	 */
	public class GetWeather extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// The response goes into the activity's result field; if the request throws, that
				// field keeps the previous response, which is then returned and parsed again.
				result = GetWeatherHttpService
						.HttpGet(ConstantUtils.WEATHER_URL
								+ citykey);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, possible before any successful fetch, skips the update.
			if (result != null) {
				parseXML(result);
				if (wim == null) {// 首次请求的返回无法解析时没有可显示的天气
					return;
				}
				// initWeatherData sets aqi before refreshAqi reads it, so this order must stay.
				initWeatherData();
				refreshAqi(wtherdg);
				
			}
		}
	}

	/**
	 * 将解析得到的天气数据显示到天气弹窗中
	 */
	private void initWeatherData() {
		// Requires wim to hold at least three forecasts; entries 0, 1 and 2 fill today, tomorrow
		// and the day after.
		tv_updatetime.setText(wim.getUpdatetime());
		if (wim.getAqi() != null) {
			// The AQI text must be an integer string, since Integer.parseInt throws
			// NumberFormatException on anything else.
			aqi = Integer.parseInt(wim.getAqi());
		} else {
			aqi = 0;
		}
		// An empty pollutant string shows the none label; a missing environment block has already
		// stored 无数据, which is shown as is.
		if (!"".equals(wim.getMajorPollutants())) {
			tv_pm.setText("首要污染物：" + wim.getMajorPollutants());
		} else {
			tv_pm.setText("首要污染物：无");
		}

		ForecastModel today = wim.getWeather().get(0);// 今天天气相关预测数据

		String d = today.getDate();

		// The date text is split at its first 星: e.g. 5日星期一 gives 5日 for the date view and 星期一 for
		// the weekday view, so every date must contain 星.
		tv_date1.setText(d.substring(0, d.indexOf("星")));
		tv_week1.setText(d.substring(d.indexOf("星"), d.length()));

		tv_day_wendu1.setText(today.getHigh());
		tv_day_type1.setText(today.getTypeDay());
		// Wind text is direction followed by force, joined without a separator.
		tv_day_feng1.setText(today.getFxDay() + today.getFlDay());
		tv_night_wendu1.setText(today.getLow());
		tv_night_type1.setText(today.getTypeNight());
		tv_night_feng1.setText(today.getFxNight() + today.getFlNight());

		ForecastModel tomorrow = wim.getWeather().get(1);// 明天天气相关预测数据

		String d2 = tomorrow.getDate();

		tv_date2.setText(d2.substring(0, d2.indexOf("星")));
		tv_week2.setText(d2.substring(d2.indexOf("星"), d2.length()));

		tv_day_wendu2.setText(tomorrow.getHigh());
		tv_day_type2.setText(tomorrow.getTypeDay());
		tv_day_feng2.setText(tomorrow.getFxDay() + tomorrow.getFlDay());
		tv_night_wendu2.setText(tomorrow.getLow());
		tv_night_type2.setText(tomorrow.getTypeNight());
		tv_night_feng2.setText(tomorrow.getFxNight() + tomorrow.getFlNight());

		ForecastModel after = wim.getWeather().get(2);// 后天天气相关预测数据

		String d3 = after.getDate();

		tv_date3.setText(d3.substring(0, d3.indexOf("星")));
		tv_week3.setText(d3.substring(d3.indexOf("星"), d3.length()));

		tv_day_wendu3.setText(after.getHigh());
		tv_day_type3.setText(after.getTypeDay());
		tv_day_feng3.setText(after.getFxDay() + after.getFlDay());
		tv_night_wendu3.setText(after.getLow());
		tv_night_type3.setText(after.getTypeNight());
		
		tv_night_feng3.setText(after.getFxNight() + after.getFlNight());
	}

	/**
	 * 根据aqi值刷新空气质量标记和数值的颜色与位置
	 * 
	 * @param wd
	 */
	private void refreshAqi(WeatherDialog wd) {

		// New marker and value views are created on each call and replace whatever the two
		// containers held, so repeated refreshes do not stack.
		iv_aqi_mark = new ImageView(this);
		tv_aqi = new TextView(this);
		// 由于aqi值的变化导致颜色的变化
		if (aqi == 0) {
			// Colour bands are 0, 1-50, 51-100, 101-150, 151-200, 201-250, 251-300 and 301 or
			// more; a negative aqi matches none and keeps the default colours.
			tv_aqi.setTextColor(getResources().getColor(R.color.color_aqi_0));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_0));
		} else if (aqi > 0 && aqi <= 50) {
			tv_aqi.setTextColor(getResources().getColor(R.color.color_aqi_050));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_050));
		} else if (aqi >= 51 && aqi <= 100) {
			tv_aqi.setTextColor(getResources().getColor(R.color.color_aqi_51100));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_51100));
		} else if (aqi >= 101 && aqi <= 150) {
			tv_aqi.setTextColor(getResources()
					.getColor(R.color.color_aqi_101150));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_101150));
		} else if (aqi >= 151 && aqi <= 200) {
			tv_aqi.setTextColor(getResources()
					.getColor(R.color.color_aqi_151200));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_151200));
		} else if (aqi >= 201 && aqi <= 250) {
			tv_aqi.setTextColor(getResources()
					.getColor(R.color.color_aqi_201250));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_201250));
		} else if (aqi >= 251 && aqi <= 300) {
			tv_aqi.setTextColor(getResources()
					.getColor(R.color.color_aqi_251300));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_251300));
		} else if (aqi >= 301) {
			tv_aqi.setTextColor(getResources()
					.getColor(R.color.color_aqi_301400));
			iv_aqi_mark.setBackgroundColor(getResources().getColor(
					R.color.color_aqi_301400));
		}

		RelativeLayout rlmark = (RelativeLayout) wd
				.findViewById(R.id.rl_aqi_mark);
		rlmark.removeAllViews();
		iv_aqi_mark.setImageResource(R.drawable.weather_aqi_mark);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The marker's left margin is the scale's left edge minus 21 px plus rule * aqi, with aqi
		// capped at 300; e.g. left 28, rule 2.0, aqi 120 gives 28 - 21 + 240 = 247 px.
		if (aqi <= 300) {
			param.leftMargin = (int) (ll_aqi_zbLeft - 21 + rule * aqi);
		} else {
			param.leftMargin = (int) (ll_aqi_zbLeft - 21 + rule * 300);
		}
		rlmark.addView(iv_aqi_mark, param);

		RelativeLayout rlvalue = (RelativeLayout) wd
				.findViewById(R.id.rl_aqi_value);
		rlvalue.removeAllViews();
		tv_aqi.setTextSize(25);
		tv_aqi.setText(aqi + "");

		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The value label is shifted left by an offset chosen by range, e.g. aqi 120 with left 28
		// and rule 2.0 gives 28 - 47 + 240 = 221 px; from 289 to 299 the offset follows aqi
		// itself, such as 291 - 230 = 61.
		if (aqi == 0) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - 18 + rule * aqi);
		} else if (aqi > 0 && aqi < 100) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - 30 + rule * aqi);
		} else if (aqi >= 100 && aqi < 289) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - 47 + rule * aqi);
		} else if (aqi >= 289 && aqi < 294) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - (aqi - 230) + rule
					* aqi);
		} else if (aqi >= 294 && aqi < 300) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - (aqi - 215) + rule
					* aqi);
		} else if (aqi >= 300) {
			param2.leftMargin = (int) (ll_aqi_zbLeft - 100 + rule * 300);
		}
		rlvalue.addView(tv_aqi, param2);

		// The background is sized to the three forecast rows' total height and the first row's day
		// plus night width; getHeight and getWidth return 0 before layout.
		RelativeLayout.LayoutParams rlbg = (RelativeLayout.LayoutParams) rl_background
				.getLayoutParams();
		rlbg.height = ll_forecast1.getHeight() + ll_forecast2.getHeight()
				+ ll_forecast3.getHeight();
		rlbg.width = rl_fc_day1.getWidth() + rl_fc_night1.getWidth();
		rlbg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_background.setLayoutParams(rlbg);

	}

	/**
	 * 解析天气接口返回的XML文本，结果存入wim
	 * 
	 * @param xmlstr
	 *            XML文本
	 */

	public void parseXML(String xmlstr) {
		// Reads the root's children by position, so the XML must list city, update time,
		// temperature, wind force, humidity, wind direction, sunrise and sunset as its first eight
		// child nodes, with no whitespace text nodes between them.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are kept as reference nodes instead of being replaced by their
			// text.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(xmlstr)));
			Element root = doc.getDocumentElement();
			NodeList respchild = root.getChildNodes(); // 资源，天气，生活指数，PM2.5

			if (respchild != null) {

				// wim is replaced only once the document parses; a parse failure leaves the
				// previous wim in place, or null before the first success.
				wim = new WeatherInfoModel(); // 资源，天气，生活指数，PM2.5的集合

				wim.setCity(respchild.item(0).getTextContent()); // 将城市存入wim模型
				wim.setUpdatetime(respchild.item(1).getTextContent());// 存入更新时间	
				// The update time is also persisted through mSPUtil.
				mSPUtil.setUpdateTime(respchild.item(1).getTextContent());
				wim.setWendu(respchild.item(2).getTextContent());// 温度
				wim.setFengli(respchild.item(3).getTextContent()); // 风力
				wim.setShidu(respchild.item(4).getTextContent());// 湿度
				wim.setFengxiang(respchild.item(5).getTextContent());// 风向
				wim.setSunrise_1(respchild.item(6).getTextContent()); // 日出时间
				wim.setSunset_1(respchild.item(7).getTextContent()); // 日落时间

				// In environment, child 0 is read as the AQI and child 4 as the major pollutants;
				// without that block aqi stays null, which initWeatherData shows as 0.
				NodeList envt = doc.getElementsByTagName("environment"); // pm2.5
				if (envt.getLength() != 0) {
					NodeList evchild = envt.item(0).getChildNodes();
					wim.setAqi(evchild.item(0).getTextContent());
					wim.setMajorPollutants(evchild.item(4).getTextContent());
				} else {
					wim.setMajorPollutants("无数据");
				}

				// When any forecast element exists, every weather element in the whole document
				// becomes one ForecastModel in document order, and the first three children of its
				// day and night elements give type, wind direction and wind force.
				NodeList fcs = doc.getElementsByTagName("forecast");
				if (fcs.getLength() != 0) {
					NodeList wthchild = doc.getElementsByTagName("weather");

					List<ForecastModel> ls_fcm = new ArrayList<ForecastModel>();
					for (int j = 0; j < wthchild.getLength(); j++) {
						ForecastModel fcm = new ForecastModel();
						Element weather = (Element) wthchild.item(j);
						fcm.setDate(weather.getElementsByTagName("date").item(0)
								.getTextContent());
						fcm.setHigh(weather.getElementsByTagName("high").item(0)
								.getTextContent());
						fcm.setLow(weather.getElementsByTagName("low").item(0)
								.getTextContent());

						NodeList day = weather.getElementsByTagName("day");
						NodeList daychild = day.item(0).getChildNodes();

						fcm.setTypeDay(daychild.item(0).getTextContent());
						fcm.setFxDay(daychild.item(1).getTextContent());
						fcm.setFlDay(daychild.item(2).getTextContent());

						NodeList night = weather.getElementsByTagName("night");
						NodeList nightchild = night.item(0).getChildNodes();

						fcm.setTypeNight(nightchild.item(0).getTextContent());
						fcm.setFxNight(nightchild.item(1).getTextContent());
						fcm.setFlNight(nightchild.item(2).getTextContent());
						ls_fcm.add(fcm);
					}
					wim.setWeather(ls_fcm);
				}

			}
		} catch (FileNotFoundException e) {
			// Only these checked parser and I/O exceptions are caught; runtime errors, such as a
			// NullPointerException from a missing child node, propagate to the caller.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** 
	 * 在修改城市时，选择省份
	 */
	private void showProvinceDialog() {

		// The province dialog is built once and reused, so later opens show the names from the
		// list loaded the first time.
		if (dialogProvince == null) {
			String[] provinces = new String[listProvince.size()]; // 省份数组
			int len = listProvince.size();
			for (int i = 0; i < len; i++) {
				provinces[i] = listProvince.get(i).name; // 将省份放入数组
			}
			dialogProvince = new AlertDialog.Builder(this).setTitle("选择省")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(provinces, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing a province loads its cities from WeatherDBUtil and opens
							// the city dialog; the province name is not stored.
							String id = listProvince.get(which).id;
							String name = listProvince.get(which).name;
							dialogProvince.dismiss();
							listCity = WeatherDBUtil.getCityByProvinceId(
									MainActivity.this, id);
							showCityDialog();
						}
					}).create();
		}
		dialogProvince.show();

	}

	/** 
	 * 修改城市时，选择市
	 */
	private void showCityDialog() {
		// City and area dialogs are rebuilt on every pass because their lists change with each
		// choice.
		if (listCity != null) {
			String[] citys = new String[listCity.size()];
			int len = listCity.size();
			for (int i = 0; i < len; i++) {
				citys[i] = listCity.get(i).name;
			}
			dialogCity = new AlertDialog.Builder(this).setTitle("选择城市")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(citys, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String id = listCity.get(which).id;
							String name = listCity.get(which).name;
							// tv_city's tag holds the chosen city id until the area step
							// overwrites it with the area code.
							tv_city.setTag(id);
							dialogCity.dismiss();
							listArea = WeatherDBUtil.getAreaByCityId(
									MainActivity.this, id);
							showAreaDialog();
						}
					}).create();
			dialogCity.show();
		}
	}

	/**
	 * 修改城市时，选择县或地区
	 */
	private void showAreaDialog() {
		if (listArea != null) {
			String[] areas = new String[listArea.size()];
			int len = listArea.size();
			for (int i = 0; i < len; i++) {
				areas[i] = listArea.get(i).name;
			}
			dialogArea = new AlertDialog.Builder(this).setTitle("选择地区")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(areas, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							String code = listArea.get(which).code;
							String name = listArea.get(which).name;

							tv_city.setTag(code);
							dialogArea.dismiss();

							// citykey becomes the URL-encoded query pair, e.g. a code 123 gives
							// citykey=123.
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("citykey", code));
							citykey = URLEncodedUtils.format(params,
									"UTF-8");
							// Online, the choice is shown, saved as city code and name, and
							// fetched; offline only the citykey field changes and the saved city
							// stays as before.
							if (HuabeiYTApplication.mNetWorkState) {
								tv_city.setText(name);
								mSPUtil.setCityCode(code);
								mSPUtil.setWeatherCity(name);
								weatherTask();
							} else {
								ToastUtil.makeText(instance, "当前网络不可用,请检查网络设置", 1000).show();
							}


						}
					}).create();
			dialogArea.show();
		}
	}

}
