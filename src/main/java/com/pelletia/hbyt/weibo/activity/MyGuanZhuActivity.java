/*
 * Shows the paged list of users the signed-in member follows and lets each row's button toggle the
 * follow state. On create, and again on pull-to-refresh, paging is reset and MyGuanZhuList posts a
 * "myfriend" query. Its onPostExecute replaces or appends rows in the shared list, keeps the
 * server's page number in pageNo for the next load-more, and refreshes the adapter. A row tap
 * stores that row's index, user id and current tipOfButt in fields, then GuanZhuFriend posts
 * "friend" and rebuilds the list with the server's new button type at that index. Network changes
 * reported by NetworkListener toggle the reminder bar and cancel any running task.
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

public class MyGuanZhuActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, NetworkListener.EventHandler{
	private TextView netRemind;
	private XListView mListView;
	private MyGuanZhuList myGuanZhuList;
	private GuanZhuFriend guanzhuFriend;
	private TextView btn;
	/**
	 * Position of the row whose button was last tapped; GuanZhuFriend reads it only when its
	 * response arrives, so it points at whichever row the latest tap set.
	 */
	private int index;
	/**
	 * Backing list shared with the adapter; each map holds userId, username, userImg and
	 * tipOfButt, and both tasks change it only in onPostExecute, on the UI thread, before
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 存放文字、图片信息
	private MyGuanZhuXLVAdapter gzAdapter;
	private Map<String, Object> map;
	private Handler mHandler;
	private String userid;
	/**
	 * pageNo is sent with each list request and overwritten by the server's pageNo; userId is the
	 * tapped row's user, separate from userid, the signed-in member.
	 */
	private String pageNo,userId; 
	private String pageNo_current;
	private UserInfoSharedPreferences mSPUtil;
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text, weibo_guanzhu_out_data, tv_without_guanzhu;
	/**
	 * "1" means refresh, which clears the list before adding rows; "0" means load more, which
	 * appends them.
	 */
	private String upAndDown ;// 上拉，下拉标识符
	private String buttontype,buttontip;

	/**
	 * Set in onCreate and passed as the task context and to ActivityisClose.
	 */
	private static MyGuanZhuActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_weibo_guanzhu);
		//监听网络变化
		NetworkListener.mListeners.add(this);
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		userid = mSPUtil.getMemberId();
		mHandler = new Handler();
		// initData may start the request before initWidgets assigns mListView; onPostExecute is
		// posted to the main thread and so runs only after onCreate has finished.
		initData();
		initWidgets();
		setAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}
	/**
	 * 初始化参数
	 */
	private void initData() {
		// Both values are reset on every call, so a refresh always asks for the first page and
		// replaces the list.
		upAndDown="1";
		pageNo = "0";
		if (HuabeiYTApplication.mNetWorkState) {
			myGuanZhuList = new MyGuanZhuList(instance);
			myGuanZhuList.execute();
		}
		
	}

	private void setAdapter() {
		// getView binds a fresh click listener on every call, capturing that row's position, so
		// recycled row views act for the row they now show.
		gzAdapter = new MyGuanZhuXLVAdapter(this,list) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View convertview = super.getView(position, convertView, parent);
				btn = (TextView) convertview.findViewById(R.id.item_gzbtn);
				btn.setOnClickListener(new View.OnClickListener() {// 关注与取消关注

					@Override
					public void onClick(View v) {
						index=position;
						userId =list.get(position).get("userId").toString();
						// The row's current tipOfButt is sent as buttontype, and the server
						// answers with the value to show next.
						buttontype=list.get(position).get("tipOfButt").toString();
						if (HuabeiYTApplication.mNetWorkState) {
							guanzhuFriend = new GuanZhuFriend((TextView) v);
							guanzhuFriend.execute();
						
						} else {
							ToastUtil.makeText(MyGuanZhuActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
						}

					}
				});
				return convertview;
			}
		};
		mListView.setAdapter(gzAdapter);// 设置适配器
		
	
	}

	private void initWidgets() {
		//网络提醒控件
		netRemind = (TextView) findViewById(R.id.netremind);
		
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("我的关注");
		weibo_guanzhu_out_data = (TextView) findViewById(R.id.weibo_guanzhu_out_data);
		weibo_guanzhu_out_data.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);// 设置掉用上拉更多
		mListView.setXListViewListener(this, 11);	
		tv_without_guanzhu = (TextView) findViewById(R.id.tv_without_fensi);	
		//网络不连接时,隐藏空布局
		if (!HuabeiYTApplication.mNetWorkState) {
		
			mListView.setEmptyView(weibo_guanzhu_out_data);
			tv_without_guanzhu.setVisibility(View.GONE);// 隐藏“暂无关注”的提示
			netRemind.setVisibility(View.VISIBLE);// 网络提醒条可以看见
		}
		
	}

	/**
	 * Ends both the pull-down header and the load-more footer animations.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	
	}
	
	@Override
	public void onRefresh() {
		initData();
		// The spinner stops after a fixed 2 seconds, whether or not the request has returned.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Switches to append mode; pageNo keeps the value from the last response, so the next page
		// follows on.
		upAndDown = "0";
		if (HuabeiYTApplication.mNetWorkState) {
			myGuanZhuList =new MyGuanZhuList(instance);
			myGuanZhuList.execute();
		} else {
			ToastUtil.makeText(MyGuanZhuActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
		
	}

		 @Override
		   public void onClick(View v) {
		    switch(v.getId()){
		     case R.id.top_back_btn:
		      onBackPressed();
		      break;
		     case R.id.top_home_btn:
		      Intent intent = new Intent(this, MainActivity.class);
		      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      startActivity(intent);
		      break;
		     case R.id.weibo_guanzhu_out_data:
		      onRefresh();
		      break;

		    }
		    
		   }

		@Override
		public void onNetChange(boolean isNetConnected) {
			if(!isNetConnected){
				HuabeiYTApplication.mNetWorkState = false;
				netRemind.setVisibility(View.VISIBLE);
				mListView.setEmptyView(weibo_guanzhu_out_data);
				tv_without_guanzhu.setVisibility(View.GONE);// 隐藏“暂无关注”的提示
				// A task cancelled this way gets onCancelled instead of onPostExecute, so its
				// result never reaches the list.
				if (myGuanZhuList != null&& myGuanZhuList.getStatus() == AsyncTask.Status.RUNNING) {
					myGuanZhuList.cancel(true);
				}
				if (guanzhuFriend != null
						&& guanzhuFriend.getStatus() == AsyncTask.Status.RUNNING) {
					guanzhuFriend.cancel(true);
				}
			}else{
				netRemind.setVisibility(View.GONE);// 网络提醒条隐藏
				Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
			}
		}

	/**
	 * 关注与取消关注
	 * 
	 */
	public class GuanZhuFriend extends AsyncTask<String, Void, Boolean> {

		String params = "", resultString = "", methodName = "";
		TextView button;
		GuanZhuFriend(TextView button){
			this.button=button;
		}
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// uid is the member, fuid the tapped row's user, and buttontype the row's current
				// tipOfButt.
				params = "{\"uid\":\"" + userid + "\",\"buttontype\":\""+buttontype+"\",\"fuid\":\"" + userId + "\"}";
				methodName = "friend";
				resultString=CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			 } catch (Exception e) {
				e.printStackTrace();
				// Returning false makes onPostExecute skip parsing entirely.
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					JSONObject job = new JSONObject(resultString);
					String tip = job.getString("tip");
					// On "0000" every row is copied unchanged except the one at index, which takes
					// the server's buttontype; with three rows and index 1, rows 0 and 2 keep
					// their tipOfButt.
					if (tip.equals("0000")) {
						List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
						tempList.clear();
					
						for (int i = 0; i < list.size(); i++) {
							String userId=list.get(i).get("userId").toString();	
							String username = list.get(i).get("username").toString();
							String userImg=list.get(i).get("userImg").toString();

							if(i==index){
							     buttontip=job.getString("buttontype");
							}else{
								buttontip=list.get(i).get("tipOfButt").toString();
							}
							map = new HashMap<String, Object>();	
							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("tipOfButt", buttontip);
							
							tempList.add(map);
						}
						list.clear();
						for (int j = 0; j < tempList.size(); j++) {
							list.add(tempList.get(j));
						}
					
						gzAdapter.notifyDataSetChanged();
					}else if(tip.equals("0001")){
						ToastUtil.makeText(MyGuanZhuActivity.this, "取消关注失败，请稍后再试", 1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 我的关注
	 * 
	 */
	public class MyGuanZhuList extends AsyncTask<String, Void, Boolean> {
		private Context taskContext ;
		String params = "", resultString = "", methodName = "";
		String pageSize;

		public MyGuanZhuList(Context context){
			this.taskContext = context;
			// Rows requested per page.
			pageSize = "15";// 每页显示的条目数
		}

		@Override
		protected Boolean doInBackground(String... uid) {
			try {
				params = "{\"uid\":\"" + userid + "\",\"pageNo\":\"" + pageNo+ "\",\"pageSize\":\"" + pageSize + "\",\"upAndDown\":\"" + upAndDown + "\"}";
				methodName = "myfriend";
				resultString = CallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed call yields false, and onPostExecute then changes nothing.
				return false;
			}

			return true;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Boolean result) {
			try {

				if (result) {
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					
					// After a successful load the empty view becomes the "no follows" text and the
					// offline retry text is hidden.
					if (respState.equals("0000")) {	
						mListView.setVisibility(View.VISIBLE);
						mListView.setEmptyView(tv_without_guanzhu);
						weibo_guanzhu_out_data.setVisibility(View.GONE);
						JSONArray ja = new JSONArray(jo.getJSONArray("list").toString());
						List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
						// Rows are parsed into newList first, so an entry missing any of the four
						// keys throws before the shared list is touched.
						for (int i = 0; i < ja.length(); i++)
						{
							map = new HashMap<String, Object>();
							JSONObject job = ja.getJSONObject(i);
							String userId = job.getString("userId");// 用户id
							String username = job.getString("username");// 用户名
							String userImg = job.getString("userImg");// 用户头像
							String tipOfButt = job.getString("tipOfButt");// 标记是否关注
							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("tipOfButt", tipOfButt);
							newList.add(map);
						}
						//如果为手动刷新删除原有数据
						if (upAndDown.equals("1")) {
							list.clear();
						}
						// 更新list
						for (int i = 0; i < newList.size(); i++) {
							list.add(newList.get(i));
						}

						String pageState = jo.getString("pageState");

						// The server's page number becomes the next request's pageNo.
						pageNo_current = jo.getString("pageNo");
						pageNo = pageNo_current;
						// pageState "0" stops the spinners at once and disables pull-to-load; "1"
						// enables it again; any other value leaves it as it is.
						if (pageState.equals("0")) {// 如果没有数据了，则显示最后一页,设置不可以重新加载
							onLoad();
							mListView.setPullLoadEnable(false);
							ToastUtil.makeText(MyGuanZhuActivity.this, "已全部加载", 1000).show();
						} else if (pageState.equals("1")) {
							mListView.setPullLoadEnable(true);
						}

						gzAdapter.notifyDataSetChanged();
					}else if(respState.equals("0001")){
						ToastUtil.makeText(MyGuanZhuActivity.this, "数据获取失败，请稍后再试", 1000).show();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
