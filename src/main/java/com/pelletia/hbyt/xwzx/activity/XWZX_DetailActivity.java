/*
 * Shows one news article and its comment thread, and lets a logged-in member post a comment.
 * onCreate reads the article id from the launching intent and starts GetNewsDetailTask, which
 * fills the header views and the WebView and replaces chatList with the first comments. Tapping
 * the more-comments text runs GetPingLunTask, which appends the next page after the last loaded
 * comment id, while CommitPingLunTask posts a comment and replaces chatList again. All three tasks
 * share chatList and the adapter built on it, and onNetChange cancels whichever of them is still
 * running when the network drops.
 */
package com.pelletia.hbyt.xwzx.activity;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.ListViewForScrollView;
import com.pelletia.hbyt.xwzx.adapter.CommentListAdapter;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 */
public class XWZX_DetailActivity extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler{
	private RelativeLayout rl_zxxq;
	
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at the closing activity, so
	 * a newer instance is not wiped by an older one's teardown.
	 */
	private static XWZX_DetailActivity instance = null;
	private TextView top_title_text;
	private TextView textview_title;		//标题
	private TextView textview_from;			//来源
	private TextView textview_time;			//时间
	private TextView textview_author;		//作者
	private TextView tv_author;				//'作者'字
	private TextView tv_from;				//'来源'字
	private TextView get_more_pinglun;
	private WebView web_content;			//内容
	private ScrollView sView;
	private GetNewsDetailTask getNewsDetailTask;
	private GetPingLunTask getPingLunTask;
	private EditText et_pinglun;
	private Button btn_pinglun;
	private CommitPingLunTask commitPingLunTask;

	
	/**
	 * Backing list for the adapter; each entry holds the cmt_* keys. The detail and commit tasks
	 * clear and refill it, and the paging task appends to it.
	 */
	private List<Map<String,Object>> chatList = new ArrayList<Map<String,Object>>();
	private HashMap<String, Object> map = null;
	private CommentListAdapter adapter;
	private ListViewForScrollView lv_list;
	/**
	 * Matched by position with `to`, so cmt_username goes to tv_name, cmt_comment to tv_content
	 * and cmt_date to tv_time.
	 */
	String[] from = { "cmt_username", "cmt_comment", "cmt_date"};
	int[] to = { R.id.tv_name, R.id.tv_content, R.id.tv_time};
	int[] layout = {R.layout.item};
	/**
	 * Sent as ISFRESH; the only caller of initData in this class is queryMorePingLun, which sets
	 * it to "0" first.
	 */
	private String isFresh;							//是否初次加载     0--不是初次
	/**
	 * Id of the last loaded comment, used as the paging cursor; "-1" when no comments are loaded.
	 */
	private String commentid;						//评论ID
	private String count = "10";					//评论条数
	private String contentId;
	private HuabeiYTApplication myApplication;
	private String userid;
	private String content;
	private UserInfoSharedPreferences mSPUtil;

	private ImageView imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_ytzx_zxxq);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		myApplication = (HuabeiYTApplication) instance
				.getApplicationContext();
		initWidgets();
		// The intent must carry an "id" extra; the detail request is built from it.
		contentId = getIntent().getExtras().getString("id");
		initContents();
	}
	
	 /**
     * 查询评论
     */
    private void initData() {
    	// Reads the shared network flag that onNetChange clears; no task starts while it is false.
    	if(HuabeiYTApplication.mNetWorkState){
    			getPingLunTask = new GetPingLunTask();
    			getPingLunTask.execute();
		}else{
			ToastUtil.makeText(this,"当前网络不可用,请检查网络设置", 1000).show();
		}
	}
    
    /**
     * 查询更多评论
     */
	private void queryMorePingLun() {
		isFresh = "0";
		// Pages from the last comment held. With three comments loaded, the cursor is the third
		// map's cmt_id; with none, it is "-1".
		if(chatList.size() == 0){
			commentid = "-1";
		}else if(chatList.size() > 0){
			commentid = chatList.get(chatList.size()-1).get("cmt_id").toString();
		}
		initData();
	}

	private void initContents() {
		// 初始化列表
		if(HuabeiYTApplication.mNetWorkState){
			getNewsDetailTask = new GetNewsDetailTask();
			getNewsDetailTask.execute();
		}else{
			ToastUtil.makeText(this,"当前网络不可用,请检查网络设置", 1000).show();
		}
		// The adapter is created after the task starts, but onPostExecute runs on the main thread
		// only after onCreate returns, so adapter is set before reflashNewsView uses it.
		adapter = new CommentListAdapter(XWZX_DetailActivity.this, chatList, layout, from, to);
		lv_list.setAdapter(adapter);
		
	}
	

	public void initWidgets() {
		rl_zxxq = (RelativeLayout) findViewById(R.id.rl_zxxq);
		setupUI(rl_zxxq);	//点击除键盘区域键盘隐藏
		
		sView = (ScrollView) findViewById(R.id.scrollview);
		sView.smoothScrollTo(0, 0);
		
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_from = (TextView) findViewById(R.id.textview_from);
		tv_from = (TextView) findViewById(R.id.tv_from);
		textview_time = (TextView) findViewById(R.id.textview_time);
		textview_author = (TextView) findViewById(R.id.textview_author);
		tv_author = (TextView) findViewById(R.id.tv_author);
		get_more_pinglun = (TextView) findViewById(R.id.get_more_pinglun);
		lv_list = (ListViewForScrollView) findViewById(R.id.lv_list);
		
		web_content = (WebView) findViewById(R.id.web_content);
        
        WebSettings webSettings = web_content.getSettings();  
        //设置WebView属性，能够执行Javascript脚本  
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Lays the page out at overview width; the injected script in reflashNewsView also shrinks
        // wide images to fit.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);  
        
        btn_pinglun = (Button) findViewById(R.id.btn_pinglun);

		// 绑定监听
		btn_pinglun.setOnClickListener(this);
		get_more_pinglun.setOnClickListener(this);
		top_title_text.setText("新闻资讯");
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:// 首页
			i = new Intent(XWZX_DetailActivity.this,MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			XWZX_DetailActivity.this.startActivity(i);
			break;
		case R.id.get_more_pinglun://	查看更多
			queryMorePingLun();
			break;
		case R.id.btn_pinglun:	//	发布
			userid = mSPUtil.getMemberId();
			// A member id of "0" means nobody is logged in, so loginTip runs instead of posting.
			if(userid.equals("0")){	
				loginTip();
			}else{
				content = et_pinglun.getText().toString().trim();
				try {
					// URLEncoder turns spaces into "+", so they are swapped for "%20". "a b"
					// becomes "a+b" and then "a%20b". A typed "+" is already encoded as "%2B" and
					// is not touched.
					content = URLEncoder.encode(content, "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Encoding an empty string gives an empty string, so this check still catches
				// blank or all-whitespace input after trim.
				if(!content.equals("")){
					if (HuabeiYTApplication.mNetWorkState) {
						commitPingLunTask = new CommitPingLunTask();
						commitPingLunTask.execute();
					} else {
						ToastUtil.makeText(this,"当前网络不可用,请检查网络设置", 1000).show();
					}
				}else{
					ToastUtil.makeText(XWZX_DetailActivity.this, "请输入评论内容", 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// cancel(true) on a running AsyncTask skips its onPostExecute, so no partial result
		// reaches the views. Reconnecting only logs here and does not set the flag back to true.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if(getNewsDetailTask != null && getNewsDetailTask.getStatus() == AsyncTask.Status.RUNNING){
				getNewsDetailTask.cancel(true);
			}
			if(commitPingLunTask != null && commitPingLunTask.getStatus() == AsyncTask.Status.RUNNING){
				commitPingLunTask.cancel(true);
			}
			if(getPingLunTask != null && getPingLunTask.getStatus() == AsyncTask.Status.RUNNING){
				getPingLunTask.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???"+ isNetConnected);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		if (instance == this) {
			instance = null;
		}
	}

	
	public class GetNewsDetailTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The JSON is built by string concatenation, so contentId and count are placed
				// as-is between the quotes.
				param = "{\"CONTENTID\":\"" + contentId 
						+ "\",\"COUNT\":\"" + count + "\"}";
				methodName = "getNewsContent";
				// Any exception from the remote call makes the task return false, and
				// onPostExecute then shows nothing.
				resultString = CallService.queryRemoteInfor(methodName, param);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String response = job.getString("response");

					// Codes other than "0000", "404" and "0010" are ignored silently, as are parse
					// errors caught below.
					if (response.equals("0000")) {//查询成功，刷新Activity
						reflashNewsView(job);
						
					}else if(response.equals("404")){//未找到页面,请稍后再试
						ToastUtil.makeText(XWZX_DetailActivity.this, "未找到页面,请稍后再试", 1000).show();
					}else if(response.equals("0010")){
						ToastUtil.makeText(XWZX_DetailActivity.this, "评论列表获取失败,请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		private void reflashNewsView(JSONObject job) {
			  
			JSONArray array;
			try {
				// Replaces the id taken from the intent with the server's CONTENTID; later paging
				// and commit requests send this value.
				contentId = job.getString("CONTENTID");
				String title = job.getString("TITLE");
				// CONTENT goes to the WebView without URL-decoding, while title, author and origin
				// are decoded below.
				String content = job.getString("CONTENT");
				//获取屏幕分辨率
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int w_screen = dm.widthPixels;
				//根据缩放因子动态决定图片的显示大小
				float scale = getResources().getDisplayMetrics().density;
				// Converts the screen width from pixels to density-independent units and rounds
				// it. A 1080-pixel screen at density 3.0 gives 360.5 and then 360.
				int width = (int)(w_screen/scale+0.5f);
				//js脚本实现webView加载的图片填充屏幕宽度
				content += "<script type=\"text/javascript\">"
							+"var maxWidth =" + width +"; "
							+"var img = document.getElementsByTagName('img'); "
							+"for(var i=0;i<img.length;i++) { "
								+"img[i].onload = function() { "
									+"if(this.width>maxWidth-15) {"
									+"var imgWidth=this.width;"
									+"var imgHeight=this.height;"
									+"this.style.width=maxWidth-15;"
									+"this.style.height=(maxWidth-15)*imgHeight/imgWidth; "
								+"} }};"
						+"</script>";
				String time = job.getString("DATE");
				String origin = job.getString("ORIGIN");
				String author = job.getString("AUTHER");
				try {
					title = URLDecoder.decode(title, "UTF-8");
					author = URLDecoder.decode(author, "UTF-8");
					origin = URLDecoder.decode(origin, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				textview_title.setText(title);
				if(!origin.equals("")){
					tv_from.setText("来源:");
					textview_from.setText(origin);
				}else{
					// GONE, so the label and its value take up no space when the field is empty.
					tv_from.setVisibility(View.GONE);
					textview_from.setVisibility(View.GONE);
				}
				if(!time.equals("")){
					textview_time.setText(time);
				}
				if(!author.equals("")){
					tv_author.setText("作者:");
					textview_author.setText(author);
				}else{
					tv_author.setVisibility(View.GONE);
					textview_author.setVisibility(View.GONE);
				}
				if(!content.equals("")){
			        // Relative image paths in the HTML are resolved against this base URL.
			        web_content.loadDataWithBaseURL(ConstantUtils.IMGEBASEPATH, content, "text/html","utf-8",null);
				}else{
					web_content.setVisibility(View.GONE);
				}
				
				
				// If ADDLIST is missing, the JSONException skips the list refresh, but the header
				// and WebView have already been filled.
				array = new JSONArray(job.getJSONArray("ADDLIST").toString());
				
				// Clearing first makes this the first page, and its last cmt_id becomes the cursor
				// for queryMorePingLun.
				chatList.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					String cmt_id = jo.getString("COMMENTID");
					String cmt_userid = jo.getString("USERID");
					String cmt_username = jo.getString("USERNAME");
					String cmt_date = jo.getString("DATE");
					String cmt_comment = jo.getString("COMMENT");
					try {
						cmt_comment = URLDecoder.decode(cmt_comment, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					map = new HashMap<String, Object>();
					map.put("cmt_id", cmt_id);
					map.put("cmt_userid", cmt_userid);
					map.put("cmt_username", cmt_username);
					map.put("cmt_date", cmt_date);
					map.put("cmt_comment", cmt_comment);
					chatList.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//评论没有更多
			if (chatList.size() == 0) {
				get_more_pinglun.setText("暂无评论");
				commentid = "-1";
			}
		}
	}

	public class GetPingLunTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// COMMENTID is the cursor from queryMorePingLun and ISFRESH is "0", so the server
				// is asked for up to count (10) comments after that id.
				param = "{\"CONTENTID\":\"" + contentId + "\",\"COMMENTID\":\"" + commentid
						+ "\",\"ISFRESH\":\"" + isFresh
						+ "\",\"COUNT\":\"" + count + "\"}";
				methodName = "getNewsComment";
				resultString = CallService.queryRemoteInfor(methodName, param);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String response = job.getString("response");

					if (response.equals("0000")) {
						// LIST is read as a string and then parsed again as an array.
						JSONArray array = new JSONArray(job.getString("LIST"));
						// 刷新Activity
						reflashPingLunView(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void reflashPingLunView(JSONArray array) {
			try {
				
				// Rows are collected in a separate list and added to chatList only after every
				// entry has parsed, so a bad entry adds nothing from this page.
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				if(array.length() != 0){
					get_more_pinglun.setText("查看更多");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						String cmt_id = jo.getString("COMMENTID");
						String cmt_userid = jo.getString("USERID");
						String cmt_username = jo.getString("USERNAME");
						String cmt_date = jo.getString("DATE");
						String cmt_comment = jo.getString("COMMENT");
						try {
							cmt_comment = URLDecoder.decode(cmt_comment, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						map = new HashMap<String, Object>();
						map.put("cmt_id", cmt_id);
						map.put("cmt_userid", cmt_userid);
						map.put("cmt_username", cmt_username);
						map.put("cmt_date", cmt_date);
						map.put("cmt_comment", cmt_comment);
						list.add(map);
					}
					for(int j=0;j<list.size();j++){
						chatList.add(list.get(j));
						}
					adapter.notifyDataSetChanged();
				}else{
					// An empty page keeps the loaded comments and only changes the link text.
					get_more_pinglun.setText("暂无更多评论");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			//评论没有更多
			if (chatList.size() == 0) {
				commentid = "-1";
				get_more_pinglun.setText("暂无评论");
			}
		}
	}
	
	public class CommitPingLunTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";
		/**
		 * This field hides the activity's commentid, so a post always sends COMMENTID "-1",
		 * whatever page is loaded.
		 */
		String commentid = "-1";
	

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				
				// Unlike the other tasks, the request is built with JSONObject, which quotes and
				// escapes each value. CONTENT is the URL-encoded text from onClick.
				JSONObject jo = new JSONObject();
				jo.put("CONTENTID", contentId); 
				jo.put("USERID", userid);
				jo.put("CONTENT", content);
				jo.put("COMMENTID", commentid);
				jo.put("COUNT", count);
				param = jo.toString();
				methodName = "saveNewsComment";
				// Uses the CallService overload that also takes the preferences helper and a
				// context.
				resultString = CallService.queryRemoteInfor(methodName, param, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String response = job.getString("response");

					if (response.equals("0000")) {//评论成功
						// The input is cleared only on success, so a rejected comment stays in the
						// box for editing.
						et_pinglun.setText("");
						reflashView(job);
						ToastUtil.makeText(XWZX_DetailActivity.this, "评论成功，等待后台审核", 1000).show();
					}else if(response.equals("0001")){//评论失败,请稍后再试
						ToastUtil.makeText(XWZX_DetailActivity.this, "评论失败,请稍后再试", 1000).show();
					}else if(response.equals("000x")){//您已评论过
						ToastUtil.makeText(XWZX_DetailActivity.this, "您已评论过", 1000).show();
					}else if(response.equals("404")){//未找到页面,请稍后再试
						ToastUtil.makeText(XWZX_DetailActivity.this, "未找到页面,请稍后再试", 1000).show();
					}else if(response.equals("0100")){//抱歉，此用户被禁用
						ToastUtil.makeText(XWZX_DetailActivity.this, "抱歉，此用户被禁用", 1000).show();
					}else if(response.equals("0002")){//您的评论内容包含特殊字符
						ToastUtil.makeText(XWZX_DetailActivity.this, "您的评论内容包含特殊字符", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashView(JSONObject job) {
			JSONArray array;
			try {
				// A successful post returns a fresh ADDLIST, which replaces chatList as the detail
				// load does. The empty-list text and cursor reset from the other tasks are not
				// applied here.
				array = new JSONArray(job.getString("ADDLIST"));
				chatList.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					String cmt_id = jo.getString("COMMENTID");
					String cmt_userid = jo.getString("USERID");
					String cmt_username = jo.getString("USERNAME");
					String cmt_date = jo.getString("DATE");
					String cmt_comment = jo.getString("COMMENT");
					try {
						cmt_comment = URLDecoder.decode(cmt_comment, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					map = new HashMap<String, Object>();
					map.put("cmt_id", cmt_id);
					map.put("cmt_userid", cmt_userid);
					map.put("cmt_username", cmt_username);
					map.put("cmt_date", cmt_date);
					map.put("cmt_comment", cmt_comment);
					chatList.add(map);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
