package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 举报微博
 */
public class WeiBoJuBaoActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler,TextWatcher{
	private static WeiBoJuBaoActivity instance;

	private LinearLayout focus_layout;
	private RelativeLayout jubao_layout;
	private TextView top_title_text;
	private TextView tv_btn_cancel;
	private TextView tv_btn_send;
	private TextView remind_rest_jubao;
	private EditText et_weibo_jubao;
	private String weiboId;
	private String wbUserId;
	private String userId;
	private JuBaoWb juBaoWb;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_jubao);
		instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userId = mSPUtil.getMemberId();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		focus_layout.requestFocus();
	}

	public void init() {
		Bundle bundle = getIntent().getExtras();
		weiboId = bundle.getString("weiboId");
		//被举报微博的作者
		wbUserId = bundle.getString("userId");
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		jubao_layout = (RelativeLayout) findViewById(R.id.jubao_layout);
		setupUI(jubao_layout);
		et_weibo_jubao = (EditText) findViewById(R.id.et_weibo_jubao);
		et_weibo_jubao.addTextChangedListener(this);
		remind_rest_jubao = (TextView) findViewById(R.id.remind_rest_jubao);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("举报微博");
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("取消");
		tv_btn_cancel.setOnClickListener(this);
		tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			this.onBackPressed();
			break;
		case R.id.tv_btn_send:
			if(et_weibo_jubao.getText().toString().trim().length() == 0){
				ToastUtil.makeText(this,"请填写举报理由",1000).show();
			}else if(et_weibo_jubao.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else if (HuabeiYTApplication.mNetWorkState) {
				juBaoWb = new JuBaoWb(instance);
				juBaoWb.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			break;
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (juBaoWb != null
					&& juBaoWb.getStatus() == AsyncTask.Status.RUNNING) {
				juBaoWb.cancel(true);
			}
		}
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	public class JuBaoWb extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";
		private Context taskContext;
		String content = et_weibo_jubao.getText().toString();

		public JuBaoWb(Context context) {
			taskContext = context;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				content = URLEncoder.encode(content, "UTF-8");
				content = content.replace("+", "%20");
				params="{\"userId\":"+"\""+userId+"\""+","+
										"\"weiboId\":"+"\""+weiboId+"\""+","+
										"\"wbUserId\":"+"\""+wbUserId+"\""+","+
										"\"content\":"+"\""+content+"\""+
										"}";
				methodName=ConstantUtils.JUBAOWB;
				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					JSONObject object = new JSONObject(resultString);
					String responseTip = object.getString("responseTip");
					if (responseTip.equals("0000")) {
						WeiBoJuBaoActivity.this.finish();
						ToastUtil.makeTextWithImg(WeiBoJuBaoActivity.this,R.drawable.app_request_success, "举报成功",1000).show();
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(WeiBoJuBaoActivity.this,"举报失败，请稍后再试",1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//从130个字起显示剩余字数
		if (et_weibo_jubao.getText().length() >= 130) {
			int rest_length = 140 - et_weibo_jubao.getText().length();
			remind_rest_jubao.setText(rest_length+"");
		} else {
			remind_rest_jubao.setText("");
		}
	}
}
