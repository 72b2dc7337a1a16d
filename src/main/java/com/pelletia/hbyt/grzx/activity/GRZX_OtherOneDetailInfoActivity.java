/*
 * Loads one contact person's record by the "id" Intent extra, shows it in editable fields, and
 * sends an edited version back to the server. onCreate starts DetailQuery, whose result fills the
 * fields. Tapping an address field opens a drop-down popup. For service area, community and
 * building, the popup sets the type and code fields and runs CommTask, which fills the shared list
 * and the current lv_group. Picking a row stores its name and code and opens the next level's
 * popup, so the chain runs service area, then community, then building, then unit. check()
 * validates the fields and starts ModifyMessage, and onNetChange cancels running tasks when the
 * network drops.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.pelletia.hbyt.util.ActivityisClose;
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

public class GRZX_OtherOneDetailInfoActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {

	private ImageButton top_home_btn;
	private ImageButton top_back_btn;
	private Button grzx_qinfo_btn;
	private TextView top_title_text;
	private EditText et_qinfo_name;
	private TextView et_qinfo_servicearea;
	private TextView et_qinfo_housecommunity;
	private TextView et_qinfo_housenum;
	private TextView et_qinfo_houseunit;
	private EditText et_qinfo_houseroom;
	private ListView lv_group;
	private PopupWindow popupWindow;

	/**
	 * Rows of whichever popup was filled last. reflashView and showHouseUnitPopup both clear and
	 * refill this list, and every item click handler indexes it by position, so positions only
	 * match the most recent fill.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map = null;

	/**
	 * Rows parsed from the detail response; Search shows only the first row.
	 */
	private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> detailMap = null;

	/**
	 * Display names set by popup clicks; check() overwrites them with the current field text
	 * before anything is sent.
	 */
	private String servicearea;
	private String housecommunity;
	private String housenum;
	private String houseunit;
	private String houseroom;

	// 服务处编码
	private String servicearea_code;

	// 社区编码
	private String housecommunity_code;

	// 楼号编码
	private String housenum_code;

	/**
	 * type and code are CommTask's request parameters. They are set just before execute() and read
	 * later on the background thread: "0" with an empty code for service areas, "1" with the
	 * service area code for communities, and "2" with the community code for buildings.
	 */
	private CommTask myCommTask;
	private String type;
	private String code;
	/**
	 * Parent codes for the next popup level; each is set in the same click handler as
	 * servicearea_code or housecommunity_code, with the same value.
	 */
	private String serviceAreaCode;
	private String communityCode;

	private UserInfoSharedPreferences mSPUtil;
	private DetailQuery detailQuery;
	/**
	 * Record id from the Intent extra "id"; both the detail query and the update send it.
	 */
	private String id;
	private String name;
	/**
	 * These hold "code:name" strings built in check(); here houseNum is the building, not the door
	 * number.
	 */
	private String serviceArea;
	private String houseCommunity;
	private String houseNum;
	private ModifyMessage modifyMessage;
	private String userid;

	private View view;
	private RelativeLayout rl_modity_person;

	/**
	 * Set in onCreate before it is registered with NetworkListener and ActivityisClose.
	 */
	private static GRZX_OtherOneDetailInfoActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_grzx_otheronedetailinfos);
		// Registration makes onNetChange receive connectivity changes; onDestroy removes it again.
		NetworkListener.mListeners.add(instance);// 加入监听队列
		ActivityisClose.getInstance().addActivity(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		userid = mSPUtil.getMemberId();
		id = getIntent().getStringExtra("id");

		initWidgets();
		// Must follow initWidgets, because DetailQuery's onPostExecute writes into the views found
		// there.
		initContents();
	}

	private void initWidgets() {

		rl_modity_person = (RelativeLayout) findViewById(R.id.rl_modity_person);
		setupUI(rl_modity_person);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		grzx_qinfo_btn = (Button) findViewById(R.id.grzx_qinfo_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		grzx_qinfo_btn.setOnClickListener(this);
		top_title_text.setText("用户资料详情");

		et_qinfo_name = (EditText) findViewById(R.id.et_qinfo_name);
		et_qinfo_servicearea = (TextView) findViewById(R.id.et_qinfo_servicearea);
		et_qinfo_housecommunity = (TextView) findViewById(R.id.et_qinfo_housecommunity);
		et_qinfo_housenum = (TextView) findViewById(R.id.et_qinfo_housenum);
		et_qinfo_houseunit = (TextView) findViewById(R.id.et_qinfo_houseunit);
		et_qinfo_houseroom = (EditText) findViewById(R.id.et_qinfo_houseroom);
		et_qinfo_servicearea.setOnClickListener(this);
		et_qinfo_housecommunity.setOnClickListener(this);
		et_qinfo_housenum.setOnClickListener(this);
		et_qinfo_houseunit.setOnClickListener(this);

	}

	private void initContents() {
		// Reads the global network flag once; if it is false, the fields stay blank and nothing
		// retries the query later.
		if (HuabeiYTApplication.mNetWorkState) {
			detailQuery = new DetailQuery();
			detailQuery.execute();
		} else {
			ToastUtil
					.makeText(this, "当前网络不可用,请检查网络设置",
							1000).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.et_qinfo_servicearea:
			showServiceAreaPopup(v);
			break;
		case R.id.et_qinfo_housecommunity:
			showCommunityPopup(v);
			break;
		case R.id.et_qinfo_housenum:
			showHouseNumPopup(v);
			break;
		case R.id.et_qinfo_houseunit:
			showHouseUnitPopup(v);
			break;
		case R.id.grzx_qinfo_btn:
			// check() tests the same flag again just before starting the update.
			if (HuabeiYTApplication.mNetWorkState) {
				check();
			} else {
				ToastUtil
						.makeText(this, "当前网络不可用,请检查网络设置",
								1000).show();
			}
			break;
		case R.id.top_home_btn:
			Intent intent=new Intent(GRZX_OtherOneDetailInfoActivity.this,MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// finished and it comes to the front, instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	/*
	 * 楼号点击事件
	 */
	private void showHouseNumPopup(View v) {
		// Buildings are queried under the chosen community's code; an empty code means no
		// community has been picked yet, so a toast is shown and no popup opens.
		this.type = "2";
		this.code = communityCode;

		if (TextUtils.isEmpty(code)) {
			ToastUtil
					.makeText(this, "请先选择社区", 1000)
					.show();
		} else {
			// A new popup view and ListView are made on each open, and lv_group is replaced, so
			// reflashView sets its adapter on this newest list.
			view = LayoutInflater.from(this).inflate(R.layout.pop_group_list,
					null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			if (HuabeiYTApplication.mNetWorkState) {
				myCommTask = new CommTask();
				myCommTask.execute();
			} else {
				ToastUtil.makeText(this,
						"当前网络不可用,请检查网络设置",
						1000).show();
			}

			// The popup is exactly as wide as the field it drops below.
			int width = et_qinfo_housenum.getWidth(); // 获取控件的宽度

			popupWindow = new PopupWindow(view, width,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int wh[] = windowSize();
			// Height is two fifths of the second value returned by windowSize(); for example 1920
			// gives 1920 * 2 / 5 = 768 pixels.
			popupWindow.setHeight(wh[1] * 2 / 5);
			// Focusable plus outside-touchable with a background drawable lets a touch outside the
			// popup dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 在控件下方显示
			popupWindow.showAsDropDown(et_qinfo_housenum);

			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the list as CommTask last filled it, so the position maps to the
					// building rows.
					housenum = (String) list.get(position).get("name");
					housenum_code = (String) list.get(position).get("code");
					et_qinfo_housenum.setText(housenum);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}

					// Picking a building moves straight on to the unit popup.
					showHouseUnitPopup(view);
				}
			});

		}
	}

	/*
	 * 社区点击事件
	 */
	private void showCommunityPopup(View v) {
		// Communities are queried under the chosen service area's code; an empty code stops with a
		// toast.
		this.type = "1";
		this.code = serviceAreaCode;

		if (TextUtils.isEmpty(code)) {
			ToastUtil
					.makeText(this, "请先选择服务处", 1000)
					.show();
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.pop_group_list,
					null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			if (HuabeiYTApplication.mNetWorkState) {
				myCommTask = new CommTask();
				myCommTask.execute();
			} else {
				ToastUtil.makeText(this,
						"当前网络不可用,请检查网络设置",
						1000).show();
			}

			int width = et_qinfo_housecommunity.getWidth(); // 获取控件的宽度

			popupWindow = new PopupWindow(view, width,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int wh[] = windowSize();
			popupWindow.setHeight(wh[1] * 2 / 5);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 在控件下方显示
			popupWindow.showAsDropDown(et_qinfo_housecommunity);

			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The old building belongs to the previous community, so the building field is
					// reset. Its text ends up empty after the later setText(""), and check() then
					// rejects it until a new building is picked.
					et_qinfo_housenum.setText("选择楼号");

					housecommunity = (String) list.get(position).get("name");
					housecommunity_code = (String) list.get(position).get(
							"code");
					et_qinfo_housecommunity.setText(housecommunity);

					// This code becomes the parent code for the building query in
					// showHouseNumPopup.
					communityCode = (String) list.get(position).get("code");

					if (popupWindow != null) {
						popupWindow.dismiss();
					}

					et_qinfo_housenum.setText("");
					// communityCode was just set above, so this call passes the empty-code test
					// and queries buildings.
					showHouseNumPopup(view);

				}
			});
		}
	}

	/*
	 * 服务处点击事件
	 */
	private void showServiceAreaPopup(View v) {
		// The top level has no parent, so the code is empty.
		this.type = "0";
		this.code = "";
		view = LayoutInflater.from(this).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);

		if (HuabeiYTApplication.mNetWorkState) {
			myCommTask = new CommTask();
			myCommTask.execute();
		} else {
			ToastUtil.makeText(this,
					"当前网络不可用,请检查网络设置",
					1000).show();
		}

		int width = et_qinfo_servicearea.getWidth(); // 获取控件的宽度
		popupWindow = new PopupWindow(view, width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int wh[] = windowSize();
		popupWindow.setHeight(wh[1] * 2 / 5);
		// 设置popuwindow消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 在控件下方显示
		popupWindow.showAsDropDown(et_qinfo_servicearea);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The community field is reset because the old community belongs to the previous
				// service area. It ends empty after the later setText(""), so check() refuses to
				// submit until a community is picked again.
				et_qinfo_housecommunity.setText("选择社区");

				servicearea = (String) list.get(position).get("name");
				servicearea_code = (String) list.get(position).get("code");
				et_qinfo_servicearea.setText(servicearea);

				// This code becomes the parent code for the community query in showCommunityPopup.
				serviceAreaCode = (String) list.get(position).get("code");

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				et_qinfo_housecommunity.setText("");
				// serviceAreaCode was set just above, so the community popup opens right away with
				// type "1".
				showCommunityPopup(view);

			}
		});

	}

	/*
	 * 单元点击事件
	 */
	private void showHouseUnitPopup(View v) {

		view = LayoutInflater.from(this).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		// Units need no server call. The shared list is replaced with ten rows whose names are "1"
		// to "10" and which have no "code" key, because i runs from 1 while i < 11.
		list.clear();
		for (int i = 1; i < 11; i++) {
			map = new HashMap<String, Object>();
			map.put("name", i + "");
			list.add(map);
		}
		GroupAdapter groupAdapter = new GroupAdapter(this, list);
		lv_group.setAdapter(groupAdapter);

		int width = et_qinfo_houseunit.getWidth(); // 获取控件的宽度
		popupWindow = new PopupWindow(view, width,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int wh[] = windowSize();
		popupWindow.setHeight(wh[1] * 2 / 5);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(et_qinfo_houseunit);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the name is kept, since unit rows carry no code.
				houseunit = (String) list.get(position).get("name");
				et_qinfo_houseunit.setText(houseunit);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

	}

	/**
	 * The whole string must be 2 to 10 characters from the CJK range U+4E00–U+9FA5; two Han
	 * characters pass, while one Han character or any Latin letter fails.
	 */
	public boolean isName(String name) {
		String regex = "[\u4E00-\u9FA5]{2,10}";
		return name.matches(regex);
	}

	/**
	 * Every value is re-read from the views, so both server-filled text and popup choices count.
	 * The tests run in order, and the first failure shows its toast and stops. ModifyMessage
	 * starts only when all tests pass and the network flag is true.
	 */
	private void check() {
		name = et_qinfo_name.getText().toString().trim();
		servicearea = et_qinfo_servicearea.getText().toString().trim();
		housecommunity = et_qinfo_housecommunity.getText().toString().trim();
		housenum = et_qinfo_housenum.getText().toString().trim();
		houseunit = et_qinfo_houseunit.getText().toString().trim();
		houseroom = et_qinfo_houseroom.getText().toString().trim();

		// Each "code:name" pairs the code saved at popup selection with the current field text;
		// for example code "01" and name "A" give "01:A".
		serviceArea = servicearea_code + ":" + servicearea;
		houseCommunity = housecommunity_code + ":" + housecommunity;
		houseNum = housenum_code + ":" + housenum;

		if (TextUtils.isEmpty(name)) {
			ToastUtil
					.makeText(this, "姓名不能为空", 1000)
					.show();
		} else if (!isName(name)) {
			// Moves focus back to the name field so the user can retype it.
			et_qinfo_name.setFocusable(true);
			et_qinfo_name.setFocusableInTouchMode(true);
			et_qinfo_name.requestFocus();
			ToastUtil.makeText(this, "姓名格式不正确，请重新输入",
					1000).show();
		} else if (TextUtils.isEmpty(servicearea)) {
			ToastUtil
					.makeText(this, "服务处不能为空", 1000)
					.show();
		} else if (TextUtils.isEmpty(housecommunity)) {
			ToastUtil
					.makeText(this, "社区不能为空", 1000)
					.show();
		} else if (TextUtils.isEmpty(housenum)) {
			ToastUtil
					.makeText(this, "楼号不能为空", 1000)
					.show();
		} else if (TextUtils.isEmpty(houseunit)) {
			ToastUtil
					.makeText(this, "单元不能为空", 1000)
					.show();
		} else if (TextUtils.isEmpty(houseroom)) {
			ToastUtil
					.makeText(this, "门号不能为空", 1000)
					.show();
		} else if (HuabeiYTApplication.mNetWorkState) {
			modifyMessage = new ModifyMessage();
			modifyMessage.execute();
		} else {
			ToastUtil
					.makeText(this, "当前网络不可用,请检查网络设置",
							1000).show();
		}

	}

	/**
	 * Sends the values captured by check() to "mobileUpdateOnePersonContact" and reports the
	 * "statue" code from the reply.
	 */
	public class ModifyMessage extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("userId", userid);
				jObject.put("personName", name);
				jObject.put("linkAddress", "");
				jObject.put("id", id);
				// The "houseNum" key carries the door number houseroom, while "building" carries
				// the building's "code:name" string.
				jObject.put("houseNum", houseroom);
				jObject.put("severArea", serviceArea);
				jObject.put("community", houseCommunity);
				jObject.put("building", houseNum);
				jObject.put("unit", houseunit);
				params = jObject.toString();
				methodName = "mobileUpdateOnePersonContact";
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or sending the request returns false, and
				// onPostExecute then shows nothing.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// "0000" shows success and opens GRZX_OtherOneInfoActivity; "0001" and
			// "exitThisAddress" each show their own toast. Any other code, or a reply that cannot
			// be parsed, gives no message.
			if (result) {
				try {
					JSONObject resultJson = new JSONObject(resultString);
					returnCode = resultJson.getString("statue");
					if (returnCode.equals("0000")) {
						ToastUtil.makeTextWithImg(
								GRZX_OtherOneDetailInfoActivity.this,
								R.drawable.app_request_success,
								"修改成功",
								1000).show();
						Intent it = new Intent(
								GRZX_OtherOneDetailInfoActivity.this,
								GRZX_OtherOneInfoActivity.class);
						// CLEAR_TOP returns to an existing GRZX_OtherOneInfoActivity in the task,
						// finishing the screens above it, including this one.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(GRZX_OtherOneDetailInfoActivity.this,
								"修改失败，请稍后再试",
								1000).show();
					} else if (returnCode.equals("exitThisAddress")) {
						ToastUtil.makeText(
								GRZX_OtherOneDetailInfoActivity.this,
								"同一家庭地址不能重复添加",
								1000).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Fetches the record for id from "mobilePersonDetailInfo" and fills the form through Search.
	 */
	public class DetailQuery extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("id", id);
				params = jo.toString();
				methodName = "mobilePersonDetailInfo";
				resultString = CallService.queryRemoteInfor(methodName, params,
						mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On a failed request the fields stay empty and no toast is shown.
			if (result) {
				try {
					JSONObject job1 = new JSONObject(resultString);
					Search(job1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Copies each entry of "returnList" into detailList, then fills the views from entry 0. An
		 * empty array makes get(0) throw IndexOutOfBoundsException; the JSONException catch here
		 * misses it, and the catch in onPostExecute logs it.
		 */
		private void Search(JSONObject job1) {
			try {
				JSONArray array = new JSONArray(job1.getJSONArray("returnList")
						.toString());
				detailList.clear();
				for (int i = 0; i < array.length(); i++) {
					detailMap = new HashMap<String, Object>();
					JSONObject json = array.getJSONObject(i);
					detailMap.put("personName", json.getString("personName"));
					// The response key "serverArea" is stored under "severArea", the spelling the
					// update request uses.
					detailMap.put("severArea", json.getString("serverArea"));
					detailMap.put("community", json.getString("community"));
					detailMap.put("building", json.getString("building"));
					detailMap.put("unit", json.getString("unit"));
					detailMap.put("houseNum", json.getString("houseNum"));
					// cardId is stored but never shown.
					detailMap.put("cardId", json.getString("cardId"));
					detailList.add(detailMap);
				}

				et_qinfo_name.setText((String) detailList.get(0).get("personName"));
				et_qinfo_servicearea.setText((String) detailList.get(0).get("severArea"));
				et_qinfo_housecommunity.setText((String) detailList.get(0).get("community"));
				et_qinfo_housenum.setText((String) detailList.get(0).get("building"));
				et_qinfo_houseunit.setText((String) detailList.get(0).get("unit"));
				et_qinfo_houseroom.setText((String) detailList.get(0).get("houseNum"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Queries "queryAddressCode" for the code/name rows of one address level and loads them into
	 * the popup that is open.
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... urls) {

			try {
				JSONObject jo = new JSONObject();
				// type and code are read here, on the background thread, from the activity fields
				// set by the popup that started this task.
				jo.put("type", type);
				jo.put("code", code);
				param = jo.toString();
				methodName = "queryAddressCode";
				// This call goes through PelletiaCallService, while the detail and update calls use
				// CallService.
				resultString = PelletiaCallService.queryRemoteInfor(methodName,
						param, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONObject job;
				try {
					job = new JSONObject(resultString);
					String response = job.getString("response");
					// "0000" loads the rows and "0001" shows a toast; any other value leaves the
					// popup list empty with no message. A failed request (false) shows the failure
					// toast with an image instead.
					if (response.equals("0000")) {
						reflashView(job);
					} else if (response.equals("0001")) {
						ToastUtil.makeText(
								GRZX_OtherOneDetailInfoActivity.this,
								"数据获取失败,请稍后再试",
								1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeTextWithImg(
						GRZX_OtherOneDetailInfoActivity.this,
						R.drawable.app_request_failure,
						"数据获取失败,请稍后再试",
						1000).show();
			}

		}

		/**
		 * The local code and name below shadow the activity fields of the same names, so those
		 * fields are left unchanged. A new adapter is built over the refilled list and set on
		 * lv_group as it stands when this runs.
		 */
		private void reflashView(JSONObject job) {

			try {
				JSONArray array = new JSONArray(job.getJSONArray("list")
						.toString());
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
				GroupAdapter groupAdapter = new GroupAdapter(
						GRZX_OtherOneDetailInfoActivity.this, list);
				lv_group.setAdapter(groupAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 网络监听
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only loss of connection is handled: the global flag is cleared, and any task still
		// running is cancelled with interruption, so its onPostExecute is not called. Nothing here
		// sets the flag back to true.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (this.myCommTask != null
					&& this.myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.myCommTask.cancel(true);
			}
			if (this.modifyMessage != null
					&& this.modifyMessage.getStatus() == AsyncTask.Status.RUNNING) {
				this.modifyMessage.cancel(true);
			}
			if (this.detailQuery != null
					&& this.detailQuery.getStatus() == AsyncTask.Status.RUNNING) {
				this.detailQuery.cancel(true);
			} else {
				// Reached only while disconnected when detailQuery is not running.
				Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the listener registration in onCreate.
		NetworkListener.mListeners.remove(this);
	}
}
