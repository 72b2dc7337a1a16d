/*
 * Shows the signed-in member's followers in a pull-to-refresh list and lets the user change the
 * follow state of any follower. Two AsyncTasks do the network work: MyFenSiList posts the
 * "myhoney" query with a page cursor and direction, then merges the parsed rows into the shared
 * list, and GuanZhuFriend posts the "friend" operation for the tapped row and rewrites that row's
 * button tip. Both read their request values from activity fields, so those fields must be set
 * before each execute. A network-change listener swaps in an offline view and cancels running
 * tasks when the connection drops.
 */
package com.pelletia.hbyt.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.adapter.MyGuanZhuXLVAdapter;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe ：我的粉丝页面
 */
public class MyFenSiActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, NetworkListener.EventHandler {
	
	/**
	 * Set in onCreate, then used as the Context for both tasks and registered with
	 * ActivityisClose.
	 */
	private	static MyFenSiActivity instance;
	
	// 定义控件
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text,weibo_guanzhu_out_data,netRemind,tv_without_fensi;
	private XListView mListView;
	private MyGuanZhuXLVAdapter gzAdapter;
	
	// 定义集合对象
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Reused by both tasks' parse loops; each iteration assigns a fresh HashMap, so rows never
	 * share one map.
	 */
	private Map<String, Object> map;
	
	private UserInfoSharedPreferences mSPUtil;

	private MyFenSiList myFenSiList;	
	//传递的参数
	private String userid,buttontype ;
	private String userId; // 关注操作的目标用户
	private String buttontip;
	private TextView btn; // 状态按钮
	/**
	 * Page cursor for list requests: reset to "0" on refresh, otherwise replaced by the "pageNo"
	 * the server returns, so load-more asks for whatever page the last response reported.
	 */
	private String pageNo;
	/**
	 * "1" means reload from the start and replace the list, "0" means append the next page.
	 */
	private String upAndDown;
	private GuanZhuFriend guanzhuFriend;
	
	/**
	 * Position of the tapped row; GuanZhuFriend uses it to decide which row takes the new button
	 * tip.
	 */
	private int index;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		
		case R.id.top_home_btn:
			Intent home = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and finishes the activities above it
			// instead of stacking a new one.
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			break;
			
		case R.id.weibo_guanzhu_out_data:
			// Tapping the offline placeholder retries the first page.
			onRefresh();
			break;

		default:
			break;
		}

	}

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_guanzhu);
		// Paired with the removal in onDestroy so the static listener list does not keep this
		// activity after it is gone.
		NetworkListener.mListeners.add(this);
		ActivityisClose.getInstance().addActivity(instance);
		mHandler = new Handler();
		// The first request starts before the views exist. This works because onPostExecute runs
		// on the main thread, which cannot process it until onCreate, and therefore initView and
		// setAdapter, have returned.
		initData();
		initView();

        setAdapter();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}
	
	private void initData() {
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userid = mSPUtil.getMemberId();
		upAndDown = "1";
		pageNo = "0";
		// When the app-wide flag says offline, no request is made and initView shows the network
		// reminder instead.
		if (HuabeiYTApplication.mNetWorkState) {
			myFenSiList = new MyFenSiList(instance);
			myFenSiList.execute();
		}
	}

	private void setAdapter() {
		gzAdapter = new MyGuanZhuXLVAdapter(this, list) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The btn field is reassigned for every row view built. The click listener
				// captures the final position, so each button still reports its own row.
				btn = (TextView) view.findViewById(R.id.item_gzbtn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tapped row's position, target user and current button type go into
						// fields that GuanZhuFriend reads when it builds its request.
						index = position;
						userId = list.get(position).get("userId").toString();
						buttontype = list.get(position).get("tipOfButt")
								.toString();
						if (HuabeiYTApplication.mNetWorkState) {
							guanzhuFriend = new GuanZhuFriend(instance);
							guanzhuFriend.execute();
						} else {
							ToastUtil.makeText(MyFenSiActivity.this,
									"当前网络不可用,请检查网络设置", 1000).show();
						}
					}
				});
				return view;
			}
		};
		mListView.setAdapter(gzAdapter);
	}
		
	
	private void initView() {
		
		netRemind = (TextView) findViewById(R.id.netremind);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("我的粉丝");

		weibo_guanzhu_out_data = (TextView) findViewById(R.id.weibo_guanzhu_out_data);
		weibo_guanzhu_out_data.setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.xListView);
		
		// 初始化XListView控件
		mListView.setPullLoadEnable(true);

		mListView.setXListViewListener(this,10);
		
		tv_without_fensi = (TextView) findViewById(R.id.tv_without_fensi);
		// 设置空页面
		if (!HuabeiYTApplication.mNetWorkState) {
			// Offline at startup: the retry view becomes the list's empty view, and the
			// no-followers text is hidden.
			mListView.setEmptyView(weibo_guanzhu_out_data);
			tv_without_fensi.setVisibility(View.GONE);
			netRemind.setVisibility(View.VISIBLE);
		}
	}

	// XListView加载完毕
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	// XListView下拉刷新方法(从头获取数据)
	@Override
	public void onRefresh() {
		pageNo = "0";
		upAndDown = "1";
		if (HuabeiYTApplication.mNetWorkState) {
			myFenSiList = new MyFenSiList(instance);
			myFenSiList.execute();
		} else {
			ToastUtil.makeText(MyFenSiActivity.this, "当前网络不可用,请检查网络设置", 1000)
					.show();
		}

		// 2秒后结束刷新状态
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	// XListView上拉加载方法(从上一次加载完的最后数据开始获取)
	@Override
	public void onLoadMore() {

		// pageNo is left as the last response set it, so this continues from the server-reported
		// page.
		upAndDown = "0";
		if (HuabeiYTApplication.mNetWorkState) {
			myFenSiList = new MyFenSiList(instance);
			myFenSiList.execute();
		} else {
			ToastUtil.makeText(MyFenSiActivity.this, "当前网络不可用,请检查网络设置", 1000)
					.show();
		}

		// 2秒后结束加载状态
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}
	
	public class MyFenSiList extends AsyncTask<String, Void, Boolean>{

		private Context taskContext;
		String params = "";
		String resultString = "";
		String methodName = "";
		String pageSize="15";
		
		public MyFenSiList(Context context){
			this.taskContext = context;
		}
		
		@Override
		protected Boolean doInBackground(String... weibodeatils) {
			
			try {

				// With pageNo "0" and upAndDown "1", the body is
				// {"userId":"<id>","pageNo":"0","pageSize":"15","upAndDown":"1"}.
				params="{\"userId\":\""+ userid+ "\","
						+"\"pageNo\":\""+pageNo+"\",\"pageSize\":\""+pageSize+"\",\"upAndDown\":\""+upAndDown+"\""+
						 '}';
				methodName = "myhoney";
				
				// Any exception here makes the task return false, and onPostExecute then leaves
				// the list unchanged.
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil,context);
				
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}
		
		@Override
		protected void onPostExecute(Boolean flag) {
			
			try {

				if (flag) {
					
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					// Only "0000" updates the list and "0001" shows a failure toast. Any other
					// code is ignored.
					if(respState.equals("0000")){
						mListView.setVisibility(View.VISIBLE);
						// Once data arrives, the no-followers text replaces the offline view as
						// the empty view.
						mListView.setEmptyView(tv_without_fensi);
						weibo_guanzhu_out_data.setVisibility(View.GONE);
						// getString throws if any row lacks one of the four fields. The catch at
						// the end then drops the whole page, including the paging update.
						JSONArray array = new JSONArray(jo.getJSONArray("list")
								.toString());
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {

							map = new HashMap<String, Object>();

							JSONObject json = array.getJSONObject(i);
							
							String userId = json.getString("userId");
							String username = json.getString("username");
							String userImg = json.getString("userImg");
							String tipOfButt = json.getString("tipOfButt");
							
							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("tipOfButt", tipOfButt);
							newList.add(map);
						}

						// On refresh the old rows are discarded, so the list holds only this page.
						if (upAndDown.equals("1")) {
							// 表示是下拉刷新
							list.clear();
							for (int j = 0; j < list.size(); j++) {
								newList.add(list.get(j));
							}
						}

						for (int j = 0; j < newList.size(); j++) {
							list.add(newList.get(j));
						}

						// pageState "0" means nothing is left, so pull-to-load is turned off. "1"
						// turns it back on. The returned pageNo is stored for the next load-more.
						String pageState = jo.getString("pageState");
						pageNo = jo.getString("pageNo");
						if (pageState.equals("0")) {
							// 表示已经查询出当前的粉丝表中所有数据
							onLoad();
							mListView.setPullLoadEnable(false);
							ToastUtil.makeText(MyFenSiActivity.this, "已全部加载",
									1000).show();
						} else if (pageState.equals("1")) {
							// 表示还有数据
							mListView.setPullLoadEnable(true);
						}
						gzAdapter.notifyDataSetChanged();
						
					}else if(respState.equals("0001")){
						ToastUtil.makeText(MyFenSiActivity.this, "数据获取失败，稍后再试",
								1000).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
			
		}
		
	}
		
	public class GuanZhuFriend extends AsyncTask<String, Void, Boolean>{

		private Context taskContext;
		String params = "";
		String resultString = "";
		String methodName = "";
		
		public GuanZhuFriend(Context context){
			this.taskContext = context;
		}
		
		@Override
		protected Boolean doInBackground(String... weibodeatils) {
			
			try {

				// Sends the member as uid, the tapped row's user as fuid and that row's current
				// tipOfButt as buttontype, e.g.
				// {"uid":"<me>","buttontype":"<tip>","fuid":"<other>"}.
				params="{\"uid\":\""+ userid+"\","
			 	        +"\"buttontype\":\""+buttontype+"\""+','
				  	    +"\"fuid\":\"" +userId+"\""+
						 '}';
				methodName = "friend";
				
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil,context);
				
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}
		
		@Override
		protected void onPostExecute(Boolean flag) {
			
			
				try {
					
					if(flag) {
							
					JSONObject job = new JSONObject(resultString);
					String tip = job.getString("tip");
					// "0000" means the follow operation succeeded and "0001" shows a failure
					// toast. Other values change nothing.
					if (tip.equals("0000")) {
						// 操作成功
						List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
                        tempList.clear();
						
						// Every row is copied unchanged except the one at index, which takes the
						// "buttontype" from the response. For example, if row 2 was tapped, only
						// row 2's tipOfButt changes.
						for (int i = 0; i < list.size(); i++) {
							String userId = list.get(i).get("userId")
									.toString();
							String username = list.get(i).get("username")
									.toString();
							String userImg = list.get(i).get("userImg")
									.toString();
			    			if (i == index) {
								buttontip = job.getString("buttontype");
							} else {
								buttontip = list.get(i).get("tipOfButt")
										.toString();
							}

							map = new HashMap<String, Object>();

							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("tipOfButt", buttontip);
							tempList.add(map);
						}
						// The same list object passed to the adapter in setAdapter is cleared and
						// refilled rather than reassigned before the adapter is notified.
						list.clear();
						
						for (int j = 0; j < tempList.size(); j++) {
							list.add(tempList.get(j));
						}
						gzAdapter.notifyDataSetChanged();
						

					} else if (tip.equals("0001")) {
						// 操作失败
						ToastUtil.makeText(MyFenSiActivity.this, "操作失败，请稍后再试",
								1000).show();
					}
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	        }
		}


	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// Losing the connection shows the retry view as the empty view and the network
			// reminder, and hides the no-followers text.
			mListView.setEmptyView(weibo_guanzhu_out_data);
			tv_without_fensi.setVisibility(View.GONE);
			netRemind.setVisibility(View.VISIBLE);
			// The online branch never sets this flag back to true.
			HuabeiYTApplication.mNetWorkState = false;
			// Cancelling a running task with cancel(true) makes AsyncTask call onCancelled instead
			// of onPostExecute, so a half-finished response is never applied to the list.
			if(myFenSiList!=null&&myFenSiList.getStatus()==AsyncTask.Status.RUNNING){
				myFenSiList.cancel(true);
			}
			
			if(guanzhuFriend!=null&&guanzhuFriend.getStatus()==AsyncTask.Status.RUNNING){
				guanzhuFriend.cancel(true);
			}	
		} else {
			netRemind.setVisibility(View.GONE);
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

}
