/*
 * Shows the signed-in member's received comments as a paged list that a pull-down gesture reloads
 * and a pull-up gesture extends. onCreateView starts the first fetch when the application's
 * network flag is set, then binds the views and the adapter. GetRecCommentList sends the shared
 * pageNo and upAndDown fields to the remote service off the UI thread. Its onPostExecute decodes
 * each item into the shared list that the adapter reads. onCreate registers the fragment with
 * NetworkListener so that onNetChange can switch the offline and online views, and onDestroy
 * unregisters it.
 */
package com.pelletia.hbyt.weibo.fragment;

import android.content.Intent;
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
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.weibo.activity.ReplyWeiBoActivity;
import com.pelletia.hbyt.weibo.adapter.ReceivePingLunAdapter;
import com.pelletia.huabeiyt.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecCommentFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener, NetworkListener.EventHandler{
	private static RecCommentFragment instance = null;
	private View view;
	private Handler mHandler;
	private UserInfoSharedPreferences mSPUtil;
	private TextView netRemind;//提示网络连接
	private XListView recListView;
	private TextView rec_no_net;
	private TextView rec_wout_data;//无数据时显示
	private ReceivePingLunAdapter receiveplAdapter;
	private String userid;
	/**
	 * The adapter is built from this same list object, so filling it and then calling
	 * notifyDataSetChanged is what makes new rows appear.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private Map<String, Object> map;
	/**
	 * "1" means a pull-down reload that replaces the rows, and "0" means a pull-up that appends to
	 * them.
	 */
	private String upAndDown = "1" ;
	/**
	 * Sent to the server exactly as stored; after each successful response it is overwritten with
	 * the pageNo the server returns.
	 */
	private String pageNo = "0" ;
	private TextView tvReply;
	private GetRecCommentList getRecCommentList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance.getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将布局文件转换为View对象
		view = inflater.inflate(R.layout.weibo_receievepinglun, container, false);
		// The fetch starts before initView and setAdapter, but its onPostExecute runs later on the
		// UI thread, so the views and adapter exist by then. mHandler is created only here, so
		// onRefresh and onLoadMore depend on onCreateView having run.
		initData();
		initView();
		setAdapter();
		mHandler = new Handler();
		return view;
	}
	
	private void initData(){
		userid = mSPUtil.getMemberId();
		if(HuabeiYTApplication.mNetWorkState){
			getRecCommentList = new GetRecCommentList();
			getRecCommentList.execute();
		}
	}
	
	private void initView(){
		netRemind = (TextView)view.findViewById(R.id.netremind);
		recListView = (XListView) view.findViewById(R.id.xListView_receieve);
		rec_no_net = (TextView)view.findViewById(R.id.rec_no_net);
		rec_wout_data = (TextView)view.findViewById(R.id.weibo_pl_wout_receieve);
		recListView.setPullLoadEnable(true);
		recListView.setXListViewListener(this, 7);
		rec_no_net.setOnClickListener(this);
		// When offline, rec_no_net becomes the empty view, and tapping it calls onRefresh through
		// onClick.
		if(!HuabeiYTApplication.mNetWorkState){
			netRemind.setVisibility(View.VISIBLE);
			recListView.setEmptyView(rec_no_net);
			rec_wout_data.setVisibility(View.GONE);
		}
	}
	
	//设置数据显示的方式
	private void setAdapter(){
		receiveplAdapter = new ReceivePingLunAdapter(getActivity(), list) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// tvReply is reassigned for every row; each listener captures its own position and
				// reads that row's map only when tapped.
				tvReply = (TextView) view.findViewById(R.id.receibed_pinglun_myreply);
				tvReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every key read here is put for each item in onPostExecute, so toString
						// does not meet a missing entry.
						String replyuid = list.get(position).get("replyuid").toString();
						String weiboid = list.get(position).get("weiboid").toString();
						String username = list.get(position).get("username").toString();
						String content = list.get(position).get("content").toString();
						String commentId = list.get(position).get("commentId").toString();
						String userId = list.get(position).get("userId").toString();
						//flag为0表示评论
						String flag = "0" ;
						Intent intent = new Intent(getActivity(),ReplyWeiBoActivity.class);
						intent.putExtra("flag", flag);
						intent.putExtra("replyUid", replyuid);
						intent.putExtra("weiboId", weiboid);
						intent.putExtra("orginname", username);
						intent.putExtra("orgincontent", content);
						intent.putExtra("orginId", commentId);
						intent.putExtra("userId", userId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				return view;
			}
		};
		recListView.setAdapter(receiveplAdapter);
	}
	
	// 获取收到的评论数据列表
  	public class GetRecCommentList extends AsyncTask<String, Void, Boolean>{
  		String params = "";
  		String resultString = "";
  		String methodName = "";
  		/**
  		 * Fixed page size of 15, sent as a quoted string like the other fields.
  		 */
  		String pageSize = "15" ;
  		
  		@Override
  		protected Boolean doInBackground(String... args) {
  			boolean result = true;
  			try {
  				//设置参数，调用接口的方法getRecCommentList
  				params = "{\"userId\":\""+userid+"\",\"pageNo\":\""+pageNo+"\",\"pageSize\":\""+pageSize+"\",\"upAndDown\":\""+upAndDown+"\"}";
  				methodName = "getRecCommentList";
  				resultString = CallService.queryRemoteInfor(methodName, params, mSPUtil, getActivity());
  			} catch (Exception e) {
  				// On failure onPostExecute skips all parsing, so the list and the pull-up setting
  				// stay as they were.
  				result = false;
  				e.printStackTrace();
  			}
  			return result;
  		}
  		@Override
  		protected void onPostExecute(Boolean result) {
  			try {
  				if (result) {
  					JSONObject jo = new JSONObject(resultString);
  					String respState = jo.getString("respState");
  					// Only "0000" changes the list; "0001" shows a toast, and any other code is
  					// silently ignored.
  					if(respState.equals("0000")){
  						recListView.setVisibility(View.VISIBLE);
  						// From here an empty result shows the no-data text instead of the
  						// no-network view.
  						recListView.setEmptyView(rec_wout_data);
  						rec_no_net.setVisibility(View.GONE);
  						String pageState = jo.getString("pageState");//1：未加载完，0：已加载完
  						String pageNO = jo.getString("pageNo");
  						JSONArray array = new JSONArray(jo.getJSONArray("list").toString());
  						//接收新的评论内容
  						List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
  						for (int i = 0; i < array.length(); i++) {
  							map = new HashMap<String, Object>();
  							// A missing required key throws and aborts the whole batch; because
  							// list is changed only after this loop, it then stays untouched.
  							JSONObject json = array.getJSONObject(i);
  							String userId = json.getString("userId");
  							String commentId = json.getString("commentId");
  							String username = json.getString("username");
  							String userImg = json.getString("userImg");
  							String ctime = json.getString("ctime");
  							String content = json.getString("content");
  							//返回被评论的微博内容
  							String weiboid = json.getString("weiboid");
  							String wbcontent = json.getString("wbcontent");
  							//返回此回复的评论内容
  							String replycommentid = json.getString("replycommentid");
  							String replycommentcontent = json.getString("replyCommentContent");
  							String replyuid = json.getString("replyuid");
  							// URLDecoder turns percent escapes back into UTF-8 text and '+' into a
  							// space; a malformed escape throws and aborts the batch too.
  							replycommentcontent = URLDecoder.decode(replycommentcontent,"UTF-8");
  							//获取内容需要解码
  							content = URLDecoder.decode(content,"UTF-8");
  							wbcontent = URLDecoder.decode(wbcontent,"UTF-8");
  							//获取接口中存储的值
  							map.put("userId", userId);
  							map.put("username", username);
  							map.put("userImg", userImg);
  							map.put("ctime", ctime);
  							map.put("content", content);
  							map.put("commentId", commentId);
  							map.put("wbcontent", wbcontent);
  							map.put("replycommentid", replycommentid);
  							//item显示微博部分的weiboid
  							map.put("weiboid", weiboid);
  							map.put("replycommentcontent", replycommentcontent);
  							map.put("replyuid", replyuid);
                          	//增加对图片链接地址的处理
  							if(json.has("images")){
  								String contentImg = json.getString("images");
  								map.put("images", contentImg);
  							}
  							listNew.add(map);
  						}
  						//如果是下拉刷新，则清空已显示的数据
  						if(upAndDown.equals("1")){
  							list.clear();
  							for(int i=0 ; i<list.size(); i++){
  								listNew.add(list.get(i));
  							}
  						}
  						//将接口显示的数据添加到控件listView显示
  						for (int i = 0; i < listNew.size(); i++) {
  							list.add(listNew.get(i));
  						}
                      	//记录服务器返回的pageNo，用于下次请求
                      	pageNo = pageNO ;
                      	//pageState:1：未加载完，0：已加载完
  						if(pageState.equals("0")){
  							onLoad();
  							recListView.setPullLoadEnable(false);
  							ToastUtil.makeText(getActivity(), "已全部加载", 1000).show();
  						}else if (pageState.equals("1")) {
  							recListView.setPullLoadEnable(true);
  						}
  						receiveplAdapter.notifyDataSetChanged();
  					}else if (respState.equals("0001")) {
  						ToastUtil.makeText(getActivity(), "数据获取失败，请稍后再试", 1000).show();
  					}
  				}
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		}
  	}
	
  	
	//停止读取数据，刷新界面
	private void onLoad() {
		recListView.stopRefresh();
		recListView.stopLoadMore();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// A disconnect clears the shared flag, so later refresh and load-more calls do not start a
		// request; the reconnect branch only restores the UI and does not fetch.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			netRemind.setVisibility(View.VISIBLE);
			recListView.setEmptyView(rec_no_net);
			rec_wout_data.setVisibility(View.GONE);
			onLoad();
			recListView.setPullLoadEnable(false);
			// With cancel(true) the running thread is interrupted, and AsyncTask then calls
			// onCancelled instead of onPostExecute, so a cut-off request never touches the list.
			if(getRecCommentList!=null && getRecCommentList.getStatus() == AsyncTask.Status.RUNNING){
  				getRecCommentList.cancel(true);
  			}
		} else {
			netRemind.setVisibility(View.GONE);
			recListView.setPullLoadEnable(true);
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_no_net:
			onRefresh();
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Going back to page "0" and mode "1" makes the next response replace the whole list.
		pageNo = "0" ;
		upAndDown = "1" ;
		if(HuabeiYTApplication.mNetWorkState){
			getRecCommentList = new GetRecCommentList();
			getRecCommentList.execute();
		}else{
			ToastUtil.makeText(getActivity(), "当前网络不可用,请检查网络设置", 1000).show();
		}
		// The indicators are stopped after 2000 ms whether or not the request has finished, so the
		// spinner also ends when offline or on a slow reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多数据，每次加载15条，upAndDown为0表示上拉加载
		upAndDown = "0" ;
		if(HuabeiYTApplication.mNetWorkState){
			getRecCommentList = new GetRecCommentList();
			getRecCommentList.execute();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
}
