/*
 * Shows a pull-to-refresh news list through MyAdapter, with each row holding image, title,
 * subtitle, date, id and sort values from the remote getNewsList call. onRefresh and onLoadMore
 * set the paging fields isFresh, contentId and sort, then getData starts a CommXWZXTask. The task
 * sends those fields as a JSON string on a background thread, then on the main thread rebuilds or
 * extends gnzyItems and notifies the adapter. Connectivity changes reported through
 * NetworkListener switch the empty view between no-data and no-network text and cancel a running
 * task. Tapping the no-network text repeats a refresh.
 */
package com.pelletia.hbyt.xwzx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.xwzx.activity.XWZX_DetailActivity;
import com.pelletia.hbyt.xwzx.adapter.MyAdapter;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XwzxFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener,NetworkListener.EventHandler{

	/**
	 * Static, so it refers to the most recently created instance; getData and setAdapter take
	 * their Activity from it.
	 */
	private static XwzxFragment instance = null;
	private XListView listView_xwzx ; 
	private TextView xwzx_no_data;
	private TextView xwzx_wout_data;  //无网络
	private Handler mHandler;
	private CommXWZXTask myXWZXTask;
	private MyAdapter adapter;
	/**
	 * Holds the id of the last tapped row, set just before the detail screen is started.
	 */
	private String id;
	/**
	 * "1" makes the next result replace gnzyItems, "0" makes it append to them.
	 */
	private String isFresh;
	// 首次加载时为-1，加载更多时传入此页最底部的数字
    private String contentId;
    // 加载更多时传入此页最底部的控件对应的时间戳
    private String sort;
    // 每次数据集限制数
    private String count = "15";
    private String type = "155";// 通知公告：156，新闻：155
	/**
	 * Rows shared with MyAdapter by reference; they are always changed in place, so
	 * notifyDataSetChanged sees the new contents.
	 */
	private List<Map<String, Object>> gnzyItems = new ArrayList<Map<String, Object>>();
	private View viewMain;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the listener is added, so the listener list holds this fragment; onDestroy
		// removes it again.
		instance = this;
		ActivityisClose.getInstance().addActivity(instance.getActivity());
		//添加监听广播
		NetworkListener.mListeners.add(instance);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		viewMain = inflater.inflate(R.layout.activity_ytzx_xwzx, container,
				false);
		listView_xwzx = (XListView) viewMain.findViewById(R.id.listView_xwzx);
		xwzx_no_data = (TextView) viewMain.findViewById(R.id.xwzx_no_data);
		xwzx_wout_data = (TextView) viewMain
				.findViewById(R.id.xwzx_wout_data);
		xwzx_wout_data.setOnClickListener(this);

		listView_xwzx.setPullLoadEnable(true);

		// 设置上下拉刷新
		listView_xwzx.setXListViewListener(this,4);
		// When offline at creation, the empty view becomes the no-network text, whose click
		// handler calls onRefresh.
		if (!HuabeiYTApplication.mNetWorkState) {
			listView_xwzx.setEmptyView(xwzx_wout_data);
			xwzx_no_data.setVisibility(View.GONE);
		}
		mHandler = new Handler();		
		initData();

		// 加载
		setAdapter();
		return viewMain;
	}
	private void initData() {
		// 刷新、加载更多参数
		isFresh = "1";
		contentId = "-1";
		sort="";

		if (HuabeiYTApplication.mNetWorkState) {
			getData();
		}
	}
	

	/**
	 * Resets paging to a first-page request, or only shows a toast when offline. The spinner is
	 * stopped after a fixed 2 seconds regardless of how the task ends.
	 */
	@Override
	public void onRefresh() {
		// 刷新
		 isFresh = "1";
		 contentId = "-1";
		 sort="";
		 if(HuabeiYTApplication.mNetWorkState){
		  getData(); 
		  }else{ 
			  ToastUtil.makeText(getActivity(), "当前网络不可用，请检查网络设置",1000).show();
		  } 
		  mHandler.postDelayed(new Runnable() {
			  @Override 
			  public void run() {
		  
		  onLoad(); 
		  } }, 2000); 
		 
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		queryMoreNews();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				onLoad();
			}
		}, 2000);
		
	}
	/**
	 * Uses the last shown row's id and sort as the cursor. With no rows, contentId returns to -1
	 * but isFresh stays "0" and sort keeps its previous value. Offline nothing is fetched.
	 */
	private void queryMoreNews() {
		isFresh = "0";
		
		if(gnzyItems.size() == 0){
    		
    		contentId = "-1";
    		
    	}else{
    		contentId = gnzyItems.get(gnzyItems.size() - 1).get("id").toString();
    		sort = gnzyItems.get(gnzyItems.size() - 1).get("sort").toString();
    	}
		if (HuabeiYTApplication.mNetWorkState) {
		    getData();
		}

	}
	// 网络获取数据
	private void getData() {
		myXWZXTask = new CommXWZXTask(instance.getActivity());
		myXWZXTask.execute();
	}
	private void onLoad() {
		listView_xwzx.stopRefresh();
		listView_xwzx.stopLoadMore();

	}
	// 设置适配器
		private void setAdapter() {
			// Runs after initData has started the task; because onPostExecute is delivered on the
			// main thread only after onCreateView returns, adapter is already set when reflashView
			// notifies it.
			adapter = new MyAdapter(instance.getActivity(),gnzyItems);
			//点击查看该条信息的详情
			listView_xwzx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// 第0项为下拉刷新头部
					if (position <= 0) {
						return;
					}
					Intent intent  = new Intent(XwzxFragment.this.getActivity(),XWZX_DetailActivity.class);
					id = (String) gnzyItems.get(position-1).get("id");
					intent.putExtra("id", id);
					startActivity(intent);
					
					
				}
			});
			listView_xwzx.setAdapter(adapter);
			
		}

	// 获取新闻列表
	public class CommXWZXTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext;

		public CommXWZXTask(Context context) {
			taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Built on the background thread from the fields' current values. A first load
				// sends {"TYPE":"155","CONTENTID":"-1","ISFRESH":"1","COUNT":"15","SORT":""}.
				param = "{\"TYPE\":\"" + type + "\",\"CONTENTID\":\""
						+ contentId + "\",\"ISFRESH\":\"" + isFresh
						+ "\",\"COUNT\":\"" + count + "\",\"SORT\":\"" + sort
						+ "\"}";
				methodName = "getNewsList";

				resultString = CallService.queryRemoteInfor(methodName, param);

			} catch (Exception e) {

				e.printStackTrace();
				// A failed remote call returns false, so onPostExecute does nothing and the rows
				// stay as they were.
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				try {

					JSONObject job = new JSONObject(resultString);
					// Only the response value "0000" updates the views and rows. A missing key,
					// bad JSON or a failure inside reflashView is printed and ignored.
					if (job.getString("response").equals("0000")) {

						// 添加错误提示功能
						listView_xwzx.setVisibility(View.VISIBLE);
						listView_xwzx.setEmptyView(xwzx_no_data);
						xwzx_wout_data.setVisibility(View.GONE);
						// 获取数据
						JSONArray array = new JSONArray(job.getString("LIST"));
						reflashView(array);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 重新加载新闻信息
		private void reflashView(JSONArray array) {
			try {
				// The new rows are gathered apart from gnzyItems, so a JSONException midway is
				// caught before anything is cleared or added.
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					// Each row's id is written into the contentId field itself, so after a load
					// the field holds the last row's id; queryMoreNews sets it again from
					// gnzyItems before paging.
					contentId = array.getJSONObject(i).getString(
							"CONTENTID");
					// IMG is kept as the raw JSON value through get, not turned into text, and
					// stored under imageItem.
					Object pic = array.getJSONObject(i).get("IMG");
					String title = array.getJSONObject(i).getString(
							"TITLE");
					String content = array.getJSONObject(i).getString(
							"SUBTITLE");
					try {
						// Title and subtitle are URL-decoded as UTF-8, with + becoming a space. A
						// malformed escape throws IllegalArgumentException, which is caught in
						// onPostExecute and drops the whole page.
						title = URLDecoder.decode(title, "UTF-8");
						content = URLDecoder.decode(content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String time = array.getJSONObject(i).getString(
							"DATE");
					String sorttime = array.getJSONObject(i).getString(
							"SORT");
					
					item.put("id", contentId);
					item.put("imageItem", pic);
					item.put("textItem", title);
					item.put("textItem1", content);
					item.put("textItem2", time);
					item.put("sort", sorttime);
					list.add(item);
				}
				// A refresh empties the list only once the whole new page has been parsed.
				if(isFresh.equals("1")){
					gnzyItems.clear();
				}
				for (int i = 0; i < list.size(); i++) {
					gnzyItems.add(list.get(i));
				}
				// 此处设置数据条数
				if ((list.size() % 15) != 0) {
					onLoad();
					// 设置是否可以加载更多
					listView_xwzx.setPullLoadEnable(false);
				} else {
					// 设置是否可以加载更多
					listView_xwzx.setPullLoadEnable(true);
				}
				
				adapter.notifyDataSetChanged();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * The lifecycle overrides from here to onDetach, apart from onDestroy, only call super.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Removes the registration made in onCreate, so no more network callbacks reach this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Offline, this clears the global flag, shows the no-network text as the empty view and
		// cancels a running task, so its result is never applied. On reconnect it only hides that
		// text and logs; it does not fetch.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			listView_xwzx.setEmptyView(xwzx_wout_data);
			xwzx_no_data.setVisibility(View.GONE);
			// 如果有task则停止
			if (myXWZXTask != null
					&& myXWZXTask.getStatus() == AsyncTask.Status.RUNNING) {
				myXWZXTask.cancel(true);
			}
		} else {
			xwzx_wout_data.setVisibility(View.GONE);
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
		
	}
	
	//点击无网络的图标刷新页面
	@Override
	public void onClick(View v) {
		// Only the no-network text is registered with this listener, and tapping it runs a full
		// refresh.
		switch (v.getId()) {
		case R.id.xwzx_wout_data:
			onRefresh();
			break;
		
		default:
			break;
		}
		
	}
}
