/*
 * Shows the signed-in member's contacts as a paged list whose rows open a detail screen or,
 * through a swipe menu, delete that contact after a confirmation dialog. onCreate reads the member
 * id, starts the first load, then builds the views and the adapter. CommTask posts the paging
 * fields to the remote "personContact" method and merges the returned rows into the shared list
 * that the adapter draws. DeleteMessage sends the chosen row's id and, on success, reloads from
 * the first page through onRefresh. The fields pageNo, upAndDown and id are set on the main thread
 * and read by these tasks when they run, and a lost connection cancels whichever task is running.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.adapter.GRZX_DelAdapter;
import com.pelletia.hbyt.grzx.swipe.SwipeLayout;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.view.XListView.IXListViewListener;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用联系人类
 */
public class GRZX_OtherOneInfoActivity extends BaseActivity implements
		OnClickListener, NetworkListener.EventHandler,IXListViewListener {
	/**
	 * Set in onCreate and used as the context for listener registration, the activity stack and
	 * the preferences lookup.
	 */
	private static GRZX_OtherOneInfoActivity instance;
	private RelativeLayout grzx_rl;
	private ImageButton top_back_btn;
	private TextView top_title_text;
	private ImageButton top_addother_btn;
	private TextView grzx_otherone_wout_data;
	private TextView grzx_otherone_no_data;

	private XListView grzx_otherlist;
	/**
	 * Backing rows for delAdapter, each a map with "id", "personName" and "linkAddress". CommTask
	 * changes it on the main thread and then calls notifyDataSetChanged, and the row click
	 * listeners read "id" from it by position.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Handler mHandler;

	private String userid;// 用户ID
	/**
	 * Written by the swipe menu's click handler just before delete() and read later by
	 * DeleteMessage in the background, so it holds the most recently tapped row.
	 */
	private String id;// 待删除联系人ID
	/**
	 * Reset to "0" by initData and onRefresh, then replaced by the server's "pageNo" after each
	 * successful load. onLoadMore sends the stored value as it is.
	 */
	private String pageNo;// 起始页
	private String pageSize = "15";// 每页条数
	/**
	 * CommTask reads this when results arrive: "1" clears the list before appending, and "0"
	 * appends to the rows already shown.
	 */
	private String upAndDown;// 1刷新 0加载更多

	private Map<String, Object> map;

	private GRZX_DelAdapter delAdapter;
	private CommTask myCommTask;
	private DeleteMessage deleteMessage;
	private UserInfoSharedPreferences mSPUtil;

	/**
	 * 初始化组件
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_grzx_otheroneinfo);
		// Registers for onNetChange callbacks. onDestroy removes the entry.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		userid = mSPUtil.getMemberId();
		mHandler = new Handler();
		// Loading before initView still works: CommTask's onPostExecute runs on the main thread,
		// so it cannot run before onCreate returns and the list view and adapter exist.
		initData();
		initView();
		setAdapter();// 初始化适配器
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		pageNo = "0";
		upAndDown = "1";

		if (HuabeiYTApplication.mNetWorkState) {
			messageDetail();
		}
	}

	/**
	 * 加载数据列表
	 */
	private void messageDetail() {
		myCommTask = new CommTask();
		// A new task is made on each call because an AsyncTask runs only once. Overwriting
		// myCommTask means onNetChange can cancel only the latest one.
		myCommTask.execute(new String[] {});
	}

	/**
	 * 适配器
	 */
	private void setAdapter() {

		// The adapter gets the same list object, so the changes CommTask makes show up after
		// notifyDataSetChanged.
		delAdapter = new GRZX_DelAdapter(GRZX_OtherOneInfoActivity.this, list,
				grzx_otherlist) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final SwipeLayout swipeLayout = (SwipeLayout) view
						.findViewById(getSwipeLayoutResourceId(position));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(
								GRZX_OtherOneInfoActivity.this,
								GRZX_OtherOneDetailInfoActivity.class);
						// position is fixed when the row is bound, but the id is read from list at
						// click time.
						it.putExtra("id", list.get(position).get("id")
								.toString());
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				LinearLayout ll_menu = (LinearLayout) view
						.findViewById(R.id.ll_menu);
				ll_menu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is stored first because the delete runs only after the user
						// confirms the dialog.
						id = list.get(position).get("id").toString();
						delete();
						swipeLayout.close();
					}
				});
				// 列表滚动时关闭滑动菜单
				grzx_otherlist.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						swipeLayout.close();
					}
				});
				return view;
			}
		};

		grzx_otherlist.setAdapter(delAdapter);
	}

	/**
	 * 删除
	 */
	public void delete() {
		// On confirm, DeleteMessage runs with whatever id holds at that moment. If the network
		// flag is false, it shows a toast and sends nothing.
		final StyleAlertDialog dialog = new StyleAlertDialog(this,
				R.style.MyDialog);
		String title = getResources().getString(
				R.string.dialog_delete_title_text);
		String positive = getResources().getString(
				R.string.dialog_button_ok_text);
		String negative = getResources().getString(
				R.string.dialog_button_cancel_text);

		dialog.setTitleMsg(title);
		dialog.setPositiveButton(positive, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				/**
				 * 加载删除数据
				 */
				if (HuabeiYTApplication.mNetWorkState) {
					deleteMessage = new DeleteMessage();
					deleteMessage.execute(new String[] {});
				} else
					ToastUtil.makeText(GRZX_OtherOneInfoActivity.this, "当前网络不可用,请检查网络设置",
							1000).show();
			}
		});
		dialog.setNegativeButton(negative, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 结束上拉下拉
	 */
	private void onLoad() {
		// Ends the header and footer animations together, whichever gesture started them.
		grzx_otherlist.stopRefresh();
		grzx_otherlist.stopLoadMore();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_addother_btn = (ImageButton) findViewById(R.id.top_addother_btn);
		grzx_otherone_wout_data = (TextView) findViewById(R.id.grzx_otherone_wout_data);
		grzx_otherone_no_data = (TextView) findViewById(R.id.grzx_otherone_no_data);

		grzx_otherone_wout_data.setOnClickListener(this);
		top_addother_btn.setOnClickListener(this);
		top_title_text.setText("常用联系人");

		grzx_otherlist = (XListView) findViewById(R.id.grzx_otherlist);
		// Starts enabled. CommTask turns it off or on again from each response's pageState.
		grzx_otherlist.setPullLoadEnable(true);

		// When offline at start, the list shows the no-network text as its empty view, and the
		// no-data text is hidden.
		if (!HuabeiYTApplication.mNetWorkState) {
			grzx_otherlist.setEmptyView(grzx_otherone_wout_data);
			grzx_otherone_no_data.setVisibility(View.GONE);
		}

		grzx_otherlist.setXListViewListener(this, 13);

		top_back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_addother_btn:
			Intent intent = new Intent(GRZX_OtherOneInfoActivity.this,
					GRZX_OtherOneCreateInfoActivity.class);
			startActivity(intent);
			break;
		// Tapping the no-network text retries the first page through onRefresh.
		case R.id.grzx_otherone_wout_data:
			onRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 检测网络的改变
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Nothing happens on reconnect, and mNetWorkState is not set back to true here.
		if (isNetConnected) {// 网络连接上了

		} else {// 网络连接断了
			// The global flag goes false, the no-network empty view is shown, and any running task
			// is cancelled. After cancel(true), AsyncTask calls onCancelled instead of
			// onPostExecute, so no result is merged.
			HuabeiYTApplication.mNetWorkState = false;
			grzx_otherlist.setEmptyView(grzx_otherone_wout_data);
			grzx_otherone_no_data.setVisibility(View.GONE);
			if (deleteMessage != null
					&& deleteMessage.getStatus() == AsyncTask.Status.RUNNING) {
				deleteMessage.cancel(true);
			}
			if (myCommTask != null
					&& myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
				myCommTask.cancel(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh restarts paging from page "0" and replaces the list instead of adding to it.
		pageNo = "0";
		upAndDown = "1";
		if (HuabeiYTApplication.mNetWorkState)
			messageDetail();
		else
			ToastUtil.makeText(GRZX_OtherOneInfoActivity.this, "当前网络不可用，请检查网络设置",
					1000).show();

		// The pull indicators stop after 2000 ms whether or not the request has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// pageNo is left as the last response set it. When offline, no request is sent and no
		// toast appears, but the indicators still stop after 2 s.
		upAndDown = "0";
		if (HuabeiYTApplication.mNetWorkState)
			messageDetail();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	/**
	 * 加载列表
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";

		/**
		 * 后台执行体
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// Every request carries userId, pageNo, pageSize "15" and upAndDown. Any
				// exception, including a failed remote call, returns false, and onPostExecute then
				// does nothing.
				JSONObject jo = new JSONObject();
				jo.put("userId", userid);
				jo.put("pageNo", pageNo);
				jo.put("pageSize", pageSize);
				jo.put("upAndDown", upAndDown);

				params = jo.toString();
				methodName = "personContact";
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * 执行完毕操作
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the list and the indicators are left as they are, and the posted onLoad
			// stops the indicators later.
			if (result == false)
				return;

			try {
				JSONObject job = new JSONObject(resultString);
				String respState = job.getString("respState");

				// The list is changed only when respState is "0000". Any other value leaves the
				// screen unchanged.
				if (respState.equals("0000")) {

					grzx_otherlist.setVisibility(View.VISIBLE);
					// When the request succeeds, an empty result shows the no-data text instead of
					// the no-network text.
					grzx_otherlist.setEmptyView(grzx_otherone_no_data);
					grzx_otherone_wout_data.setVisibility(View.GONE);

					// Rows are parsed into listNew first. If any row lacks "id", "personName" or
					// "linkAddress", getString throws, the outer catch skips the merge, and list
					// keeps its earlier rows.
					JSONArray array = new JSONArray(
							job.getJSONArray("list").toString());
					List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						map = new HashMap<String, Object>();
						JSONObject json = array.getJSONObject(i);

						String id = json.getString("id");
						String personName = json.getString("personName");
						String linkAddress = json.getString("linkAddress");

						map.put("id", id);
						map.put("personName", personName);
						map.put("linkAddress", linkAddress);

						listNew.add(map);
					}
					if (upAndDown.equals("1"))
						list.clear();
					for (int i = 0; i < listNew.size(); i++) {
						list.add(listNew.get(i));
					}
					String pageState = job.getString("pageState");
					// The server's pageNo is kept for the next onLoadMore request.
					pageNo = job.getString("pageNo");

					// A pageState of "0" stops the indicators, disables pull-to-load and shows a
					// toast. "1" re-enables it, and any other value leaves it unchanged.
					if (pageState.equals("0")) {
						onLoad();
						grzx_otherlist.setPullLoadEnable(false);
						ToastUtil.makeText(GRZX_OtherOneInfoActivity.this,
								"已全部加载", 1000).show();
					} else if (pageState.equals("1")) {
						grzx_otherlist.setPullLoadEnable(true);

					}
					delAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除
	 */
	public class DeleteMessage extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";

		/**
		 * 后台执行体
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				// Only the stored contact id is sent.
				jo.put("id", id);

				params = jo.toString();
				methodName = "mobileDelOnePerson";
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * 执行完毕操作
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false)
				return;

			try {
				JSONObject job = new JSONObject(resultString);
				String tip = job.getString("tip");
				// A tip of "0000" reloads from page 0 through onRefresh, so the deleted row
				// disappears. "0001" shows a failure toast, and any other value shows nothing.
				if (tip.equals("0000")) {
					onRefresh();
					ToastUtil.makeTextWithImg(GRZX_OtherOneInfoActivity.this,
							R.drawable.app_request_success, "删除成功",
							1000).show();
				} else if (tip.equals("0001"))
					ToastUtil.makeText(GRZX_OtherOneInfoActivity.this,
							"删除失败,稍后再试", 1000).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
