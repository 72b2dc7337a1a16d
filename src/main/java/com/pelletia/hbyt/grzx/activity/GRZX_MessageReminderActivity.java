/*
 * Shows a paged, swipe-to-delete list of the user's reminder messages, loaded from the remote
 * tradeHandle service with trade code 029 and deleted with trade code 032. onCreate reads the ID
 * card number and ticket from shared preferences, then starts a QueryMessageDetail task whose
 * onPostExecute parses the JSON rows into maps in the shared list the adapter displays. Pull-down
 * refresh resets paging and replaces the list, while load-more sends the last row's timestamp and
 * appends. Tapping a row opens GRZX_MsgShowActivity with its message id, and the delete menu
 * stores the row's position, id and type in fields that DeleteMessage reads after the user
 * confirms. Losing the network cancels running tasks and switches the empty view.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.adapter.GRZX_MessageRemDelAdapter;
import com.pelletia.hbyt.grzx.swipe.SwipeLayout;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.network.NetworkListener.EventHandler;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.StyleAlertDialog;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.hbyt.view.XListView.IXListViewListener;
import com.pelletia.huabeiyt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRZX_MessageReminderActivity extends BaseActivity implements OnClickListener, IXListViewListener, EventHandler {
	
	/**
	 * Set in onCreate and passed as the context or listener to the adapter, NetworkListener and
	 * XListView; onDestroy clears it only if it still points to this screen.
	 */
	private static GRZX_MessageReminderActivity instance;
	private ImageButton top_back_btn,top_home_btn;
	private TextView top_title_text,message_no_data,message_wout_data;
	private GRZX_MessageRemDelAdapter messageRemDelAdapter;
	private XListView grzx_messagelist;
	/**
	 * Reused by QueryMessageDetail, which assigns a fresh HashMap here for each parsed row before
	 * filling it and adding it to the page.
	 */
	private Map<String,Object> map = null;
	/**
	 * Rows shown by the adapter; each map holds rkrq1 (raw timestamp JSON), rkrq (formatted time),
	 * messageId, title and type. Refresh clears it, load-more appends to it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listAfterDelete = new ArrayList<Map<String, Object>>();
	private UserInfoSharedPreferences mSPUtil;
	private String idcard;//身份证号
	private Handler mHandler;
	/**
	 * Sent as pageSize in every query.
	 */
	private String rowNum="15";
	/**
	 * index goes out as pageIndex and is only ever set to "1"; upAndDown "1" means replace the
	 * list and "0" means append; lastInfoRkrq goes out as rkrq and is empty on first load and
	 * after refresh.
	 */
	private String index, upAndDown,lastInfoRkrq="";
	/**
	 * Recorded by the delete menu so DeleteMessage can remove that row once the server confirms.
	 */
	private int position_del;
	private String messageId,type;
	/**
	 * Both task references are kept so onNetChange can cancel whichever is still running.
	 */
	private DeleteMessage deleteMessage;
	private QueryMessageDetail queryMessageDetail;
	
	private String mTicket;// 授权码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.activity_grzx_messagereminder);
		ActivityisClose.getInstance().addActivity(instance);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		
		mSPUtil =  UserInfoSharedPreferences.getInstance(GRZX_MessageReminderActivity.this);
		// Opening this screen resets the stored message count to "0".
		mSPUtil.setCount("0");//消息中心的数量清零
		idcard = mSPUtil.getIdCard();
		mTicket = mSPUtil.getMTicket();
		
		mHandler=new Handler();
		
		// The task posts its result to the main thread, so onPostExecute cannot run until onCreate
		// returns, by which time initView and setAdapter have created the list view and adapter it
		// uses.
		initData();
		initView();
		setAdapter();
	}

	// 加载数据
	private void initData() {
		index="1";
		upAndDown="1";
		// With no network nothing is fetched, and initView shows the no-network empty view
		// instead.
		if(HuabeiYTApplication.mNetWorkState){
			messageDetail();
		}
	}
	
	//消息提醒
	private void messageDetail() {
		queryMessageDetail = new QueryMessageDetail();
		queryMessageDetail.execute();
	}
	
	//消息适配器
	private void setAdapter() {
		// The adapter is given the same list object QueryMessageDetail fills, so
		// notifyDataSetChanged is enough to show new rows; getView adds click handling on top of
		// its swipe row.
		messageRemDelAdapter=new GRZX_MessageRemDelAdapter(instance, list, listAfterDelete, index) {
			@Override
            public View getView(final int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(GRZX_MessageReminderActivity.this,GRZX_MsgShowActivity.class);
						// The row's messageId becomes the "id" extra that GRZX_MsgShowActivity
						// reads.
						it.putExtra("id", list.get(position).get("messageId").toString());
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				});
				//点击删除菜单
                LinearLayout ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
                ll_menu.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						position_del=position;
						messageId = list.get(position).get("messageId").toString();
						type = list.get(position).get("type").toString();
						// Type "00" rows are broadcasts and get a toast instead of the delete
						// dialog.
						if(type.equals("00")){
							ToastUtil.makeText(GRZX_MessageReminderActivity.this, "此条消息为广播信息，暂时不能删除！", 1000).show();
						}else{
							delete();
						}
						// The swiped row is closed whether or not deletion goes ahead.
						swipeLayout.close();
					}
                });

                // Each getView call installs a new scroll listener in place of the previous one,
                // so any scroll closes the swipe layout of the most recently bound row.
                grzx_messagelist.setOnScrollListener(new OnScrollListener() {
                    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
                    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
                        swipeLayout.close();
                    }
                });
                return view;
            }
        };
        grzx_messagelist.setAdapter(messageRemDelAdapter);
	}

	//删除
	public void delete() {
        final StyleAlertDialog dialog = new StyleAlertDialog(GRZX_MessageReminderActivity.this, R.style.MyDialog);
        String title = getResources().getString(R.string.dialog_delete_title_text);
        String ok = getResources().getString(R.string.dialog_button_ok_text);
        String cancle = getResources().getString(R.string.dialog_button_cancel_text);
        dialog.setTitleMsg(title);
        //设置确定按钮的文本，也可以是id String转换得来的
        dialog.setPositiveButton(ok, new OnClickListener() {
            @Override public void onClick(View v) {
            	dialog.dismiss();
               if(HuabeiYTApplication.mNetWorkState){//有网络 调用服务器信息接口
            	   deleteMessage = new DeleteMessage();
            	   deleteMessage.execute();
               }else{
				   ToastUtil.makeText(GRZX_MessageReminderActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
               }
            }
        });
        //设置取消按钮的文本，也可以是id String转换得来的
        dialog.setNegativeButton(cancle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
        dialog.show();
	}
	
	/**
	 * Ends both the refresh and load-more indicators; called 2000 ms after each request starts and
	 * again when every row has been loaded.
	 */
	private void onLoad() { //停止刷新或加载
		grzx_messagelist.stopRefresh();
		grzx_messagelist.stopLoadMore();
	}

	private void initView() {
		top_home_btn=(ImageButton)findViewById(R.id.top_home_btn);
		top_back_btn=(ImageButton)findViewById(R.id.top_back_btn);
		top_title_text=(TextView)findViewById(R.id.top_title_text);
		top_home_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		top_title_text.setText("消息提醒");
		
		message_no_data = (TextView)findViewById(R.id.message_no_data);
		message_wout_data = (TextView)findViewById(R.id.message_wout_data);
		message_wout_data.setOnClickListener(this);
		grzx_messagelist = (XListView) findViewById(R.id.grzx_messagelist);
		// Load-more starts enabled; QueryMessageDetail turns it off once the list size equals
		// totalCount.
		grzx_messagelist.setPullLoadEnable(true);//加载更多
		
		//当前无网络时空显示提示信息
		if (!HuabeiYTApplication.mNetWorkState) {
			grzx_messagelist.setEmptyView(message_wout_data);
			message_no_data.setVisibility(View.GONE);
		}
		//下拉刷新
		grzx_messagelist.setXListViewListener(instance,12);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			Intent intent = new Intent(GRZX_MessageReminderActivity.this,
					GRZXActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.top_home_btn:
			Intent it=new Intent(GRZX_MessageReminderActivity.this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.message_wout_data:
			// Tapping the no-network empty view retries exactly like a pull-down refresh.
			onRefresh();
			break;
		}
	}

	@Override
	public void onRefresh() {//下拉刷新
		// First page with an empty start time, so the next result replaces the whole list.
		index="1";
		upAndDown="1";
		lastInfoRkrq="";
		if(HuabeiYTApplication.mNetWorkState){
			messageDetail();
		}else{
			ToastUtil.makeText(GRZX_MessageReminderActivity.this, "当前网络不可用，请检查网络设置", 1000).show();
		}
		// The indicator stops after a fixed 2000 ms, however long the request actually takes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {//上拉加载
		// "0" makes QueryMessageDetail append the next page instead of clearing the list.
		upAndDown="0";
		//取最后一条消息的入库时间作为查询起点
		try {
			// rkrq1 holds the raw JSON string of the timestamp object, and its "time" field
			// becomes the query start. With no row the start stays as it was ("" before any page).
			if (!list.isEmpty()) {
				JSONObject job = new JSONObject(list.get(list.size()-1).get("rkrq1").toString());
				lastInfoRkrq = job.getString("time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(HuabeiYTApplication.mNetWorkState){
			messageDetail();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only disconnection is acted on; on reconnect the user must refresh to reload.
		if(!isNetConnected){
			HuabeiYTApplication.mNetWorkState = false;
			grzx_messagelist.setEmptyView(message_wout_data);
			message_no_data.setVisibility(View.GONE);
			
			if (queryMessageDetail != null) {
				if (queryMessageDetail.getStatus() == Status.RUNNING) {
					// A task cancelled this way does not call onPostExecute, so the list and views
					// stay as they were.
					queryMessageDetail.cancel(true); 
				}
			}
			
			if (deleteMessage != null) {
				if (deleteMessage.getStatus() == Status.RUNNING) {
					deleteMessage.cancel(true); 
				}
			}
		}else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops NetworkListener from calling onNetChange on this destroyed screen.
		NetworkListener.mListeners.remove(this);
		if (instance == this) instance = null;// a newer screen may already hold it
	}
	
	/**
	 * Returns false only if the remote call throws; onPostExecute then does nothing.
	 */
	public class DeleteMessage extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";

		@Override protected Boolean doInBackground(String... args) {
			try {
				params = "{\"id\":\"" +messageId+"\"," + // 消息ID
						"\"CARDID\":\"" + idcard + "\"," + // 证件号
						"\"TICKET\":\"" + mTicket + "\"," + // 授权码
						"\"tradecode\":\"032\"," + // 交易码
						"\"channel\":\"02\"}"; // 分配的渠道编码，普通为02
				methodName="tradeHandle";
				resultString = PelletiaCallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override protected void onPostExecute(Boolean result) {
			if (result) {
				JSONObject jo;
				try {
					jo = new JSONObject(resultString);
					JSONArray returnJson = jo.getJSONArray("returnJson");
					JSONObject object = returnJson.getJSONObject(0);
					String delResult = object.getString("delResult");
					// The first returnJson entry's delResult is compared as the text "true"; any
					// other value shows the failure toast, and a parse error is only logged.
					if(delResult.equals("true")){
						ToastUtil.makeTextWithImg(GRZX_MessageReminderActivity.this, R.drawable.app_request_success, "删除成功", 1000).show();
						// Removes the row at the index recorded when the menu was tapped.
						list.remove(position_del);
						messageRemDelAdapter.notifyDataSetChanged();
					}else{
						ToastUtil.makeText(GRZX_MessageReminderActivity.this, "删除失败", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Requests one page with trade code 029, using rowNum, index and lastInfoRkrq as pageSize,
	 * pageIndex and rkrq; returns false only if the call throws.
	 */
	public class QueryMessageDetail extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";

		@Override protected Boolean doInBackground(String... args) {
			try {
				params = "{\"sfzh\":\"" +idcard+ "\"," + // 身份证号
						"\"CARDID\":\"" + idcard + "\"," + // 证件号
						"\"TICKET\":\"" + mTicket + "\"," + // 授权码
						"\"tradecode\":\"029\"," + // 交易码
						"\"channel\":\"02\"," + // 分配的渠道编码，普通为02
						"\"pageSize\":\""+rowNum+"\"," + // 每页显示消息数
						"\"rkrq\":\""+lastInfoRkrq+"\"," + // 查询起始时间
						"\"pageIndex\":\""+index+"\"}"; // 查询起始页面
				methodName="tradeHandle";
				resultString = PelletiaCallService.queryRemoteInfor(methodName, params,mSPUtil,context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override protected void onPostExecute(Boolean result) {
			try {
				if (result) {
					grzx_messagelist.setVisibility(View.VISIBLE);
					// After a successful call the empty view becomes the no-data text, replacing
					// the no-network one.
					grzx_messagelist.setEmptyView(message_no_data);
					message_wout_data.setVisibility(View.GONE);
					
					JSONObject jo;
					jo = new JSONObject(resultString);
					JSONArray returnJson = jo.getJSONArray("returnJson");
					JSONObject jsonObject = returnJson.getJSONObject(0);
					JSONArray jsonArray = jsonObject.getJSONArray("dataPageList");
					List<Map<String, Object>> listNew = new ArrayList<Map<String, Object>>();
					String totalCount = jsonObject.getString("totalCount");
					for (int i = 0; i < jsonArray.length(); i++) {
						map=new HashMap<String,Object>();
						JSONObject jObject = jsonArray.getJSONObject(i);
						String id = jObject.getString("id");
						String title = jObject.getString("title");
						String type = jObject.getString("type");
						String rkrq = jObject.getString("rkrq");
						//将json串格式化成json对象
						net.sf.json.JSONObject rkrqObject = net.sf.json.JSONObject.fromObject(rkrq);
						long timeLong = rkrqObject.getLong("time");
						Date date = new Date(timeLong);
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						// The raw JSON is kept so onLoadMore can read its time field back as the
						// next query start.
						map.put("rkrq1",rkrq);
						map.put("rkrq", sf.format(date));
						map.put("messageId",id);
						map.put("title",title);
						map.put("type",type);
						listNew.add(map);
					}
					// All rows were parsed into listNew first, so a malformed row throws before
					// the list is touched and the current rows stay.
					if(upAndDown.equals("1")){
						list.clear();
					}
					for(int i=0;i<listNew.size();i++){
						list.add(listNew.get(i));
					}
					//判断时候已经全部加载完成
					if(totalCount.equals(list.size()+"")){
						onLoad();
						grzx_messagelist.setPullLoadEnable(false);
						ToastUtil.makeText(GRZX_MessageReminderActivity.this, "已全部加载", 1000).show();
					}else{
						grzx_messagelist.setPullLoadEnable(true);
					}
					messageRemDelAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
