/*
 * Collects feedback text and a contact value, checks them, and sends them to a remote service on a
 * background task. onCreate registers the screen with NetworkListener and ActivityisClose, loads
 * the shared preferences helper, and then wires the views and validator. A tap on set_btn runs the
 * validator and, if the shared network flag is true, starts SendTask. SendTask builds the JSON
 * request off the UI thread, and onPostExecute reads the reply code to pick a toast and, on
 * success, return to GRZXActivity. onNetChange cancels a running send when the connection drops.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.ContactWay2Validation;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.huabeiyt.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class GRZX_FeedBackActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Registers this screen for network change callbacks through onNetChange; the static
		// listener list keeps a reference to it until onDestroy.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		setContentView(R.layout.activity_grzx_feed_back);
		// 第一步 获取UserInfoSharedPreferences对象
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		initWidgets();
	}

	// 界面相关的变量
	private EditText grzx_feedback, grzx_contact_way;
	private Button set_btn;
	private RelativeLayout rl_feedback;
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text;

	// 其他内容
	private EditTextValidator fbValidator;
	private static GRZX_FeedBackActivity instance = null;
	private UserInfoSharedPreferences mSPUtil;

	// 初始化界面元素
	private void initWidgets() {
		// 加载控件
		// 界面内容
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		setupUI(rl_feedback);

		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		set_btn = (Button) findViewById(R.id.set_btn);

		top_title_text.setText("意见反馈");

		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);

		grzx_feedback = (EditText) findViewById(R.id.grzx_feedback);
		grzx_contact_way = (EditText) findViewById(R.id.grzx_contact_way);

		// The validator is tied to set_btn and both fields: feedback uses IsEmptyValidation and
		// contact uses ContactWay2Validation. onClick still calls validate() before each send, so
		// a request goes out only when both checks pass.
		fbValidator = new EditTextValidator(this)
				.setButton(set_btn)
				.add(new ValidationModel(grzx_feedback, new IsEmptyValidation()))
				.add(new ValidationModel(grzx_contact_way,
						new ContactWay2Validation())).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_btn:
			// 第一步：进行validator验证
			if (fbValidator.validate()) {
				sendAdvise();
			}
			break;

		case R.id.top_back_btn:
			GRZX_FeedBackActivity.this.onBackPressed();
			break;

		case R.id.top_home_btn:
			Intent intent = new Intent(GRZX_FeedBackActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	private String advice;
	private String contact;
	private SendTask sendTask;

	private void sendAdvise() {
		// 第二步 保存值
		advice = grzx_feedback.getText().toString().trim();
		contact = grzx_contact_way.getText().toString();

		// This shared static flag is the only network check made before sending. When it is false,
		// only a toast is shown and no task is created.
		if (HuabeiYTApplication.mNetWorkState) {
			// An AsyncTask can be executed only once, so each submit makes a new task. sendTask
			// keeps the latest one so that onNetChange can cancel it.
			sendTask = new SendTask();
			sendTask.execute();
		} else {
			ToastUtil.makeText(GRZX_FeedBackActivity.this, "当前网络不可用,请检查网络设置",
					1000).show();
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (sendTask != null) {
				// Only a task that is still running is cancelled. cancel(true) may interrupt the
				// worker, and a cancelled task gets no onPostExecute, so no result toast appears.
				if (sendTask.getStatus() == AsyncTask.Status.RUNNING) {
					sendTask.cancel(true);
				}
			}
			
		} else {
			// On reconnect, only a log line is written; the shared flag is not changed here.
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the add in onCreate, so the static list drops its reference to this screen.
		NetworkListener.mListeners.remove(this);
	}

	/**
	 * The task takes no arguments; it reads advice, contact and mSPUtil from the enclosing
	 * activity. resultString carries the raw reply from doInBackground to onPostExecute.
	 */
	public class SendTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("advice", advice);
				// The contact value is sent under the key cardnumber. For example, the body is
				// {"advice":"slow","cardnumber":"abc"} when the fields hold "slow" and "abc".
				jo.put("cardnumber", contact);
				param = jo.toString();
				methodName = "saveYJ";
				resultString = CallService.queryRemoteInfor(methodName, param,
						mSPUtil, GRZX_FeedBackActivity.this.context);
			}catch(Exception e){
				e.printStackTrace();
				// Any exception while building or sending the request returns false, and
				// onPostExecute then shows the retry message.
				return false;
			}
			return true;
		}

		/**
		 * A true result only means no exception was thrown while sending. The reply itself is
		 * parsed here on the UI thread.
		 */
		protected void onPostExecute(Boolean result) {
			if(result){
				String returnCode = "";
				try {
					JSONObject jObject = new JSONObject(resultString);
					// A reply without "statue", or one that is not JSON, throws. That is caught
					// below and only printed, so no toast is shown. Codes other than 0000 and 0001
					// also show nothing.
					returnCode = jObject.getString("statue");
					if (returnCode.equals("0000")) {
						ToastUtil.makeTextWithImg(GRZX_FeedBackActivity.this,R.drawable.app_request_success,"提交成功，感谢您的建议",1000).show();
						grzx_feedback.setText("");
						grzx_contact_way.setText("");
						Intent intent = new Intent(GRZX_FeedBackActivity.this, GRZXActivity.class);
						// CLEAR_TOP closes the screens above an existing GRZXActivity, so this
						// feedback screen does not stay on the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(GRZX_FeedBackActivity.this,
								"提交失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeText(GRZX_FeedBackActivity.this,
						"提交失败，请稍后再试", 1000).show();
			}
		}
	}
}
