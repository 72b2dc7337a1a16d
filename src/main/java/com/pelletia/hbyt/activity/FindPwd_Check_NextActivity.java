/*
 * Runs the second step of password recovery: it reads the flag, idcard and time extras (and, for
 * flag "111", the phone number and code), shows a prompt, and checks the typed code with a field
 * validator. Pressing next runs a CompareCode background task that sends a JSON string to the
 * remote "confirmNumValidate" method through CallService. On the main thread, the parsed reply
 * either opens FindPwd_SetPwdActivity with the idcard or returns to FindPwd_CheckActivity. The
 * screen joins NetworkListener's shared listener list in onCreate and leaves it in onDestroy. On a
 * lost connection it clears the app-wide network flag and cancels any running task.
 */
package com.pelletia.hbyt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.RegisterCodeValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.huabeiyt.R;

import org.json.JSONObject;

public class FindPwd_Check_NextActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {

	/**
	 * Kept as a field so onNetChange can cancel the request if the connection drops while it runs.
	 */
	private CompareCode compareCode;

	/**
	 * Overwritten on each onCreate, so it refers to the most recently created screen.
	 */
	private static FindPwd_Check_NextActivity instance;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	private LinearLayout ll_findPwd_next;
	private Button findpwd_next_tv;
	private ClearEditText et_findpwd_yzm;
	private TextView findpwd_shuoming;
	private String tel;// 手机号码
	private String num;// 选择项编号
	private String code;// 验证码
	private String time;// 验证时间
	private String flag;// 标志位
	private String yzmcode;// 手机收取的验证码

	/**
	 * Holds the code field with RegisterCodeValidation; onClick calls validate() before any
	 * request is built.
	 */
	private EditTextValidator codeValidator;
	private String idcard;
	/**
	 * Only read in onNetChange, which cancels it if it is running.
	 */
	private ValidateCode validateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_findpwd_check_next);
		// Registration makes onNetChange fire on connectivity changes; onDestroy removes it, and
		// the two must stay paired or the shared list keeps a destroyed activity.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		// initView must run before the extras are read, because the "111" branch writes into
		// findpwd_shuoming, which initView looks up.
		initView();

		// The launching intent must carry extras including flag; a null bundle or a missing flag
		// fails at flag.equals below.
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		idcard = bundle.getString("idcard");
		time = bundle.getString("time");
		// Only for flag "111" are tel and code read and the prompt set; otherwise both stay null
		// and the prompt keeps its layout text.
		if (flag.equals("111")) {
			tel = bundle.getString("tel");
			code = bundle.getString("code");
			findpwd_shuoming.setText("验证码已发送至手机" + tel
					+ "，请在下方输入您收到的验证码，120秒内完成此步骤!");
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initView() {
		ll_findPwd_next = (LinearLayout) findViewById(R.id.ll_findPwd_next);
		setupUI(ll_findPwd_next);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		findpwd_shuoming = (TextView) findViewById(R.id.findpwd_shuoming);
		findpwd_next_tv = (Button) findViewById(R.id.findpwd_next_tv);
		et_findpwd_yzm = (ClearEditText) findViewById(R.id.et_findpwd_yzm);
		codeValidator = new EditTextValidator(this)
				.setButton(findpwd_next_tv)
				.add(new ValidationModel(et_findpwd_yzm,
						new RegisterCodeValidation())).execute();
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		findpwd_next_tv.setOnClickListener(this);
		top_title_text.setText("找回密码");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_next_tv:
			// yzmcode must be assigned before checkInfo, because the background task reads it from
			// this field when building its request.
			if (codeValidator.validate()) {
				yzmcode = et_findpwd_yzm.getText().toString().trim();
				checkInfo();
			}
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent i = new Intent(FindPwd_Check_NextActivity.this,
					MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// finished and it comes back to the top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	/**
	 * Only flag "111" leads to a request; any other flag makes the button do nothing here.
	 */
	private void checkInfo() {
		if (flag.equals("111")) {// 111验证手机
			if (HuabeiYTApplication.mNetWorkState) {
				// A new task is created on each tap because an AsyncTask instance can be executed
				// only once.
				compareCode = new CompareCode();
				compareCode.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000)
						.show();
			}
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Clearing the global flag makes later checkInfo calls show a toast instead of starting a
		// task; the reconnect branch only logs and does not set the flag back.
		if (!isNetConnected) {// 如果断开连接
			HuabeiYTApplication.mNetWorkState = false;// 设置没网标志
			if (null != validateCode
					&& validateCode.getStatus() == AsyncTask.Status.RUNNING) {
				validateCode.cancel(true);
			}
			if (null != compareCode
					&& compareCode.getStatus() == AsyncTask.Status.RUNNING) {
				compareCode.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	// 重置密码判断验证码
	public class CompareCode extends AsyncTask<String, Void, Boolean> {
		/**
		 * doInBackground writes resultString on the worker thread and onPostExecute reads it on
		 * the main thread.
		 */
		String param = "";
		String methodName = "";
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Values are spliced into the text as is; with yzmcode 123456 and flag 111 the
				// string begins {"number":"123456","code":" followed by the code extra.
				param = "{\"number\":\"" + yzmcode + "\",\"code\":\"" + code
						+ "\",\"num\":\"" + num + "\",\"flag\":\"" + flag
						+ "\",\"time\":\"" + time + "\"}";
				methodName = "confirmNumValidate";// 重置密码判断验证码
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
					// "0001" only shows a toast, "0000" goes on to read telStatue, and any other
					// value does nothing; a malformed reply or missing key lands in the catch
					// below and is only printed.
					if (successFail.equals("0001")) {
						ToastUtil.makeText(FindPwd_Check_NextActivity.this,
								"操作失败,稍后再试", 1000).show();
					} else if (successFail.equals("0000")) {
						String telStatue = jo.getString("telStatue");
						// "1111" goes forward with the idcard, "2222" and "8888" show a toast and
						// return to the first check screen, and any other status does nothing.
						if (telStatue.equals("1111")) {// 手机验证成功
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_SetPwdActivity.class);
							intent.putExtra("idcard", idcard);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (telStatue.equals("2222")) {// 验证码输入有误，请重新获取
							ToastUtil.makeText(
									FindPwd_Check_NextActivity.this,
									"验证码输入有误，请重新获取", 1000).show();
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_CheckActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (telStatue.equals("8888")) {// 验证码过期，请重新获取
							ToastUtil.makeText(
									FindPwd_Check_NextActivity.this,
									"验证码过期，请重新获取", 1000).show();
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_CheckActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 邮箱验证
	public class ValidateCode extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String methodName = "";
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				param = "{\"number\":\"" + yzmcode + "\",\"code\":\"" + code
						+ "\",\"num\":\"" + num + "\",\"flag\":\"" + flag
						+ "\",\"time\":\"" + time + "\"}";
				methodName = "confirmNumValidate";// 重置密码判断验证码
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
					if (successFail.equals("0001")) {
						ToastUtil.makeText(FindPwd_Check_NextActivity.this,
								"数据获取失败,请稍后再试", 1000).show();
					} else if (successFail.equals("0000")) {
						// The reply is read under emailStatue rather than telStatue; the same
						// three status values choose the same screens as CompareCode.
						String emailStatue = jo.getString("emailStatue");
						if (emailStatue.equals("1111")) {// 邮箱验证成功
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_SetPwdActivity.class);
							intent.putExtra("idcard", idcard);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (emailStatue.equals("2222")) {// 验证码输入有误，请重新获取
							ToastUtil.makeText(
									FindPwd_Check_NextActivity.this,
									"验证码输入有误，请重新获取", 1000).show();
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_CheckActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (emailStatue.equals("8888")) {// 验证码过期，请重新获取
							ToastUtil.makeText(
									FindPwd_Check_NextActivity.this,
									"验证码过期，请重新获取", 1000).show();
							Intent intent = new Intent(
									FindPwd_Check_NextActivity.this,
									FindPwd_CheckActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
