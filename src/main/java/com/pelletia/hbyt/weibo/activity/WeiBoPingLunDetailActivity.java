/*
 * Shows one post's detail screen: a header built from the launching Intent's extras (author, time,
 * source, text with emotion images, picture grids, and a quoted forwarded post when zfState is
 * "1") above a pull-to-refresh list of comments fetched page by page. onCreate builds the header
 * in initView, then initData starts a fetch and attaches an adapter over the shared list field;
 * onStart fetches again through onRefresh. Each fetch runs a WeiBoPingLunList task that sends
 * weiboId, pageNo, pageSize and upAndDown to a remote method; onPostExecute parses the rows into
 * list, stores the returned page number and toggles load-more. Tapping a row's reply view opens
 * ReplyWeiBoActivity with that row's fields, and onNetChange reacts to connectivity changes.
 */
package com.pelletia.hbyt.weibo.activity;

import com.pelletia.hbyt.util.ConstantUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.CircularImage;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.adapter.PicGridAdapter;
import com.pelletia.hbyt.weibo.adapter.WeiBoPingLunDetailAdapter;
import com.pelletia.hbyt.weibo.bean.TweetImageSpan;
import com.pelletia.hbyt.weibo.view.NoScrollGridView;
import com.pelletia.huabeiyt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * 评论列表页面
 */
public class WeiBoPingLunDetailActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener,
		NetworkListener.EventHandler, Html.ImageGetter {
	/**
	 * Log tag used only by the two error logs in getDrawable.
	 */
	private static final String TAG = "TweetImageSpan";
	
	/**
	 * Set in onCreate and passed as the Context to every fetch task; onDestroy clears it only
	 * while it still points at this screen.
	 */
	private static WeiBoPingLunDetailActivity instance;
	private String url; 
	private CircularImage ivItemPortrait;
	private ImageButton top_back_btn;
	private TextView top_title_text;
	private ImageButton top_home_btn;
	private XListView mListView;
	private TextView networkRemind;
	/** 上拉下拉状态线程 **/
	private Handler mHandler;
	private WeiBoPingLunDetailAdapter plAdapter;
	private TextView tv_pl_without_data;
	private TextView tv_without_pl;
	private WeiBoPingLunList weiboPinlunList;

	private TextView tvItemReply;
	private UserInfoSharedPreferences mSPUtil;

	/** 标记列表组件是上拉还是下拉状态 **/
	private String upAndDown = "1";

	/**
	 * Reset to "0" by onRefresh and replaced by the server's pageNo after each successful
	 * response, so the next onLoadMore asks for the page after the last one received.
	 */
	private String pageNo = "0";// 页号
	private String replyUid;

	/**
	 * Reassigned to a fresh HashMap for every parsed row, so rows never share one map.
	 */
	private Map<String, Object> map;
	/**
	 * Backing data of plAdapter; changed in onPostExecute, read by the reply click handler and by
	 * onNetChange to decide whether to show the no-data view.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private String weiboId; // 微博Id

	private String userid; // 当前登录的用户id

	private NoScrollGridView picGridView; // 存放图片容器
	private NoScrollGridView picGridView_forward; // 转发的图片容器
    private NoScrollGridView picGridView_four;  //存放图片容器 四宫格
    private NoScrollGridView picGridView_four_forward;// 转发的图片容器 四宫格
	private String imgurl; // 图片地址
	private String copyimgurl; // 转发的图片地址
	private TextView username; // 用户名
	private TextView source; // 来源
	private TextView content; // 正文
	private TextView forwardContent; // 被转发的微博
	private String zfState;
	private String userImg;
	private TextView ctime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initData, which hands instance to the first fetch task.
		instance = this;
		setContentView(R.layout.weibo_pinglun_liebiao);
		ActivityisClose.getInstance().addActivity(instance);
		// Registers for onNetChange callbacks; onDestroy removes the registration.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		mHandler = new Handler();
		Bundle bundle = getIntent().getExtras();
		userImg = bundle.getString("userImg");
		url = ConstantUtils.IMGEBASEPATH + userImg;
		initView();
		initData();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including right after onCreate, so the first display follows the
		// fetch initData already started with another page-"0" refresh.
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		if (instance == this) instance = null;// a newer screen may already hold it
	}

	/**
	 * 函数功能: 页面组件值的初始化
	 */
	private void initData() {

		// Offline: only the "no comments" text is hidden here; initView has already shown the
		// tap-to-retry view and the network banner.
		if (HuabeiYTApplication.mNetWorkState) {
			weiboPinlunList = new WeiBoPingLunList(instance);
			weiboPinlunList.execute();
		} else {
			tv_without_pl.setVisibility(View.GONE);
		}

		// Anonymous subclass so every row's reply view gets a click listener bound to that row's
		// position.
		plAdapter = new WeiBoPingLunDetailAdapter(this, list) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				tvItemReply = (TextView) view.findViewById(R.id.tvItemReply);
				tvItemReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the row from list at click time; relies on every map holding these
						// six keys, as the parse loop in onPostExecute puts them.
						String replyUid = list.get(position).get("replyUid")
								.toString();
						String weiboId = list.get(position).get("weiboId")
								.toString();
						String content = list.get(position).get("content")
								.toString();
						String username = list.get(position).get("username")
								.toString();
						String commentId = list.get(position).get("commentId")
								.toString();
						String userId = list.get(position).get("userId")
								.toString();
						Intent intent = new Intent(
								WeiBoPingLunDetailActivity.this,
								ReplyWeiBoActivity.class);
						// The reply screen receives the comment's content, username and commentId
						// under the names orgincontent, orginname and orginId.
						intent.putExtra("replyUid", replyUid);
						intent.putExtra("weiboId", weiboId);
						intent.putExtra("orgincontent", content);
						intent.putExtra("orginname", username);
						intent.putExtra("orginId", commentId);
						intent.putExtra("userId", userId);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(intent, 0);
					}
				});

				return view;
			}

		};

		mListView.setAdapter(plAdapter);

	}

	/**
	 * 函数功能: 控件初始化
	 */
	private void initView() {
		networkRemind = (TextView) findViewById(R.id.netremind);
		View heaherView = LayoutInflater.from(this).inflate(
				R.layout.weibo_xlistview_header, null);
		ivItemPortrait = (CircularImage) heaherView.findViewById(R.id.ivItemPortrait);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, ivItemPortrait);
		}
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("微博正文");
		mListView = (XListView) findViewById(R.id.xListView);
		// The header is added before initData calls setAdapter; on older Android versions
		// addHeaderView after setAdapter throws.
		mListView.addHeaderView(heaherView);
		mListView.setHeaderDividersEnabled(false);
		// Load-more stays off until a "0000" response turns it on in onPostExecute.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this, 9);
		tv_pl_without_data = (TextView) findViewById(R.id.tv_pl_without_data);
		tv_pl_without_data.setOnClickListener(this);
		tv_without_pl = (TextView) findViewById(R.id.tv_without_pl);

		if (!HuabeiYTApplication.mNetWorkState) {
			tv_without_pl.setVisibility(View.GONE);
			tv_pl_without_data.setVisibility(View.VISIBLE);
			networkRemind.setVisibility(View.VISIBLE);
		}

		Bundle bundle = getIntent().getExtras();
		ctime = (TextView) heaherView.findViewById(R.id.tvItemDate);
		source = (TextView) heaherView.findViewById(R.id.tvItemWbFrom);
		content = (TextView) heaherView.findViewById(R.id.tvItemContent);
		username = (TextView) heaherView.findViewById(R.id.tvItemName);
		picGridView = (NoScrollGridView) heaherView
				.findViewById(R.id.picGridView_wbdetail);
		picGridView.setVisibility(View.GONE);
		picGridView_forward = (NoScrollGridView) heaherView
				.findViewById(R.id.picGridView_wbdetail_forward);
		picGridView_forward.setVisibility(View.GONE);
		picGridView_four = (NoScrollGridView) heaherView.findViewById(R.id.picGridView_wbdetail_four);
        picGridView_four_forward = (NoScrollGridView) heaherView.findViewById(R.id.picGridView_wbdetail_four_forward);

		ctime.setText(bundle.getString("ctime"));
		source.setText(bundle.getString("source"));
		username.setText(bundle.getString("username"));

		// 内容
		Matcher matcher = TweetImageSpan.EMOTION_PATTEN.matcher(android.text.TextUtils.htmlEncode(bundle
				.getString("content")).replace("\n", "<br>"));
		// The text was HTML-escaped and its newlines turned into <br> first, so only the img tags
		// added below act as markup; each match that is a key of EMOTIONS becomes an img tag, and
		// a match that is not a key is left as written because appendReplacement runs only for
		// known keys.
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String tag = matcher.group();
			if (TweetImageSpan.EMOTIONS.containsKey(tag)) {
				String emotionUrl = TweetImageSpan.EMOTIONS.get(tag);
				matcher.appendReplacement(buffer,
						"<img src='" + emotionUrl + "' />");
			}
		}
		matcher.appendTail(buffer);
		// Passing this as the ImageGetter makes Html.fromHtml call getDrawable once for each img
		// src produced above.
		content.setText(Html.fromHtml(buffer.toString(), this, null));
		// 图像
		if (bundle.containsKey("images")) {
			imgurl = bundle.getString("images");
			// Exactly four comma-separated URLs use the four-cell grid, any other count the
			// regular grid; "a,b,c,d" and "a,b,c,d," both give length 4 because split drops
			// trailing empty entries.
			String[] str = imgurl.split(",");
			if (str.length == 4) {
			    picGridView.setVisibility(View.GONE);
                picGridView_four.setVisibility(View.VISIBLE);
				picGridView_four.setAdapter(new PicGridAdapter(this, imgurl));
                picGridView_four.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除黄色
			} else {
			    picGridView.setVisibility(View.VISIBLE);
				picGridView.setAdapter(new PicGridAdapter(this, imgurl));
                picGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除黄色
			}
			

			
		}

		// Same four-or-other choice as above, applied to the forwarded post's pictures.
		if (bundle.containsKey("copyimages")) {
			copyimgurl = (String) bundle.get("copyimages");
			String[] str = copyimgurl.split(",");
			if (str.length == 4) {
			    picGridView_forward.setVisibility(View.GONE);
                picGridView_four_forward.setVisibility(View.VISIBLE);
				picGridView_four_forward.setAdapter(new PicGridAdapter(this, copyimgurl));
                picGridView_four_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除黄色
            } else {
                picGridView_forward.setVisibility(View.VISIBLE);
                picGridView_forward.setAdapter(new PicGridAdapter(this, copyimgurl));
                picGridView_forward.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除黄色
            }
		}

		zfState = bundle.getString("zfState");
		// zfState must be present in the extras; only "1" shows the forwarded-post block.
		if (zfState.equals("1")) {
			// Looked up in the activity layout rather than in the header view.
			forwardContent = (TextView) findViewById(R.id.fovContent);
			forwardContent.setVisibility(View.VISIBLE);

			// 被转发的微博内容
			Matcher copyMatcher = TweetImageSpan.EMOTION_PATTEN
					.matcher(android.text.TextUtils.htmlEncode(bundle.getString("copycontent")).replace("\n", "<br>"));
			StringBuffer copyBuffer = new StringBuffer();
			while (copyMatcher.find()) {
				String tag = copyMatcher.group();
				if (TweetImageSpan.EMOTIONS.containsKey(tag)) {
					String emotionUrl = TweetImageSpan.EMOTIONS.get(tag);
					copyMatcher.appendReplacement(copyBuffer,
							"<img src='" + emotionUrl + "' />");
				}
			}
			copyMatcher.appendTail(copyBuffer);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			String orginname = bundle.getString("orginname");
			// The original author's name plus ":" is colored over its full length, then the
			// rendered forwarded text is appended; for "Ann" the span covers "Ann:", characters 0
			// to 4.
			orginname = orginname + ":";
			int len = orginname.length();
			SpannableString SS = new SpannableString(orginname);
			ForegroundColorSpan colSpan = new ForegroundColorSpan(getResources().getColor(R.color.weibo_orange));
			SS.setSpan(colSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.append(SS).append(
					Html.fromHtml(copyBuffer.toString(), this, null));
			forwardContent.setText(spannableStringBuilder);
		}

	}

	/**
	 * Stops both the refresh and the load-more indicators of the list.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();

	}

	/* 下拉 */
	@Override
	public void onRefresh() {

		// Page "0" with upAndDown "1" tells onPostExecute to clear list before adding the new
		// rows.
		pageNo = "0";// 页号
		upAndDown = "1";
		if (HuabeiYTApplication.mNetWorkState) {
			weiboPinlunList = new WeiBoPingLunList(instance);
			weiboPinlunList.execute();

		} else {
			ToastUtil.makeText(WeiBoPingLunDetailActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		// The indicators stop after a fixed 2000 ms whether or not the task has finished, and also
		// when offline.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/* 上拉加载更多 */
	@Override
	public void onLoadMore() {
		// Keeps the last received pageNo, and with upAndDown "0" onPostExecute appends to list
		// instead of clearing it.
		upAndDown = "0";
		if (HuabeiYTApplication.mNetWorkState) {
			weiboPinlunList = new WeiBoPingLunList(instance);
			weiboPinlunList.execute();
		} else {
			ToastUtil.makeText(WeiBoPingLunDetailActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Fetches one page of comments for the weiboId in the launching Intent; the outer pageNo and
	 * upAndDown are read when doInBackground runs, not when the task is created.
	 */
	public class WeiBoPingLunList extends AsyncTask<String, Void, Boolean> {

		private Context taskContext;
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Rows requested per page.
		 */
		String pageSize = "15";
		Bundle bundle;
		String weiboId;

		public WeiBoPingLunList(Context context) {
			this.taskContext = context;
			bundle = getIntent().getExtras();
			weiboId = bundle.getString("weiboId");
		}

		@Override
		protected Boolean doInBackground(String... params0) {
			try {
				// For weiboId "12" on a refresh this builds
				// {"weiboId":"12","pageNo":"0","pageSize":"15","upAndDown":"1"}; every value is
				// sent as a JSON string.
				params = "{\"weiboId\":\"" + weiboId + "\","
						+ "\"pageNo\":\"" + pageNo + "\","
						+ "\"pageSize\":\"" + pageSize + "\","
						+ "\"upAndDown\":\"" + upAndDown + "\"}";

				methodName = "getCommentListByWBId";

				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil, context);

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns false, and onPostExecute then leaves list and all views
				// unchanged.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {
				// respState "0000" updates the list, "0001" shows a failure toast, and any other
				// value is ignored.
				if (success) {
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					if (respState.equals("0000")) {
						mListView.setPullLoadEnable(true);
						mListView.setVisibility(View.VISIBLE);
						tv_pl_without_data.setVisibility(View.GONE);
						// 页状态
						String pageState = jo.getString("pageState");
						String pageNO = jo.getString("pageNo");
						// A missing respState, pageState, pageNo or list key throws JSONException,
						// which the outer catch only logs.
						JSONArray array = new JSONArray(jo.getJSONArray("list")
								.toString());
						List<Map<String, Object>> newlist = new ArrayList<Map<String, Object>>();

						for (int i = 0; i < array.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject json = array.getJSONObject(i);
							String commentId = json.getString("commentId");
							String weiboId = json.getString("weiboId");
							String content = json.getString("content");
							String ctime = json.getString("ctime");
							String userId = json.getString("userId");
							String username = json.getString("username");
							String userImg = json.getString("userImg");
							Bundle bundle = getIntent().getExtras();
							// replyUid comes from the launching Intent and is the same for every
							// row, not from the response.
							String replyUid = bundle.getString("replyUid");
							// Comment text arrives URL-encoded; for example "a+b%21" decodes to "a
							// b!".
							content = URLDecoder.decode(content, "UTF-8");

							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("ctime", ctime);
							map.put("content", content);
							map.put("weiboId", weiboId);
							map.put("commentId", commentId);
							map.put("replyUid", replyUid);
							newlist.add(map);

						}
						// 如果是重新刷新
						if (upAndDown.equals("1")) {
							// On refresh the old rows are dropped so the new page replaces them;
							// on load-more the new rows are appended after the existing ones.
							list.clear();
							for (int i = 0; i < list.size(); i++) {
								newlist.add(list.get(i));
							}
						}

						for (int i = 0; i < newlist.size(); i++) {
							list.add(newlist.get(i));
						}

						// The empty and no-data views are updated only while the global network
						// flag is true.
						if (HuabeiYTApplication.mNetWorkState) {
							if (list.isEmpty()
									) {
								tv_without_pl.setVisibility(View.VISIBLE);
								tv_pl_without_data.setVisibility(View.GONE);
							} else {
								tv_without_pl.setVisibility(View.GONE);
								tv_pl_without_data.setVisibility(View.GONE);
							}
						}

						// Stored so the next onLoadMore request continues from the server's page
						// number.
						pageNo = pageNO;
						// pageState "0" means no further pages: indicators stop, load-more is
						// disabled and a "all loaded" toast appears; "1" keeps load-more on.
						if (pageState.equals("0")) {
							onLoad();
							mListView.setPullLoadEnable(false);
							ToastUtil
									.makeText(WeiBoPingLunDetailActivity.this,
											"已全部加载", 1000).show();
						} else if (pageState.equals("1")) {
							// 设置上拉刷新有数据的函数
							mListView.setPullLoadEnable(true);
						}
						// Called after every change to list so the adapter redraws with the new
						// rows.
						plAdapter.notifyDataSetChanged();
					} else if ("0001".equals(respState)) {
						// 服务端有问题
						ToastUtil.makeText(WeiBoPingLunDetailActivity.this,
								"数据获取失败，请稍后再试", 1000).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Back closes this screen, home returns to MainActivity with CLEAR_TOP, and tapping the
		// no-data view retries through onRefresh.
		switch (v.getId()) {
		case R.id.top_back_btn:
			this.onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tv_pl_without_data:
			this.onRefresh();
			break;

		default:
			break;
		}

	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Going offline clears the global flag, hides the empty text, disables load-more and shows
		// the retry view only when nothing is loaded yet.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			tv_without_pl.setVisibility(View.GONE);
			mListView.setPullLoadEnable(false);
			if (list.isEmpty()
					) {
				tv_pl_without_data.setVisibility(View.VISIBLE);
			}
			networkRemind.setVisibility(View.VISIBLE);
			// cancel(true) on a running task means AsyncTask calls onCancelled instead of
			// onPostExecute, so no late result touches the list.
			if (weiboPinlunList != null
					&& weiboPinlunList.getStatus() == AsyncTask.Status.RUNNING)
				weiboPinlunList.cancel(true);
		} else {
			// Reconnecting only hides the banner; it neither sets the global flag nor starts a
			// fetch.
			networkRemind.setVisibility(View.GONE);
		}

	}

	@Override
	public Drawable getDrawable(String source) {
	    Drawable drawable = null;
        InputStream in = null;
        try {
            in = this.getAssets().open(TweetImageSpan.EMOTIONS_DIR + source);
            drawable = Drawable.createFromStream(in, null);

        } catch (IOException ex) {
            // On failure drawable stays null and null is returned to Html.fromHtml.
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
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenW = dm.widthPixels;
            // Emotions are drawn as squares one twentieth of the screen width; a 1080 px wide
            // screen gives 54 by 54.
            drawable.setBounds(0, 0, screenW/20, screenW/20);
        }
        return drawable;
	}
}
