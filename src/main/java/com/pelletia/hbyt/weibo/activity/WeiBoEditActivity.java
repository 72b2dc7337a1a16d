/*
 * Shared base for the comment, reply, report and publish screens. A subclass calls init in
 * onCreate with its layout ids, title, action label, empty-content tip and endpoint, and can then
 * call initEmotions. It supplies params to build the JSON body and sent for what happens after
 * success. Tapping send checks the content and network state; SendWb then URL-encodes the text and
 * posts it, with a snapshot of the chosen pictures, through CallService on a background thread. On
 * response code 0000 it calls sent and shows a success toast, while a lost connection reported to
 * this registered listener cancels a running send.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.weibo.adapter.EmotionsAdapter;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.CatnutUtils;
import com.pelletia.huabeiyt.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论、回复、举报、发布微博共用：取消/发送、140字计数、表情键盘和发送任务
 */
public abstract class WeiBoEditActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	private LinearLayout focus_layout;
	private View root_layout;
	private TextView remind_rest;
	private LinearLayout image_ll;
	protected EditText et_wb_content;
	// 已选的图片（只有发布微博能添加）
	protected List<Bitmap> pictures = new ArrayList<Bitmap>();
	protected String userId;
	private String action;
	private String emptyTip;
	private String methodName;
	/**
	 * Kept so that onNetChange can cancel the current send.
	 */
	private SendWb sendWb;
	private UserInfoSharedPreferences mSPUtil;

	/**
	 * 请求参数；content已URL编码，images为点发送时已选的图片
	 */
	protected abstract String params(String content, List<Bitmap> images);

	/**
	 * 发送成功后的跳转
	 */
	protected abstract void sent();

	/**
	 * @param action 提示中的操作名（评论、回复、举报、发布）
	 * @param emptyTip 没有内容时的提示
	 * @param methodName 发送的接口
	 */
	protected void init(int layout, int rootId, int editId, int restId, String title, String action, String emptyTip, String methodName) {
		// Must run before initEmotions, which uses root_layout and et_wb_content assigned below.
		// The activity is added to NetworkListener.mListeners here and removed in onDestroy.
		setContentView(layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userId = mSPUtil.getMemberId();
		this.action = action;
		this.emptyTip = emptyTip;
		this.methodName = methodName;
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		root_layout = findViewById(rootId);
		setupUI(root_layout);
		et_wb_content = (EditText) findViewById(editId);
		et_wb_content.addTextChangedListener(this);
		remind_rest = (TextView) findViewById(restId);
		((TextView) findViewById(R.id.top_title_text)).setText(title);
		TextView tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("取消");
		tv_btn_cancel.setOnClickListener(this);
		TextView tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
	}

	/**
	 * 表情键盘：点表情图标时显示，点输入框或空白处时隐藏
	 */
	protected void initEmotions(int buttonId) {
		image_ll = (LinearLayout) findViewById(R.id.image_ll);
		//表情布局的高度设为40dp加屏幕宽度的2/5
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image_ll.getLayoutParams();
		// For example, on a 1080-pixel-wide screen the panel height is 40dp in pixels plus 432.
		linearParams.height = Dp2Px(this, 40) + dm.widthPixels*2/5;

		View.OnTouchListener closeEmotions = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(image_ll.getVisibility() == View.VISIBLE){
					image_ll.setVisibility(View.GONE);
				}
				// Returning false lets the touch continue to the view, so the edit box still
				// receives focus and the cursor.
				return false;
			}
		};
		root_layout.setOnTouchListener(closeEmotions);
		et_wb_content.setOnTouchListener(closeEmotions);
		findViewById(buttonId).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		focus_layout.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_cancel:
			this.onBackPressed();
			break;
		case R.id.tv_btn_send:
			// Whitespace-only text counts as empty unless pictures are chosen. The length limit
			// uses the untrimmed text, so 141 spaces with a picture is still rejected.
			if(et_wb_content.getText().toString().trim().length() == 0 && pictures.isEmpty()){
				ToastUtil.makeText(this,emptyTip,1000).show();
			}else if(et_wb_content.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else if (HuabeiYTApplication.mNetWorkState) {
				sendWb = new SendWb();
				sendWb.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			break;
		// Both emotion button ids share this case: publish uses one, and comment and reply use the
		// other.
		case R.id.imagebutton_emotion_pl:
		case R.id.imagebutton_emotion://点击表情键盘图标
			image_ll.setVisibility(View.VISIBLE);
			GridView emotions = (GridView) findViewById(R.id.emotions_gridview);
			emotions.setAdapter(new EmotionsAdapter(this));
			emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//表情插入到光标处
					int cursor = et_wb_content.getSelectionStart();
					// The position maps straight to EMOTION_KEYS because EmotionsAdapter lists the
					// emotions in the same order.
					et_wb_content.getText().insert(
							cursor,
							CatnutUtils.text2Emotion(WeiBoEditActivity.this,
									TweetImageSpan.EMOTION_KEYS[position]));
					et_wb_content.requestFocus();
				}

			});
			hideInputWindow(et_wb_content);
			break;
		}
	}

	/**
	 * 回到列表页（清掉其上的页面，列表重新加载）
	 */
	protected void backTo(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only a lost connection acts here: it clears the global flag checked before sending and
		// cancels a running send. On reconnect the flag is not set back in this method.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (sendWb != null
					&& sendWb.getStatus() == AsyncTask.Status.RUNNING) {
				sendWb.cancel(true);
			}
		}
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	private class SendWb extends AsyncTask<String, Void, Boolean> {
		/**
		 * These fields are initialised when the task is created on the UI thread, so the text and
		 * a copy of the picture list are captured at the moment send is tapped.
		 */
		String resultString="";
		String content = et_wb_content.getText().toString();
		List<Bitmap> images = new ArrayList<Bitmap>(pictures);

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// URLEncoder turns spaces into +, which are then changed to %20; for example, "a
				// b" becomes a%20b. This encoded text is what params receives.
				content = URLEncoder.encode(content, "UTF-8");
				content = content.replace("+", "%20");
				resultString = CallService.queryRemoteInfor(methodName, params(content, images), mSPUtil, context);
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
					// Only 0000 and 0001 are handled. Any other code ends silently, as does a
					// reply that is not JSON or has no responseTip, which lands in the catch.
					JSONObject object = new JSONObject(resultString);
					String responseTip = object.getString("responseTip");
					if (responseTip.equals("0000")) {
						// sent runs before the toast. The toast text is built from the action
						// label, so action "评论" gives "评论成功".
						sent();
						ToastUtil.makeTextWithImg(WeiBoEditActivity.this,R.drawable.app_request_success, action+"成功",1000).show();
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(WeiBoEditActivity.this,action+"失败，请稍后再试",1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	/**
	 * For example, 135 characters show 5 and 140 show 0; above 140 the count goes negative, and
	 * below 130 the label is cleared.
	 */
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
