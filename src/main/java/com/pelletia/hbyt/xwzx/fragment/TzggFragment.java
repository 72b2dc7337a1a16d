/*
 * Shows a pull-to-refresh list of announcement titles from the remote getNewsList call, with a
 * fixed questionnaire entry above it. Refresh and load-more first set the shared paging fields
 * (isFresh, contentId, sort) and then start a CommTask. The task builds its request from those
 * fields on a background thread. Back on the main thread it replaces or appends rows in gnzyItems
 * and notifies the adapter. A network listener swaps the empty view between no-data and no-network
 * text and cancels a running task when the connection drops.
 */
package com.pelletia.hbyt.xwzx.fragment;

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
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.xwzx.activity.TZGG_DetailActivity;
import com.pelletia.hbyt.xwzx.activity.TZGG_QuestionnaireActivity;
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

/**
 * 通知公告
 * 
 */
public class TzggFragment extends Fragment implements XListView.IXListViewListener,
													  View.OnClickListener,NetworkListener.EventHandler{
	
	/**
	 * Static, so it refers to the most recently created instance; getData and setAdapter take
	 * their Activity from it rather than from this.
	 */
	private static TzggFragment instance = null;
	private XListView lv_tzgg;
	private TextView tv_no_data;//无数据
	private TextView tv_question;//中间显示的问题标题
	private TextView tv_without_data;  //无网络
	private LinearLayout ll_question;
	/**
	 * Rows backing the adapter, each a map with textItem (the decoded title), id and sort; the
	 * adapter holds this same list, so it is changed in place and never reassigned.
	 */
	private List<Map<String, Object>> gnzyItems = new ArrayList<Map<String, Object>>();
	private Handler mHandler;
	private SimpleAdapter simpleAdapter;
	/**
	 * The last task started; onNetChange cancels it if it is still running when the connection
	 * drops.
	 */
	private CommTask myCommTask;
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
	private String type = "156";// 通知公告：156，新闻：155

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		// Registered with the shared listener list so onNetChange runs on connectivity changes;
		// onDestroy removes it again.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance.getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_ytzx_tzgg, container, false);
		ll_question = (LinearLayout) view.findViewById(R.id.ll_question);
		ll_question.setOnClickListener(this);
		tv_question = (TextView) view.findViewById(R.id.tv_question);
		tv_question.setText("用户满意度调查");
		lv_tzgg = (XListView) view.findViewById(R.id.lv_tzgg);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		// 添加因为网络缺失的判定加载
		tv_without_data = (TextView) view.findViewById(R.id.tv_without_data);
		tv_without_data.setOnClickListener(this);

		// 设置上下拉刷新
		lv_tzgg.setPullLoadEnable(true);
		mHandler = new Handler();

		lv_tzgg.setXListViewListener(this,3);

		// When offline at creation, the list's empty view becomes the no-network text, and tapping
		// that text calls onRefresh.
		if (!HuabeiYTApplication.mNetWorkState) {
			lv_tzgg.setEmptyView(tv_without_data);
			tv_no_data.setVisibility(View.GONE);
		}
		// 初始化
		initData();

		// 加载
		setAdapter();
		return view;

	}

	private void initData() {
		// 刷新、加载更多参数
		isFresh = "1";
		contentId = "-1";
		sort = "";

		if (HuabeiYTApplication.mNetWorkState) {
			getData();
		}
	}

	/**
	 * Runs after initData has already started the task, but onPostExecute is delivered on the main
	 * thread only after onCreateView returns, so simpleAdapter is set before reflashView uses it.
	 * Each row's textItem is bound to R.id.tv_fwzn.
	 */
	private void setAdapter() {
		simpleAdapter = new SimpleAdapter(instance.getActivity(), gnzyItems, R.layout.item_fwzn_title, new String[] {
				"textItem" }, new int[] {
				R.id.tv_fwzn });
		
		lv_tzgg.setOnItemClickListener(new AdapterView.OnItemClickListener(){			

					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long rowId) {
						// 第0项为下拉刷新头部
						if(position >0){
						  // Tapping position 1 opens gnzyItems[0]; its id is passed to the detail
						  // screen as the "id" extra.
						  String id = (String) gnzyItems.get(position-1).get("id");
						  Intent intent = new Intent(TzggFragment.this.getActivity(),TZGG_DetailActivity.class);
						  intent.putExtra("id", id);
						  startActivity(intent);
						}
						
						
					}
			
		});
		lv_tzgg.setAdapter(simpleAdapter);
	}

	/**
	 * Resets paging to a first-page request. Offline, only a toast is shown. Either way the
	 * spinner is stopped after a fixed 2 seconds, whether or not the task has finished.
	 */
	@Override
	public void onRefresh() {
		// 刷新
		isFresh = "1";
		contentId = "-1";
		sort = "";
		if (HuabeiYTApplication.mNetWorkState) {
			getData();
		} else {
			ToastUtil
					.makeText(getActivity(), "当前网络不可用，请检查网络设置",
							1000).show();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				onLoad();
			}
		}, 2000);
	}

	/**
	 * Also called from reflashView when a short page arrives, so the spinner stops before the
	 * 2-second timer fires.
	 */
	protected void onLoad() {
		lv_tzgg.stopRefresh();
		lv_tzgg.stopLoadMore();

	}

	private void getData() {
		myCommTask = new CommTask(instance.getActivity());
		myCommTask.execute();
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
	 * Pages from the last row shown, whose id and sort become the cursor for the next request.
	 * With an empty list contentId goes back to -1 while isFresh stays "0" and sort keeps its
	 * previous value. Offline nothing is fetched, but onLoadMore still stops the spinner after 2
	 * seconds.
	 */
	private void queryMoreNews() {
		isFresh = "0";
		if (gnzyItems.size() == 0) {
			contentId = "-1";

		} else {
			contentId = gnzyItems.get(gnzyItems.size() - 1).get("id").toString();
			sort = gnzyItems.get(gnzyItems.size() - 1).get("sort").toString();
		}
		if (HuabeiYTApplication.mNetWorkState) {
			getData();
		}

	}

	public class CommTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";
		private Context taskContext;

		public CommTask(Context context) {
			taskContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// The fields are read here, on the background thread, when the task runs. A first
				// load sends {"TYPE":"156","CONTENTID":"-1","ISFRESH":"1","COUNT":"15","SORT":""}.
				param = "{\"TYPE\":\"" + type + "\",\"CONTENTID\":\""
						+ contentId + "\",\"ISFRESH\":\"" + isFresh
						+ "\",\"COUNT\":\"" + count + "\",\"SORT\":\"" + sort
						+ "\"}";
				methodName = "getNewsList";
				resultString = CallService.queryRemoteInfor(methodName, param);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure of the remote call yields false, and onPostExecute then leaves the
				// list unchanged.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					// Only a response of "0000" applies the result. Any other value, a missing key
					// or malformed JSON leaves the views and rows as they were; exceptions are
					// only printed.
					if (job.getString("response").equals("0000")) {

						// 添加错误提示功能
						lv_tzgg.setVisibility(View.VISIBLE);
						lv_tzgg.setEmptyView(tv_no_data);
						tv_without_data.setVisibility(View.GONE);
						// 获取数据
						JSONArray array = new JSONArray(job.getString("LIST"));
						reflashView(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashView(JSONArray array) {
			try {
				// Rows are collected in a separate list first, so a JSONException partway through
				// is caught before gnzyItems is cleared or touched.
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String title = array.getJSONObject(i).getString(
							"TITLE");
					
					try {
						// URL-decoding turns + into spaces and %XX escapes into UTF-8 characters.
						// A malformed escape throws IllegalArgumentException, which leaves this
						// method and is caught in onPostExecute.
						title = URLDecoder.decode(title, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String id = array.getJSONObject(i).getString(
							"CONTENTID");
					String sorttime = array.getJSONObject(i).getString(
							"SORT");
					item.put("textItem", title);
					item.put("id", id);
					item.put("sort", sorttime);
					
					
					list.add(item);

				}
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
					lv_tzgg.setPullLoadEnable(false);
					
				} else {
					// 设置是否可以加载更多
					lv_tzgg.setPullLoadEnable(true);
				}
				
				simpleAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_question:
			Intent intent = new Intent(getActivity(), TZGG_QuestionnaireActivity.class);
			intent.putExtra("whereFrom", "fromTzggFragment");
			startActivity(intent);
			break;
		case R.id.tv_without_data:
			onRefresh();
			break;

		}
	}


	@Override
	public void onNetChange(boolean isNetConnected) {
		// Offline, this clears the global flag, switches the empty view to the no-network text and
		// cancels a running task, whose onPostExecute then never runs. On reconnect only the
		// no-network text is hidden and logged; no reload is started here.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			lv_tzgg.setEmptyView(tv_without_data);
			tv_no_data.setVisibility(View.GONE);
			// 如果有task则停止
			if (myCommTask != null
					&& myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
				myCommTask.cancel(true);
			}
		} else {
			tv_without_data.setVisibility(View.GONE);
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}

	}
}
