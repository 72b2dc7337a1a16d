/*
 * Lets the user look up payment records for one payment-item type, passed in the fragment
 * arguments under "ywlx". The user types a household, landline or broadband number, a background
 * task sends it to the server, and the returned records are shown in a list. onCreate adds the
 * fragment to NetworkListener's shared static listener list; onDestroy removes it and cancels any
 * query still running. onCreateView must finish before any click, because it loads the type, the
 * preferences and the widgets that the click handler and CommTask both read. The result list is
 * one shared object: reflashView clears and refills it, and ListEditorAdapter displays it.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.ListEditorAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/***
 * 水费查询条件
 * 
 *
 */
public class Select_WaterFragment extends Fragment implements View.OnClickListener, NetworkListener.EventHandler {

	/**
	 * Set in onCreate and used everywhere to reach the activity through instance.getActivity(), so
	 * it always points at the most recently created fragment.
	 */
	private static Select_WaterFragment instance = null;

	private EditText edittext_water; // 输入户号

	private Button button_query; // 查询按钮

	/**
	 * Codes handled here are "01", "03" and "04" for a household number, "05" for a landline and
	 * "06" for a broadband number; for any other value the label, hint and toast_tishi are left
	 * unset.
	 */
	private String jfxm; // 缴费项目类型
	private TextView textview_jfxm;//查询输入框上面的TextView，按缴费项目显示不同的标签.
	private String toast_tishi;//提示调用
	
	private ListView listview_water; // 显示查询结果的ListView
	
	/**
	 * The adapter is given this same list object, so changes made in reflashView appear after
	 * notifyDataSetChanged; it is only changed in onPostExecute, which runs on the main thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	private ListEditorAdapter listEditorAdapter;
	
	private View viewMain;
	
	private LinearLayout ll_jfxm_hh;

	/**
	 * Holds the last row view the adapter returned from getView.
	 */
	private View view;

	private UserInfoSharedPreferences mSPUtil;
	
	public Select_WaterFragment() {
		
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be paired with the removal in onDestroy, or NetworkListener keeps calling a
		// destroyed fragment.
		NetworkListener.mListeners.add(this);
		instance = this;
		// getActivity() is already non-null here because onAttach runs before onCreate.
		ActivityisClose.getInstance().addActivity(instance.getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewMain = inflater.inflate(R.layout.activity_jfxm_select_water,
				container, false);

		//参数中传入的缴费项目类型.
		jfxm = getArguments().getString("ywlx");
		
		// CommTask passes mSPUtil to queryRemoteInfor, which reads the card id and ticket from it,
		// so it must be set before the first query.
		mSPUtil = UserInfoSharedPreferences.getInstance(instance.getActivity());
		
		// initWidgets has to run first: it reads jfxm, which must already be set, and it finds
		// listview_water, which initView needs.
		initWidgets();
		
		initView();
		
		return viewMain;
	}
	
    private void initView(){
		/** 7、为ListView指定Adapter **/
		listEditorAdapter = new ListEditorAdapter(instance.getActivity(), list){

			// Passes the work to the parent adapter and only keeps a reference to the row it
			// returns.
			public View getView(int position, View convertView, ViewGroup parent) {
				view = super.getView(position, convertView, parent);
				return view;
				
			}
    	};
    	listview_water.setAdapter(listEditorAdapter);
	}
	
	private void initWidgets() {
		ll_jfxm_hh = (LinearLayout) viewMain.findViewById(R.id.ll_jfxm_hh);
		// Every view inside ll_jfxm_hh that is not an EditText hides the soft keyboard when
		// touched.
		setupUI(ll_jfxm_hh);
		
		textview_jfxm = (TextView) viewMain.findViewById(R.id.textview_waterNumber);
		edittext_water = (EditText) viewMain.findViewById(R.id.edittext_water);
		
		listview_water = (ListView) viewMain.findViewById(R.id.listview_water);
		// The "ywlx" argument is required; if jfxm is null, this call throws.
		if(jfxm.equals("01")||jfxm.equals("03")||jfxm.equals("04")){
			textview_jfxm.setText("户号");
			toast_tishi = "请输入户号";
			edittext_water.setHint("请输入户号");
		}else if(jfxm.equals("05")){
			textview_jfxm.setText("固话号");
			edittext_water.setHint("请输入固话号");
			toast_tishi = "请输入固话号";
		}else if(jfxm.equals("06")){
			edittext_water.setHint("请输入宽带号");
			textview_jfxm.setText("宽带号");
			toast_tishi = "请输入宽带号";
		}
		
		button_query = (Button) viewMain.findViewById(R.id.button_query);
		button_query.setOnClickListener(this);
	
	}
	/**
	 * 点击非输入框区域时隐藏软键盘
	 *
	 * @param view
	 */
	public void setupUI(View view) {

		// 设置一个监听对象
		if (!(view instanceof EditText)) {

			// Returning false leaves the touch unconsumed, so buttons and other views still get
			// their normal click handling.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideInputWindow(v);
					return false;
				}
			});
		}

		// 如果是viewgroup则递归设置
		if (view instanceof ViewGroup) {
			// For example, a layout holding a TextView and an EditText: the layout and the
			// TextView get the listener, and the EditText is skipped.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * 隐藏输入框
	 *
	 * @param view
	 */
	public void hideInputWindow(View view) {
		InputMethodManager imm = (InputMethodManager) instance.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flags value 0 hides the keyboard whether or not it was shown implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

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

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// A query still running when the screen goes would finish on a detached fragment.
		if (myCommTask != null) myCommTask.cancel(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_query:
			String input_hh = edittext_water.getText().toString();
			// An empty field shows the prompt for the current type and sends no request.
			if(TextUtils.isEmpty(input_hh)){
				ToastUtil.makeText(instance.getActivity(), toast_tishi, 1000).show();
				break;
			}
			// This flag is the app-wide connection state that NetworkListener updates on each
			// connectivity broadcast.
			if(HuabeiYTApplication.mNetWorkState){
				// A new task is needed for each click, because an AsyncTask runs only once; the
				// reference to the previous task is replaced, not cancelled.
				myCommTask = new CommTask();
				myCommTask.execute();
				listview_water.setVisibility(View.VISIBLE);
			}else{
				ToastUtil.makeText(getActivity(), "网络异常,请检查网络！", 1000).show();	
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The latest query task; onNetChange and onDestroy use it to cancel a running query.
	 */
	private CommTask myCommTask;
	/**
	 * 6、提交服务器的异步方法。
	 *
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";

		/**
		 * This initializer runs when the task is built on the main thread at click time, so later
		 * edits to the field do not change the number that is sent.
		 */
		String jfxmh = edittext_water.getText().toString();

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				/*
				 * 2、创建请求参数的json对象
				 */

				JSONObject joJsonObject = new JSONObject();
				// Together with the fixed tradecode "002" and channel "02", these fields form the
				// request body; queryRemoteInfor then adds CARDID and TICKET.
				joJsonObject.put("payitem", jfxm);
				joJsonObject.put("jfh", jfxmh);
				joJsonObject.put("tradecode", "002");
				joJsonObject.put("channel", "02");
				param = joJsonObject.toString();

				methodName = "tradeHandle";
				// A blocking call on the worker thread; any exception it throws turns into false
				// and the failure toast.
				resultString = PelletiaCallService.queryRemoteInfor(methodName, 
						param, mSPUtil, instance.getActivity());

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// An empty reply ("") or a bare code such as "10086" makes new JSONObject throw; the
			// exception is only logged, so no toast appears and the list stays as it was.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					reflashView(job);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			} else {
				ToastUtil.makeText(instance.getActivity(), "数据获取失败,一会再试试吧-_-'", 1000).show();
			}

		}
		
		/**
		 * 刷新缴费列表
		 */
		private void reflashView(JSONObject job){
			
			try {
				// A missing or non-array returnJson throws, and the catch below reports a failure.
				JSONArray array = new JSONArray(job.getJSONArray("returnJson").toString());
				
				// The list is cleared before refilling so results from a previous query do not
				// stay on screen.
				list.clear();
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					
					Map<String, Object> map = new HashMap<String, Object>();
					
					map.put("retstate", object.getString("retstate"));
					map.put("jfh", object.getString("jfh"));
					// ftype comes from the query type, not from the server record.
					map.put("ftype", jfxm);
					map.put("hh", object.getString("hh"));
					map.put("xqh", object.getString("xqh"));
					map.put("orgcode", object.getString("orgcode"));
					map.put("custname", object.getString("custname"));
					
					
					// For "05" and "06" the amounts are stored as Double; for "01", "03" and "04"
					// they are stored as String. For any other type only the common fields above
					// are set.
					if(jfxm.equals("05") || jfxm.equals("06")){
						map.put("oweamt", object.getDouble("oweamt"));
						map.put("znj", object.getDouble("znj"));
						map.put("bcye", object.getDouble("bcye"));
						
					}else if(jfxm.equals("01") || jfxm.equals("03") || jfxm.equals("04")){
						
						map.put("oweamt", object.getString("oweamt"));
						map.put("terno", object.getString("terno"));
						map.put("custphone", object.getString("custphone"));
						map.put("accountamt", object.getString("accountamt"));
						map.put("certno", object.getString("certno"));
						map.put("merchano", object.getString("merchano"));
						map.put("channeltype", object.getString("channeltype"));
						map.put("certtype", object.getString("certtype"));
						map.put("custaddress", object.getString("custaddress"));
						map.put("realoweamt", object.getString("realoweamt"));
						map.put("err", object.getString("err"));
						
						
						
					}
					
					list.add(map);
					
				}
				// An empty array still reaches the notify below, so the cleared list is drawn
				// alongside the "no records" toast.
				if(list.size()==0){
					ToastUtil.makeText(getActivity(), "暂时没有缴费记录", 1000).show();
				}
				listEditorAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// A record that lacks a field stops the parse part way: the list shows the rows read
			// so far.
			listEditorAdapter.notifyDataSetChanged();
			ToastUtil.makeText(instance.getActivity(), "数据获取失败,一会再试试吧-_-'", 1000).show();
		}
		}

	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect a running query is cancelled; a cancelled AsyncTask skips onPostExecute,
		// so no result or failure toast is shown.
		if(!isNetConnected){
			HuabeiYTApplication.mNetWorkState = false;
			if(myCommTask != null && myCommTask.getStatus() == AsyncTask.Status.RUNNING){
				myCommTask.cancel(true);
			}
		}else{
			// Reconnection only logs; a query has to be started again by the user.
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
		
	}
	
}
