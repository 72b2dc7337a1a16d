/*
 * Lets the user pick an address through cascading remote lookups and then queries payment records
 * for that address. The lookups go from service area to community to building, followed by a unit
 * from 1 to 10 and a room number. Each address popup sets the shared fields type and code, then
 * starts an AddressCodeTask. That task refills the shared list, which both the popup adapter and
 * the item click handlers read. Choosing an entry stores its code, clears the next level's text
 * and opens the next popup, so the levels are filled in order. The query button validates all five
 * fields, then CommTask posts the selection and the "ywlx" argument and refills resultList for the
 * on-screen list.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

public class Select_AddressFragment extends Fragment implements View.OnClickListener, NetworkListener.EventHandler {
	private LinearLayout ll_jfxm_address;
	private ListView lv_group,listview_water;
	private TextView textview_servicearea,textview_housecommunity,textview_housenum,textview_houseunit,textview_houseroom;
	private View view, viewMain;
	private Button button_query;
	private PopupWindow popupWindow;
	/**
	 * Rows of whichever popup filled it last, as maps with "name" and, for remote levels, "code".
	 * AddressCodeTask and showUnitPopup both overwrite it, so an item click always indexes the
	 * rows of the most recently loaded popup.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Payment record rows; this same list object is handed to listEditorAdapter, so it is cleared
	 * and refilled in place, never replaced.
	 */
	private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = null;
	private UserInfoSharedPreferences mSPUtil;
	private String jfxm;
	private CommTask myCommTask;
	private AddressCodeTask addressCodeTask;
	/**
	 * type and code are the request parameters for AddressCodeTask, set by each show*Popup before
	 * execute. serviceAreaCode and communityCode stay null until a row is picked and gate the next
	 * popup through the TextUtils.isEmpty check.
	 */
	private String type,servicearea,housecommunity,housenum,houseunit,houseroom,code,serviceAreaCode,communityCode,buildingCode;
	private ListEditorAdapter listEditorAdapter;

	/**
	 * Static reference set in onCreate; the methods reach the hosting activity through it, so
	 * nothing here may run before onCreate.
	 */
	private static Select_AddressFragment instance = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before the next line, which dereferences it.
		instance = this;
		ActivityisClose.getInstance().addActivity(instance.getActivity());
		// Registers for onNetChange callbacks; the matching removal is in onDestroy.
		NetworkListener.mListeners.add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewMain = inflater.inflate(R.layout.activity_jfxm_select_address, container, false);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance.getActivity());
		// Requires arguments containing "ywlx". jfxm is sent as payitem and decides which extra
		// fields CommTask parses from each record.
		jfxm = getArguments().getString("ywlx");

		initWidgets();
		initView();

		return viewMain;

	}

	private void initView(){
		// resultList is shared with the adapter, so CommTask updates it in place and calls
		// notifyDataSetChanged instead of building a new adapter.
		listEditorAdapter = new ListEditorAdapter(instance.getActivity(), resultList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return super.getView(position, convertView, parent);
			};
		};
		listview_water.setAdapter(listEditorAdapter);
	}
	/**
	 * A fresh task is built on each query because an AsyncTask instance can be executed only once.
	 */
	private void queryData(){
		myCommTask = new CommTask();
		myCommTask.execute();
	}
	private void initWidgets() {
		ll_jfxm_address = (LinearLayout) viewMain.findViewById(R.id.ll_jfxm_address);
		// 设置键盘抬起监听
		setupUI(ll_jfxm_address);

		listview_water = (ListView) viewMain.findViewById(R.id.listview_water);
		textview_servicearea = (TextView) viewMain.findViewById(R.id.textview_servicearea);
		textview_housecommunity = (TextView) viewMain.findViewById(R.id.textview_housecommunity);
		textview_housenum = (TextView) viewMain.findViewById(R.id.textview_housenum);
		textview_houseunit = (TextView) viewMain.findViewById(R.id.textview_houseunit);
		textview_houseroom = (TextView) viewMain.findViewById(R.id.textview_houseroom);
		button_query = (Button) viewMain.findViewById(R.id.button_query);

		// 监听
		textview_servicearea.setOnClickListener(this);
		textview_housecommunity.setOnClickListener(this);
		textview_housenum.setOnClickListener(this);
		textview_houseunit.setOnClickListener(this);
		textview_houseroom.setOnClickListener(this);
		button_query.setOnClickListener(this);
	}
	/**
	 * 隐藏虚拟键盘
	 */

	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false leaves the touch unconsumed, so clicks and scrolling on these views
			// still work after the keyboard is hidden.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideInputWindow(v);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public void hideInputWindow(View view) {
		// The touched view's window token identifies the window whose soft keyboard is closed.
		InputMethodManager imm = (InputMethodManager) instance.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
		if (addressCodeTask != null) addressCodeTask.cancel(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onClick(View v) {

		// The room field and any other view fall to default and trigger nothing here.
		switch (v.getId()) {
		case R.id.textview_servicearea:
			showServiceAreaPopup(v);
			break;
		case R.id.textview_housecommunity:
			showCommunityPopup(v);
			break;
		case R.id.textview_housenum:
			showBuildingPopup(v);
			break;
		case R.id.textview_houseunit:
			showUnitPopup(v);
			break;
		case R.id.button_query:
			Verification();
			break;

		default:
			break;
		}

	}
	/**
	 * Pattern.matches must match the whole string: "1203" passes, while "12a", "" and "12345"
	 * fail.
	 */
	public boolean isHouseroom(String houseroom) {
		String pattern = "[0-9]{1,4}";
		return Pattern.matches(pattern, houseroom);
	}
	/**
	 * Checks the fields top to bottom and stops at the first that is blank or still shows its
	 * placeholder. For example, if the community still reads "选择社区", only that toast appears and
	 * no query runs.
	 */
	private void Verification() {
		if(textview_servicearea.getText().toString().trim().equals("选择服务处")||textview_servicearea.getText().toString().trim().length()<=0){
			ToastUtil.makeText(instance.getActivity(), "服务处不能为空", 1000).show();
		}else if(textview_housecommunity.getText().toString().trim().equals("选择社区")||textview_housecommunity.getText().toString().trim().length()<=0){
			ToastUtil.makeText(instance.getActivity(), "社区不能为空", 1000).show();	
		}else if(textview_housenum.getText().toString().trim().equals("选择楼号")||textview_housenum.getText().toString().trim().length()<=0){
			ToastUtil.makeText(instance.getActivity(), "楼号不能为空", 1000).show();
		}else if(textview_houseunit.getText().toString().trim().equals("选择单元")||textview_houseunit.getText().toString().trim().length()<=0){
			ToastUtil.makeText(instance.getActivity(), "单元不能为空", 1000).show();
		}else if(textview_houseroom.getText().toString().trim().equals("输入门号")||textview_houseroom.getText().toString().trim().length()<=0){
			ToastUtil.makeText(instance.getActivity(), "门号不能为空", 1000).show();
		}else {
			queryData();
			listview_water.setVisibility(View.VISIBLE);
		}
	}
	private void showCommunityPopup(View v) {
		// Type "1" asks for the communities under the selected service area. serviceAreaCode is
		// empty until a service area has been picked, and in that case no request is sent.
		type = "1";
		code = serviceAreaCode;
		if(TextUtils.isEmpty(code)){
			ToastUtil.makeText(instance.getActivity(), "请先选择服务处", 1000).show();
		}else{
			// 一个自定义的布局，作为显示的内容
			view = ((LayoutInflater) instance.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			// The task runs while the popup opens empty; its rows appear once onPostExecute calls
			// reflashView and sets an adapter on lv_group.
			addressCodeTask = new AddressCodeTask();
			addressCodeTask.execute();

			// The popup takes the anchor's width and two fifths of the display height; a
			// 1920-pixel-high display gives 768.
			int width = textview_housecommunity.getWidth();
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

			int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

			popupWindow.setHeight(height*2/5);
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);

			// A background drawable is set so that outside touches dismiss the popup;
			// setOutsideTouchable alone does not do this on older Android versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 显示的位置为:正下方
			popupWindow.showAsDropDown(textview_housecommunity);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// position indexes list, which reflashView filled for this community popup.
					housecommunity = (String) list.get(position).get("name");
					textview_housecommunity.setText(housecommunity);

					communityCode = (String) list.get(position).get("code");

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// A new community makes the shown building stale, so its text is cleared
					// before the building popup opens at once.
					textview_housenum.setText("");
					// Passes the clicked row view; showBuildingPopup never reads its argument.
					showBuildingPopup(view);

				}
			});
		}

	}
	private void showBuildingPopup(View v) {
		// Type "2" asks for the buildings under the selected community, keyed by communityCode.
		type = "2";
		code = communityCode;
		if(TextUtils.isEmpty(code)){
			ToastUtil.makeText(instance.getActivity(), "请先选择社区", 1000).show();
		}else{
			// 一个自定义的布局，作为显示的内容
			view = ((LayoutInflater) instance.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			addressCodeTask = new AddressCodeTask();
			addressCodeTask.execute();

			int width = textview_housenum.getWidth();
			// 创建一个PopuWidow对象
			popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

			int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

			popupWindow.setHeight(height*2/5);
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 显示的位置为:正下方
			popupWindow.showAsDropDown(textview_housenum);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					housenum = (String) list.get(position).get("name");
					textview_housenum.setText(housenum);

					buildingCode = (String) list.get(position).get("code");

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					
					// The chain continues to the unit popup, which needs no request.
					showUnitPopup(view);

				}
			});
		}

	}
	private void showUnitPopup(View v) {

		// 一个自定义的布局，作为显示的内容
		view = ((LayoutInflater) instance.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);

		// Units are built locally as names "1" through "10" with no "code" key; CommTask reads the
		// unit back from the text view.
		list.clear();
		for(int i=1;i<11;i++){    
			map = new HashMap<String, Object>();
			map.put("name", ""+i);
			list.add(map);
		}
		GroupAdapter groupAdapter = new GroupAdapter(instance.getActivity(), list);
		lv_group.setAdapter(groupAdapter);


		int width = textview_houseunit.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		popupWindow.setHeight(height*2/5);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示的位置为:正下方
		popupWindow.showAsDropDown(textview_houseunit);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				houseunit = (String) list.get(position).get("name");
				textview_houseunit.setText(houseunit);

				// The null check guards against popupWindow having been reset elsewhere; a later
				// popup replaces this field, so the dismiss closes the most recent one.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

	}
	/** 
	 * 选择服务处
	 */
	private void showServiceAreaPopup(View v) {
		// Type "0" with an empty code requests the top-level service areas, so this popup needs no
		// prior selection.
		type = "0";
		code = "";
		// 一个自定义的布局，作为显示的内容
		view = ((LayoutInflater) instance.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);

		addressCodeTask = new AddressCodeTask();
		addressCodeTask.execute();

		int width = textview_servicearea.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		popupWindow.setHeight(height*2/5);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示的位置为:正下方
		popupWindow.showAsDropDown(textview_servicearea);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				servicearea = (String) list.get(position).get("name");
				textview_servicearea.setText(servicearea);

				serviceAreaCode = (String) list.get(position).get("code");

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				
				// Clears the community text before showCommunityPopup reads the newly stored
				// serviceAreaCode.
				textview_housecommunity.setText("");
				showCommunityPopup(view);
			}
		});

	}

	/**
	 * 网络状态监听接口方法
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On loss of connection, sets the app-wide flag and cancels only tasks still RUNNING. On
		// reconnection it only logs, and no query restarts.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (myCommTask != null) {
				if (myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
					myCommTask.cancel(true);
				}
			}
			
			if (addressCodeTask != null) {
				if (addressCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
					addressCodeTask.cancel(true);
				}
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}
	/**
	 * The field initialisers run on the UI thread when queryData constructs the task, capturing
	 * the selection at that moment. Later edits to the fields do not change a request already
	 * started.
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";
		
		String dy = textview_houseunit.getText().toString();
		String dong = buildingCode;
		String sq = communityCode;//已选社区
		String fwq = serviceAreaCode;
		String hao = textview_houseroom.getText().toString();
		
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				JSONObject jObject = new JSONObject();
				jObject.put("payitem", jfxm);// 缴费项目
				jObject.put("tradecode", "005");// 交易代码
				jObject.put("fwccode", fwq);// 服务处代码
				jObject.put("xqh", sq);// 小区号

				jObject.put("ldcode", dong);// 楼栋代码
				jObject.put("dy", dy);// 单元
				jObject.put("mph", hao);// 门牌号

				jObject.put("channel", "02");// 渠道
				
				param = jObject.toString();

				methodName = "tradeHandle";
				// Runs off the UI thread; any exception from building the JSON or from the remote
				// call returns false, which leads to the generic failure toast.
				resultString = PelletiaCallService.queryRemoteInfor(methodName, param, mSPUtil, instance.getActivity());

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread after doInBackground; result false means resultString was never
		 * parsed.
		 */
		protected void onPostExecute(Boolean result) {

			// 显示数据
			if (result) {

				try {

					JSONObject jObject = new JSONObject(resultString);
					// The array is parsed again from its text form. A missing "returnJson" key
					// throws, which is caught below, and in that case the old rows stay on screen.
					JSONArray array = new JSONArray(jObject.getJSONArray("returnJson").toString());

					resultList.clear();
					for (int i = 0; i < array.length(); i++) {

						JSONObject object = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("retstate", object.getString("retstate"));
						map.put("jfh", object.getString("jfh"));
						map.put("ftype", jfxm);
						map.put("hh", object.getString("hh"));
						map.put("xqh", object.getString("xqh"));
						map.put("orgcode", object.getString("orgcode"));
						map.put("custname", object.getString("custname"));
						// The extra keys depend on jfxm. "05" and "06" read three amounts with
						// getDouble, which throws if a value is not numeric. "01", "03" and "04"
						// read string fields, and any other code keeps only the common keys.
						if (jfxm.equals("05") || jfxm.equals("06")) {
							map.put("oweamt", object.getDouble("oweamt"));// 欠费金额
							map.put("znj", object.getDouble("znj"));
							map.put("bcye", object.getDouble("bcye"));
						} else if (jfxm.equals("01") || jfxm.equals("03") || jfxm.equals("04")) {
							map.put("oweamt", object.getString("oweamt"));// 欠费金额(String类型)
							map.put("terno", object.getString("terno"));// 终端号
							map.put("custphone", object.getString("custphone"));// 手机号
							map.put("accountamt", object.getString("accountamt"));// 账户余额
							map.put("certno", object.getString("certno"));// 证件号码
							map.put("merchano", object.getString("merchano"));// 商户号
							map.put("channeltype", object.getString("channeltype"));// 渠道类型
							map.put("certtype", object.getString("certtype"));// 证件类型
							map.put("custaddress", object.getString("custaddress"));// 客户地址
							map.put("realoweamt", object.getString("realoweamt"));// 欠费金额
							map.put("err", object.getString("err"));// 错误提示信息
						}

						resultList.add(map);
					}
					// An empty array still falls through to notifyDataSetChanged, so rows from an
					// earlier query are cleared from the screen.
					if(resultList.size()==0){
						ToastUtil.makeText(getActivity(), "暂时没有缴费记录", 1000).show();
					}
					listEditorAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					// A record that lacks a field stops the parse part way: the list shows the rows
					// read so far.
					listEditorAdapter.notifyDataSetChanged();
					ToastUtil.makeText(instance.getActivity(), "数据获取失败,请稍候再试", 1000).show();
				}
			} else {
				ToastUtil.makeText(instance.getActivity(), "数据获取失败,请稍候再试", 1000).show();
			}

		}// end onPostExecute
	}
	public class AddressCodeTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// Built by string concatenation from the fragment fields at run time; for example,
				// type "1" and code "A01" give {"type":"1","code":"A01"}.
				param = "{\"type\":\"" + type + "\",\"code\":\"" + code + "\"}";

				methodName = "queryAddressCode";
				resultString = PelletiaCallService.queryRemoteInfor(methodName, param, mSPUtil, instance.getActivity());

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean result) {

			// 显示数据
			if (result) {

				try {

					JSONObject job = new JSONObject(resultString);
					// Only response "0000" refreshes the popup. Any other code leaves the popup
					// list unchanged with no message, and a missing "response" key throws and is
					// caught below.
					if (job.getString("response").equals("0000")) {
						reflashView(job);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeText(instance.getActivity(), "数据获取失败,一会再试试吧-_-'", 1000).show();
			}

		}// end onPostExecute

		/**
		 * Replaces list and binds a new GroupAdapter to lv_group, the list view of the most
		 * recently inflated popup.
		 */
		private void reflashView(JSONObject job) {

			try {

				// A missing "list" key throws before the clear, so the old rows are kept. A record
				// lacking "code" or "name" throws after the clear, leaving list partly filled and
				// no new adapter set.
				JSONArray array = new JSONArray(job.getJSONArray("list").toString());
				list.clear();
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<String, Object>();
					JSONObject jo = array.getJSONObject(i);
					String code = jo.getString("code");
					String name = jo.getString("name");

					map.put("code", code);
					map.put("name", name);
					list.add(map);
				}
				GroupAdapter groupAdapter = new GroupAdapter(instance.getActivity(), list);
				lv_group.setAdapter(groupAdapter);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
