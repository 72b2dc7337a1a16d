/*
 * Lets the member change their password after local checks, then sends MD5 hashes of the old and
 * new passwords to the remote "modifyPassWordHandlerItf" method. An EditTextValidator bound to the
 * submit button requires all three fields to be filled before comparePwd runs. comparePwd runs its
 * checks in order: the new password must not be the id card's last six characters, must match the
 * format rule, must differ from the old one, must equal the confirmation, and the network flag
 * must be true. Only then does PwdModify send the request. On success the stored password is
 * cleared and the login screen opens. A lost connection cancels a running request.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.LoginActivity;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.huabeiyt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

/**
 * 修改密码
 */
public class GRZX_PWDModifyActivity extends BaseActivity implements
		OnClickListener,NetworkListener.EventHandler {

	private static GRZX_PWDModifyActivity instance;
	private RelativeLayout rl_modifyPwd;
	private ImageButton top_back_btn;
	private TextView top_title_text;
	private ImageButton top_home_btn;
	private ClearEditText grzx_old_pwd;
	private ClearEditText grzx_new_pwd;
	private ClearEditText grzx_confirmnew_pwd;
	private Button modifypwd_btn;

	private String userid;
	/**
	 * Read once in onCreate. comparePwd takes its last six characters, so it must be at least six
	 * characters long.
	 */
	private String idcard;
	private String oldpwd; // 旧密码
	private String newpwd; // 新密码
	private String confirmpwd; // 确认密码
	/**
	 * oldPwd and newPwd are set by comparePwd and read by PwdModify in the background.
	 */
	private String oldPwd; // MD5加密后的旧密码
	private String newPwd; // MD5加密后的新密码
	
	private UserInfoSharedPreferences mSPUtil;

	private PwdModify pwdmodify;
	private EditTextValidator modifyPwdValidator;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		userid = mSPUtil.getMemberId();
		idcard = mSPUtil.getIdCard();
		setContentView(R.layout.activity_grzx__pwdmodify);
		NetworkListener.mListeners.add(instance);
		initWidgets();
	}

	/*
	*6-16位，字母+数字
	*/
	public boolean isPwdNO(String pwd){
		// The two lookaheads reject strings made only of digits or only of letters, and the class
		// allows 6 to 16 ASCII letters and digits. For example "abc123" passes, "123456" and
		// "abcdef" fail, and "abc_123" fails because of the underscore.
		Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}
	
	/**
	 * 初始化组件
	 */
	private void initWidgets() {
		rl_modifyPwd = (RelativeLayout) findViewById(R.id.rl_modifyPwd);
		setupUI(rl_modifyPwd);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);

		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		grzx_old_pwd = (ClearEditText) findViewById(R.id.grzx_old_pwd);
		grzx_new_pwd = (ClearEditText) findViewById(R.id.grzx_new_pwd);
		grzx_confirmnew_pwd = (ClearEditText) findViewById(R.id.grzx_confirmnew_pwd);
		modifypwd_btn = (Button) findViewById(R.id.modifypwd_btn);
		
		// Binds the submit button and the three fields with non-empty checks. onClick calls
		// validate() before comparePwd.
		modifyPwdValidator = new EditTextValidator(this).setButton(modifypwd_btn)
				.add(new ValidationModel(grzx_old_pwd, new IsEmptyValidation()))
				.add(new ValidationModel(grzx_new_pwd, new IsEmptyValidation()))
				.add(new ValidationModel(grzx_confirmnew_pwd, new IsEmptyValidation()))
				.execute();
		
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		modifypwd_btn.setOnClickListener(this);
		
		top_title_text.setText("修改密码");
		
	}

	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifypwd_btn:
			if(modifyPwdValidator.validate()){
				comparePwd();
			}
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent it = new Intent(GRZX_PWDModifyActivity.this,
					MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	private void comparePwd() {
		// Every later check uses the trimmed text.
		oldpwd = grzx_old_pwd.getText().toString().trim();
		newpwd = grzx_new_pwd.getText().toString().trim();
		confirmpwd = grzx_confirmnew_pwd.getText().toString().trim();
		
		// 新、旧密码MD5加密
		oldPwd = MD5(oldpwd);
		newPwd = MD5(newpwd);
		// Both cases are compared, so a letter in the id card matches either way. If idcard ends
		// in "34567x", both "34567x" and "34567X" are rejected.
		String pass=idcard.substring(idcard.length()-6, idcard.length());
		String pass1=pass.toLowerCase();
		String pass2=pass.toUpperCase();
		if(pass1.equals(newpwd) || pass2.equals(newpwd)){
			ToastUtil.makeText(GRZX_PWDModifyActivity.this, "新密码不能是身份证后６位", 1000).show();
			grzx_new_pwd.setText("");
			grzx_new_pwd.setFocusable(true);
			grzx_new_pwd.setFocusableInTouchMode(true);
			grzx_new_pwd.requestFocus();
			return;
		}
		//格式判断
		if(!isPwdNO(newpwd)){
			grzx_new_pwd.setText("");
			ToastUtil.makeText(GRZX_PWDModifyActivity.this, "新密码不符合要求", 1000).show();
			return;
		}
		//判断新旧密码是否一样
		if (oldpwd.equals(newpwd)) {
			ToastUtil.makeText(GRZX_PWDModifyActivity.this, "新密码不能和旧密码一样",
					1000).show();
			grzx_new_pwd.setText("");
			grzx_new_pwd.setFocusable(true);
			grzx_new_pwd.setFocusableInTouchMode(true);
			grzx_new_pwd.requestFocus();
		} else if (!confirmpwd.equals(newpwd)) {
			ToastUtil.makeText(GRZX_PWDModifyActivity.this, "两次输入的密码不一致",
					1000).show();
			grzx_confirmnew_pwd.setText("");
			grzx_confirmnew_pwd.setFocusable(true);
			grzx_confirmnew_pwd.setFocusableInTouchMode(true);
			grzx_confirmnew_pwd.requestFocus();
		} else {
			if (HuabeiYTApplication.mNetWorkState) {
				pwdmodify = new PwdModify();
				pwdmodify.execute(new String[] {});
			} else {
				ToastUtil.makeText(GRZX_PWDModifyActivity.this, "当前网络不可用,请检查网络设置",
						1000).show();
			}
		}
	}
	
	/**
	 * 检测网络的改变
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only logs. mNetWorkState is not set to true here.
		if (isNetConnected) {// 网络连接上了
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		} else {// 网络连接断了
			// A running request is cancelled with cancel(true), so its onPostExecute is not
			// called.
			HuabeiYTApplication.mNetWorkState = false;
			if (pwdmodify != null
					&& pwdmodify.getStatus() == AsyncTask.Status.RUNNING) {
				pwdmodify.cancel(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	/**
	 * 修改密码
	 */
	public class PwdModify extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";

		/**
		 * 后台执行体
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// Uses net.sf.json: the request keys are UID, OLDPWD and NEWPWD, and the values
				// are the stored hashes. Any exception returns false, and onPostExecute then does
				// nothing.
				JSONObject jo = new JSONObject();
				jo.put("UID", userid);
				jo.put("OLDPWD", oldPwd);
				jo.put("NEWPWD", newPwd);

				param = jo.toString();
				methodName = "modifyPassWordHandlerItf";
				resultString = CallService.queryRemoteInfor(methodName, param,
						mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * 执行完毕操作
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false)
				return;

			try {
				JSONObject jsonObject  = JSONObject.fromObject(resultString);
				// The status is read from the "statue" key. A response without it throws, and the
				// catch below logs the error.
				returnCode = jsonObject.getString("statue");

				// "0000" clears the saved password and opens LoginActivity with
				// FLAG_ACTIVITY_CLEAR_TOP. "0001" and "0002" show error toasts, and other codes
				// show nothing.
				if (returnCode.equals("0000")) {
					ToastUtil.makeTextWithImg(GRZX_PWDModifyActivity.this,
							R.drawable.app_request_success, "密码修改成功",
							1000).show();
					mSPUtil.setPassword("");
					Intent it = new Intent(GRZX_PWDModifyActivity.this,
							LoginActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				} else if (returnCode.equals("0001")) {
					ToastUtil.makeText(GRZX_PWDModifyActivity.this,
							"密码修改失败，请重新修改", 1000).show();
				} else if (returnCode.equals("0002")) {
					ToastUtil.makeText(GRZX_PWDModifyActivity.this,
							"旧密码错误，请重新输入", 1000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
