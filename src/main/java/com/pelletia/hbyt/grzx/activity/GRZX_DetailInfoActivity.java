/*
 * Shows and edits the signed-in member's personal profile and avatar. onCreate reads the member id
 * and the stored avatar URL from UserInfoSharedPreferences, binds the views, and starts CommTask.
 * CommTask fetches the profile, caches its records in list and fills the fields from the first
 * one. The edit button unlocks the editable fields, and saving runs Verification. An unchanged
 * phone number goes straight to SaveTask; a new number must first pass CheckPhoneNumberUnique and
 * GetCode, and the entered code must match. Tapping the avatar in edit mode opens PopupWindows,
 * whose camera or gallery choice flows through onActivityResult into an 80x80 crop and then
 * UpLoadImage. Every server call goes through CallService.queryRemoteInfor and reads the "statue"
 * field of the JSON reply to choose the outcome.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.FileUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.view.CustomProgressDialog;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * The activity itself handles the click, dialog-key, popup-dismiss, network-change and
 * focus-change callbacks, so one instance is registered as the listener for all of them.
 */
public class GRZX_DetailInfoActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnKeyListener, PopupWindow.OnDismissListener,
		NetworkListener.EventHandler, View.OnFocusChangeListener {
	// layout
	private EditText et_userinfo_email, et_householderRlation, et_birthday, et_nation,
			et_culturelevel, et_homeplace, et_workunit, et_userinfo_phone, identify_code;
	/**
	 * Display-only fields filled from the server record; neither lock() nor unlock() touches them,
	 * so they stay read-only in edit mode.
	 */
	private TextView tv_star, et_userinfo_sex, et_userinfo_name, et_userinfo_idcard,
			et_userinfo_address;
	private ImageButton top_home_btn, top_back_btn;
	private TextView top_title_text;
	private CircularImage userInfo_photo;
	private Button top_editmodify_btn, top_editsave_btn, register_getcode;
	private ImageView image;
	// data
	private String email, code, uri, phone;
	private String uid;
	/**
	 * Server profile records written by CommTask.reflashView. Only index 0 is displayed, and its
	 * "tel" entry is the reference for detecting a changed phone number. While it is empty, the
	 * edit button and Verification do nothing.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Indexed by top_currentImg in lockAndimageSetting to pick the save button's background after
	 * each toggle.
	 */
	int[] top_btn_image = { R.drawable.login_btn_status,
			R.drawable.login_btn_status };

	/**
	 * Countdown for the get-code button, created once in initWidgets and started when
	 * CheckPhoneNumberUnique requests a code.
	 */
	private TimeCount time;

	private UpLoadImage upLoadImage;
	// 对象类
	private CommTask myCommTask;
	private SaveTask mySaveTask;
	private GetCode codeTask;
	private CheckPhoneNumberUnique phoneNumberUnique;
	// ImageLoader
	private ImageLoader imgLoder;
	private DisplayImageOptions options;
	/**
	 * Toggle state for lockAndimageSetting: 0 before the first toggle, then alternating between 1
	 * (unlocked) and 0 (locked).
	 */
	private int top_currentImg = 0;

	/**
	 * Each request code routes a returned activity result to its branch in onActivityResult; the
	 * three values are distinct so the branches never overlap.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	// 用于保存裁剪后图片的uri
	private Uri imageUri;
	// 用于保存拍照后原图的存储地址
	private String mCurrentPhotoPath;
	// 用于保存上传的图像(Base64)
	private String picture;
	/**
	 * Directory for temporary camera and crop files; createDir makes it in onCreate and onDestroy
	 * deletes it with its contents.
	 */
	private File mTempDir;
	/* 请求识别码 */
	public static final int REQUEST_PICK = 9162; // 相册选图标记
	public static final int REQUEST_CROP = 6709; // 裁剪

	/**
	 * Static reference to the most recently created instance, used as the context in
	 * decodeUriAsBitmap and UpLoadImage.
	 */
	private static GRZX_DetailInfoActivity instance;
	private UserInfoSharedPreferences mSPUtil;

	private RelativeLayout rl_detail;
	private String showStr = "正在加载...";
	private CustomProgressDialog cusproDialog = null;

	/**
	 * Filled by GetCode when a code is sent. Verification compares MD5code with MD5 applied to the
	 * typed code, and SaveTask posts both values. They stay empty strings when no code was
	 * requested.
	 */
	private String MD5code = "", sendTime = "";
	/**
	 * Camera output file URI; getImageFromCamera also copies its path into mCurrentPhotoPath for
	 * the later crop step.
	 */
	private Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance must be set first, because the lines below register it as a listener and later
		// helpers use it as a context.
		instance = this;
		setContentView(R.layout.activity_grzx_detailinfo);
		ActivityisClose.getInstance().addActivity(instance);
		// Registers for onNetChange; onDestroy removes the same object so the listener list does
		// not keep a finished activity.
		NetworkListener.mListeners.add(instance);

		//初始化图片
		imgLoder = ImageLoader.getInstance();
		//图片选项行为设置
		imgOptions();
		mSPUtil = UserInfoSharedPreferences.getInstance(GRZX_DetailInfoActivity.this);
		uid = mSPUtil.getMemberId();
		// The avatar URL is read before initWidgets, which displays it with the options that
		// imgOptions has just built, so this order matters.
		uri = mSPUtil.getImgSrc();
		//初始化控件
		initWidgets();
		//加载内容
		initContents();
		//创建路径（原图临时存放）
		createDir();
	}
 
	private void initContents() {
		// The load starts only when the global network flag is set. Otherwise any visible progress
		// dialog is dismissed and a toast explains why nothing loaded.
		if (HuabeiYTApplication.mNetWorkState)
		{
			myCommTask =new CommTask(context);
			myCommTask.execute();
		}
		else
		{			if(cusproDialog != null && cusproDialog.isShowing()){
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}
	
	//更改信息验证
	private void Verification() {
		// Checks run in order and stop at the first failing one: email format if non-empty, phone
		// present, then, once a profile is loaded, either the code steps for a changed number or
		// an immediate save. With an empty list nothing happens.
		code = identify_code.getText().toString().trim();
		email = et_userinfo_email.getText().toString().trim(); 
		phone = et_userinfo_phone.getText().toString().trim();
		// An empty email is allowed. A non-empty invalid one is cleared, made focusable and
		// focused so the user can retype it.
		if (!email.equals("") && !isEmail(email)) {
			et_userinfo_email.setText("");
			et_userinfo_email.setFocusable(true);
			et_userinfo_email.setFocusableInTouchMode(true);
			et_userinfo_email.requestFocus();	
			ToastUtil.makeText(GRZX_DetailInfoActivity.this, "邮箱格式不正确，请重新输入", 1000).show();
		}else if (TextUtils.isEmpty(phone)) {
			ToastUtil.makeText(this, "手机号不能为空", 1000).show();
		} else if(list.size() != 0){
			// A number that differs from the stored tel needs verification, and each branch below
			// reports the next missing step. The first save after editing the number only reveals
			// the get-code button; a later save then asks for the code.
			if (!phone.equals(list.get(0).get("tel"))) {
				if(!isMobileNO(phone)){
					et_userinfo_phone.setText("");
					ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号格式不正确，请重新输入", 1000).show();
				} else if(register_getcode.getVisibility()==View.INVISIBLE || register_getcode.getVisibility()==View.GONE){
					register_getcode.setVisibility(View.VISIBLE);
					ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号改变，请获取验证码并输入验证", 1000).show();
				} else if (identify_code.getVisibility()==View.INVISIBLE || identify_code.getVisibility()==View.GONE) {
					ToastUtil.makeText(GRZX_DetailInfoActivity.this, "请获取验证码", 1000).show();
				} else if (TextUtils.isEmpty(code)) {
					ToastUtil.makeText(this, "请输入验证码", 1000).show();
				} else if (MD5code!=null) {
					// Saving needs the typed code, passed through MD5, to equal the MD5code value
					// that GetCode stored from the server reply. A stale or missing value fails
					// this check.
					if (!MD5code.equals(MD5(code))) {
						ToastUtil.makeText(this, "您输入的验证码不正确", 1000).show();
					} else if (HuabeiYTApplication.mNetWorkState) {
						mySaveTask = new SaveTask();
						mySaveTask.execute();
					} else {
						ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
					}
				}
			} else if (HuabeiYTApplication.mNetWorkState) {
					mySaveTask = new SaveTask();
					mySaveTask.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
		}
	}
	
	/**
	 * 原图路径创建
	 */
	private void createDir() {
		// The directory lives under ConstantUtils.USER_HEADPHOTO, and mkdirs also creates any
		// missing parent directories.
		mTempDir = new File(ConstantUtils.USER_HEADPHOTO+"/temp");
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
		setupUI(rl_detail);
		tv_star = (TextView) findViewById(R.id.tv_star);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		
		et_userinfo_address = (TextView) findViewById(R.id.et_userinfo_address);
		
		top_editmodify_btn = (Button) findViewById(R.id.top_editmodify_btn);
		top_editsave_btn = (Button) findViewById(R.id.top_editsave_btn);
		register_getcode = (Button) findViewById(R.id.register_getcode);
		et_userinfo_phone = (EditText) findViewById(R.id.et_userinfo_phone);
		// Focus changes on the phone field drive the show and hide logic for the get-code button
		// in onFocusChange.
		et_userinfo_phone.setOnFocusChangeListener(this);
		et_userinfo_email = (EditText) findViewById(R.id.et_userinfo_email);
		et_userinfo_name = (TextView) findViewById(R.id.et_userinfo_name);
		et_userinfo_sex = (TextView) findViewById(R.id.et_userinfo_sex);
		et_userinfo_idcard = (TextView) findViewById(R.id.et_userinfo_idcard);
		identify_code = (EditText) findViewById(R.id.identify_code);
		et_householderRlation = (EditText) findViewById(R.id.et_householderRlation);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		et_culturelevel = (EditText) findViewById(R.id.et_culturelevel);
		et_nation = (EditText) findViewById(R.id.et_nation);
		et_homeplace = (EditText) findViewById(R.id.et_homeplace);
		et_workunit = (EditText) findViewById(R.id.et_workunit);
		userInfo_photo = (CircularImage) findViewById(R.id.userInfo_photo);
		image = (ImageView) findViewById(R.id.image);
		// add listener
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("个人信息");
		top_editmodify_btn.setOnClickListener(this);
		top_editsave_btn.setOnClickListener(this);
		register_getcode.setOnClickListener(this);
		identify_code.setOnClickListener(this);
		// set default CursorVisible is false
		lock();

		// get code
		 time = new TimeCount(120000, 1000);
		// Only a non-empty stored URL is passed to the loader; otherwise the layout's own image
		// stays in place.
		if(!TextUtils.isEmpty(uri)){
			imgLoder.displayImage(uri, userInfo_photo, options);
		}
	}
	/**
	 * 使EditText无法录入
	 */
	private void lock(){
		// Read-only mode relies on a hidden cursor and no touch focus. setFilters replaces the
		// whole filter array, which drops the length limits that unlock installed. The anonymous
		// filter returns null, which by the InputFilter contract keeps input unchanged.
		et_userinfo_phone.setCursorVisible(false);
		et_userinfo_phone.setFocusableInTouchMode(false);
		et_userinfo_phone.clearFocus();
		et_userinfo_phone.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		// The same three steps and filter repeat for each editable field below.
		et_userinfo_email.setCursorVisible(false);
		et_userinfo_email.setFocusableInTouchMode(false);
		et_userinfo_email.clearFocus();
		et_userinfo_email.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_householderRlation.setCursorVisible(false);
		et_householderRlation.setFocusableInTouchMode(false);
		et_householderRlation.clearFocus();
		et_householderRlation.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_birthday.setCursorVisible(false);
		et_birthday.setFocusableInTouchMode(false);
		et_birthday.clearFocus();
		et_birthday.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_nation.setCursorVisible(false);
		et_nation.setFocusableInTouchMode(false);
		et_nation.clearFocus();
		et_nation.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_culturelevel.setCursorVisible(false);
		et_culturelevel.setFocusableInTouchMode(false);
		et_culturelevel.clearFocus();
		et_culturelevel.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_homeplace.setCursorVisible(false);
		et_homeplace.setFocusableInTouchMode(false);
		et_homeplace.clearFocus();
		et_homeplace.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_workunit.setCursorVisible(false);
		et_workunit.setFocusableInTouchMode(false);
		et_workunit.clearFocus();
		et_workunit.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
	}
	private void unlock() {
		// Edit mode brings back the cursor and touch focus and gives each field a LengthFilter
		// ahead of the pass-through filter. The phone is capped at 11 characters, the length
		// isMobileNO accepts. The phone takes focus, while the other fields clear theirs.
		et_userinfo_phone.setCursorVisible(true);
		et_userinfo_phone.setFocusableInTouchMode(true);
		et_userinfo_phone.requestFocus();
		et_userinfo_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		// Email gets no length cap, only the pass-through filter.
		et_userinfo_email.setCursorVisible(true);
		et_userinfo_email.setFocusableInTouchMode(true);
		et_userinfo_email.setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_householderRlation.setCursorVisible(true);
		et_householderRlation.setFocusableInTouchMode(true);
		et_householderRlation.clearFocus();
		// Relation, nation and culture level are capped at 10 characters, birthday at 15, and home
		// place and work unit at 40.
		et_householderRlation.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_birthday.setCursorVisible(true);
		et_birthday.setFocusableInTouchMode(true);
		et_birthday.clearFocus();
		et_birthday.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_nation.setCursorVisible(true);
		et_nation.setFocusableInTouchMode(true);
		et_nation.clearFocus();
		et_nation.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_culturelevel.setCursorVisible(true);
		et_culturelevel.setFocusableInTouchMode(true);
		et_culturelevel.clearFocus();
		et_culturelevel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_homeplace.setCursorVisible(true);
		et_homeplace.setFocusableInTouchMode(true);
		et_homeplace.clearFocus();
		et_homeplace.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
		
		et_workunit.setCursorVisible(true);
		et_workunit.setFocusableInTouchMode(true);
		et_workunit.clearFocus();
		et_workunit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40),new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}});
	}
	/**
	 * 图片显示选项初始化
	 */
	private void imgOptions() {
		// An empty URI shows the default avatar drawable, and loaded images are cached on disk and
		// scaled exactly to the target view.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.userinfo_photo)
				.cacheOnDisc() 
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_back_btn:

			onBackPressed();

			break;

		case R.id.top_home_btn:
			// CLEAR_TOP brings an existing MainActivity in the task to the front and finishes the
			// activities above it.
			Intent intent = new Intent(this, MainActivity.class);
			// 清空页面堆栈，刷新页面
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent); 

			break;
		case R.id.top_editmodify_btn:
			// Edit mode opens only after a profile has loaded. It swaps the edit button for the
			// save button, shows the required-field star and unlocks the fields. Only here is the
			// avatar made clickable.
			if (list.size() != 0) {
				top_editmodify_btn.setVisibility(View.GONE);
				top_editsave_btn.setVisibility(View.VISIBLE);
				//可编辑状态下显示红色星号
				tv_star.setVisibility(View.VISIBLE);
				lockAndimageSetting();
				userInfo_photo.setOnClickListener(this);
			}
			break;
		case R.id.top_editsave_btn:
			Verification();
			break;
		// This case is reachable only after edit mode registered the activity as the avatar's
		// click listener.
		case R.id.userInfo_photo:
			new PopupWindows(GRZX_DetailInfoActivity.this, userInfo_photo);
			break;
		case R.id.register_getcode:
			// A code request needs a non-empty number that differs from the stored tel and matches
			// isMobileNO; only then is the number's uniqueness checked on the server.
			phone = et_userinfo_phone.getText().toString().trim(); 
			if (phone != null && !phone.equals("")){
				if (phone.equals(list.get(0).get("tel"))){
					ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号不能和原手机号一致，请重新输入！", 1000).show();
					return;
				} else if (!isMobileNO(phone)) {	
					et_userinfo_phone.setText("");
					ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号格式不正确，请重新输入！", 1000).show();
					return;
				} 
				checkPhoneNumber();
			} else {
				ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号不能为空!", 1000).show();
				return;
			} 
			break;
		}
	}
	//验证手机号是否唯一(是否被注册)
	private void checkPhoneNumber() {
		// The uniqueness check runs only while the global network flag is set.
		if(HuabeiYTApplication.mNetWorkState){ 
			phoneNumberUnique= new CheckPhoneNumberUnique();
			phoneNumberUnique.execute();
		}else{
			ToastUtil.makeText(GRZX_DetailInfoActivity.this, "当前网络不可用,请检查网络设置",1000).show();
		}
	}

	/**
	 * Asks the server through telUnique whether the number is free. phonenumber is captured when
	 * the task is constructed on the UI thread, so edits made afterwards do not change the
	 * request.
	 */
	public class CheckPhoneNumberUnique extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String phonenumber = et_userinfo_phone.getText().toString();
		
		@Override
		protected Boolean doInBackground(String... args) {
			// Any exception returns false, and onPostExecute then skips all handling.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("TEL", phonenumber);
				params = jsonObject.toString(); 
				methodName = "telUnique";
				resultString =CallService.queryRemoteInfor(methodName,params);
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
					// A status of "unused" opens the code steps, "used" clears the phone field,
					// and any other status is ignored.
					returnCode = new JSONObject(resultString).getString("statue");
					if (returnCode.equals("unused")) { 
						image.setVisibility(View.VISIBLE);
						identify_code.setVisibility(View.VISIBLE);//获取验证码的edittext
						if (HuabeiYTApplication.mNetWorkState) {
							// When started from the get-code click, phonenumber has already passed
							// both checks, so the last branch runs. It requests the code, starts
							// the countdown and freezes the phone field.
							if (TextUtils.isEmpty(phonenumber)){
								ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号不能为空", 1000).show();
								identify_code.setVisibility(View.GONE);
								register_getcode.setVisibility(View.GONE);
								image.setVisibility(View.GONE);
							}else if(!isMobileNO(phonenumber)) {
								ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号格式不正确，请重新输入", 1000).show();
								et_userinfo_phone.setText("");
								identify_code.setVisibility(View.GONE);
								image.setVisibility(View.GONE);
								register_getcode.setVisibility(View.GONE);
							}else if(isMobileNO(phonenumber)){ 
								codeTask = new GetCode();
								codeTask.execute();
								time.start();
								// set phone number can't edit
								et_userinfo_phone.setCursorVisible(false);
								et_userinfo_phone.setFocusableInTouchMode(false);
								et_userinfo_phone.clearFocus();
								// 设置不得编辑
								et_userinfo_phone.setFilters(new InputFilter[] { new InputFilter() {
									@Override
									public CharSequence filter(CharSequence source, int start,
											int end, Spanned dest, int dstart, int dend) {
										return null;
									}
								}});
							}
							
						}else {
							ToastUtil.makeText(GRZX_DetailInfoActivity.this, "当前网络不可用,请检查网络设置",
									1000).show();
						}
					} else if (returnCode.equals("used")) { 
							// For a taken number the field is cleared and refocused for new entry.
							// The get-code button is hidden until onFocusChange or Verification
							// reveals it again.
							et_userinfo_phone.setText("");
							et_userinfo_phone.setFocusable(true);
							et_userinfo_phone.setFocusableInTouchMode(true);
							et_userinfo_phone.requestFocus();
							register_getcode.setVisibility(View.GONE);
							ToastUtil.makeText(GRZX_DetailInfoActivity.this, "该手机号已被注册,请重新输入", 1000).show();							
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}
    //验证手机号是否正确
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: 1, then 3, 5, 7 or 8, then 9 more digits. Example:
		// 15000000000 matches; 14600000000 fails on the second digit, and a 10-digit number fails
		// on length.
		Pattern p = Pattern
				.compile("^1(3[0-9]|5[0-9]|7[0-9]|8[0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
		}	
	
	//验证邮箱是否正确
	public boolean isEmail(String email) {
				String regex = "^([a-zA-Z0-9_\\-\\.]{2,32}+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(email);
				return m.matches();
		 	}
	//获取验证码方法
	public class GetCode extends AsyncTask<String, Void, Boolean> {
		/**
		 * Requests a verification code for the number through telCodeHandlerItf, and like the
		 * other tasks it snapshots the phone number when it is constructed.
		 */
		String param = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String phonenumber = et_userinfo_phone.getText().toString();

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					returnCode = jo.getString("statue");
					// "0000" stores the hash and send time that Verification and SaveTask rely on;
					// "0001" only reports the failure and leaves any earlier values in place.
					if (returnCode.equals("0000")) {
						//验证码返回MD5码及验证码发送时间
						MD5code = jo.getString("MD5code");
						sendTime = jo.getString("sendTime");
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "验证码发送成功，请注意查收", 1000).show();
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "验证码发送失败，请重新发送", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Exceptions are only logged and true is still returned. onPostExecute then parses
			// whatever resultString holds, and its own catch absorbs a parse error.
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("TEL", phonenumber);
				param = jObject.toString(); 
				methodName = "telCodeHandlerItf";
				resultString = CallService.queryRemoteInfor(
						methodName, param); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Created with 120000 ms total and 1000 ms ticks, so the button counts down from about 120
		 * seconds in one-second steps.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// After the full interval the button becomes clickable again with a retry label.
			register_getcode.setText("重新获取");
			register_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining time is shown by integer division, so 45300 ms displays as 45秒. The
			// button stays unclickable on every tick.
			register_getcode.setClickable(false);
			register_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

     //显示UserInfo信息 
	public class CommTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Loads the profile for uid through showPersonCenterHandlerItf and shows the shared
		 * progress dialog while the request runs.
		 */
		private String param = "";
		private String resultString = "";
		private String methodName = "";
		private Context taskContext;
		public CommTask(Context context)
		{
			taskContext =context;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused. The activity is its key listener, so onKey
			// can cancel this load, and the dialog cannot be cancelled by outside touches.
			if(taskContext !=null && !TextUtils.isEmpty(showStr)){
				if(cusproDialog == null){
					cusproDialog = new CustomProgressDialog(taskContext, showStr);
					cusproDialog.setOnKeyListener(GRZX_DetailInfoActivity.this);
				}
				cusproDialog.setCancelable(false);
				if(!cusproDialog.isShowing()){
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
		protected Boolean doInBackground( String... args) {
			try {
				JSONObject joObject = new JSONObject();
				joObject.put("UID", uid);
				param = joObject.toString(); 
				methodName = "showPersonCenterHandlerItf";
				resultString = CallService.queryRemoteInfor(
						methodName, param,mSPUtil,context); 
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only status "0000" refreshes the views. Other statuses dismiss the dialog and toast,
			// and parse errors are logged.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String flag = job.getString("statue");
					if (flag.equals("0000")) {
						reflashView(job);
					} else {
						if(cusproDialog != null && cusproDialog.isShowing()){
							try {
								cusproDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						ToastUtil.makeText(
								GRZX_DetailInfoActivity.this,
								"数据获取失败,请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed here on every path, including network failure and parse
			// errors.
			if(cusproDialog != null && cusproDialog.isShowing()){
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashView(JSONObject job) {
			try {
				// returnList is copied into a new JSONArray, and list is cleared first so a reload
				// replaces the records instead of appending to them.
				JSONArray array = new JSONArray(job.getJSONArray("returnList")
						.toString());
				list.clear();
				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject json = array.getJSONObject(i);
					String imgSrc = array.getJSONObject(i).getString("imgsrc");  
					String cardid = json.getString("cardnumber");
					String cardname = json.getString("cardname");
					String gender = json.getString("gender");
					String address = json.getString("address");
					String tel = json.getString("tel");
					String email = json.getString("email");
					String householderRlation = json
							.getString("householderRlation");
					String birthdate = json.getString("birthdate");
					String nation = json.getString("nation");
					String culturelevel = json.getString("culturelevel");
					String homeplace = json.getString("homeplace");
					String workunit = json.getString("workunit");
				    // Only the free-text fields are URL-decoded, matching the fields SaveTask
				    // encodes. Name, gender, id card, address, tel and image source are used as
				    // received.
				    try {
						email=URLDecoder.decode(email, "UTF-8");
						householderRlation=URLDecoder.decode(householderRlation, "UTF-8");
						birthdate=URLDecoder.decode(birthdate, "UTF-8");
						nation=URLDecoder.decode(nation, "UTF-8");
						culturelevel=URLDecoder.decode(culturelevel, "UTF-8");
						homeplace=URLDecoder.decode(homeplace, "UTF-8");
						workunit=URLDecoder.decode(workunit, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Each record becomes a map keyed by the names that the display code below and
					// the phone comparisons use.
					map.put("cardid", cardid);
					map.put("cardname", cardname);
					map.put("gender", gender);
					map.put("address", address);
					map.put("tel", tel);
					map.put("email", email);
					map.put("householderRlation", householderRlation);
					map.put("birthdate", birthdate);
					map.put("nation", nation);
					map.put("culturelevel", culturelevel);
					map.put("homeplace", homeplace);
					map.put("workunit", workunit);
					map.put("imgSrc", imgSrc);
					// 加入链表
					list.add(map);
				}
				//显示数据
				et_userinfo_name.setText((String) list.get(0).get("cardname"));
				// Only the first record is shown. A missing key in any record throws JSONException
				// and ends the refresh, leaving list holding the records read before it.
				et_userinfo_sex.setText((String) list.get(0).get("gender"));
				et_userinfo_idcard.setText((String) list.get(0).get("cardid"));
				String address = (String) list.get(0).get("address");
				et_userinfo_address.setText(address);
				
				String tel = (String) list.get(0).get("tel");
				et_userinfo_phone.setText(tel);
				String email = (String) list.get(0).get("email");
				et_userinfo_email.setText(email);
				et_householderRlation.setText((String) list.get(0).get("householderRlation"));
				et_birthday.setText((String) list.get(0).get("birthdate"));
				et_nation.setText((String) list.get(0).get("nation"));
				et_culturelevel.setText((String) list.get(0).get("culturelevel"));
				et_homeplace.setText((String) list.get(0).get("homeplace"));
				et_workunit.setText((String) list.get(0).get("workunit"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}
	//能否修改时锁定EditText并修改顶部修改按钮图片
	private void lockAndimageSetting() {
		// Toggles between unlocked and locked. Trace: starting at 0, the first call unlocks and
		// increments to index 1; the next call locks, sets -1 and increments to index 0; the
		// pattern then repeats.
		if (top_currentImg >= 1) {
			lock();
			top_currentImg = -1;
		}else {
			unlock();
		}
		
		// The pre-increment keeps the index at 0 or 1, within the two-element array.
		top_editsave_btn.setBackgroundResource(top_btn_image[++top_currentImg]);
	
	}

	/**
	 * 弹出拍照/选图窗口
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			// The popup builds and shows itself in the constructor: full-screen, focusable,
			// dismissed by outside touches, and anchored at the bottom of the avatar's window.
			View view = View
					.inflate(mContext, R.layout.pop_weibo_img_selectway, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pop_select_way));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		 
			// 拍照
			btn_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getImageFromCamera();
					PopupWindows.this.dismiss();
				}
			});
			// 选图片
			btn_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The gallery pick returns an image URI in the result intent, handled under
					// REQUEST_PICK.
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 查看全部图片
					photoPickerIntent.setType("image/*");
					// 打开媒体库
					startActivityForResult(photoPickerIntent, REQUEST_PICK);
					PopupWindows.this.dismiss();
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
		}
	}

	// 打开照像
	protected void getImageFromCamera() {
		// 采用MediaStore.ACTION_IMAGE_CAPTURE 启动相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp suffix gives each capture its own file in mTempDir. With EXTRA_OUTPUT set
        // the camera writes the image there, so onActivityResult reads the path from
        // mCurrentPhotoPath rather than from the result intent.
        String fileName ="temp_camera"+String.valueOf(System.currentTimeMillis());
    	File cropFile = new File(mTempDir, fileName);
    	fileUri= Uri.fromFile(cropFile);
        // 保存拍照后的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        mCurrentPhotoPath = fileUri.getPath();
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	// 选图片拍照后都会返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		// The three request codes form one pipeline. A pick or a capture both lead to a crop into
		// a fresh temp file under REQUEST_CROP, whose result is decoded, shown and uploaded.
		super.onActivityResult(requestCode, resultCode, result);
		System.out.println(" onActivityResult result.getData() "+(result == null?"null":result.getData()));
		if (requestCode == REQUEST_PICK) {
			if (resultCode == RESULT_OK) { 
				Uri uri = result.getData();
				if (uri != null) { 
					//设置裁剪后的图片存放路径
					String fileName = "temp_cropimage" + String.valueOf(System.currentTimeMillis());
					File cropFile = new File(mTempDir, fileName);
					imageUri = Uri.fromFile(cropFile);
					cropImageUri(uri, imageUri, 80, 80, REQUEST_CROP);
				} else {
					ToastUtil.makeText(this, "没有得到相册图片",1000).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(this, "取消选择图片",1000).show();
			} else {
				ToastUtil.makeText(this, "选择图片失败",1000).show();
			}
		} else if (requestCode == REQUEST_CROP) {
			// A crop counts as successful only if the file it wrote decodes to a bitmap.
			if (resultCode == RESULT_OK && decodeUriAsBitmap(imageUri) != null) {
				Bitmap bitmap = decodeUriAsBitmap(imageUri);
				userInfo_photo.setImageBitmap(bitmap);
				upLoad(bitmap);
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(this, "取消裁剪",1000).show();
			} else {
				ToastUtil.makeText(this, "裁剪失败",1000).show();
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) { 
			if (resultCode == RESULT_OK) {
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+mCurrentPhotoPath);
				//设置裁剪后的图片存放路径
				if (mCurrentPhotoPath != null) {
					String fileName = "temp_cropimage" + String.valueOf(System.currentTimeMillis());
					File cropFile = new File(mTempDir, fileName);
					imageUri = Uri.fromFile(cropFile);
					Uri uri = Uri.fromFile(new File(mCurrentPhotoPath));
					cropImageUri(uri, imageUri, 80, 80, REQUEST_CROP);
				} else {
					ToastUtil.makeText(this, "没有得到拍照图片",1000).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				ToastUtil.makeText(this, "取消拍照",1000).show();
			} else {
				ToastUtil.makeText(this, "拍照失败",1000).show();
			}
		}
		
	}
	
	/*
	 * 删除临时文件夹
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// Deleting mTempDir removes all temporary capture and crop files together.
		if(mTempDir.exists()){
			FileUtils.deleteFile(mTempDir);
		}
	}
	/**
	 * 图片裁剪
	 * @param orgUri 图片原始uri
	 * @param destUri 图片裁剪后保存的临时uri
	 */
	private void cropImageUri(Uri orgUri, Uri destUri, int width, int height,int requestCode) {
		// Uses the platform crop action with a 1:1 aspect and 80x80 output written to destUri as
		// JPEG. With return-data false, the bitmap travels through the file and not the result
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(orgUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
		// 不返回bitmap数据，裁剪结果写入 MediaStore.EXTRA_OUTPUT 指定的uri
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 通过Uri得到Bitmap
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// The content resolver opens the file URIs produced above. A missing file yields null,
			// which onActivityResult treats as a failed crop.
			bitmap = BitmapFactory.decodeStream(instance.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

 
	/**
	 * 上传图片
	 * @param bitmap
	 */
	private void upLoad(Bitmap bitmap){
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    // The bitmap is re-encoded as PNG, where the quality argument is ignored, then
		    // Base64-encoded without line breaks into picture. UpLoadImage reads that field when
		    // it runs.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		    baos.flush();
		    baos.close(); 
		    byte[] bitAsArr = baos.toByteArray();
		    picture = Base64.encodeToString(bitAsArr, Base64.NO_WRAP);
			// 设置更改头像的post值
			if(HuabeiYTApplication.mNetWorkState)
			{  
				upLoadImage =new UpLoadImage();
				upLoadImage.execute();
			}else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上传图片
	 */
	public class UpLoadImage extends AsyncTask<String, Void, Boolean> {
		/**
		 * Posts picture and uid to uploadImage. upLoad must set picture before calling execute.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";  
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					returnCode = jo.getString("statue");
					if (returnCode.equals("0000")) {
						//获取返回IMG的路径并保存入SharedPreference（以便MainActivity中更新头像）
						
						String imgsrc = jo.getString("imgsrc");
						// Stores the full URL, built from the base path plus the returned relative
						// path, so other screens can show the new avatar. This screen already
						// shows the local bitmap.
						mSPUtil.setImgSrc(ConstantUtils.IMGEBASEPATH+imgsrc);
						ToastUtil.makeTextWithImg(instance,R.drawable.app_request_success,"头像更换成功", 1000).show();
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(instance, "头像更换失败，请稍后再试",1000).show();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}else {
				// This branch covers only an exception during the request; the "0000" and "0001"
				// replies are handled above.
				ToastUtil.makeTextWithImg(instance,R.drawable.app_request_failure,"操作失败，请稍后再试", 1000).show();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("IMAGE", picture);
				jo.put("UID", uid);
				params = jo.toString();
				methodName = "uploadImage";
				resultString = CallService.queryRemoteInfor(
						methodName, params,mSPUtil,instance);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

	}

	/*
	 * 保存数据方法
	 */
	public class SaveTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * All field values are snapshotted when the task is constructed on the UI thread, before
		 * doInBackground runs on a worker thread.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		String email = et_userinfo_email.getText().toString();
		String relation = et_householderRlation.getText().toString();
		String date = et_birthday.getText().toString();
		String nation = et_nation.getText().toString();
		String culture = et_culturelevel.getText().toString();
		String place = et_homeplace.getText().toString();
		String unit = et_workunit.getText().toString();
		String telphone = et_userinfo_phone.getText().toString();
		String code = identify_code.getText().toString();
 
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jObject = new JSONObject(resultString);
					String returnCode = jObject.getString("statue");
					// On success the app returns to GRZXActivity, and CLEAR_TOP finishes the
					// activities above it.
					if (returnCode.equals("0000")) {
						ToastUtil.makeTextWithImg(GRZX_DetailInfoActivity.this,R.drawable.app_request_success,"保存成功", 1000).show();																				
						//跳转下一页面。。。
						Intent i = new Intent(GRZX_DetailInfoActivity.this,GRZXActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "修改失败，请稍后再试",1000).show();
					} else if (returnCode.equals("0002")) {
						// Statuses "0002" and "0003" mean the server rejected the code as expired
						// or wrong, even though the local hash check passed.
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "验证码过期，请重新获取",1000).show();
					} else if (returnCode.equals("0003")) {
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "验证码错误，请稍后再试"
								,1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				//汉字转码
				email=URLEncoder.encode(email, "UTF-8").replace("+", "%20");
				relation=URLEncoder.encode(relation, "UTF-8").replace("+", "%20");
				date=URLEncoder.encode(date, "UTF-8").replace("+", "%20");
				nation=URLEncoder.encode(nation, "UTF-8").replace("+", "%20");
				culture=URLEncoder.encode(culture, "UTF-8").replace("+", "%20");
				place=URLEncoder.encode(place, "UTF-8").replace("+", "%20");
				unit=URLEncoder.encode(unit, "UTF-8").replace("+", "%20");

				JSONObject jObject = new JSONObject();
				jObject.put("UID", uid);
				jObject.put("EMAIL", email);
				jObject.put("HOUSEHOLDERRLATION", relation);
				jObject.put("BIRTHDATE", date);
				jObject.put("NATION", nation);
				jObject.put("CULTURELEVEL", culture);
				jObject.put("HOMEPLACE", place);
				jObject.put("WORKUNIT", unit);
				// The phone and code are sent unencoded. MD5code and sendTime are still empty
				// strings when no code was requested, as for an unchanged number.
				jObject.put("TEL", telphone);
				jObject.put("TELCODE", code);
				jObject.put("MD5CODE" , MD5code);
				jObject.put("SENDTIME", sendTime);
				params = jObject.toString(); 
				methodName = "updatePersonCenterHandlerItf";
				resultString = CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	/**
	 * 弹窗关闭时恢复窗口透明度
	 */
    @Override
	public void onDismiss() {
		// Restores the window to fully opaque when a popup reports dismissal.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
 
	@Override
	public void onNetChange(boolean isNetConnected) {
		// A lost connection clears the global flag checked before each request and cancels the
		// tasks still running. cancel(true) interrupts the worker and skips onPostExecute. A
		// regained connection is only logged here.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState= false;
			// 停止异步任务
			if(myCommTask != null && myCommTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				myCommTask.cancel(true);
			}
			if(mySaveTask != null && mySaveTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mySaveTask.cancel(true);
			}
			if(codeTask != null && codeTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				codeTask.cancel(true);
			}    
			if(upLoadImage != null && upLoadImage.getStatus() == AsyncTask.Status.RUNNING)
			{
				upLoadImage.cancel(true);
			}
		}else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		} 
		
	}
	/**
	 * Edittext焦点改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus, since hasFocus is not read. A new valid number
		// reveals the get-code button, and an invalid one is cleared with the button hidden. The
		// original or an empty number also hides the button.
		switch (v.getId()) {
		case R.id.et_userinfo_phone: 
			phone = et_userinfo_phone.getText().toString().trim();
			if (list.size() != 0) {
				if (!phone.equals("") && !phone.equals(list.get(0).get("tel"))) {
					if(!isMobileNO(phone)){
						et_userinfo_phone.setText("");
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号格式不正确，请重新输入", 1000).show();
						register_getcode.setVisibility(View.GONE);
					} else if(register_getcode.getVisibility()==View.INVISIBLE || register_getcode.getVisibility()==View.GONE){
						register_getcode.setVisibility(View.VISIBLE);
						ToastUtil.makeText(GRZX_DetailInfoActivity.this, "手机号改变，请获取验证码并输入验证", 1000).show();
					}			
				} else if (phone.equals(list.get(0).get("tel")) || phone.equals("")) {
					register_getcode.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Any key on the progress dialog, back included, dismisses it and cancels the profile
		// load. Returning true consumes the event only when the dialog was showing.
		boolean b = false;
		if(cusproDialog.isShowing()){
			cusproDialog.dismiss();
			myCommTask.cancel(true);
			b = true;
		}
		return b;
	}
}
