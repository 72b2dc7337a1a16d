/*
 * Shows a paged list of payment records for the ID card holder stored in preferences, filtered by
 * an optional date range and payment item. onCreate reads the name and ID card and registers the
 * fragment for network events. onCreateView then binds the widgets, builds the list adapter and
 * creates the date dialog. Touching a date field opens the shared DatePickerDialog, and onDateSet
 * writes the date into the field recorded in clickId. The query button, pull-to-refresh and
 * load-more all go through initData, which starts a JfjlTask. That task sends the shared index,
 * rownum, jfxm and date values, and its onPostExecute fills jfjlList, which the adapter renders.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.huabeiyt.R;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * 缴费记录Fragment 包括查询缴费记录信息，缴费记录查询条件下拉列表
 */
public class JfjlFragment extends Fragment implements View.OnTouchListener,
		DatePickerDialog.OnDateSetListener, View.OnClickListener,
		NetworkListener.EventHandler, XListView.IXListViewListener {

	/** 日期选择控件 */
	private DatePickerDialog datePickerDialog;
	/** Fragment对象 */
	private static JfjlFragment instance = null;
	/** 缴费记录查询视图 */
	private View mainView ;
	/** 查询开始时间 */
	private EditText etStartTime;
	/** 查询结束时间 */
	private EditText etEndTime;
	/** PopupWindow对象 */
	private PopupWindow popupWindow;
	/** 信息集合 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch entry shared by getView, which points it at the row being drawn, and
	 * showPopupWindow, which builds each menu entry in it; neither relies on its value after
	 * returning.
	 */
	private Map<String, Object> map;
	private String payitem;
	/** 查询按钮 */
	private Button myButton;
	/** 关于下拉列表 */
	private ListView lv_group;
	/** 缴费记录查询类型 */
	private TextView textview_type;
	private TextView textView_name1;
	private TextView textView_idcard1;
	/** 缴费项目TyPE */
	private String type;
	/** 缴费项目 */
	private String jfxm = ""; 
	/**
	 * Created in onCreate; onRefresh uses it to stop the refresh indicator two seconds after a
	 * refresh starts.
	 */
	private Handler mHandler;
	/** 设置listview的分页标识 */
	private String index = "1";
	/** XListView查询控件  */
	private XListView listview_jfjl;
	/** 分页标识 */
	private String upAndDown;
	/** 分页页码 */
	private String pageNo = "0";
	/** 每页显示条数  */
	private String rownum = "5";
	/** 缴费项目图标 */
	private ImageView imageview;
	/** 缴费记录查询无数据控件 */
	private TextView jfjl_no_data;
	/** 缴费记录查询无网络控件 */
	private TextView jfjl_wout_data;
	/** 缴费Task */
	private JfjlTask jfjlTask;
	/** 日期选择对话框是否已显示 */
	private boolean dialogStatus = false;
	/** 当前选择日期的输入框id */
	private int clickId;
	/** 缴费记录查询列表信息集合  */
	private List<Map<String, Object>> jfjlList = new ArrayList<Map<String, Object>>();
	/** 缴费记录查询Map信息集合 */
	private Map<String, Object> jfjlMap = null;
	/** 缴费记录查询适配器 */
	private SimpleAdapter simpleAdapter ;
	/** 客户数据操作类 */
	private UserInfoSharedPreferences mSPUtil;
	/**身份证号码*/
	private String idCard;
	/**姓名*/
	private String cardName;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding to the static listener list makes onNetChange run for this fragment; onDestroy
		// removes it, so every onCreate is paired with one removal.
		NetworkListener.mListeners.add(this);
		// instance is static and is what initView, onClick, showPopupWindow and JfjlTask use to
		// reach the Activity; it refers to the most recently created fragment.
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		ActivityisClose.getInstance().addActivity(instance.getActivity());
		mHandler = new Handler();
		// Both values are read once here, before initWidgets shows them; idCard is also sent as
		// "sfzh" with every query.
		cardName = mSPUtil.getCardName();
		idCard = mSPUtil.getIdCard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// A query still running when the screen goes would finish on a detached fragment.
		if (jfjlTask != null) jfjlTask.cancel(true);
		if (instance == this) instance = null;// a newer screen may already hold it
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_jfpt_jfjl, container, false);
		// Order matters: initWidgets sets listview_jfjl and the two date fields, which initView
		// and chooseDate then use.
		initWidgets();
		initView();
		chooseDate();
		return mainView;
	}
	/**
	 * 
	 * 方法描述：日期初始化
	 * 
	 * @category 初始化日期及设置激活属性
	 */
	private void chooseDate() {
		final Calendar calendar = Calendar.getInstance();
		// One dialog is built per view creation, opening on today's date, and reused for both
		// fields; the field it writes to is tracked in clickId, not in the dialog.
		datePickerDialog = DatePickerDialog.newInstance(this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), true);
		etStartTime.setOnTouchListener(this);
		etEndTime.setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.etStartTime) {
				// The same dialog instance is reused for both fields. If it is already open, it is
				// dismissed and shown again. In this branch the target id is switched to the other
				// field, so a touch on the start field while open makes the chosen date go to the
				// end field. A cancelled dialog is no longer added, so it is shown afresh.
				if (!dialogStatus || !datePickerDialog.isAdded()) {
					clickId = etStartTime.getId();
					datePickerDialog.show(getFragmentManager(), "datepicker");
					dialogStatus = true;
				} else {
					datePickerDialog.dismiss();
					clickId = etEndTime.getId();
					datePickerDialog.show(getFragmentManager(), "datepicker");
					dialogStatus = true;
				}
			} else if (v.getId() == R.id.etEndTime) {
				// Same pattern as the start field with the two ids swapped.
				if (!dialogStatus || !datePickerDialog.isAdded()) {
					clickId = etEndTime.getId();
					datePickerDialog.show(getFragmentManager(), "datepicker");
					dialogStatus = true;
				} else {
					datePickerDialog.dismiss();
					clickId = etStartTime.getId();
					datePickerDialog.show(getFragmentManager(), "datepicker");
					dialogStatus = true;
				}
			}
		}
		// Returning true consumes every touch on both date fields, so their own touch handling
		// does not run and their text is set through onDateSet.
		return true;
	}
	
	/**
	 * 
	 * 方法描述：界面初始化
	 * 
	 * @category 设置listview
	 */
	private void initView() {
		//缴费记录列表项
		 simpleAdapter = new SimpleAdapter(instance.getActivity(), jfjlList,
				R.layout.item_jfpt_jfjl, new String[] { "hh","jfje","jfrq" }, new int[] {
						R.id.textView_hh1, R.id.textView_jfje1, R.id.textView_jfrq1 }){
			// SimpleAdapter binds hh, jfje and jfrq into the three text views; the icon is then
			// picked from the row's payitem code. The codes 01, 03, 04, 05 and 06 match those
			// offered in showPopupWindow, and any other code sets no background here.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				map = jfjlList.get(position);
				payitem = map.get("payitem").toString();
				imageview = (ImageView) view.findViewById(R.id.imageview);
				//缴费项目图标样式
				if(payitem.equals("01")){
					imageview.setBackgroundResource(R.drawable.jfxm_water);
				}else if(payitem.equals("03")){
					imageview.setBackgroundResource(R.drawable.jfxm_management);
				}else if(payitem.equals("04")){
					imageview.setBackgroundResource(R.drawable.jfxm_power);
				}else if(payitem.equals("05")){
					imageview.setBackgroundResource(R.drawable.jfxm_phone);
				}else if(payitem.equals("06")){
					imageview.setBackgroundResource(R.drawable.jfxm_tv);
				}
				return view;
			}
				
		};
		// The adapter holds jfjlList itself, so onPostExecute changes the rows by editing that
		// list and calling notifyDataSetChanged.
		listview_jfjl.setAdapter(simpleAdapter);
	}
	/**
	 * 
	 * 方法描述：控件初始化
	 * 
	 * @category 初始化监听控件
	 */
	private void initWidgets() {
		etStartTime = (EditText) mainView.findViewById(R.id.etStartTime);
		etEndTime = (EditText) mainView.findViewById(R.id.etEndTime);
		myButton = (Button) mainView.findViewById(R.id.mybutton);
		listview_jfjl = (XListView) mainView.findViewById(R.id.listview_jfjl);
		//为XListview添加“上拉加载”“下拉刷新”效果配置
		listview_jfjl.setPullLoadEnable(true);
		listview_jfjl.setXListViewListener(this, 16);
		
		textView_name1 = (TextView) mainView.findViewById(R.id.textView_name1);
		textView_name1.setText(cardName);
		textView_idcard1 = (TextView) mainView
				.findViewById(R.id.tv_idcard1);
		textView_idcard1.setText(idCard);
		textview_type = (TextView) mainView.findViewById(R.id.textview_type);;
		jfjl_wout_data = (TextView) mainView.findViewById(R.id.jfjl_wout_data);
		jfjl_no_data = (TextView) mainView.findViewById(R.id.jfjl_no_data);
		// Tapping the no-network view retries the query with the current index unchanged.
		jfjl_wout_data.setOnClickListener(this);
		
		textview_type.setOnClickListener(this);
		myButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The mybutton case has no break and falls into default, which only breaks, so the
		// fall-through has no effect.
		switch(view.getId()){
		case R.id.textview_type :
			showPopupWindow(view);
			break;
		case R.id.jfjl_wout_data:
			initData();
			break;
		case R.id.mybutton:
			// Exactly one date filled gives the "select a time" toast. Both filled with the start
			// day after the end day gives the order toast. Otherwise, with both empty or a valid
			// range, the query restarts from page 1.
			if((TextUtils.isEmpty(etEndTime.getText()) && ! TextUtils.isEmpty(etStartTime.getText())) 
					|| (TextUtils.isEmpty(etStartTime.getText()) && ! TextUtils.isEmpty(etEndTime.getText()))){
				ToastUtil.makeText(instance.getActivity(), "请选择时间", 1000).show();	
			}else if(!TextUtils.isEmpty(etStartTime.getText()) && !TextUtils.isEmpty(etEndTime.getText())
					&& judgeRqdx(etStartTime.getText().toString(), etEndTime.getText().toString())){
				ToastUtil.makeText(instance.getActivity(), "开始时间不能大于结束时间",1000).show();
			}else{
				// Resetting index to "1" makes onPostExecute replace the list instead of appending
				// to it.
				index = "1";
				initData();
			}
		default :
			break;
		}	
	}	
	/**
	 * 
	 * 方法描述：生成缴费项目列表
	 * @param view 传入当前的view
	 * 
	 * @category PopUpWindow列表生成
	 */
	private void showPopupWindow(View view){
		 //利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater)instance.getActivity().getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
        View popupwindow = inflater.inflate(R.layout.pop_group_list, null);
        
        lv_group = (ListView) popupwindow.findViewById(R.id.lvGroup);
        // The list is cleared and rebuilt on each opening, so the click handler's position indexes
        // exactly these five entries; each position maps to a fixed name and code pair, with no
        // "02" code.
        list.clear();
        for (int i = 0; i < 5; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "水电费");
				map.put("jfxm", "01");
			} else if (i == 1) {
				map.put("name", "物业费");
				map.put("jfxm", "03");
			} else if (i == 2) {
				map.put("name", "采暖费");
				map.put("jfxm", "04");
			} else if (i == 3) {
				map.put("name", "固话费");
				map.put("jfxm", "05");
			} else if (i == 4) {
				map.put("name", "宽带费");
				map.put("jfxm", "06");
			}
			list.add(map);
		}
        GroupAdapter gAdapter = new GroupAdapter(instance.getActivity(), list);
        //配置适配器
        lv_group.setAdapter(gAdapter);
        //设置popupWindow布局
        int w = textview_type.getWidth()/2;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The popup is half as wide as the type label and as tall as its content.
        popupWindow = new PopupWindow(popupwindow, w, height);
       
        //popupWindow点击其他地方消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a popup closes on outside touches only when it has a
        // background, which is why this empty drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(textview_type);
        
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The display name goes to the label, and the code goes to jfxm, which JfjlTask
				// sends as "payitem"; until an item is picked, jfxm keeps its initial value.
				type = list.get(position).get("name").toString();
				jfxm = list.get(position).get("jfxm").toString();
				textview_type.setText(type);
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
        });
	}
	/**
	 * 
	 * 方法描述：判断所选时间的大小比较
	 * @param kssj 开始时间，jssj 结束时间
	 * @return boolean类型值，true为开始时间较大
	 * 
	 * @category 时间大小比较
	 */
	public static boolean judgeRqdx(String kssj,String jssj) {
		// Returns true only when both strings parse as yyyy-MM-dd and the start instant is
		// strictly later. The same day on both sides gives false. A ParseException is printed and
		// also gives false, so onClick then lets the query run.
		boolean flag = false; 
		Calendar calendar=Calendar.getInstance();  
		long kssjTime; 
		long jssjTime;
		 try {
			 Date  date1=new SimpleDateFormat("yyyy-MM-dd").parse(kssj);
			 Date  date2=new SimpleDateFormat("yyyy-MM-dd").parse(jssj);
			 calendar.setTime(date1);  
			 kssjTime=calendar.getTimeInMillis();
			 calendar.setTime(date2);
			 jssjTime=calendar.getTimeInMillis();
			 
			 if(kssjTime > jssjTime){
				 flag = true;
			 }
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return flag;
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Losing the connection clears the global flag that initData checks and cancels a running
		// query; the connected branch only logs and leaves the flag as it is.
		if(!isNetConnected){	
			HuabeiYTApplication.mNetWorkState = false;
			if (null != jfjlTask
					&& jfjlTask.getStatus() == AsyncTask.Status.RUNNING) {
				jfjlTask.cancel(true);
			}
		}else{
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}
	/**
	 * 
	 * 方法描述：缴费记录任务控制
	 * 
	 * @category 调用服务，开启缴费记录查询线程
	 */
	private void initData() {
		// An AsyncTask can execute once, so each call builds a new JfjlTask. When offline, the
		// toast is shown and the list's spinners are stopped instead.
		if (HuabeiYTApplication.mNetWorkState) {
			jfjlTask = new JfjlTask();
			jfjlTask.execute();
		} else{
			ToastUtil.makeText(instance.getActivity(), "当前网络不可用,请检查网络设置" ,1000).show();
			onLoad();
		}
	}
	/**
	 * 
	 * 方法描述：停止刷新或加载
	 * 
	 * @category 停止XListView刷新、加载
	 */
	private void onLoad() {
		listview_jfjl.stopRefresh();
		listview_jfjl.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		upAndDown = "1";
		index = "1";
		initData();
		// The refresh spinner is stopped after 2 seconds at the latest, however long the request
		// takes. Load-more is stopped in onPostExecute, when the answer arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		upAndDown = "0";
		// pageNo is set in onPostExecute from the server's "index". A load-more before any query
		// has returned asks for page 1.
		int pageNum = Integer.parseInt(pageNo);
		// Example: after a reply whose index was "2", pageNo is "2" and this requests index "3".
		index = Integer.toString(pageNum + 1);
		initData();
	}
	/**
	 * 
	 * 方法描述：日期选取监听
	 * @param month
	 * 		月份（从0开始）
	 * 	
	 * @category 选取完成后日期显示
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		String smonth = null;
		// month is zero-based, so month 8 and day 5 become "09" and "05", giving yyyy-09-05.
		if (month + 1 < 10) {
			smonth = "0" + (month + 1);
		} else {
			smonth = (month + 1) + "";
		}
		String sday = null;
		if (day < 10) {
			sday = "0" + day;
		} else {
			sday = day + "";
		}
		// clickId was set by onTouch just before the dialog was shown; any other id leaves both
		// fields untouched.
		switch (clickId) {
		case R.id.etStartTime:
			etStartTime.setText(year + "-" + smonth + "-" + sday);
			break;
		case R.id.etEndTime:
			etEndTime.setText(year + "-" + smonth + "-" + sday);
			break;
		}
		// This resets the flag that onTouch uses to decide between a fresh show and a
		// dismiss-and-reshow. It is cleared only when a date is set; after a cancel onTouch finds
		// the dialog no longer added.
		dialogStatus = false;
	}
	
	/**
	 * @ClassName: JfjlTask 
	 * @Description: 缴费记录查询线程 
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	public class JfjlTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * The date fields below are read when the task is constructed in initData, on the UI
		 * thread. index, jfxm and rownum are read later in doInBackground from the fragment.
		 */
		String param = "";
		String resultString = "";
		String methodName = "";
		/** 开始时间  */
		String startDate = 	etStartTime.getText().toString();
		/** 结束时间 */
		String endDate = etEndTime.getText().toString();;
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject joJsonObject = new JSONObject();
				joJsonObject.put("sfzh", idCard);
				joJsonObject.put("startdate", startDate);
				joJsonObject.put("enddate", endDate);
				joJsonObject.put("payitem", jfxm); 
				joJsonObject.put("index", index);
				joJsonObject.put("rownum", rownum);
				joJsonObject.put("tradecode", "006");
				joJsonObject.put("channel", "02");
				
				param = joJsonObject.toString();
				methodName = "tradeHandle";
				
				// The remote call runs on the background thread; any exception here makes the
				// result false, which onPostExecute reports as a failure toast.
				resultString =  PelletiaCallService.queryRemoteInfor(methodName, param,
						mSPUtil, instance.getActivity());
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Both spinners are stopped first, whatever the outcome.
			onLoad();
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					// Expected shape: an object whose "returnJson" array holds page objects. Each
					// page object has "count", "index" and a "dataPageList" array of records with
					// hh, jfje, payitem and jfrq.
					JSONArray zhArray = new JSONArray(
							job.getJSONArray("returnJson").toString());
					if(zhArray.length() == 0){
						ToastUtil.makeText(getActivity(), "暂时没有缴费记录", 1000).show();
					}
					// index "1" means a new query or a refresh, so old rows are dropped; a
					// load-more appends to them.
					if(index.equals("1")){
						jfjlList.clear();
					}
					for(int i = 0 ; i < zhArray.length() ; i++){
						JSONObject json = zhArray.getJSONObject(i);
						json.getString("count");
						// Keeps the page number the server returned; onLoadMore adds one to it for
						// the next request.
						pageNo = json.getString("index");
						JSONArray array = new JSONArray(json.getJSONArray("dataPageList").toString()); 
						for(int j = 0 ; j < array.length() ; j++){
							jfjlMap = new HashMap<String, Object>();
							JSONObject jo=array.getJSONObject(j);
							String hh = jo.getString("hh");
							String jfje = jo.getString("jfje");
							String payitem = jo.getString("payitem");
							String jfrq = jo.getString("jfrq");
							// jfrq is itself JSON text with a millisecond "time" field, read with
							// the json-lib library. It is then formatted in the device's default
							// time zone as yyyy-MM-dd HH:mm:ss.
							long time = net.sf.json.JSONObject.fromObject(jfrq).getLong("time");
							Date date = new Date(time);
							SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							jfjlMap.put("jfrq", sf.format(date));
							jfjlMap.put("hh", hh);
							jfjlMap.put("jfje", jfje);
							jfjlMap.put("payitem", payitem);
							jfjlList.add(jfjlMap);
						}
						// The adapter is re-set and notified once per page object. With an empty
						// returnJson this block never runs and the list is left as it was.
						listview_jfjl.setAdapter(simpleAdapter);
						simpleAdapter.notifyDataSetChanged();
						listview_jfjl.setVisibility(View.VISIBLE);
						// The global network flag decides which placeholder shows when the list is
						// empty; the other one is hidden.
						if(HuabeiYTApplication.mNetWorkState) {
							listview_jfjl.setEmptyView(jfjl_no_data);
							jfjl_wout_data.setVisibility(View.GONE);
						}else{
							listview_jfjl.setEmptyView(jfjl_wout_data);
							jfjl_no_data.setVisibility(View.GONE);
						}
					}
					// The end of the data is inferred from the row count and the page size of 5.
					// For example, 5 + 5 + 3 = 13 rows shows "all loaded" and disables load-more.
					// A total of 10 or 0 rows keeps load-more enabled.
					if(jfjlList.size()%5 != 0){
						ToastUtil.makeText(instance.getActivity(), "已全部加载",1000).show();
						listview_jfjl.setPullLoadEnable(false);
					}else{
						listview_jfjl.setPullLoadEnable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached when doInBackground returned false; a JSONException in the branch above
				// is only printed and shows no toast.
				ToastUtil.makeTextWithImg(getActivity(), R.drawable.app_request_failure, "数据获取失败，请稍后再试", 1000).show();
			}
		}
	}
}
