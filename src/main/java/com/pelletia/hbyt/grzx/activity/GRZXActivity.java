/*
 * Personal-center screen. It shows the card name, id card number and photo from the local profile,
 * a fixed menu list and a logout button. onCreate reads the profile through
 * UserInfoSharedPreferences, binds the views and builds the list. onStart reloads the photo and
 * starts GetCountsTask, which sends the id card to the remote "tradeHandle" method, stores the
 * returned count and rebuilds the list with it. Logout sends the member id to "logoutHandlerItf";
 * on status "0000" it stores member id "0" and returns to MainActivity. Both requests start only
 * when HuabeiYTApplication.mNetWorkState is true; otherwise a toast is shown.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.adapter.GRZXListViewAdapter;
import com.pelletia.hbyt.grzx.bean.GRZXModel;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.softupdate.UpdateManager;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

public class GRZXActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text;
	private RelativeLayout rl_userinfor_photo;
	private TextView userInfo_name2, userInfo_idcard2;
	private CircularImage userInfo_photo;
	private List<GRZXModel> ls_GRZXModel; 
	private ListView grzx_list;
	private Button grzx_exitlogin_btn;
	private LoginOutTask loginoutTask;
	private String userId, name, idcard,count,uri;
	/**
	 * Reassigned in onCreate and onStart; the background tasks pass it to the service calls as the
	 * context.
	 */
	private static GRZXActivity instance = null;
	private ImageLoader imgLoder;
	private DisplayImageOptions options;
	UpdateManager um;
	
	private GetCountsTask getCountsTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx);
		
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		imgLoder = ImageLoader.getInstance();
		// Must run before initWidgets, which passes options to displayImage.
		imgOptions();
		um = new UpdateManager(GRZXActivity.this);
		// getInstance must come before the getters because it opens the database they read.
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		userId = mSPUtil.getMemberId();
		name = mSPUtil.getCardName();
		idcard = mSPUtil.getIdCard();
		uri =mSPUtil.getImgSrc();
		count = mSPUtil.getCount();
		
		// initWidgets must run first, since initData sets the adapter on the grzx_list it finds.
		initWidgets();
		initData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		uri = mSPUtil.getImgSrc();
		userInfo_photo = (CircularImage) findViewById(R.id.userInfo_photo);
		if (!TextUtils.isEmpty(uri)) {
			imgLoder.displayImage(uri, userInfo_photo, options);
		}
		
		// Each onStart starts a new GetCountsTask.
		getCounts();
	}

	
	/**
	 * Builds a new adapter each time, so calling it again after count changes redraws every entry.
	 */
	private void initData() {
		GRZXListViewAdapter gad = new GRZXListViewAdapter(this, cacheData());
		grzx_list.setAdapter(gad);
		
	}
	
	private void initWidgets() {
		grzx_exitlogin_btn = (Button) findViewById(R.id.grzx_exitlogin_btn);
		grzx_exitlogin_btn.setOnClickListener(this);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		rl_userinfor_photo = (RelativeLayout) findViewById(R.id.rl_userinfor_photo);
		userInfo_name2 = (TextView) findViewById(R.id.userInfo_name2);
		userInfo_name2.setText(name);
		userInfo_idcard2 = (TextView) findViewById(R.id.userInfo_idcard2);
		userInfo_idcard2.setText(idcard);
		userInfo_photo = (CircularImage) findViewById(R.id.userInfo_photo);
		if (!TextUtils.isEmpty(uri)) {
			imgLoder.displayImage(uri, userInfo_photo, options);
		}
		
		grzx_list = (ListView) findViewById(R.id.grzx_list);
		
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		rl_userinfor_photo.setOnClickListener(this);
		grzx_list.setOnItemClickListener(this);
		
		top_title_text.setText("个人中心");
		
	}
	
	/**
	 * Builds one entry per element of grzx_name, reading grzx_logo at the same index, so the logo
	 * array must be at least as long. Every entry gets the same count string; with four names and
	 * count "3", it yields four models each showing "3".
	 */
	public List<GRZXModel> cacheData() {
		ls_GRZXModel = new ArrayList<GRZXModel>();
		GRZXModel g = new GRZXModel();
		
		for(int i= 0; i< g.grzx_name.length; i++) {
			GRZXModel gm = new GRZXModel();
			gm.setG_name(g.grzx_name[i]);
			gm.setG_logo(g.grzx_logo[i]);
			gm.setGrzx_count(count);
			ls_GRZXModel.add(gm);
		}
		return ls_GRZXModel;
	}
	
	// 设置图片的格式，从网络加载图片
	private void imgOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.userinfo_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rl_userinfor_photo:
			Intent intent = new Intent(GRZXActivity.this, GRZX_DetailInfoActivity.class);
			intent.putExtra("userId", userId);
			// CLEAR_TOP closes any activities above an existing instance of the target in the task
			// and brings that instance forward, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.grzx_exitlogin_btn:
			
			if (HuabeiYTApplication.mNetWorkState) {
				loginoutTask = new LoginOutTask();
				loginoutTask.execute();
			} else {
				ToastUtil.makeText(GRZXActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			
			
			
			break;
		case R.id.top_back_btn:
			this.onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent it = new Intent(GRZXActivity.this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of GRZXModel.grzx_name, because cacheData adds entries in
		// array order; reorder both together.
		switch (position) {
		case 0:
			Intent pwdModifyIntent = new Intent(GRZXActivity.this, GRZX_PWDModifyActivity.class);
			pwdModifyIntent.putExtra("userId", userId);
			pwdModifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(pwdModifyIntent);
			break;
		case 1:
			Intent otherOneInfoIntent = new Intent(GRZXActivity.this, GRZX_OtherOneInfoActivity.class);
			otherOneInfoIntent.putExtra("userId", userId);
			otherOneInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(otherOneInfoIntent);
			break;
		case 2:
			// Resets the stored count to "0" before opening the reminders. The list shows the new
			// value after the next getCounts run in onStart.
			mSPUtil.setCount("0");
			Intent messageReminderIntent = new Intent(GRZXActivity.this, GRZX_MessageReminderActivity.class);
			messageReminderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(messageReminderIntent);
			break;
		case 3:
			Intent systemSettingIntent = new Intent(GRZXActivity.this, GRZX_SystemSettingActivity.class);
			systemSettingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(systemSettingIntent);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Sends {"UID": userId} in the background. doInBackground returns false only when building or
	 * sending the request throws, and the response is parsed on the UI thread in onPostExecute.
	 */
	public class LoginOutTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("UID", userId);
				params = jo.toString();
				methodName = "logoutHandlerItf";
				// The response is kept in a field so onPostExecute can read it.
				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, instance);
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
					JSONObject object = new JSONObject(resultString);
					String statue = object.getString("statue");
					// Storing "0" matches the default getMemberId returns when nothing is stored.
					// A status other than "0000" or "0001" does nothing, and a parse error is only
					// printed.
					if (statue.equals("0000")) {
						mSPUtil.setMemberId("0");
						Intent i = new Intent(GRZXActivity.this, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else if (statue.equals("0001")) {
						ToastUtil.makeText(GRZXActivity.this, "注销失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	
	private void getCounts() {
		
		if (HuabeiYTApplication.mNetWorkState) {
			getCountsTask = new GetCountsTask();
			getCountsTask.execute();
		} else {
			ToastUtil.makeText(GRZXActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}
	
	
	
/**
 * Sends {"sfzh": idcard, "tradecode": "030", "channel": "02"} in the background and turns the
 * reply into the menu's count.
 */
public class GetCountsTask extends AsyncTask<String, Void, Boolean> {
	String params = "";
	String resultString = "";
	String methodName = "";

	protected Boolean doInBackground(String... args) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("sfzh", idcard);
			jo.put("tradecode", "030");
			jo.put("channel", "02");
			params = jo.toString();
			methodName = "tradeHandle";
			resultString = PelletiaCallService.queryRemoteInfor(methodName, params, mSPUtil, instance);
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
				JSONObject outJson = new JSONObject(resultString);
				// Expects a returnJson array whose first object has an integer count. A missing
				// field throws, and the catch leaves count and the list unchanged.
				JSONArray array = outJson.getJSONArray("returnJson");
				JSONObject object = array.getJSONObject(0);
				
				// Stored as text, so a count of 5 is saved as "5".
				mSPUtil.setCount(object.getInt("count")  + "");
				
				count = object.getInt("count") + "";
				
				initData();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// On a failed request, the failure text replaces the count in every list entry.
			count = "获取失败";
			initData();
		}
	}

}
	
	
	/**
	 * Assigned in onCreate and again in onStart; the tasks read it for service calls and to store
	 * results.
	 */
	private UserInfoSharedPreferences mSPUtil;

}
