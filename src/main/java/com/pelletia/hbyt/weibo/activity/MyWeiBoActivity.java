/*
 * Shows the signed-in member's own posts in a pull-to-refresh list, and lets each row open its
 * detail screen, forward, comment, like or delete. onCreate reads the member id and binds the
 * views; initData then starts GetList and attaches an adapter whose rows carry the click handlers.
 * GetList, GetZanCounts and DeleteWb call remote methods off the main thread and update the shared
 * list in onPostExecute. The like and delete tasks read the fields weiboId, index and deleteIndex,
 * which a row tap must set before the task is started. pageNo and upAndDown carry paging state
 * between onRefresh, onLoadMore and the list task, and onNetChange cancels running tasks when the
 * connection drops.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.view.XListView.IXListViewListener;
import com.pelletia.hbyt.weibo.adapter.MyWeiBoXLVAdapter;
import com.pelletia.huabeiyt.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the list's pull listener, as the click listener for the header buttons and the no-data
 * view, and as the network-change handler registered in onCreate.
 */
public class MyWeiBoActivity extends BaseActivity implements IXListViewListener, OnClickListener, NetworkListener.EventHandler {

	private XListView mListView;
	private MyWeiBoXLVAdapter mywbAdapter;
	private String userid;
	private GetList getList;
	/**
	 * Paging direction sent to the server: "1" for a pull-down refresh, which replaces the list,
	 * and "0" for load-more, which appends to it.
	 */
	private String upAndDown = "1";
	/**
	 * Page cursor sent with each list request. onRefresh resets it to "0", and each successful
	 * load overwrites it with the pageNo the server returns.
	 */
	private String pageNo = "0";
	/**
	 * Set in onCreate and passed as the Context for every task this screen starts.
	 */
	private static MyWeiBoActivity instance;
	private String copyid;
	private String copyweiboId;
	private String copycontent;
	private String orginname;
	/**
	 * Row position of the last like tap; GetZanCounts.onPostExecute updates the count and state of
	 * that row.
	 */
	private int index;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	private TextView weibo_mine_wout_data;
	private TextView tv_without_myweibo;
	private TextView tvForward;
	private TextView tvComment;
	private TextView tvZan,networkRemind;
	private TextView tvdelete;
	/**
	 * Post id read by GetZanCounts and DeleteWb in doInBackground; the tap handlers assign it just
	 * before starting the task.
	 */
	private String weiboId;
	private String replyUid;
	/**
	 * Row being built by GetList. Each loop pass assigns a new HashMap, so rows never share a map.
	 */
	private Map<String, Object> map;
	private UserInfoSharedPreferences mSPUtil;
	private GetZanCounts getZanCounts;// 点赞加载
	private DeleteWb deleteWb;// 删除微博
	private int deleteIndex;
	private Handler mHandler;
	/**
	 * Adapter data, one map per post keyed by the server's JSON field names. It is changed only in
	 * the tasks' onPostExecute methods, which run on the main thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String contentImg;
	private String copycontentImg;
	
	/**
	 * Order matters here: userid must be read before initData sends it in GetList, and initWidgets
	 * must run first because initData uses mListView and the empty-state views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		instance = this;
		setContentView(R.layout.activity_my_wei_bo);
		NetworkListener.mListeners.add(this); // 注册网络变化监听器
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userid = mSPUtil.getMemberId(); // 读取meberId
		mHandler = new Handler();
		initWidgets();
		initData();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate, so network changes stop reaching a destroyed
		// screen.
		NetworkListener.mListeners.remove(this);
	}
	
	/**
	 * 初始化数据
	 */
		private void initData() {
		//判断有无网络
		if (HuabeiYTApplication.mNetWorkState) {
			// The adapter is created below, after execute. This works because onPostExecute runs
			// on the main thread only after onCreate returns, so mywbAdapter is set by then.
			getList = new GetList(instance);
			getList.execute();
		} else {
			// Offline, the no-data view becomes the empty view; tapping it calls onRefresh through
			// onClick.
			mListView.setEmptyView(weibo_mine_wout_data);
			tv_without_myweibo.setVisibility(View.GONE);
		}
		mywbAdapter = new MyWeiBoXLVAdapter(MyWeiBoActivity.this, list, mListView) {

			@Override
			public View getView(final int position, View view, ViewGroup parent) {

				// The four action views are looked up in each row and stored in shared fields that
				// the next call overwrites, so their listeners must be attached here. Each
				// listener captures its own final position.
				view = super.getView(position, view, parent);
				tvForward = (TextView) view.findViewById(R.id.tv_Forward);// 转发
				tvComment = (TextView) view.findViewById(R.id.tv_Comment);// 评论
				tvZan = (TextView) view.findViewById(R.id.tv_Fav);// 点赞
				tvdelete = (TextView) view.findViewById(R.id.tv_delete);// 删除
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the detail screen with the tapped row's fields. The activity is
						// started only when zfState is "1" or "0"; for any other value nothing
						// opens.
						Intent it = new Intent(MyWeiBoActivity.this, WeiBoPingLunDetailActivity.class);
						it.putExtra("replyUid", list.get(position).get("userId").toString());
						it.putExtra("username", list.get(position).get("username").toString());
						it.putExtra("userImg", list.get(position).get("userImg").toString());
						it.putExtra("weiboId", list.get(position).get("weiboId").toString());
						it.putExtra("ctime", list.get(position).get("ctime").toString());
						it.putExtra("source", list.get(position).get("source").toString());
						it.putExtra("content", list.get(position).get("content").toString());
						
						//判断有无图片
						if(list.get(position).containsKey("images")){
							String images = list.get(position).get("images").toString();
							it.putExtra("images", images);
						}if(list.get(position).containsKey("copyimages")){
							String copyimages = list.get(position).get("copyimages").toString();
							it.putExtra("copyimages", copyimages);
						}
						//判断原作者原创还是转发；0为原创；1为转发
						String zfState = list.get(position).get("zfState").toString();
						it.putExtra("zfState", zfState);
						// For a forwarded post, the copy* entries describe the original post, so
						// they are passed unchanged.
						if (zfState.equals("1")) {
							copyid = list.get(position).get("copyid").toString();
							copyweiboId = list.get(position).get("copyweiboId").toString();
							copycontent = list.get(position).get("copycontent").toString();
							orginname = list.get(position).get("orginname").toString();
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
						if (zfState.equals("0")) {
							// For an original post, the row itself is the source, so its own user
							// id, post id, content and name fill the copy* extras.
							copyid = list.get(position).get("userId").toString();
							copyweiboId = list.get(position).get("weiboId").toString();
							copycontent = list.get(position).get("content").toString();
							orginname = list.get(position).get("username").toString();
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
					}
				});
				tvForward.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(MyWeiBoActivity.this, ForwardWeiBoActivity.class);
						//判断原作者原创还是转发；0为原创；1为转发
						String zfState = list.get(position).get("zfState").toString();
						if (zfState.equals("1")) {
							copyid = list.get(position).get("copyid").toString();
							copyweiboId = list.get(position).get("copyweiboId").toString();
							copycontent = list.get(position).get("copycontent").toString();
							orginname = list.get(position).get("orginname").toString();
							// Forwarding a forwarded post passes along the original's images, not
							// the forwarder's.
							if(list.get(position).containsKey("copyimages")){
								String copyimages = list.get(position).get("copyimages").toString();
								it.putExtra("copyimages", copyimages);
							}
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.putExtra("activityflag", "b");
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
						if (zfState.equals("0")) {
							copyid = list.get(position).get("userId").toString();
							copyweiboId = list.get(position).get("weiboId").toString();
							copycontent = list.get(position).get("content").toString();
							orginname = list.get(position).get("username").toString();
							// An original's own images are sent under the "copyimages" key, so the
							// forward screen reads images from the same key in both cases.
							if(list.get(position).containsKey("images")){
								String images = list.get(position).get("images").toString();
								it.putExtra("copyimages", images);
							}
							it.putExtra("copyid", copyid);
							it.putExtra("copyweiboId", copyweiboId);
							it.putExtra("copycontent", copycontent);
							it.putExtra("orginname", orginname);
							it.putExtra("activityflag", "b");
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}
					}
				});
				tvComment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(MyWeiBoActivity.this, CommentWeiBoActivity.class);
						weiboId = list.get(position).get("weiboId").toString();
						replyUid = list.get(position).get("userId").toString();
						it.putExtra("weiboId", weiboId);
						it.putExtra("replyUid", replyUid);
						it.putExtra("activityflag", "b");
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				tvZan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						weiboId = list.get(position).get("weiboId").toString();
						// When offline the tap does nothing. index is stored before execute
						// because the reply handler reads it.
						if (HuabeiYTApplication.mNetWorkState) {
							index = position;
							getZanCounts = new GetZanCounts(instance);
							getZanCounts.execute();
						}
					}
				});
				tvdelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row index is stored for DeleteWb.onPostExecute, which removes list
						// entry deleteIndex. If the list changes before the reply arrives, a different
						// row is removed.
						deleteIndex = position;
						weiboId = list.get(position).get("weiboId").toString();
						// Only shows a confirmation dialog; the delete request starts from its
						// positive button.
						delete();
					}
				});
				return view;
			}
		};
		mListView.setAdapter(mywbAdapter);
	}	
	//初始化控件
	private void initWidgets() {
		networkRemind = (TextView) findViewById(R.id.netremind);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("我的微博");

		weibo_mine_wout_data = (TextView) findViewById(R.id.weibo_mine_wout_data);
		tv_without_myweibo = (TextView) findViewById(R.id.tv_without_myweibo);
		weibo_mine_wout_data.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		// 设置XListView可以上拉加载更多
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this, 2);
		// Shows the offline banner when the screen opens without a connection; onNetChange updates
		// it later.
		if (!HuabeiYTApplication.mNetWorkState) {
			networkRemind.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * 删除微博
	 */
	public void delete() {
		final StyleAlertDialog dialog = new StyleAlertDialog(this,R.style.MyDialog);
		String title = getResources().getString(R.string.dialog_delete_title_text);
		String positiveText = getResources().getString(R.string.dialog_button_ok_text);
		String negative = getResources().getString(R.string.dialog_button_cancel_text);

		dialog.setTitleMsg(title);
		dialog.setPositiveButton(positiveText, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When offline, confirming only closes the dialog and nothing is sent.
				if (HuabeiYTApplication.mNetWorkState) {
					deleteWb = new DeleteWb(instance);
					deleteWb.execute();
				}
			}
		});
		dialog.setNegativeButton(negative, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

/**
 * 获得我的微博列表
 */
	public class GetList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Number of posts requested per page.
		 */
		String pageSize = "15";
		private Context taskContext;

		public GetList(Context context) {
			this.taskContext = context;
		}

		protected Boolean doInBackground(String... args) {
			try {
				// Builds the JSON request body by joining userid with the current paging fields,
				// so those fields must be set before execute.
				params = "{\"uid\":\"" + userid + "\",\"pageNo\":\"" + pageNo + "\",\"pageSize\":\"" + pageSize + "\",\"upAndDown\":\"" + upAndDown + "\"}";
				methodName = "personalblog";
				// Runs on a worker thread. Any exception returns false, and onPostExecute then
				// changes nothing.
				resultString = CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					// "0000" means success and "0001" shows an error toast; any other code is
					// ignored without feedback.
					if (respState.equals("0000")) {
						mListView.setVisibility(View.VISIBLE);
						// After a successful load, an empty result shows the no-posts text instead
						// of the no-data view.
						mListView.setEmptyView(tv_without_myweibo);
						weibo_mine_wout_data.setVisibility(View.GONE);
						JSONArray array = new JSONArray(jo.getJSONArray("list").toString());
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject json = array.getJSONObject(i);
							String userId = json.getString("userId");
							String username = json.getString("username");
							String userImg = json.getString("userImg");
							String ctime = json.getString("ctime");
							String source = json.getString("source");
							String zanstate = json.getString("zanstate");
							// Maps the numeric source code to a display label (0 website, 1
							// Android, 2 iOS). Any other code is kept as received.
							if (source.equals("0")) {
								source = "来自网站";
							} else if (source.equals("1")) {
								source = "来自Android";
							} else if (source.equals("2")) {
								source = "来自iOS";
							}

							// 判断有无图片
							if (json.has("images")) {
								contentImg = json.getString("images");
								map.put("images", contentImg);
							}

							// 判断有无原图
							if (json.has("copyimages")) {
								copycontentImg = json.getString("copyimages");
								map.put("copyimages", copycontentImg);
							}

							String content = json.getString("content");
							String transmit = json.getString("transmit");
							String comment = json.getString("comment");
							String zancount = json.getString("zancount");
							String weiboId = json.getString("weiboId");
							String zfState = json.getString("zfState");
							// Post text arrives URL-encoded; for example, "a+b%21" decodes to "a
							// b!".
							content = URLDecoder.decode(content, "UTF-8");
							// The copy* fields are read and decoded only for forwarded posts, so
							// original rows have no such keys.
							if (zfState.equals("1")) {
								String copyid = json.getString("copyid");
								String orginname = json.getString("orginname");
								String copyweiboId = json.getString("copyweiboId");
								String copycontent = json.getString("copycontent");
								copycontent = URLDecoder.decode(copycontent, "UTF-8");
								map.put("copyid", copyid);
								map.put("orginname", orginname);
								map.put("copyweiboId", copyweiboId);
								map.put("copycontent", copycontent);
							}

							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("ctime", ctime);
							map.put("source", source);
							map.put("content", content);
							map.put("transmit", transmit);
							map.put("comment", comment);
							map.put("zancount", zancount);
							map.put("weiboId", weiboId);
							map.put("zfState", zfState);
							map.put("zanstate", zanstate);
							// 将map集合添加到list集合中
							newList.add(map);
						}
						// upAndDown为1,下拉刷新
						if (upAndDown.equals("1")) {
							list.clear();
							int len = list.size();
							for (int i = 0; i < len; i++) {
								// 先将之前的list数据添加到newList中
								newList.add(list.get(i));
							}
						}
						// 给list集合重新赋值
						for (int j = 0; j < newList.size(); j++) {
							list.add(newList.get(j));
						}
						String pageState = jo.getString("pageState");
						// Next request continues from the cursor the server returned, not from a
						// locally counted page.
						pageNo = jo.getString("pageNo");
						// 判断是否全部加载
						if (pageState.equals("0")) {
							onLoad();
							// 通知控件，所有数据都加载完啦
							mListView.setPullLoadEnable(false);
							ToastUtil.makeText(MyWeiBoActivity.this, "已全部加载", 1000).show();
						} else if (pageState.equals("1")) {
							mListView.setPullLoadEnable(true);
						}
						mywbAdapter.notifyDataSetChanged();
					} else if (respState.equals("0001")) {
						ToastUtil.makeText(MyWeiBoActivity.this, "数据获取失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * 停止刷新和加载
	 */
	private void onLoad() {
		// Stops both the refresh and the load-more indicators, whichever is showing.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageNo = "0";
		upAndDown = "1";
		// 当前网络是可用，
		if (HuabeiYTApplication.mNetWorkState) {
			getList = new GetList(instance);
			getList.execute();
		} else {
			// 否则，显示网络错误提示框
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		// Stops the indicators after 2000 ms whether or not the request has finished, including
		// when no request was started because the device is offline.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Keeps the pageNo from the last response so the next page is requested. Unlike onRefresh,
		// it shows no toast when offline.
		upAndDown = "0";
		// 当前网络是可用，
		if (HuabeiYTApplication.mNetWorkState) {
			getList = new GetList(instance);
			getList.execute();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.top_back_btn: {
			onBackPressed();
			break;
		}
		// 返回首页按钮
		case R.id.top_home_btn: {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		case R.id.weibo_mine_wout_data: {
			// Tapping the no-data view retries a full refresh.
			this.onRefresh();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 点赞已赞
	 */
	public class GetZanCounts extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext;

		public GetZanCounts(Context context) {
			this.taskContext = context;
		}

		protected Boolean doInBackground(String... args) {
			try {
				// Sends the post id and the member id; the server decides whether this is a like
				// or an unlike.
				params = "{\"weiboId\":\"" + weiboId + "\",\"ids\":\"" + userid + "\"}";
				methodName = "zanWb";
				resultString = CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					String responseTip = jo.getString("responseTip");
					// "0000" counts as a new like: for example, zancount "5" becomes "6" and
					// zanstate "1". "0002" counts as a removed like: "5" becomes "4" and zanstate
					// "0". reFlashZan redraws the row at index. A non-numeric count throws and is
					// caught below.
					if (responseTip.equals("0000")) {
						String zancount = list.get(index).get("zancount").toString();
						int zanInt = Integer.parseInt(zancount);
						int num = zanInt + 1;
						String zancount2 = num + "";
						String zanstate = "1";
						list.get(index).put("zancount", zancount2);
						list.get(index).put("zanstate", zanstate);
						mywbAdapter.reFlashZan(index);
						ToastUtil.makeTextWithImg(MyWeiBoActivity.this,R.drawable.app_request_success,"点赞成功", 1000).show();
					} else if (responseTip.equals("0001")) {
						ToastUtil.makeText(MyWeiBoActivity.this, "操作失败，请稍后再试", 1000).show();
					} else if (responseTip.equals("0002")) {
						String zancount = list.get(index).get("zancount").toString();
						int zanInt = Integer.parseInt(zancount);
						int num = zanInt - 1;
						String zancount2 = num + "";
						String zanstate = "0";
						list.get(index).put("zancount", zancount2);
						list.get(index).put("zanstate", zanstate);
						mywbAdapter.reFlashZan(index);
						ToastUtil.makeTextWithImg(MyWeiBoActivity.this,R.drawable.app_request_success,"点赞取消", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除微博
	 */
	public class DeleteWb extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext;

		public DeleteWb(Context context) {
			this.taskContext = context;
		}

		protected Boolean doInBackground(String... args) {
			try {
				// The request key is lowercase "weiboid", unlike the "weiboId" used by the like
				// request.
				params = "{\"weiboid\":\"" + weiboId + "\"}";
				methodName = "delete";
				resultString = CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jo = new JSONObject(resultString);
					String tip = jo.getString("tip");
					if (tip.equals("0000")) {
						// Removes the row saved in deleteIndex when the delete was tapped; the
						// list is not searched by post id.
						list.remove(deleteIndex);
						mywbAdapter.notifyDataSetChanged();
						ToastUtil.makeTextWithImg(MyWeiBoActivity.this,R.drawable.app_request_success,"删除成功", 1000).show();
					} else if (tip.equals("0001")) {
						ToastUtil.makeText(MyWeiBoActivity.this, "删除失败，请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Clears the app-wide network flag so later taps skip their requests, and switches the
		// empty view to the retry view.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			mListView.setEmptyView(weibo_mine_wout_data);
			tv_without_myweibo.setVisibility(View.GONE);
			networkRemind.setVisibility(View.VISIBLE);
			// Cancelling with true interrupts the worker, and a cancelled AsyncTask does not call
			// onPostExecute, so none of these tasks updates the list afterwards.
			if (getList != null && getList.getStatus() == AsyncTask.Status.RUNNING) {
				getList.cancel(true);
			}
			if (getZanCounts != null && getZanCounts.getStatus() == AsyncTask.Status.RUNNING) {
				getZanCounts.cancel(true);
			}
			if (deleteWb != null && deleteWb.getStatus() == AsyncTask.Status.RUNNING) {
				deleteWb.cancel(true);
			}
		} else {
			// On reconnect this branch only hides the banner; it neither reloads the list nor sets
			// the network flag.
			networkRemind.setVisibility(View.GONE);
		}
	}
}
