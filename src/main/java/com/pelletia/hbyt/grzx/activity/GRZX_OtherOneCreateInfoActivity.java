/*
 * Collects a contact's name and a four-level address (service area, community, building, unit)
 * plus a typed room number, then submits them as a new contact. Service areas, communities and
 * buildings come from the remote "queryAddressCode" call, which CommTask runs with the shared type
 * and code fields. Each pick in a popup stores its code and opens the next level's popup, so a
 * pick at one level chains into the levels below it. check() validates the form and starts
 * CreateInfoTask. The activity registers as a NetworkListener handler in onCreate and unregisters
 * in onDestroy.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.CallService;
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

public class GRZX_OtherOneCreateInfoActivity extends BaseActivity implements View.OnClickListener , NetworkListener.EventHandler{
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text;
	private UserInfoSharedPreferences mSPUtil;
	private Button grzx_addinfo_btn;
	private String userid;
	private String name;
	private EditText et_addinfo_name;
	private TextView et_addinfo_housecommunity; //小区
	private TextView et_addinfo_housenum; //楼号
	private TextView et_addinfo_houseunit; //单元
	private EditText et_addinfo_houseroom; //门牌号
	private String houseCommunity;
	private String houseNum;
	private String houseunit;
	private String houseroom;
	private String serviceArea;
	private TextView et_addinfo_servicearea; //服务处
	private String servicearea;
	private String housecommunity;
	private String housenum;
	private RelativeLayout rl_person;
	private ListView lv_group;
	/**
	 * Backs the popup currently shown. reflashView fills it from the server, and
	 * showHouseUnitPopup fills it with fixed units, so it holds only one level at a time. Item
	 * clicks read the entry at the clicked position from here.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = null;
	/**
	 * Query parameters that CommTask reads on its background thread. Each picker sets them just
	 * before it starts the task: "0" with an empty code for service areas, "1" with
	 * serviceAreaCode for communities, "2" with communityCode for buildings.
	 */
	private String type;
	private String code;
	private View view;
	private PopupWindow popupWindow;
	private CommTask myCommTask;
	private String servicearea_code;
	private String housecommunity_code;
	private String housenum_code;
	/**
	 * Codes that gate the next picker: a service area pick sets serviceAreaCode and a community
	 * pick sets communityCode. A later pick at a higher level replaces them.
	 */
	private String serviceAreaCode;
	private String communityCode;
	private CreateInfoTask createtask;
	/**
	 * Static handle to the running screen. It is cleared in onDestroy only when it still points at
	 * this object.
	 */
	private static GRZX_OtherOneCreateInfoActivity instance=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.activity_grzx_addotheroneinfo);
		// Registers for onNetChange callbacks. The matching remove in onDestroy drops this
		// activity from the shared listener list again.
		NetworkListener.mListeners.add(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		// The member id is read once here and later sent as "userId" when the contact is created.
		userid = mSPUtil.getMemberId();
		initWidgets();
	}
	private void initWidgets() {
		rl_person = (RelativeLayout) findViewById(R.id.rl_person);
		setupUI(rl_person);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		grzx_addinfo_btn = (Button) findViewById(R.id.grzx_addinfo_btn);
		et_addinfo_name = (EditText) findViewById(R.id.et_addinfo_name);
		et_addinfo_housecommunity = (TextView) findViewById(R.id.et_addinfo_housecommunity);
		et_addinfo_housenum = (TextView) findViewById(R.id.et_addinfo_housenum);
		et_addinfo_houseunit = (TextView) findViewById(R.id.et_addinfo_houseunit);
		et_addinfo_houseroom = (EditText) findViewById(R.id.et_addinfo_houseroom);
		et_addinfo_servicearea = (TextView) findViewById(R.id.et_addinfo_servicearea);
		
		// The service area, community, building and unit fields are TextViews that open pickers
		// when tapped. Only the name and room fields take typed input.
		top_home_btn.setOnClickListener(this);
		grzx_addinfo_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		et_addinfo_servicearea.setOnClickListener(this);
		et_addinfo_housecommunity.setOnClickListener(this);
		et_addinfo_housenum.setOnClickListener(this);
		et_addinfo_houseunit.setOnClickListener(this);
		
		top_title_text.setText("添加常用联系人");
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_addinfo_servicearea:
			showServiceAreaPopup(v);
			break;
		case R.id.et_addinfo_housecommunity:
			showCommunityPopup(v);
			break;
		case R.id.et_addinfo_housenum:
			showHouseNumPopup(v);
			break;
		case R.id.et_addinfo_houseunit:
			showHouseUnitPopup(v);
			break;
		case R.id.grzx_addinfo_btn:
			check();
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			// CLEAR_TOP returns to an existing MainActivity by closing the activities stacked
			// above it, instead of adding another copy on top.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Community picker. It needs a service area code (serviceAreaCode), set by a service area pick, and
	 * refuses to open without one.
	 */
	private void showCommunityPopup(View v) {
		// type and code must be set before the task starts, because doInBackground reads these
		// fields rather than receiving arguments.
		type = "1";
		code = serviceAreaCode;
		if(TextUtils.isEmpty(code)){
			ToastUtil.makeText(this, "请先选择服务处", 1000).show();
		}else{
			view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			if(HuabeiYTApplication.mNetWorkState){
				myCommTask = new CommTask();
				// The popup below opens right away while this request runs. When the request
				// succeeds, reflashView fills the list inside it.
				myCommTask.execute();
			}else{
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			int width = et_addinfo_housecommunity.getWidth();
			popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
			int windowSize[] = windowSize();
			// The popup takes two fifths of the second value from windowSize(), using integer
			// division. For example, 1920 gives 1920 * 2 / 5 = 768 pixels.
			popupWindow.setHeight(windowSize[1] * 2 / 5);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// On older Android versions, a PopupWindow needs a background drawable to close when
			// the user touches outside it or presses Back.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(et_addinfo_housecommunity);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					housecommunity = (String) list.get(position).get("name");
					housecommunity_code = (String) list.get(position).get("code");
					et_addinfo_housecommunity.setText(housecommunity);
					communityCode = (String) list.get(position).get("code");
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					// The old building choice is cleared because it belonged to the previous
					// community. The building picker then opens at once to continue the chain.
					et_addinfo_housenum.setText("");
					showHouseNumPopup(view);
				}
			});
		}
		
	}
	/**
	 * Building picker. It needs a community code (communityCode), set by a community pick.
	 */
	private void showHouseNumPopup(View v) {
		type = "2";
		code = communityCode;
		if(TextUtils.isEmpty(code)){
			ToastUtil.makeText(this, "请先选择社区", 1000).show();
		}else{
			// Same layout as the community picker. The request is sent with type "2", and the
			// community code taken from the last community pick.
			view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			if(HuabeiYTApplication.mNetWorkState){
				myCommTask = new CommTask();
				myCommTask.execute();
			}else{
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			int width = et_addinfo_housenum.getWidth();
			popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
			int windowSize[] = windowSize();
			popupWindow.setHeight(windowSize[1] * 2 / 5);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(et_addinfo_housenum);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					housenum = (String) list.get(position).get("name");
					housenum_code = (String) list.get(position).get("code");
					et_addinfo_housenum.setText(housenum);
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					// A building pick goes straight on to the unit picker. Unit values are fixed,
					// so they do not depend on the building code.
					showHouseUnitPopup(view);
				}
			});
		}
		
	}
	private void showHouseUnitPopup(View v) {
		// The unit picker needs no network call and does not change type or code. It is built
		// locally from the shared list.
		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		
		list.clear();
		// Fills in units "1" to "10" as name-only entries. A unit pick therefore stores only the
		// name, and the submitted unit has no code prefix.
		for(int i=1;i<11;i++){
			map = new HashMap<String, Object>();
			map.put("name", i+"");
			list.add(map);
		}
		GroupAdapter groupAdapter = new GroupAdapter(GRZX_OtherOneCreateInfoActivity.this, list);
		lv_group.setAdapter(groupAdapter);
		
		int width = et_addinfo_houseunit.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		int windowSize[] = windowSize();
		popupWindow.setHeight(windowSize[1] * 2 / 5);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(et_addinfo_houseunit);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				houseunit = (String) list.get(position).get("name");
				et_addinfo_houseunit.setText(houseunit);
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	private void showServiceAreaPopup(View v) {
		// Service areas are the top level, so the request uses type "0" with an empty code.
		type = "0";
		code = "";
		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		if(HuabeiYTApplication.mNetWorkState){
			myCommTask = new CommTask();
			myCommTask.execute();
		}else{
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		
		int width = et_addinfo_servicearea.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		int windowSize[] = windowSize();
		popupWindow.setHeight(windowSize[1] * 2 / 5);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(et_addinfo_servicearea);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				servicearea = (String) list.get(position).get("name");
				servicearea_code = (String) list.get(position).get("code");
				et_addinfo_servicearea.setText(servicearea);
				serviceAreaCode = (String) list.get(position).get("code");
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				// A new service area clears the community shown on screen and opens the community
				// picker with the new serviceAreaCode.
				et_addinfo_housecommunity.setText("");
				showCommunityPopup(view);
			}
		});
	}
	/**
	 * 验证姓名
	 */
	public boolean isName(String name) {
		// Accepts 2 to 10 characters in the Unicode range U+4E00 to U+9FA5. For example, "张三"
		// passes, while "Tom" or a single character fails.
		String regex = "[\u4e00-\u9fa5]{2,10}";
		return name.matches(regex);
	}
	private void check() {
		// Every text value is read again from the widgets here, so what is on screen overrides the
		// names stored by the picker clicks.
		name = et_addinfo_name.getText().toString().trim();
		servicearea = et_addinfo_servicearea.getText().toString().trim();
		housecommunity = et_addinfo_housecommunity.getText().toString().trim();
		housenum = et_addinfo_housenum.getText().toString().trim();
		houseunit = et_addinfo_houseunit.getText().toString().trim();
		houseroom = et_addinfo_houseroom.getText().toString().trim();
		// Builds the "code:name" strings that are sent for the address levels. For example, code
		// "12" and name "东区" give "12:东区". The unit and room are sent as plain text.
		serviceArea = servicearea_code + ":" + servicearea;
		houseCommunity = housecommunity_code + ":" + housecommunity;
		houseNum = housenum_code + ":" + housenum;
		// Checks run in screen order and stop at the first failure, so only one message is shown
		// per tap.
		if(TextUtils.isEmpty(name)){
			ToastUtil.makeText(this, "姓名不能为空", 1000).show();
			return;
		}
		if (!isName(name)) {
			// Only a name in the wrong format moves focus back to the name field. Empty fields
			// just show a message.
			et_addinfo_name.setFocusable(true);
			et_addinfo_name.setFocusableInTouchMode(true);
			et_addinfo_name.requestFocus();
			ToastUtil.makeText(this, "姓名格式不正确，请重新输入", 1000).show();
			return;
		}
		if(TextUtils.isEmpty(servicearea)){
			ToastUtil.makeText(this, "服务处不能为空", 1000).show();
			return;
		}
		if(TextUtils.isEmpty(housecommunity)){
			ToastUtil.makeText(this, "社区不能为空", 1000).show();
			return;
		}
		if(TextUtils.isEmpty(housenum)){
			ToastUtil.makeText(this, "楼号不能为空", 1000).show();
			return;
		}
		if(TextUtils.isEmpty(houseunit)){
			ToastUtil.makeText(this, "单元不能为空", 1000).show();
			return;
		}
		if(TextUtils.isEmpty(houseroom)){
			ToastUtil.makeText(this, "门号不能为空", 1000).show();
			return;
		}
		// The submission starts only when the application-wide network flag is true. onNetChange
		// sets that flag to false when the connection drops.
		if(HuabeiYTApplication.mNetWorkState){
			createtask = new CreateInfoTask();
			createtask.execute();
			}else{
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
			}
	}
	
	
	 /**
	  * Fetches one level of the address tree using the activity's current type and code. Any
	  * exception during the request makes doInBackground return false, and then onPostExecute does
	  * nothing.
	  */
	 public class CommTask extends AsyncTask<String, Void, Boolean> {
			String param = "";
			String resultString = "";
			String methodName = "";
			
			@Override
			protected Boolean doInBackground(String... args) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("type", type);
					jo.put("code", code);
					param = jo.toString();
					methodName = "queryAddressCode";
					resultString = PelletiaCallService.queryRemoteInfor(methodName, param, mSPUtil,context);

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					try {
						JSONObject job = new JSONObject(resultString);
						String response = job.getString("response");
						// Only response "0000" refreshes the list. Any other code leaves the popup
						// as it is, with no message to the user.
						if(response.equals("0000")){
							reflashView(job);	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * Rebuilds the shared list from the "list" array in the response, keeping each entry's
		 * "code" and "name". It then attaches a new adapter to lv_group, which by then points at
		 * the most recently inflated popup.
		 */
		private void reflashView(JSONObject job) {
			try {
					// An entry missing "code" or "name" throws JSONException. Since the list was
					// cleared first, it keeps only the entries read before the failure, and no
					// adapter is set for this response.
					JSONArray array = new JSONArray(job.getJSONArray("list").toString());
					list.clear();
					for(int i=0;i<array.length();i++){
						map = new HashMap<String, Object>();
						JSONObject jo = array.getJSONObject(i);
						String code = jo.getString("code");
						String name = jo.getString("name");
						map.put("code", code);
						map.put("name", name);
						list.add(map);
					}
					GroupAdapter groupAdapter = new GroupAdapter(GRZX_OtherOneCreateInfoActivity.this, list);
					lv_group.setAdapter(groupAdapter);
				} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//创建联系人
		public class CreateInfoTask extends AsyncTask<String, Void, Boolean> {
			String params = "";
			String resultString = "";
			String methodName = "";
			String returnCode = "";

			@Override
			protected Boolean doInBackground(String... args) {
				try {
					JSONObject jObject = new JSONObject();
					jObject.put("userId", userid);
					jObject.put("personName", name);
					// The server keys differ from the field names here: the typed room number goes
					// under "houseNum", and the building's "code:name" goes under "building".
					// "severArea" receives the service area string built in check().
					jObject.put("houseNum", houseroom);
					jObject.put("severArea", serviceArea);
					jObject.put("community",houseCommunity);
					jObject.put("building",houseNum);
					jObject.put("unit",houseunit);
					params = jObject.toString();
					methodName = "mobileAddOnePersonContact";
					// The contact is created through CallService, while address lookups use
					// PelletiaCallService.
					resultString = CallService.queryRemoteInfor(methodName,
							params, mSPUtil, context);
						

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					try {
						JSONObject job = new JSONObject(resultString);
						// The result code is read from the "statue" key. If that key is missing,
						// the JSONException is caught and only logged.
						returnCode = job.getString("statue");
						// "0000" opens GRZX_OtherOneInfoActivity with CLEAR_TOP. "exitThisAddress"
						// means a contact with this home address already exists, and "0001" is a
						// general failure. Any other code shows nothing.
						if (returnCode.equals("0000")) {
							ToastUtil.makeTextWithImg(GRZX_OtherOneCreateInfoActivity.this, R.drawable.app_request_success, "添加成功",1000).show();
							Intent intent = new Intent(GRZX_OtherOneCreateInfoActivity.this, GRZX_OtherOneInfoActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if(returnCode.equals("exitThisAddress")){
							ToastUtil.makeText(GRZX_OtherOneCreateInfoActivity.this, "同一家庭地址不能重复添加", 1000).show();
						} else if (returnCode.equals("0001")) {
							ToastUtil.makeText(GRZX_OtherOneCreateInfoActivity.this, "添加失败，请稍后再试", 1000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onNetChange(boolean isNetConnected) {
			// Only a lost connection is handled here: it sets the shared flag to false and cancels
			// any lookup or submission still running. A restored connection does not reset the
			// flag in this method.
			if(!isNetConnected){
				HuabeiYTApplication.mNetWorkState= false;
				if (myCommTask != null && myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
					myCommTask.cancel(true);
				}
				if (createtask != null && createtask.getStatus() == AsyncTask.Status.RUNNING) {
					createtask.cancel(true);
				}else{
					Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
				}
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// The static field is cleared only if it still refers to this activity, so a newer
		// instance keeps its own reference.
		if (instance == this) instance = null;// a newer screen may already hold it
	}
}
