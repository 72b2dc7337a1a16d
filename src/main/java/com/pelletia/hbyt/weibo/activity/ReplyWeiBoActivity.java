package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.pelletia.hbyt.weibo.adapter.EmotionsAdapter;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.CatnutUtils;
import com.pelletia.huabeiyt.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 回复评论（微博详情的评论列表和收到的评论中的回复）
 */
public class ReplyWeiBoActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler,TextWatcher{
	private static ReplyWeiBoActivity instance;

	private LinearLayout focus_layout;
	private RelativeLayout comment_layout;
	private TextView top_title_text;
	private TextView tv_btn_cancel;
	private TextView tv_btn_send;
	private TextView remind_rest;
	private EditText et_wb_content;
	private LinearLayout image_ll;
	private ImageButton imagebutton_emotion;
	private LinearLayout ll_forward_content;
	private TextView forward_wb_orgincontent;
	private String weiboId;
	private String orginId;
	private String orginUserId;
	private String userId;
	private ReplyWb replyWb;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_commentweibo);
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
		//被回复的评论及其作者；两个调用处的replyUid含义不同，不使用
		orginId = bundle.getString("orginId");
		orginUserId = bundle.getString("userId");
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		image_ll = (LinearLayout) findViewById(R.id.image_ll);
		et_wb_content = (EditText) findViewById(R.id.et_wb_content);
		//表情布局的高度设为40dp加屏幕宽度的2/5
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image_ll.getLayoutParams();
		linearParams.height = Dp2Px(instance, 40) + dm.widthPixels*2/5;

		setupUI(comment_layout);

		View.OnTouchListener closeEmotions = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(image_ll.getVisibility() == View.VISIBLE){
					image_ll.setVisibility(View.GONE);
				}
				return false;
			}
		};
		comment_layout.setOnTouchListener(closeEmotions);
		et_wb_content.setOnTouchListener(closeEmotions);
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("取消");
		tv_btn_cancel.setOnClickListener(this);
		remind_rest = (TextView) findViewById(R.id.remind_rest);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("回复评论");
		//被回复的评论
		ll_forward_content = (LinearLayout) findViewById(R.id.ll_forward_content);
		ll_forward_content.setVisibility(View.VISIBLE);
		forward_wb_orgincontent = (TextView) findViewById(R.id.forward_wb_orgincontent);
		SpannableStringBuilder orgin = new SpannableStringBuilder("回复@" + bundle.getString("orginname") + ": ");
		orgin.append(new TweetImageSpan(this).getImageSpan(bundle.getString("orgincontent")));
		forward_wb_orgincontent.setText(orgin);
		//表情键盘
		imagebutton_emotion = (ImageButton) findViewById(R.id.imagebutton_emotion_pl);
		imagebutton_emotion.setOnClickListener(this);
		tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
		et_wb_content.addTextChangedListener(this);
	}

	private void reply() {
		if (HuabeiYTApplication.mNetWorkState) {
			replyWb = new ReplyWb(instance);
			replyWb.execute();
		} else {
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			this.onBackPressed();
			break;
		case R.id.tv_btn_send:
			if(et_wb_content.getText().toString().trim().length() == 0){
				ToastUtil.makeText(this,"回复内容不能为空",1000).show();
			}else if(et_wb_content.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else{
				reply();
			}
			break;
		case R.id.imagebutton_emotion_pl://点击表情键盘图标
			image_ll.setVisibility(View.VISIBLE);
			GridView emotions = (GridView) findViewById(R.id.emotions_gridview);
			emotions.setAdapter(new EmotionsAdapter(this));
			emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//表情插入到光标处
					int cursor = et_wb_content.getSelectionStart();
					et_wb_content.getText().insert(
							cursor,
							CatnutUtils.text2Emotion(ReplyWeiBoActivity.this,
									TweetImageSpan.EMOTION_KEYS[position]));
					et_wb_content.requestFocus();
				}

			});
			hideSoftInput();
			break;
		}
	}

	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_wb_content.getWindowToken(), 0);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (replyWb != null
					&& replyWb.getStatus() == AsyncTask.Status.RUNNING) {
				replyWb.cancel(true);
			}
		}
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	public class ReplyWb extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";
		private Context taskContext;
		String content = et_wb_content.getText().toString();

		public ReplyWb(Context context) {
			taskContext = context;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				content = URLEncoder.encode(content, "UTF-8");
				content = content.replace("+", "%20");
				params="{\"userId\":"+"\""+userId+"\""+","+
										"\"weiboId\":"+"\""+weiboId+"\""+","+
										"\"replyUid\":"+"\""+orginUserId+"\""+","+
										"\"replyCommentId\":"+"\""+orginId+"\""+","+
										"\"content\":"+"\""+content+"\""+
										"}";
				methodName=ConstantUtils.REPLYWB;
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
						//返回微博详情或收到的评论
						setResult(RESULT_OK);
						ReplyWeiBoActivity.this.finish();
						ToastUtil.makeTextWithImg(ReplyWeiBoActivity.this,R.drawable.app_request_success, "回复成功",1000).show();
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(ReplyWeiBoActivity.this,"回复失败，请稍后再试",1000).show();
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
		if (et_wb_content.getText().length() >= 130) {
			int rest_length = 140 - et_wb_content.getText().length();
			remind_rest.setText(rest_length+"");
		} else {
			remind_rest.setText("");
		}
	}
}
