/*
 * Runs the first step of password recovery by ID card. The submit button runs the validator, and
 * if it passes, checkInfo sends the card number and a flag to the remote "confirmCardnumber"
 * method on a background AsyncTask. The reply JSON either opens FindPwd_Check_NextActivity with
 * the returned values or shows a toast. State is passed through fields: onClick sets flag,
 * checkInfo sets idcard, and the task reads both when it runs. onNetChange clears the shared
 * network flag and cancels running tasks when the connection drops.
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
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.IDCardValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.huabeiyt.R;

import org.json.JSONObject;

public class FindPwd_CheckActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {

	private RelativeLayout rl_findPwd_first;
	private static FindPwd_CheckActivity instance = null;

	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	private ClearEditText findpwd_idcard;
	private Button findpwd_tel;

	/**
	 * Built in initView around the ID card field and the submit button; its validate() result
	 * gates every request.
	 */
	private EditTextValidator findPwdValidator;
	
	/**
	 * Set to "111" on submit. checkInfo proceeds only when it holds that value, and it is also
	 * sent in the request and passed on to the next screen.
	 */
	private String flag;
	
	private String idcard;
	
	/**
	 * Kept as fields so onNetChange can find and cancel them while they run.
	 */
	private ConfirmIdCard confirmIdCard;
	private ValidateIdCard validateIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_findpwd_check);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		initView();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initView() {
		rl_findPwd_first = (RelativeLayout) findViewById(R.id.rl_findPwd_first);
		setupUI(rl_findPwd_first);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		findpwd_idcard = (ClearEditText) findViewById(R.id.findpwd_idcard);
		findpwd_tel = (Button) findViewById(R.id.findpwd_tel);

		// setButton, add and execute bind the IDCardValidation rule to the ID card field and the
		// submit button in one chain.
		findPwdValidator = new EditTextValidator(this).setButton(findpwd_tel)
				.add(new ValidationModel(findpwd_idcard,
						new IDCardValidation())).execute();

		findpwd_tel.setOnClickListener(instance);
		top_back_btn.setOnClickListener(instance);
		top_home_btn.setOnClickListener(instance);
		top_title_text.setText("找回密码");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent i = new Intent(this, MainActivity.class);
			 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
			break;
		case R.id.findpwd_tel:
			// flag must be assigned before checkInfo, because checkInfo compares it and the task
			// embeds it in the request.
			if (findPwdValidator.validate()) {
				flag = "111";
				checkInfo();
			}
			break;
		}
	}

	private void checkInfo() {
		// The text is read on the main thread so the background task sends the value as it was at
		// submit time.
		idcard = findpwd_idcard.getText().toString();
		
		if (flag.equals("111")) {
			// Reads the shared flag kept by HuabeiYTApplication and onNetChange. A new task object
			// is made on each submit because an AsyncTask instance can only be executed once.
			if (HuabeiYTApplication.mNetWorkState) {
				confirmIdCard = new ConfirmIdCard();
				confirmIdCard.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
		}
	}

	// 连接是否发生改变，true为连接，false为断开
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Clearing the shared flag makes later submits show the offline toast. cancel(true)
		// interrupts a running task, and a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so no toast or navigation follows.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (validateIdCard != null) {
				if (validateIdCard.getStatus() == AsyncTask.Status.RUNNING) {
					validateIdCard.cancel(true);
				}
			}
			if (confirmIdCard != null) {
				if (confirmIdCard.getStatus() == AsyncTask.Status.RUNNING) {
					confirmIdCard.cancel(true);
				}
			}
		} else {
			// On reconnect the handler only logs; it does not set mNetWorkState back.
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	
	/**
	 * Sends the same request as ConfirmIdCard but reads an email-based reply. On its matching
	 * branch it passes email, num, flag, idcard and time to the next screen.
	 */
	public class ValidateIdCard extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String methodName = "";
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception from the remote call makes the task return false, and onPostExecute
			// then does nothing visible.
			try {
				param = "{\"cardnumber\":\"" + idcard + "\",\"flag\":\"" + flag + "\"}";
				methodName = "confirmCardnumber";
				resultString = CallService.queryRemoteInfor(
						methodName, param);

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
					// Each getString throws JSONException if its key is missing; the catch below
					// only prints it, so the user sees no message.
					JSONObject jo = new JSONObject(resultString);
					String successFail = jo.getString("successFail");
					if (successFail.equals("0000")) {
						String emailUser = jo.getString("emailUser");
						if (emailUser.equals("6666")) {
							ToastUtil.makeText(FindPwd_CheckActivity.this, "账号不存在,请重新输入", 1000).show();
						} else if (emailUser.equals("4444")) {
							String existEmail = jo.getString("existEmail");	
							if (existEmail.equals("4444")) {
								ToastUtil.makeText(FindPwd_CheckActivity.this, "邮箱不存在,请先绑定邮箱", 1000).show();
							} else if (existEmail.equals("2222")) {
								String success = jo.getString("success");
								if (success.equals("5555")) {
									String email = jo.getString("email");
									String num = jo.getString("num");
									String time = jo.getString("time");
									Intent intent = new Intent(FindPwd_CheckActivity.this, FindPwd_Check_NextActivity.class);
									intent.putExtra("email", email);
									intent.putExtra("num", num);
									intent.putExtra("flag", flag);
									intent.putExtra("idcard", idcard);
									intent.putExtra("time", time);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else if (success.equals("4444")) {
									ToastUtil.makeText(FindPwd_CheckActivity.this, "验证码发送失败,请重新发送", 1000).show();
								}
							}
						}
					} else if (successFail.equals("0001")) {
						ToastUtil.makeText(FindPwd_CheckActivity.this, "数据获取失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public class ConfirmIdCard extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String methodName = "";
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// The request body is a JSON object with cardnumber and flag as strings. A thrown
			// exception returns false, and onPostExecute skips all parsing.
			try {
				param = "{\"cardnumber\":\"" + idcard + "\",\"flag\":\"" + flag + "\"}";
				methodName = "confirmCardnumber";
				resultString = CallService.queryRemoteInfor(
						methodName, param);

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
					// The reply is read in layers: successFail, then user, then statue, then send.
					// Only the fully matching path opens the next screen, and a value matching no
					// branch shows nothing. Example: successFail "0000", user "4444", statue not
					// "1111" and send "3333" starts FindPwd_Check_NextActivity with tel, code,
					// flag, idcard and time.
					JSONObject jo = new JSONObject(resultString);
					String successFail = jo.getString("successFail");
					if (successFail.equals("0000")) {
						String user = jo.getString("user");
						if (user.equals("2222")) {
							ToastUtil.makeText(FindPwd_CheckActivity.this, "账号不存在,请重新输入", 1000).show();
						} else if (user.equals("4444")) {
							String statue = jo.getString("statue");	
							if (statue.equals("1111")) {
								ToastUtil.makeText(FindPwd_CheckActivity.this, "手机号错误或不存在", 1000).show();
							} else {
								String send = jo.getString("send");
								if (send.equals("3333")) {
									String tel = jo.getString("telcode");
									String code = jo.getString("code");
									String time = jo.getString("time");
									Intent intent = new Intent(FindPwd_CheckActivity.this, FindPwd_Check_NextActivity.class);
									intent.putExtra("tel", tel);
									intent.putExtra("code", code);
									intent.putExtra("flag", flag);
									intent.putExtra("idcard", idcard);
									intent.putExtra("time", time);
									// With CLEAR_TOP, if FindPwd_Check_NextActivity is already in
									// the task, the activities above it are cleared before it is
									// shown with these extras.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else if (send.equals("2222")) {
									ToastUtil.makeText(FindPwd_CheckActivity.this, "验证码发送失败,请重新发送", 1000).show();
								}
							}
						}
					} else if (successFail.equals("0001")) {
						// Any other successFail value falls through all branches silently.
						ToastUtil.makeText(FindPwd_CheckActivity.this, "数据获取失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
