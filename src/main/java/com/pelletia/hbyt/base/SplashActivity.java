/*
 * Splash screen that either tries an automatic login or simply shows for 1.5 seconds before
 * opening MainActivity. onCreate reads the stored account and password from
 * UserInfoSharedPreferences and hashes the password with the inherited MD5 helper. If the
 * auto-login flag is 1 and the network is up, LoginTask sends the account, hash and MAC address to
 * the "loginHandlerItf" service. On status "0000" it opens MainActivity at once and saves the
 * first returned user record. Every other outcome falls back to toLog's delayed jump to
 * MainActivity.
 */
package com.pelletia.hbyt.base;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds used by toLog before leaving the splash screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1500; //1.5秒后进入
	private String strPhoneModule; // 手机型号
	private String userId;// 用户ID
	private String cardid;// 身份证号
	private String name;// 姓名
	private String imgsrc;// 用户头像
	private String ticket;// Ticket
	/**
	 * Filled by LoginTask with one map per returnList entry; only entry 0 is saved.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LoginTask logtask;
	private String zh;// 账户
	private String mm;
	private String pwd;
	private UserInfoSharedPreferences mSPUtil;
	private static SplashActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_splash);
		// 获得SharedPreferences对象
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		ActivityisClose.getInstance().addActivity(instance);
		zh = mSPUtil.getUserName();
		mm = mSPUtil.getPassword();
		getMac();
		strPhoneModule = Build.MODEL; // 手机型号
		// The MD5 hash, not the stored password, is what LoginTask sends as "PWD".
		pwd = MD5(mm);// 将密码加密成MD5

		// 判断是否可以实现自动登录
		if (mSPUtil.getAutoLogin() == 1) {

			checkLogin();

		} else {

			toLog();

		}
	}

	private void checkLogin() {
		// When the application-wide network flag is false, a toast is shown and the normal delayed
		// navigation runs instead.
		if (HuabeiYTApplication.mNetWorkState) {
				logtask = new LoginTask(context);
				logtask.execute();
			
		}else{
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			toLog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void toLog() {

		// The Handler posts to the main thread; the runnable fires after SPLASH_DISPLAY_LENGHT,
		// that is 1500 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent mainIntent = new Intent(SplashActivity.this,
						MainActivity.class);

				SplashActivity.this.startActivity(mainIntent);

				// finish removes the splash from the back stack, so Back in MainActivity does not
				// return here.
				SplashActivity.this.finish();

				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

			}

		}, SPLASH_DISPLAY_LENGHT);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to the inherited exit(), so the key never reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 异步线程内部类
	 *
	 */
	public class LoginTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext;
		String returnCode = "";

		public LoginTask(Context context) {
			this.taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("LOGINNUM", zh);
				jo.put("PWD", pwd);
				jo.put("MACADDRESS", getMac());
				params = jo.toString();
				methodName = "loginHandlerItf";
				resultString = CallService.queryRemoteInfor(methodName, params);
				
			} catch (Exception e) {
				e.printStackTrace();
				
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so starting activities and showing toasts here
			// is allowed.
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					returnCode = jo.getString("statue");// 返回状态码
					// Only "0000" counts as success. Any other status, for example "0002", takes
					// the toLog path.
					if (returnCode.equals("0000")) {
						JSONArray array = new JSONArray(
								jo.getJSONArray("returnList").toString());
						list.clear(); // 清空数据
						// Each pass overwrites the userId, cardid, name, imgsrc and ticket fields,
						// so after the loop they hold the last entry. The preferences below are
						// written from list.get(0).
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String,Object> map = new HashMap<String,Object>();
							userId = object.getString("uid");
							cardid = object.getString("cardnumber");
							name = object.getString("cardname");
							imgsrc = object.getString("imgsrc");
							ticket = object.getString("ticket");
							map.put("userId",userId);
							map.put("cardid",cardid);
							map.put("name",name);
							map.put("imgsrc",imgsrc);
							map.put("ticket",ticket);
							list.add(map);
						}
						// MainActivity is started before the preferences are written, and
						// list.get(0) expects returnList to contain at least one entry.
						Intent it = new Intent(SplashActivity.this,
								MainActivity.class);

						SplashActivity.this.startActivity(it);

						SplashActivity.this.finish();
						mSPUtil.setIdCard((String) list.get(0).get("cardid"));
						mSPUtil.setMemberId((String) list.get(0).get("userId"));
						mSPUtil.setUserName(zh);
						mSPUtil.setCardName((String) list.get(0).get("name"));
						// The stored image path is ConstantUtils.IMGEBASEPATH with the returned
						// imgsrc appended; for example, imgsrc "u1.png" becomes IMGEBASEPATH +
						// "u1.png".
						mSPUtil.setImgSrc(ConstantUtils.IMGEBASEPATH
								+ (String) list.get(0).get("imgsrc"));
						mSPUtil.setMTicket((String) list.get(0).get("ticket"));
					}else{// 0001及其他状态(如0002需修改初始密码)均不自动登录，进入首页
						toLog();
					}
					
				} catch (JSONException e) {
					// Malformed or incomplete JSON, such as a missing "statue" key, ends up here
					// and falls back to the delayed navigation.
					e.printStackTrace();
					ToastUtil.makeText(SplashActivity.this, "服务器异常,请稍后自行登录",
							1000).show();
					toLog();
				}
			} else {
				// Reached when doInBackground caught an exception during the request.
				ToastUtil.makeText(SplashActivity.this, "服务器异常,请稍后自行登录", 1000)
						.show();
				toLog();
			}
		}
	}
}
