/*
 * Finishes password recovery: it receives the idcard from the previous step, validates two
 * password fields, and rejects a new password equal to the idcard's last six characters in
 * all-lower or all-upper case. It also rejects confirmation text that differs from the new
 * password. If both checks pass and the network flag is set, a SetPwd task sends the idcard and
 * the MD5 of the new password to the remote "resetPassword" method. A "0000" reply clears the
 * stored password and opens LoginActivity; a "0001" reply returns to FindPwd_CheckActivity. As on
 * the previous screen, it joins the network listener list and cancels the task when the connection
 * drops.
 */
package com.pelletia.hbyt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.PasswordValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.huabeiyt.R;

import org.json.JSONObject;

public class FindPwd_SetPwdActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {

	private static FindPwd_SetPwdActivity instance;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	private ClearEditText findpwd_new_pwd;
	private ClearEditText findpwd_confirmnew_pwd;
	private Button findpwd_btn;
	private String newpwd;// 新密码
	private String confirmpwd;// 确认密码
	private String idcard;// 身份证
	private RelativeLayout rl_setPwd;
	private EditTextValidator setPwdValidator;
	/**
	 * newPwd holds the hash sent to the server, while newpwd holds the plain text used for the
	 * comparisons; the names differ only by case.
	 */
	private String newPwd;// MD5后的密码
	/**
	 * Kept as a field so onNetChange can cancel a running reset.
	 */
	private SetPwd setPwd;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_findpwd_setpwd);
		// Needed later by onPostExecute to clear the saved password after a successful reset.
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);

		Bundle bundle = getIntent().getExtras();
		// The idcard must be present and at least six characters long, because checkPwd takes its
		// last six characters.
		idcard = bundle.getString("idcard");
		initView();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initView() {
		rl_setPwd = (RelativeLayout) findViewById(R.id.rl_setPwd);
		setupUI(rl_setPwd);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);

		findpwd_new_pwd = (ClearEditText) findViewById(R.id.findpwd_new_pwd);
		findpwd_confirmnew_pwd = (ClearEditText) findViewById(R.id.findpwd_confirmnew_pwd);
		findpwd_btn = (Button) findViewById(R.id.findpwd_btn);
		// Each field is checked on its own with PasswordValidation; whether the two fields match
		// is tested separately in checkPwd.
		setPwdValidator = new EditTextValidator(this)
				.setButton(findpwd_btn)
				.add(new ValidationModel(findpwd_new_pwd,
						new PasswordValidation()))
				.add(new ValidationModel(findpwd_confirmnew_pwd,
						new PasswordValidation())).execute();

		findpwd_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);

		top_title_text.setText("找回密码");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.findpwd_btn:
			if (setPwdValidator.validate()) {
				checkPwd();// 检查密码
			}
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent intent = new Intent(FindPwd_SetPwdActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void checkPwd() {
		newpwd = findpwd_new_pwd.getText().toString().trim();
		confirmpwd = findpwd_confirmnew_pwd.getText().toString().trim();
		// The hash is taken from the trimmed text before the checks run, and it is used only if
		// the request is sent.
		newPwd = MD5(newpwd);// 新密码进行MD5加密
		// Example: for an idcard of "ABCDEF12345x", pass is "12345x", and both "12345x" and
		// "12345X" are refused; other mixes of case are not checked.
		String pass = idcard.substring(idcard.length() - 6, idcard.length());
		String passLower = pass.toLowerCase();// 转小写
		String passUpper = pass.toUpperCase();// 转大写
		if (passLower.equals(newpwd) || passUpper.equals(newpwd)) {
			ToastUtil.makeText(FindPwd_SetPwdActivity.this, "新密码不能是身份证后６位",
					1000).show();
			// Only the new-password field is cleared and focused, and the confirm field keeps its
			// text.
			findpwd_new_pwd.setText("");
			findpwd_new_pwd.setFocusable(true);
			findpwd_new_pwd.setFocusableInTouchMode(true);
			findpwd_new_pwd.requestFocus();
			return;
		} else {
			// On a mismatch only the confirm field is cleared, so the user retypes just that one.
			if (!newpwd.equals(confirmpwd)) {
				findpwd_confirmnew_pwd.setText("");
				ToastUtil.makeText(FindPwd_SetPwdActivity.this, "两次输入的密码不一致",
						1000).show();
			} else {
				// The flag is app-wide and cleared by onNetChange; when it is false no task is
				// started.
				if (HuabeiYTApplication.mNetWorkState) {
					setPwd = new SetPwd();
					setPwd.execute();
				} else {
					ToastUtil.makeText(this, "当前网络不可用,请检查网络设置",
							1000).show();
				}
			}
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {// 如果断开连接
			HuabeiYTApplication.mNetWorkState = false;// 设置没网标志
			if (null != setPwd && setPwd.getStatus() == AsyncTask.Status.RUNNING) {
				setPwd.cancel(true);
			}

		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	// 修改密码
	public class SetPwd extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String methodName = "";
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Example: for idcard "X" the body is {"cardnumber":"X","password":"<hash>"},
				// where the hash is newPwd, not the typed text.
				param = "{\"cardnumber\":\"" + idcard + "\",\"password\":\""
						+ newPwd + "\"}";
				methodName = "resetPassword";// 重置密码
				resultString = CallService.queryRemoteInfor(methodName, param);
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
					JSONObject jo = new JSONObject(resultString);
					String successFail = jo.getString("successFail");
					// "0000" shows a success toast, stores an empty password in the shared
					// preferences, then opens LoginActivity with CLEAR_TOP.
					if (successFail.equals("0000")) {
						ToastUtil.makeTextWithImg(
								FindPwd_SetPwdActivity.this,
								R.drawable.app_request_success, "重置密码成功",
								1000).show();
						mSPUtil.setPassword("");
						Intent intent = new Intent(
								FindPwd_SetPwdActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (successFail.equals("0001")) {
						ToastUtil.makeText(FindPwd_SetPwdActivity.this,
								"重置密码失败，请重新操作", 1000).show();
						Intent intent = new Intent(
								FindPwd_SetPwdActivity.this,
								FindPwd_CheckActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
