/*
 * Shows the user's sent comments in a pull-to-refresh list and lets each one be deleted.
 * onCreateView reads the member id, starts GetSendCommentList when the application's network flag
 * is set, and binds the shared list to a SendPingLunAdapter. GetSendCommentList posts userId,
 * pageNo, pageSize and upAndDown to the remote getSendCommentList method. On respState "0000" it
 * turns each JSON item into a map and either replaces the list or appends to it. Tapping a row's
 * delete label records commentId and index and shows a confirm dialog, after which DeletePL calls
 * deleteById and removes that row. onNetChange toggles the offline banner and cancels running
 * tasks when connectivity drops.
 */
package com.pelletia.hbyt.weibo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.adapter.SendPingLunAdapter;
import com.pelletia.huabeiyt.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendCommentFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener,
		NetworkListener.EventHandler {
	
	/**
	 * Rows shared with the adapter. Each map holds the string fields parsed from one comment, plus
	 * "images" when present. The list is changed in place so that notifyDataSetChanged shows the
	 * new contents.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	/**
	 * Set in onCreate and used as the object registered with NetworkListener.
	 */
	private static SendCommentFragment instance = null;
	private UserInfoSharedPreferences mSPUtil;
	private View view ; // 缓存的view
	private String userid;
	private GetSendCommentList getSendCommentList;
	private DeletePL deletePL;
	/**
	 * "1" makes the next result replace the list (refresh), "0" makes it append (load more);
	 * onRefresh and onLoadMore set it before each request.
	 */
	private String upAndDown="1";
	/**
	 * Paging cursor sent to the server; reset to "0" on refresh and replaced by the pageNo the
	 * server returns after each successful load.
	 */
	private String pageNo="0";
	/**
	 * commentId and index are written by the delete click and read by DeletePL after confirmation,
	 * so a later tap overwrites them.
	 */
	private String commentId;
	private XListView sendListView;
	private TextView netRemind;
	private SendPingLunAdapter sendplAdapter;
	private Handler mHandler;
	private TextView send_no_net;
	private TextView send_wout_data;
	private TextView tvDelete;
	private Map<String, Object> map;
	private int index;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		// Registration makes onNetChange fire on connectivity changes; onDestroy removes it again.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance.getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister so the static listener list stops calling back into a destroyed fragment.
		NetworkListener.mListeners.remove(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.weibo_sendpinglun, container,
					false);
			
			// The fetch starts before the views exist, but its onPostExecute runs later on the
			// main thread, after initView and setAdapter have assigned sendListView and
			// sendplAdapter.
			initData();
			initView();
			setAdapter();
			mHandler = new Handler();
		return view;
	}

	private void initData() {
		userid = mSPUtil.getMemberId();
		if (HuabeiYTApplication.mNetWorkState) {
			getSendCommentList = new GetSendCommentList();
			getSendCommentList.execute();
		}
	}

	private void initView() {
		netRemind= (TextView) view.findViewById(R.id.netremind);
		sendListView = (XListView) view.findViewById(R.id.xListView_send);
		send_no_net=(TextView) view.findViewById(R.id.send_no_net);
		send_wout_data= (TextView) view.findViewById(R.id.weibo_pl_wout_send);
		sendListView.setPullLoadEnable(true);
		sendListView.setXListViewListener(this, 8);
		send_no_net.setOnClickListener(this);
		// Offline at creation: the empty view becomes the send_no_net label, whose click runs
		// onRefresh as a retry.
		if(!HuabeiYTApplication.mNetWorkState){
			netRemind.setVisibility(View.VISIBLE);
			sendListView.setEmptyView(send_no_net);
			send_wout_data.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter() {
		
		// Wraps the adapter so each row's delete label gets a listener that captures that row's
		// final position.
		sendplAdapter = new SendPingLunAdapter(getActivity(),list){
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				tvDelete=(TextView)view.findViewById(R.id.tv_mypinglun_delete);
				tvDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saved before the dialog opens because DeletePL reads these fields once
						// the user confirms.
						commentId=list.get(position).get("commentId").toString();
						index=position;
						if(HuabeiYTApplication.mNetWorkState){
							delete();	
						} else {
							ToastUtil
							.makeText(
									getActivity(),
									"当前网络不可用,请检查网络设置", 1000)
							.show();
						}
					}
				});
				return view;
			}
		};
		sendListView.setAdapter(sendplAdapter);
	}
	
	/**
	 * Loads one page of sent comments; the request parameters are read from the fragment's fields
	 * when doInBackground runs.
	 */
	public class GetSendCommentList extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String pageSize="15";
		
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// For example, userid "42" on a refresh gives
				// {"userId":"42","pageNo":"0","pageSize":"15","upAndDown":"1"}.
				params = "{\"userId\":\""+userid+"\",\"pageNo\":\""+pageNo+"\",\"pageSize\":\""+pageSize+"\",\"upAndDown\":\""+upAndDown+"\"}";
				methodName = "getSendCommentList";
				resultString = CallService.queryRemoteInfor(methodName,
						params, mSPUtil, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the remote call returns false, so onPostExecute parses nothing
				// and leaves the list as it was.
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// resultString的格式如：{"respState":"0000"}
			try {
				if (aBoolean) {

					// Malformed JSON or a missing key throws into the outer catch. Because items
					// are collected in listNew first, a failure partway through leaves list
					// unchanged.
					JSONObject jo = new JSONObject(resultString);
					String respState = jo.getString("respState");
					if (respState.equals("0000")) {
						sendListView.setVisibility(View.VISIBLE);
						// After a successful reply the empty view switches from the no-network
						// label to the no-data label.
						sendListView.setEmptyView(send_wout_data);
						send_no_net.setVisibility(View.GONE);
						
						
						String pageState = jo.getString("pageState");
						String pageNO = jo.getString("pageNo");

						JSONArray array = new JSONArray(
								jo.getJSONArray("list").toString());

						List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject json = array.getJSONObject(i);
							String userId = json.getString("userId");
							String commentId=json.getString("commentId");
							String username = json.getString("username");
							String userImg = json.getString("userImg");
							String ctime = json.getString("ctime");
							String content = json.getString("content");
							String weiboid=json.getString("weiboid");
							String wbcontent=json.getString("wbcontent");
							String replycommentid=json.getString("replycommentid");
							// Reply text arrives URL-encoded under "replyCommentContent" and is
							// stored under the lowercase key "replycommentcontent"; content and
							// wbcontent are decoded the same way below.
							String replycommentcontent=URLDecoder.decode(json.getString("replyCommentContent"),"UTF-8");
							String replyuid=json.getString("replyuid");
							String replyname=json.getString("replyname");
							
							content=URLDecoder.decode(content, "UTF-8");
							wbcontent=URLDecoder.decode(wbcontent, "UTF-8");
							
							map.put("userId", userId);
							map.put("username", username);
							map.put("userImg", userImg);
							map.put("ctime", ctime);
							map.put("content", content);
							map.put("commentId", commentId);
							map.put("wbcontent", wbcontent);
							map.put("replycommentid", replycommentid);
							map.put("weiboid", weiboid);
							map.put("replycommentcontent", replycommentcontent);
							map.put("replyuid", replyuid);
							map.put("replyname", replyname);
							
							// "images" is optional per item, so the adapter must cope with maps
							// lacking that key.
							if(json.has("images")){
								String contentImg=json.getString("images");
								map.put("images", contentImg);
							}
							listNew.add(map);

						}
						// On refresh the old rows are cleared so the new page replaces them; on
						// load more the new rows are added after the existing ones.
						if(upAndDown.equals("1")){
							list.clear();
							for(int i =0;i<list.size();i++){
								listNew.add(list.get(i));
							}
						}
						for(int j=0;j<listNew.size();j++){
							list.add(listNew.get(j));
						}
						// The server's pageNo becomes the cursor for the next load-more request.
						pageNo= pageNO;
						// pageState "0" stops the indicators and turns pull-up loading off; "1"
						// turns it back on; any other value leaves it unchanged.
						if (pageState.equals("0")) {
							onLoad();
							sendListView.setPullLoadEnable(false);
						} else if (pageState.equals("1")) {
							sendListView.setPullLoadEnable(true);
						}
						sendplAdapter.notifyDataSetChanged();

					} else if (respState.equals("0001")) {
						ToastUtil
						.makeText(getActivity(),
								"数据获取失败，请稍后再试", 1000)
						.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Stops both the refresh and the load-more indicators; called from results, network loss and
	 * the delayed runnables.
	 */
	private void onLoad() {
		sendListView.stopRefresh();
		sendListView.stopLoadMore();
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) { //网络变化监听
		// On loss the shared flag is cleared, the banner is shown and running tasks are cancelled;
		// cancel(true) keeps their onPostExecute from running.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			netRemind.setVisibility(View.VISIBLE);
			sendListView.setEmptyView(send_no_net);
			send_wout_data.setVisibility(View.GONE);
			onLoad();
			sendListView.setPullLoadEnable(false);
			if (getSendCommentList != null) {
				if (getSendCommentList.getStatus() == AsyncTask.Status.RUNNING) {
					getSendCommentList.cancel(true);
				}
			}
			if (deletePL != null) {
				if (deletePL.getStatus() == AsyncTask.Status.RUNNING) {
					deletePL.cancel(true);
				}
			}
		} else {
			// On reconnect only the banner and pull-up are restored; no reload starts until the
			// user refreshes.
			netRemind.setVisibility(View.GONE);
			sendListView.setPullLoadEnable(true);
			Log.e("NetWorkListener", "连接上了----true???" +isNetConnected);
		}
	}
	
	public void delete() {
		
		final StyleAlertDialog dialog = new StyleAlertDialog(getActivity(),
				R.style.MyDialog);
		String title = getResources().getString(R.string.dialog_delete_title_text);
		String btn_ok_text = getResources()
				.getString(R.string.dialog_button_ok_text);
		String btn_cancel_text = getResources().getString(
				R.string.dialog_button_cancel_text);
		dialog.setTitleMsg(title);
		dialog.setPositiveButton(btn_ok_text,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The network flag is checked again because it may have changed while the
						// dialog was open.
						if (HuabeiYTApplication.mNetWorkState) {
							deletePL=new DeletePL();
							deletePL.execute();
						}
					}
				});
		dialog.setNegativeButton(btn_cancel_text,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	public class DeletePL extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// For example, commentId "17" gives {"commentId":"17"}.
				params = "{\"commentId\":\""+commentId+"\"}";
				methodName = "deleteById";
				resultString = CallService.queryRemoteInfor(methodName,
						params, mSPUtil, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			try {
				if (aBoolean) {
					JSONObject jo = new JSONObject(resultString);
					// This reply reports its status under "tip", not the "respState" key used by
					// the list call.
					String tip = jo.getString("tip");
					if (tip.equals("0000")) {
						// Removes the row at the index stored by the click, then redraws the list.
						list.remove(list.get(index));
						sendplAdapter.notifyDataSetChanged();
						ToastUtil.makeTextWithImg(getActivity(), R.drawable.app_request_success,
								"删除成功",1000).show();

					} else if(tip.equals("0001")){
						ToastUtil
						.makeText(getActivity(),
								"删除失败，请稍后再试", 1000)
						.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The no-network label doubles as a retry button.
		case R.id.send_no_net:
			onRefresh();
			break;
      default:
			break;
		}
	}


	@Override
	public void onRefresh() { // 下拉刷新
        // Refresh restarts paging from page "0" and switches the next result to replace mode.
        pageNo="0";
        upAndDown="1";
		if (HuabeiYTApplication.mNetWorkState) {
			getSendCommentList = new GetSendCommentList();
			getSendCommentList.execute();
		} else {
			ToastUtil
					.makeText(
							getActivity(),
							"当前网络不可用,请检查网络设置", 1000)
					.show();
		}
		// Indicators stop after 2 seconds whether or not a request was sent or finished, so they
		// stop even when offline.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}


	@Override
	public void onLoadMore() { //上拉加载
		// pageNo is kept, so the request continues from the cursor set by the last response;
		// offline nothing is sent and no toast is shown.
		upAndDown="0";
		if (HuabeiYTApplication.mNetWorkState) {
			getSendCommentList = new GetSendCommentList();
			getSendCommentList.execute();
		} 
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

}
