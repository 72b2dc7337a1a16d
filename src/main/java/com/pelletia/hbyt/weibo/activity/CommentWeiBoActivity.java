package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
 * 评论微博
 */
public class CommentWeiBoActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler,TextWatcher{
	private static CommentWeiBoActivity instance;

	private LinearLayout focus_layout;
	private RelativeLayout comment_layout;
	private TextView top_title_text;
	private TextView tv_btn_cancel;
	private TextView tv_btn_send;
	private TextView remind_rest;
	private EditText et_wb_content;
	private LinearLayout image_ll;
	private ImageButton imagebutton_emotion;
	private String activityflag;
	private String weiboId;
	private String replyUid;
	private String userId;
	private CommentWb commentWb;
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
		activityflag = bundle.getString("activityflag");
		weiboId = bundle.getString("weiboId");
		//被评论微博的作者
		replyUid = bundle.getString("replyUid");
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
		top_title_text.setText("评论微博");
		//表情键盘
		imagebutton_emotion = (ImageButton) findViewById(R.id.imagebutton_emotion_pl);
		imagebutton_emotion.setOnClickListener(this);
		tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
		et_wb_content.addTextChangedListener(this);
	}

	private void comment() {
		if (HuabeiYTApplication.mNetWorkState) {
			commentWb = new CommentWb(instance);
			commentWb.execute();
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
				ToastUtil.makeText(this,"评论内容不能为空",1000).show();
			}else if(et_wb_content.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else{
				comment();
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
							CatnutUtils.text2Emotion(CommentWeiBoActivity.this,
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
			if (commentWb != null
					&& commentWb.getStatus() == AsyncTask.Status.RUNNING) {
				commentWb.cancel(true);
			}
		}
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	public class CommentWb extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";
		private Context taskContext;
		String content = et_wb_content.getText().toString();

		public CommentWb(Context context) {
			taskContext = context;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				content = URLEncoder.encode(content, "UTF-8");
				content = content.replace("+", "%20");
				params="{\"userId\":"+"\""+userId+"\""+","+
										"\"weiboId\":"+"\""+weiboId+"\""+","+
										"\"replyUid\":"+"\""+replyUid+"\""+","+
										"\"content\":"+"\""+content+"\""+
										"}";
				methodName=ConstantUtils.COMMENTWB;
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
						//a:微博首页 b:我的微博 c:搜索微博
						Intent intent = null;
						if(activityflag.equals("a")){
							intent = new Intent(CommentWeiBoActivity.this,WeiBoMainActivity.class);
						}else if(activityflag.equals("b")){
							intent = new Intent(CommentWeiBoActivity.this,MyWeiBoActivity.class);
						}else if(activityflag.equals("c")){
							CommentWeiBoActivity.this.finish();
						}
						if(intent != null){
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						ToastUtil.makeTextWithImg(CommentWeiBoActivity.this,R.drawable.app_request_success, "评论成功",1000).show();
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(CommentWeiBoActivity.this,"评论失败，请稍后再试",1000).show();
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
