/*
 * A screen for reposting a post. It reads the original post's ids, text, author name and optional
 * image list from the launching intent's extras, and shows the original text with emotion codes
 * replaced by inline asset images. It also offers an emotion grid for the user's own text. On send
 * it checks the 140-character limit and the global network flag, then runs ForwardWb, which builds
 * a JSON string and calls the remote "refoxWb" method. A success reply leads to navigation chosen
 * by activityflag. The activity is in NetworkListener's listener list from onCreate to onDestroy,
 * so a lost connection can cancel a running send.
 */
package com.pelletia.hbyt.weibo.activity;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.weibo.adapter.EmotionsAdapter;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.util.AsyncImageLoader;
import com.pelletia.hbyt.weibo.util.CatnutUtils;
import com.pelletia.huabeiyt.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * 微博转发
 */
public class ForwardWeiBoActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler,TextWatcher, Html.ImageGetter{
	private static final String TAG = "ForwardWeiBoActivity";
	/**
	 * Static handle to the most recently created activity, used for resources, the window and the
	 * task's context.
	 */
	private static ForwardWeiBoActivity instance;

	private LinearLayout focus_layout;
	private RelativeLayout forward_layout;
	private TextView top_title_text;
	private String activityflag;
	private TextView tv_btn_cancel;
	private TextView tv_btn_send;
	private String userId;
	private Bundle bundle;
	private String copycontent;
	private String copyid;
	private String copyweiboId;
	private EditText et_wb_content;
	private ForwardWb forwardWb;
	private LinearLayout image_ll;
	private ImageButton imagebutton_emotion;
	private LinearLayout forward_content_layout;
	private ImageView forward_orginweibo_img;
	private TextView forward_wb_orginname;
	private TextView forward_wb_orgincontent;
	private TextView remind_rest_forward;
	private String forwardname;
	private String imgurl;
	private UserInfoSharedPreferences mSPUtil;
	private AsyncImageLoader asyncLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before init(), because init() and getDrawable() read resources through
		// it.
		instance = this;
		setContentView(R.layout.activity_weibo_forwardweibo);
		instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Paired with the removal in onDestroy; while registered, onNetChange receives
		// connectivity changes.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userId = mSPUtil.getMemberId();
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Gives focus to the plain layout on every start, so the text field does not start out
		// focused.
		focus_layout.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	public void init() {
		focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
		bundle = getIntent().getExtras();
		// The flag is optional; when the extra is absent the field stays null.
		if(bundle.containsKey("activityflag")){
			activityflag = bundle.getString("activityflag");
		}
		copyid = bundle.getString("copyid");
		copyweiboId = bundle.getString("copyweiboId");	
		copycontent = bundle.getString("copycontent");	
		forwardname = bundle.getString("orginname");
		forward_layout = (RelativeLayout) findViewById(R.id.forward_layout);
		image_ll = (LinearLayout) findViewById(R.id.image_ll);
		et_wb_content = (EditText) findViewById(R.id.et_wb_content);
		//表情布局的高度设为40dp加屏幕宽度的2/5
		DisplayMetrics dm = instance.getResources().getDisplayMetrics();
		int screenW = dm.widthPixels;
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) image_ll.getLayoutParams();
		// The height is Dp2Px of 40 plus two fifths of the screen width; on a 1080 px wide screen
		// the second part is 1080*2/5 = 432 px.
		linearParams.height = Dp2Px(instance, 40) + screenW*2/5;           

		setupUI(forward_layout);

		forward_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the outer layout hides the emotion grid; returning false lets the touch
				// carry on to normal handling.
				if(image_ll.getVisibility() == View.VISIBLE){
					image_ll.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_wb_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The same hide step applies to the text field, so tapping it to type closes the
				// grid while the cursor still moves.
				if(image_ll.getVisibility() == View.VISIBLE){
					image_ll.setVisibility(View.GONE);
				}
				return false;
			}
		});
		tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
		tv_btn_cancel.setText("取消");
		remind_rest_forward = (TextView) findViewById(R.id.remind_rest_forward);
		tv_btn_cancel.setOnClickListener(this);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("转发微博");
		//表情键盘
		imagebutton_emotion = (ImageButton)findViewById(R.id.imagebutton_emotion_zf);
		imagebutton_emotion.setOnClickListener(this);
		//转发微博原微博信息
		forward_content_layout  = (LinearLayout) findViewById(R.id.forward_content_layout);
		forward_orginweibo_img = (ImageView) findViewById(R.id.forward_orginweibo_img);
		forward_wb_orginname = (TextView) findViewById(R.id.forward_wb_orginname);
		forward_wb_orgincontent = (TextView) findViewById(R.id.forward_wb_orgincontent);
		forward_wb_orginname.setText("@"+forwardname); 
		// The text is HTML-escaped first, so user text is never parsed as markup, and newlines
		// become <br> so line breaks survive Html.fromHtml.
		Matcher m = TweetImageSpan.EMOTION_PATTEN.matcher(TextUtils.htmlEncode(copycontent).replace("\n", "<br>"));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String key = m.group();
			// Only codes found in EMOTIONS become img tags, whose src is the mapped file name.
			// Unknown matches are skipped here and copied unchanged by appendTail with the rest of
			// the text.
			if (TweetImageSpan.EMOTIONS.containsKey(key)) {
				m.appendReplacement(sb, "<img src='"
						+ TweetImageSpan.EMOTIONS.get(key) + "' />");
			}
		}
		m.appendTail(sb);
		// Passing this as the ImageGetter sends every img src through getDrawable below.
		forward_wb_orgincontent.setText(Html.fromHtml(sb.toString(), this, null));
		tv_btn_send = (TextView) findViewById(R.id.tv_btn_send);
		tv_btn_send.setText("发送");
		tv_btn_send.setOnClickListener(this);
		et_wb_content.addTextChangedListener(this);	
		//当原微博存在图片时
		if(bundle.containsKey("copyimages")){
			imgurl = bundle.getString("copyimages");
			// Only the first entry of the comma-separated list is shown, prefixed with
			// IMGEBASEPATH.
			String [] stringArr = imgurl.split(","); 
			String fullUrl = ConstantUtils.IMGEBASEPATH + stringArr[0];
			final Bitmap bitmap = asyncLoader.loadBitmap(forward_content_layout,
					fullUrl, new AsyncImageLoader.ImageCallBack() {
						@Override
						public void imageLoad(LinearLayout forward_content_layout,Bitmap bitmap) {
							ImageView image = (ImageView) forward_content_layout
									.findViewById(R.id.forward_orginweibo_img);
							image.setVisibility(View.VISIBLE);
							image.setImageBitmap(bitmap);	
						}



					});
			// The bitmap can arrive two ways: a non-null return is shown at once, and the callback
			// above sets it on the same ImageView when it fires.
			if (bitmap != null) {
				forward_orginweibo_img.setVisibility(View.VISIBLE);
				forward_orginweibo_img.setImageBitmap(bitmap);	
			}
		}else{
			// Without an image list, a bundled default picture fills the image slot.
			forward_orginweibo_img.setVisibility(View.VISIBLE);
			forward_orginweibo_img.setImageResource(R.drawable.weibo_forward_default);	
		}
	}
	private void Forward() {
		// The flag is global and is set to false by onNetChange when the connection drops.
		if (HuabeiYTApplication.mNetWorkState) {
			forwardWb=new ForwardWb(instance);
			forwardWb.execute();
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
			// Exactly 140 characters are still allowed; anything longer is blocked with a toast.
			if(et_wb_content.getText().length()>140){
				ToastUtil.makeText(this,"不能超过140个字",1000).show();
			}else{
				Forward();
			}
			break;
		case R.id.imagebutton_emotion_zf://点击表情键盘图标
			image_ll.setVisibility(View.VISIBLE);
			//表情键盘
			final GridView emotions = (GridView) findViewById(R.id.emotions_gridview);
			emotions.setAdapter(new EmotionsAdapter(this));
			emotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
					// The emotion text goes in at the selection start, and the tapped cell's
					// position picks the key from EMOTION_KEYS.
					int cursor = et_wb_content.getSelectionStart();
					et_wb_content.getText().insert(
							cursor,
							CatnutUtils.text2Emotion(ForwardWeiBoActivity.this,
									TweetImageSpan.EMOTION_KEYS[position]));
					et_wb_content.requestFocus();
				}

			 });
		     // The keyboard is hidden once the grid is shown, so the two do not both take screen
		     // space.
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
			if (forwardWb != null
					&& forwardWb.getStatus() == AsyncTask.Status.RUNNING) {
				// cancel(true) interrupts the background work, and AsyncTask then skips
				// onPostExecute for this run.
				forwardWb.cancel(true);
			}
		}	
		else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}
	/**
	 * The field initializers run when the task is created on the UI thread, so content captures
	 * the text as it was when send was pressed.
	 */
	public class ForwardWb extends AsyncTask<String, Void, Boolean> {
		// 定义接口返回的String
		String params="";
		String resultString="";
		String methodName="";
		private Context taskContext;
		Bundle bundle = getIntent().getExtras();	
		String laiyuan = "1";//laiyuan:来源
		String content = et_wb_content.getText().toString();
	
		public ForwardWb(Context context) {
			taskContext = context;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				
                // URL-encoding leaves only letters, digits and a few symbols, so the text can sit
                // inside quotes in the hand-built JSON. Turning + into %20 encodes spaces as %20,
                // so "hi there" becomes "hi%20there".
                content  = URLEncoder.encode(content, "UTF-8");
				
				content = content.replace("+", "%20");
				
				
				
				// copycontent goes through JSONObject.quote, which adds the quotes and escapes;
				// the other values are placed between literal quotes as they are.
				params="{\"userId\":"+"\""+userId+"\""+","+
										"\"copyid\":"+"\""+copyid+"\""+","+
										"\"copyweiboId\":"+"\""+copyweiboId+"\""+","+
										"\"content\":"+"\""+content+"\""+","+
										"\"copycontent\":"+JSONObject.quote(copycontent)+","+
										"\"laiyuan\":"+"\""+laiyuan+"\""+
										"}";		
               methodName="refoxWb";
			   resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception returns false, and onPostExecute then shows nothing.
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
					// "0000" means success and "0001" shows a failure toast; other codes give no
					// message.
					if (responseTip.equals("0000")) {
						// "a" and "b" open those screens with CLEAR_TOP, and "c" only finishes
						// this screen. The success toast is shown for any non-empty flag, but not
						// when the flag is empty.
						if(!activityflag.isEmpty()){
							Intent intent = null;
							if(activityflag.equals("a")){
								intent = new Intent(ForwardWeiBoActivity.this,WeiBoMainActivity.class);
							}else if(activityflag.equals("b")){
								intent = new Intent(ForwardWeiBoActivity.this,MyWeiBoActivity.class);
							}else if(activityflag.equals("c")){
								ForwardWeiBoActivity.this.finish();
							}
							if(intent != null){
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							ToastUtil.makeTextWithImg(ForwardWeiBoActivity.this,R.drawable.app_request_success, "转发成功",1000).show();
						}	
					} else if (responseTip.equals("0001")){
						ToastUtil.makeText(ForwardWeiBoActivity.this,"转发失败，请稍后再试",1000).show();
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
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter appears from 130 characters. At 135 it shows 5; past 140 it goes negative,
		// so 150 shows -10; below 130 it is blank.
		if (et_wb_content.getText().length() >= 130) {
			int rest_length = 140 - et_wb_content.getText().length();
			remind_rest_forward.setText(rest_length+"");
		} else {
			remind_rest_forward.setText("");
		}
	}

	@Override
	public Drawable getDrawable(String source) {
		InputStream in = null;
		Drawable drawable = null;
		try {
			in = instance.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
			drawable = Drawable.createFromStream(in, null);
		} catch (IOException ex) {
			Log.wtf(TAG, "error open assets: " + source, ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					Log.wtf(TAG, "error close input stream!", ex);
				}
			}
		}
		if (drawable != null) {
			//把表情图片的宽高设为屏幕宽度的1/20
			DisplayMetrics dm = instance.getResources().getDisplayMetrics();
			int screenW = dm.widthPixels;
			// Bounds give the drawable its size inside the text: on a 1080 px wide screen each
			// emotion is 1080/20 = 54 px square.
			drawable.setBounds(0, 0,screenW/20,screenW/20);
		}
		
		return drawable;
	}


}
