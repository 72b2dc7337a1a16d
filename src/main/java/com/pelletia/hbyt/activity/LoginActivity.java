/*
 * Shows a login screen that checks the typed username and password, hashes the password, and sends
 * both with the device MAC address to a remote login service on a background task. Saved
 * credentials and the remember-password and auto-login choices are read from the user preference
 * store on start and written back only after a successful reply. An intent extra "alreadyLogin" of
 * "1" or "2" marks a forced logout: the stored member id is reset to "0" and a notice is shown. A
 * network listener cancels a running login when connectivity drops.
 */
package com.pelletia.hbyt.activity;

import com.pelletia.hbyt.util.ConstantUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.activity.GRZX_PWDModifyActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.hbyt.validation.UserNameValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.hbyt.view.CustomProgressDialog;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnKeyListener, NetworkListener.EventHandler{

	private ClearEditText login_username, login_password;// 用户名，密码输入框
	private Button login_btn;// 登录按钮
	private EditTextValidator editTextValidator;//输入框的几个验证
	private CheckBox mRememberPass, mAutoLogin;// 记住密码、自动登陆复选框
	private TextView tv_userRegist, tv_findPwd;//注册、找回密码
	private TextView remember_pass_text,autologin_text,autologin_toast;//记住密码、自动登陆文字提示、弹框
	private RelativeLayout rl_login;// 所有布局
	private TextView top_title_text;// 顶部标题
	private ImageButton top_back_btn, top_home_btn;// 顶部回退、首页按钮

	/**
	 * Static reference set in onCreate; it is what gets registered with NetworkListener and passed
	 * to the preference store.
	 */
	private static LoginActivity instance;
	
	// 存当前登录用户名称、密码
	private String zh, mm, pwd;

	// 登录返回解析
	private String userId, cardid, name, imgsrc, ticket;

	// List集合得到解析的字段（cardid,userid,imgsrc,name,ticket）
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	// 各种参数
	private LoginTask logtask;
	/**
	 * Created by the first LoginTask that runs and reused by later ones, so its key listener is
	 * attached only once.
	 */
	private CustomProgressDialog cusproDialog = null;

	// 操作SharedPreferences
	private UserInfoSharedPreferences mSPUtil;
	
	/**
	 * Starts as an empty string so the equals checks in onCreate and onClick never see null; only
	 * "1" or "2" triggers the forced-logout handling.
	 */
	private String flag ="";//根据标志位,第一种是在别处登录，第二种是登录异常，为1或者2

	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);
		// Paired with the removal in onDestroy so the listener list does not keep a finished
		// activity.
		NetworkListener.mListeners.add(instance);//注册网络监听事件
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);//登录物理SP
		initView();
		initData();
		getMac();
		if(getIntent().getExtras()!=null){
			Bundle b =getIntent().getExtras();
			if(b.containsKey("alreadyLogin")){
				flag=b.getString("alreadyLogin");
			}
		}
		// Both flags reset the member id the same way and differ only in the notice text.
		if(flag.equals("1")){
			mSPUtil.setMemberId("0");//userId为0代表未登录
			autologin_toast.setVisibility(View.VISIBLE);
			autologin_toast.setText("该账号已在别处登录，您被迫下线，若非本人操作，请修改密码");
		}else if(flag.equals("2")){
			mSPUtil.setMemberId("0");//userId为0代表未登录
			autologin_toast.setVisibility(View.VISIBLE);
			autologin_toast.setText("账号登录异常，请重新登录");
			
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/*
	 * 初始化界面内容
	 */
	private void initData() {
		login_username.setText(mSPUtil.getUserName());//登录号赋值
		login_password.setText(mSPUtil.getPassword());//密码赋值
		// onPostExecute stores an empty password when remember-password is off, so an empty stored
		// value means the box was unchecked at the last successful login.
		if ("".equals(mSPUtil.getPassword()))//如果没有保存密码，记住密码置否
			mRememberPass.setChecked(false);
		// Auto-login is stored as 1 or 0 by onPostExecute; checking the box here also checks
		// remember-password through onCheckedChanged.
		if(mSPUtil.getAutoLogin() ==1)//如果自动登录字段为1
			mAutoLogin.setChecked(true);
	}

	/*
	 * 初始化View
	 */
	private void initView() {
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		setupUI(rl_login);//隐藏输入法时用
		login_username = (ClearEditText) findViewById(R.id.login_username);//用户登录号框
		login_password = (ClearEditText) findViewById(R.id.login_password);//用户密码框
		
		//登录按钮注册监听
		login_btn = (Button) findViewById(R.id.login_btn);
		// The validator built next is bound to this button; onClick still calls validate() and
		// only logs in when it returns true.
		login_btn.setOnClickListener(this);
		
		//用来验证用户名和密码的对象注册监听和是否为空方法
		editTextValidator = new EditTextValidator(this)
				.setButton(login_btn)
				.add(new ValidationModel(login_username,new UserNameValidation()))
				.add(new ValidationModel(login_password,new IsEmptyValidation())).execute();
		
		//顶部回退button，注册监听
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_back_btn.setOnClickListener(this);
		
		//顶部首页button注册监听
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_home_btn.setOnClickListener(this);
		
		//顶部自动登陆异常出现的弹窗
		autologin_toast = (TextView) findViewById(R.id.autologin_toast);
		//顶部title
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		
		//点击文字选中checkbox“记住密码”
		remember_pass_text = (TextView) findViewById(R.id.remember_pass_text);
		remember_pass_text.setOnClickListener(this);
		//点击文字选中checkbox“自动登陆”
		autologin_text = (TextView) findViewById(R.id.autologin_text);
		autologin_text.setOnClickListener(this);
		//记住密码
		mRememberPass = (CheckBox) findViewById(R.id.remember_pass);
		//自动登陆
		mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
		//注册
		tv_userRegist = (TextView) findViewById(R.id.tv_userRegist);
		tv_userRegist.setOnClickListener(this);//监听
		//找回密码
		tv_findPwd = (TextView) findViewById(R.id.tv_findPwd);
		tv_findPwd.setOnClickListener(this);
		
		top_title_text.setText("登　录");
		// initView runs before initData, so these listeners are already active when initData
		// restores the checkboxes and the coupling rules apply to restored values too.
		mRememberPass.setOnCheckedChangeListener(this);//记住密码和自动登陆监听
		mAutoLogin.setOnCheckedChangeListener(this); 
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn://回退按钮
			// Leaving by the back button after a forced logout resets the member id again.
			if(flag.equals("1")||flag.equals("2"))
				mSPUtil.setMemberId("0");
			onBackPressed();
			break;
		case R.id.remember_pass_text://点击文字，选中“记住密码”checkbox
			if(!mRememberPass.isChecked())
				mRememberPass.setChecked(true);
			else{
				mRememberPass.setChecked(false);
				// Clearing remember-password also clears auto-login; the checkbox listener would
				// do the same, so both paths keep auto-login on only while remember-password is
				// on.
				mAutoLogin.setChecked(false);// 记住密码没有被选中时，将自动登陆也去掉
			}
			break;
		case R.id.autologin_text://点击文字，选中“自动登陆”checkbox
			if(!mAutoLogin.isChecked()){
				mAutoLogin.setChecked(true);
				// Turning auto-login on also turns remember-password on.
				mRememberPass.setChecked(true);	
			}else
				mAutoLogin.setChecked(false);
			break;
		case R.id.login_btn://登录按钮
			if (editTextValidator.validate()) {
				login();
			} 
			break;
		case R.id.tv_userRegist://跳转注册页面
			Intent reg_int = new Intent(this,RegisterInfoActivity.class);
			startActivity(reg_int);
			 break;
		case R.id.tv_findPwd://跳转找回密码
			Intent pwd_int = new Intent(this, FindPwd_CheckActivity.class);
			startActivity(pwd_int);
			 break;
		case R.id.top_home_btn://点击home按钮
			Intent intent = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and removes
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default handling finishes this activity first, then MainActivity is brought forward
		// with activities above it cleared.
		super.onBackPressed();
		Intent in = new Intent(this, MainActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	/** 登录 */
	private void login() {
		// 取得用户输入的用户名和密码
		zh = login_username.getText().toString().trim();
		// mm keeps the trimmed plain password, which is what gets saved when remember-password is
		// checked; pwd is the hashed form sent to the server.
		mm = login_password.getText().toString().trim();

		// 对密码执行MD5加密
		pwd = MD5(mm);

		// 判断有无网络,以便提示信息
		if (HuabeiYTApplication.mNetWorkState) {
			// The connectivity flag is the application-wide one that onNetChange sets to false on
			// disconnect.
			logtask = new LoginTask(context);
			// The arguments are passed, but doInBackground reads the zh and pwd fields directly.
			logtask.execute(zh, pwd);
		} else {
			ToastUtil.makeText(LoginActivity.this, "当前网络不可用,请检查网络设置", 1000)
					.show();
		}

	}

	@SuppressLint("ShowToast") @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.remember_pass:
			// Unchecking remember-password forces auto-login off; checking auto-login forces
			// remember-password on.
			if (!mRememberPass.isChecked()) {
				mAutoLogin.setChecked(false);
			}
			break;
		case R.id.auto_login:
			if (mAutoLogin.isChecked()) {
				mRememberPass.setChecked(true);
			}
			break;
		}
	}


	public class LoginTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		private Context taskContext;
		private String showStr = "正在登录...";  //自定义提示

		public LoginTask(Context context) {
			taskContext = context;
		}

		/**
		 * 执行前动作
		 */
		@Override
		protected void onPreExecute() {
			// Without a context or message the dialog is skipped and the base onPreExecute is not
			// called.
			if (taskContext != null && !TextUtils.isEmpty(showStr)) {
				if (cusproDialog == null) {
					cusproDialog = new CustomProgressDialog(taskContext,
							showStr);
					cusproDialog.setOnKeyListener(LoginActivity.this);
				}
				cusproDialog.setCancelable(false);
				if (!cusproDialog.isShowing()) {
					try {
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPreExecute();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Any exception while building the request or calling the service returns false, which
			// shows the failure toast in onPostExecute.
			try {
				JSONObject jo = new JSONObject();
				jo.put("LOGINNUM", zh);// 用户名
				jo.put("PWD", pwd);// 密码
				jo.put("MACADDRESS", getMac());
				params = jo.toString();
				methodName = "loginHandlerItf";// 调用方法名称
				// The reply is kept as a raw string and parsed only on the UI thread in
				// onPostExecute.
				resultString = CallService.queryRemoteInfor(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * 执行后更新UI
		 */
		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					// The status is read from the key "statue"; a reply without it throws
					// JSONException, which is caught below and leaves the dialog to be dismissed.
					returnCode = jo.getString("statue");
					// Both codes parse returnList the same way; "0000" opens MainActivity and
					// "0002" opens GRZX_PWDModifyActivity with a prompt to change the initial
					// password.
					if (returnCode.equals("0000") || returnCode.equals("0002")) {

						JSONArray array = new JSONArray(
								jo.getJSONArray("returnList").toString());
						// Cleared first so entries from an earlier attempt do not stay in the
						// list.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							userId = object.getString("uid");
							cardid = object.getString("cardnumber");
							name = object.getString("cardname");
							imgsrc = object.getString("imgsrc");
							ticket = object.getString("ticket");
							map.put("userId", userId);
							map.put("cardid", cardid);
							map.put("name", name);
							map.put("imgsrc", imgsrc);
							map.put("ticket", ticket);
							list.add(map);
						}
						// finish() only schedules closing, so the preference writes below still
						// run after the next screen is started.
						if (returnCode.equals("0000")) {
							Intent it = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(it);
							finish();
							ToastUtil.makeTextWithImg(taskContext,R.drawable.app_request_success, "登录成功", 1000)
									.show();
						} else if (returnCode.equals("0002")) {
							Intent it = new Intent(LoginActivity.this,
									GRZX_PWDModifyActivity.class);
							startActivity(it);
							finish();
							ToastUtil.makeTextWithImg(taskContext, R.drawable.app_request_success,
									"登录成功,请修改初始密码", 1000).show();
						}

						// Only the first entry of returnList is saved; for example, with two
						// entries the second one is parsed into the list but never stored.
						mSPUtil.setIdCard((String) list.get(0).get("cardid"));// 设置身份证
						mSPUtil.setMemberId((String) list.get(0).get("userId"));// 设置用户Id

						mSPUtil.setUserName(zh);// 存用户登录号
						mSPUtil.setCardName((String) list.get(0).get("name"));// 存用户姓名
						// The stored image path is the server value appended to the base path
						// constant.
						mSPUtil.setImgSrc(ConstantUtils.IMGEBASEPATH+(String) list.get(0).get("imgsrc"));// 存用户头像路径
						mSPUtil.setMTicket((String) list.get(0).get("ticket"));// 存用户ticket信息

						// The plain trimmed password is saved only when the box is checked;
						// otherwise an empty string replaces any earlier saved one.
						if (mRememberPass.isChecked()) {// 判断 是否记住密码
							mSPUtil.setPassword(mm);
						} else {
							mSPUtil.setPassword("");
						}
						if (mAutoLogin.isChecked()) {// 判断 是否自动登录
							
							mSPUtil.setAutoLogin(1);
						} else {
							mSPUtil.setAutoLogin(0);
						}

					} else if (returnCode.equals("0001")) {
						// Status codes other than "0000", "0001" and "0002" show no message; the
						// dialog is still dismissed below.
						ToastUtil.makeText(taskContext, "用户名密码不匹配,请重试", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeTextWithImg(taskContext, R.drawable.app_request_failure, "登录失败,请稍后再试", 1000)
						.show();
			}
			// Runs on every outcome (success, failure, or a caught parse error) so the progress
			// dialog does not stay on screen.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 网络变换回调
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Clearing the application flag makes the next login() show the no-network toast instead
		// of starting a task.
		if (!isNetConnected) {
			// 登录时判断网络情况
			HuabeiYTApplication.mNetWorkState = false;
			// 判断是否在执行
			if (logtask != null
					&& logtask.getStatus() == AsyncTask.Status.RUNNING) {
				// Only a task that is still running is cancelled; a finished or pending one is
				// left alone.
				logtask.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The dialog is non-cancelable, so this listener handles any key while it is showing: it
		// closes the dialog, cancels the task and consumes the event.
		if (cusproDialog.isShowing()) {
			cusproDialog.dismiss();
			logtask.cancel(true);
			return true;
		} else
			return false;
	}

}
