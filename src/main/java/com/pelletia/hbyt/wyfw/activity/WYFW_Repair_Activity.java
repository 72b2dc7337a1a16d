/*
 * Builds the equipment repair-request screen, where the user fills in contact details, a problem
 * category, an urgency level, an address and an appointment date, then submits. When the activity
 * is created, GetProblemType fetches a flat list of problem types into list. The category popups
 * then walk that list one level at a time through the shared levelList and childList, until a row
 * with no children is chosen. tijiao copies the form into string fields and sets the marker fields
 * the validator checks, and RepairTask sends those fields to the server. onNetChange cancels
 * whichever request task is running when the connection drops.
 */
package com.pelletia.hbyt.wyfw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.hbyt.validation.RegisterNameValidation;
import com.pelletia.hbyt.validation.RegisterPhoneValidation;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * 设备报修界面
 */
public class WYFW_Repair_Activity extends BaseActivity implements View.OnTouchListener, NetworkListener.EventHandler,
		View.OnClickListener {
	/**
	 * Set in onCreate and passed as the context for the network listener registry and for both
	 * remote calls.
	 */
	private static WYFW_Repair_Activity instance;
	private ImageButton top_back_btn, top_home_btn;
	private TextView top_title_text;
	private TextView repair_leibie, tv_emergency;
	private TextView repair_position;
	private EditText repair_date;
	private EditText repair_name, repair_phone, repair_reason;
	private Button btn_tijiao;
	private ListView lv_group;
	private LinearLayout ll_repairment;
	/**
	 * Flat problem-type records, each with parentProblemId, problemTypeName and problemTypeId as
	 * strings. reflashView refills it, and both category popups scan it on every tap.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> emergencyList = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the category popup currently shown. The popup's adapter holds this same list, so it
	 * is rebuilt in place rather than replaced.
	 */
	private List<Map<String, Object>> levelList = new ArrayList<Map<String, Object>>();
	/**
	 * Scratch list of the children of the tapped row, copied into levelList before the next popup.
	 */
	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	/**
	 * Shared scratch reference; each loop assigns a fresh HashMap before filling it, so earlier
	 * entries are not overwritten.
	 */
	private Map<String, Object> map;
	private PopupWindow popupWindow;
	/**
	 * Snapshot of the form text, filled by tijiao and read by RepairTask's background thread.
	 */
	private String name, phone, type, position, reason;
	/**
	 * Address parts sent to SelectAddressActivity and read back in onActivityResult, so reopening
	 * the picker starts from the last choice.
	 */
	private String service, community, building, unit, room = "";
	private String community_code, building_code = "";
	private String leibie, emergency;
	/**
	 * problemTypeId ends as the id of the last tapped category row and emergencyType as the code
	 * of the chosen urgency; both go into the submit request.
	 */
	private String problemTypeId, parentProblemTypeId, emergencyType;
	/**
	 * Sent with both the problem-type query and the repair submission.
	 */
	private String categoryId = "8";
	private EditTextValidator repairValidator;
	/**
	 * Marker fields set to "yes" once a category or address is chosen, so the empty-check
	 * validators can test selections that are made in popups rather than typed.
	 */
	private EditText isselect_leibie, isselect_address;
	private GetProblemType getProblemType;// 请求网络的线程
	private RepairTask repairTask;// 请求网络的线程
	private UserInfoSharedPreferences mSPUtil;
	private int times = 0;// 循环的次数
	/**
	 * Set while scanning for children of a tapped row and reset after the sub-popup opens. If it
	 * stayed true, the next tap on a leaf would not be accepted.
	 */
	private boolean flag = false;// 判断选择之后是否是大类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_wyfw_repair);
		ActivityisClose.getInstance().addActivity(instance);
		// Registers for connectivity callbacks handled in onNetChange; onDestroy removes the
		// registration again.
		NetworkListener.mListeners.add(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		initWidgets();
		initProblemsData();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * 获取故障类型数据
	 */
	private void initProblemsData() {
		// Uses the application-wide network flag, which onNetChange sets to false on disconnect.
		if (HuabeiYTApplication.mNetWorkState) {
			getProblemType = new GetProblemType();
			getProblemType.execute();
		} else {
			ToastUtil.makeText(WYFW_Repair_Activity.this,
					"当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {

		ll_repairment = (LinearLayout) findViewById(R.id.ll_repairment);

		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);

		repair_leibie = (TextView) findViewById(R.id.repair_leibie);
		tv_emergency = (TextView) findViewById(R.id.tv_emergency);
		repair_position = (TextView) findViewById(R.id.repair_position);
		repair_name = (EditText) findViewById(R.id.repair_name);
		repair_phone = (EditText) findViewById(R.id.repair_phone);
		repair_reason = (EditText) findViewById(R.id.repair_reason);
		isselect_leibie = (EditText) findViewById(R.id.isselect_leibie);
		isselect_address = (EditText) findViewById(R.id.isselect_address);
		repair_date = (EditText) findViewById(R.id.repair_date);
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);

		top_title_text.setText("设备报修");
		setupUI(ll_repairment);
		tv_emergency.setOnClickListener(this);
		btn_tijiao.setOnClickListener(this);
		repair_position.setOnClickListener(this);
		repair_leibie.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		// The date field uses a touch listener, so onTouch can show the date dialog on the first
		// press.
		repair_date.setOnTouchListener(this);

		// Validates name, phone and the two marker fields; the submit branch of onClick only
		// proceeds when validate() returns true.
		repairValidator = new EditTextValidator(this).setButton(btn_tijiao)
				.add(new ValidationModel(repair_name, new RegisterNameValidation()))
				.add(new ValidationModel(repair_phone,new RegisterPhoneValidation()))
				.add(new ValidationModel(isselect_address, new IsEmptyValidation()))
				.add(new ValidationModel(isselect_leibie, new IsEmptyValidation())).execute(); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			break;
		case R.id.top_home_btn:
			final Intent i = new Intent(this, MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, every activity
			// above it is finished instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.tv_emergency:
			showEmergencyPopup(v);
			break;
		case R.id.repair_leibie:
			showCategoryPopup(v);
			// Runs right after the popup opens, so it only sets the category marker if a category
			// was already chosen earlier.
			tijiao();

			break;
		case R.id.repair_position:
			selectAddress();
			break;
		case R.id.btn_tijiao:
			if (repairValidator.validate()) {
				// Must run before the task is created, because RepairTask reads name, phone,
				// position and reason from the fields tijiao fills.
				tijiao();
				if (HuabeiYTApplication.mNetWorkState) {
					repairTask = new RepairTask();
					repairTask.execute();
				} else {
					ToastUtil.makeText(WYFW_Repair_Activity.this,
							"当前网络不可用,请检查网络设置", 1000).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击地址, 选择地址
	 */
	private void selectAddress() {
		Intent intent = new Intent(this, SelectAddressActivity.class);
		intent.putExtra("service", service);
		intent.putExtra("community", community);
		intent.putExtra("building", building);
		intent.putExtra("unit", unit);
		intent.putExtra("room", room);
		intent.putExtra("community_code", community_code);
		intent.putExtra("building_code", building_code);

		// Request code 0; onActivityResult does not check the request code, since this is the only
		// activity started for a result.
		startActivityForResult(intent, 0);
	}

	/**
	 * 获取选择的地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		service = data.getStringExtra("service");
		community = data.getStringExtra("community");
		building = data.getStringExtra("building");
		unit = data.getStringExtra("unit");
		room = data.getStringExtra("room");
		// Reads the community code back under the key "comm_code", while selectAddress sends it as
		// "community_code".
		community_code = data.getStringExtra("comm_code");
		building_code = data.getStringExtra("building_code");
		// The field is filled only for result code 0 with building, unit and room all non-empty.
		// For example, building "3", unit "2" and room "501" give service + community +
		// "3栋2单元501号".
		if (resultCode == 0 && (!building.isEmpty()) && (!unit.isEmpty())
				&& (!room.isEmpty())) {
			String address = service + community + building + "栋" + unit
					+ "单元" + room + "号";
			repair_position.setText(address);
			isselect_address.setText("yes");
		}
	}

	/**
	 * 显示大类的listview
	 * */
	private void showCategoryPopup(View view) {
		// 创建popupWindow实例
		View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
		// The first popup lists the children of top-level types (records with an empty
		// parentProblemId), not the top-level types themselves.
		levelList.clear();
		for (int i = 0; i < list.size(); i++) {
			map = new HashMap<String, Object>();
			// Children are matched against the most recent top-level record seen, so grouping
			// depends on order. For [A root id 1, B parent 1, C root id 2, D parent 2, E parent
			// 1], levelList gets B and D, and E is skipped because the current root is then 2.
			if ("".equals(list.get(i).get("parentProblemId"))) {
				parentProblemTypeId = list.get(i).get("problemTypeId").toString();
			} else {
				if (parentProblemTypeId.equals(list.get(i).get("parentProblemId"))) {
					map.put("name", list.get(i).get("problemTypeName"));
					map.put("parentProblemId", list.get(i).get("parentProblemId"));
					map.put("problemTypeId", list.get(i).get("problemTypeId"));
					levelList.add(map);
				}
			}

		}
		GroupAdapter groupAdapter = new GroupAdapter(this, levelList);
		lv_group.setAdapter(groupAdapter);
		// The popup takes the width of the category field and drops down from its lower-left
		// corner.
		int width = repair_leibie.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable lets the outside-touchable popup be dismissed by a touch
		// outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(repair_leibie);// 以指定的view的左下角为基准点显示PopupWindow
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The tapped row becomes the current choice. The row is then checked for children,
				// excluding records whose parent id equals their own id.
				childList.clear();
				times = 0;
				leibie = (String) levelList.get(position).get("name");
				problemTypeId = (String) levelList.get(position).get("problemTypeId");
				for (int i = 0; i < list.size(); i++) {
					String containId = list.get(i).get("parentProblemId")
							.toString();
					String ownId = list.get(i).get("problemTypeId").toString();
					if (containId.equals(problemTypeId)
							&& !(containId.equals(ownId))) {
						map = new HashMap<String, Object>();
						map.put("name", list.get(i).get("problemTypeName"));
						map.put("parentProblemId", list.get(i)
								.get("parentProblemId"));
						map.put("problemTypeId", list.get(i).get("problemTypeId"));
						childList.add(map);
						flag = true;
					}
					times = i;// 获取此时一共循环的次数，如果次数==list的最大长度，并且flag==false，证明点击的不是大类。
					// Fires only on the last index, and only if no child was found anywhere in the
					// scan. The row is then a leaf: its name fills the field, tijiao sets the
					// marker and the popup closes. With an empty list, the loop never runs and
					// nothing happens.
					if (times == list.size() - 1 && !flag) {
						repair_leibie.setText(leibie);
						tijiao();// 执行提交按钮验证
						popupWindow.dismiss();
					}
				}
				// A row with children replaces levelList with them and opens a new popup one level
				// down; this can repeat to any depth.
				if (flag) {// 如果childList有值，并且flag==true，则证明，点击的是大类
					// levelList is cleared and refilled from childList, because childList is
					// cleared again on the next tap.
					levelList.clear();
					for (int j = 0; j < childList.size(); j++) {
						levelList.add(childList.get(j));
					}
					showSubCategoryPopup(view);// 显示点击的大类下面的小类
					flag = false;// 重新更新状态
				}
			}
		});

	}

	/**
	 * 显示小类的listview
	 * */
	private void showSubCategoryPopup(View view) {
		// Closes the previous popup, so only one category level is on screen at a time.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 创建popupWindow实例
		View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
		GroupAdapter groupAdapter = new GroupAdapter(this, levelList);
		lv_group.setAdapter(groupAdapter);
		// The popup always anchors to repair_leibie, whatever view is passed in.
		int width = repair_leibie.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(repair_leibie);// 以指定的view的左下角为基准点显示PopupWindow

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Same leaf-or-branch logic as the first popup's listener; a branch opens this
				// method again for its children.
				childList.clear();// 清空上次的小类，避免重复显示
				times = 0;
				leibie = (String) levelList.get(position).get("name");
				problemTypeId = (String) levelList.get(position).get("problemTypeId");
				for (int i = 0; i < list.size(); i++) {
					String containId = list.get(i).get("parentProblemId")
							.toString();
					String ownId = list.get(i).get("problemTypeId").toString();
					if (containId.equals(problemTypeId)
							&& !(containId.equals(ownId))) {
						map = new HashMap<String, Object>();
						map.put("name", list.get(i).get("problemTypeName"));
						map.put("parentProblemId", list.get(i)
								.get("parentProblemId"));
						map.put("problemTypeId", list.get(i).get("problemTypeId"));
						childList.add(map);
						flag = true;
					}
					times = i;// 获取此时一共循环的次数，如果次数==list的最大长度，并且flag==false，证明点击的不是大类。
					if (times == list.size() - 1 && !flag) {
						repair_leibie.setText(leibie);
						tijiao();// 执行提交按钮验证
						popupWindow.dismiss();
					}
				}
				if (flag) {// 如果childList有值，并且flag==true，则证明，点击的是大类
					levelList.clear();
					for (int j = 0; j < childList.size(); j++) {
						levelList.add(childList.get(j));
					}
					showSubCategoryPopup(view);// 显示点击的大类下面的小类
					flag = false;// 重新更新状态
				}
			}
		});
	}

	/**
	 * 显示紧急程度的listview
	 * */
	private void showEmergencyPopup(View view) {
		// 创建popupWindow实例
		View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
		emergencyList.clear();
		// Four fixed urgency levels with codes "01" to "04", rebuilt each time the popup opens.
		for (int i = 0; i < 4; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "非常紧急");
				map.put("code", "01");
			} else {
				if (i == 1) {
					map.put("name", "紧急");
					map.put("code", "02");
				} else {
					if (i == 2) {
						map.put("name", "一般紧急");
						map.put("code", "03");
					} else {
						if (i == 3) {
							map.put("name", "不紧急");
							map.put("code", "04");
						}
					}
				}
			}
			emergencyList.add(map);
		}
		GroupAdapter groupAdapter = new GroupAdapter(this, emergencyList);
		lv_group.setAdapter(groupAdapter);
		int width = tv_emergency.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupView, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_emergency);// 以指定的view的左下角为基准点显示PopupWindow
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The display name fills the field, and the code is kept for the submit request.
				emergency = emergencyList.get(position).get("name").toString();
				emergencyType = emergencyList.get(position).get("code").toString();
				tv_emergency.setText(emergency);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 获取各输入框的值，并且验证
	 */
	private void tijiao() {
		name = repair_name.getText().toString();
		phone = repair_phone.getText().toString();
		type = repair_leibie.getText().toString();
		position = repair_position.getText().toString();
		reason = repair_reason.getText().toString();
		// Marks a selection only when the text is non-empty; the markers are never cleared back to
		// empty here.
		if (!TextUtils.isEmpty(type)) {
			isselect_leibie.setText("yes");
		}
		if (!TextUtils.isEmpty(position)) {
			isselect_address.setText("yes");
		}
	}

	/**
	 * 点击日期输入框，选择日期
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the press starts a dialog; the method returns true, so the view's normal click
		// handling does not run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 构造AlertDialog的Builder对象
			View view = View.inflate(this, R.layout.datetime_dialog, null);// 获取界面

			final DatePicker datePicker = (DatePicker) view
					.findViewById(R.id.date1);
			builder.setView(view);
			final Calendar cal = Calendar.getInstance();// 获取日期对象
			cal.setTimeInMillis(System.currentTimeMillis());// 设置Calendar对象

			// The picker starts at today's date, taken from the same Calendar later used to reject
			// past dates.
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);// 初始化日期显示

			if (v.getId() == R.id.repair_date) {
				// The input type is set to TYPE_NULL while the field's own touch handler runs,
				// which moves focus and cursor without raising the soft keyboard, and is then
				// restored.
				int inType = repair_date.getInputType(); // backup the input
				// type
				repair_date.setInputType(InputType.TYPE_NULL); // disable soft
				// input
				repair_date.onTouchEvent(event); // call native handler
				repair_date.setInputType(inType); // restore input type
				repair_date.setSelection(repair_date.getText().length()); // 将光标移至文字末尾
				builder.setTitle("选取预约日期"); // 设置对话框标题
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    StringBuffer sb = new StringBuffer();      
					    // The month is zero-based in DatePicker, so month index 2 with day 5
					    // formats as "…年03月05日".
					    sb.append(String.format("%d年%02d月%02d日", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));      
					    sb.append("");
						// A date is rejected in three steps: an earlier year, an earlier month in
						// the same year, or an earlier day in the same month. Today and later
						// dates are accepted and written to the field.
						if (datePicker.getYear() < cal.get(Calendar.YEAR)) {
							repair_date.setText("");
							ToastUtil.makeText(WYFW_Repair_Activity.this,
									"预约日期已经过了，请重新预约", 1000).show();
						} else {
							if (datePicker.getYear() == cal.get(Calendar.YEAR)
									&& datePicker.getMonth() < cal.get(Calendar.MONTH)) {
								repair_date.setText("");
								ToastUtil.makeText(WYFW_Repair_Activity.this,
										"预约日期已经过了，请重新预约", 1000).show();
							} else {
								if (datePicker.getYear() == cal.get(Calendar.YEAR)
										&& datePicker.getMonth() == cal.get(Calendar.MONTH)
										&& datePicker.getDayOfMonth() < cal
										.get(Calendar.DAY_OF_MONTH)) {
									repair_date.setText("");
									ToastUtil.makeText(WYFW_Repair_Activity.this,
											"预约日期已经过了，请重新预约", 1000).show();
								}else{
					                repair_date.setText(sb);
								}
							}
						}
						dialog.cancel();
					}
				});
			}
			Dialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	/**
	 * 请求服务器获取故障类型的信息
	 * */
	public class GetProblemType extends AsyncTask<String, Void, Boolean> {
		/**
		 * Holds the request JSON, the raw reply and the service method name across the background
		 * and UI-thread steps.
		 */
		String param = "", resultString = "", methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject jo = new JSONObject();
				// Requests only the problem types for this screen's categoryId.
				jo.put("categoryId", categoryId);
				param = jo.toString();
				methodName = "problemType";
				resultString = PelletiaCallService.queryRemoteInfor(methodName,
						param, mSPUtil, instance);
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
					String response = job.getString("response");
					// "0000" loads the data, and "0001" and "3005" show specific toasts. Any other
					// code is ignored silently, as are JSON errors, which leaves list as it was.
					if (response.equals("0000")) {
						reflashView(job);
					} else {// 数据获取失败,
						if (response.equals("0001")) {
							ToastUtil.makeText(WYFW_Repair_Activity.this,
									"数据获取失败,请稍后再试", 1000).show();
						} else {
							if (response.equals("3005")) {
								ToastUtil.makeText(WYFW_Repair_Activity.this,
										"无效的请求,请稍后再试", 1000).show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil
						.makeTextWithImg(WYFW_Repair_Activity.this,
								R.drawable.app_request_failure, "数据获取失败,请稍后再试",
								1000).show();
			}

		}

		/**
		 * Runs on the UI thread from onPostExecute, so list is changed on the same thread that the
		 * popups read it from.
		 */
		private void reflashView(JSONObject job) {
			try {
				JSONArray array = new JSONArray(job.getJSONArray("problemType")
						.toString());
				// The list is cleared before parsing. If a record fails partway through, list
				// keeps the records parsed so far.
				list.clear();
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<String, Object>();
					JSONObject jo = array.getJSONObject(i);
					String parentProblemId = jo.getString("parentProblemId");
					String problemTypeName = jo.getString("problemTypeName");
					String problemTypeId = jo.getString("problemTypeId");
					map.put("parentProblemId", parentProblemId);
					map.put("problemTypeName", problemTypeName);
					map.put("problemTypeId", problemTypeId);
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 提交用户报修的信息
	 * */
	public class RepairTask extends AsyncTask<String, Void, Boolean> {
		String param = "", resultString = "", methodName = "";
		String accessType = "3";
		/**
		 * Read when the task object is constructed, on the UI thread, unlike the other values,
		 * which the background thread reads from activity fields.
		 */
		String date = repair_date.getText().toString();

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject jo = new JSONObject();
				// Sent as the "problemDeal" request, with accessType fixed at "3". emergencyType
				// is null if no urgency was chosen.
				jo.put("contactPerson", name);
				jo.put("categoryId", categoryId);
				jo.put("contactMethod", phone);
				jo.put("accessType", accessType);
				jo.put("appointment", date);
				jo.put("address", position);
				jo.put("detailed", reason);
				jo.put("emergencyType", emergencyType);
				jo.put("problemTypeId", problemTypeId);
				param = jo.toString();
				methodName = "problemDeal";
				resultString = PelletiaCallService.queryRemoteInfor(methodName,
						param, mSPUtil, instance);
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
					String returnCode = job.getString("response");
					// Success only shows a toast; the form is left filled in and the activity
					// stays open.
					if (returnCode.equals("0000")) {
                        ToastUtil.makeTextWithImg(WYFW_Repair_Activity.this, R.drawable.app_request_success, "报修成功，我们会尽快为您解决",1000).show();
                    } else {// 数据获取失败,
                        if (returnCode.equals("0001")) {
                            ToastUtil.makeText(WYFW_Repair_Activity.this,
                                    "报修失败，请稍后再试", 1000).show();
                        } else {
                            if (returnCode.equals("3005")) {
                                ToastUtil.makeText(WYFW_Repair_Activity.this,
                                        "无效的请求，请稍后再试", 1000).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil
                        .makeTextWithImg(WYFW_Repair_Activity.this,
                                R.drawable.app_request_failure, "数据获取失败,，请稍后再试",
                                1000).show();
            }
        }
    }

	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect, the global flag is cleared so later requests are refused early. Running
		// tasks are cancelled with interruption, and a cancelled AsyncTask calls onCancelled
		// rather than onPostExecute, so no result toast appears.
		if (isNetConnected == false) {
			HuabeiYTApplication.mNetWorkState = false;
			if (repairTask != null
					&& (repairTask.getStatus() == AsyncTask.Status.RUNNING)) {
				repairTask.cancel(true);
			}
			if (getProblemType != null
					&& (getProblemType.getStatus() == AsyncTask.Status.RUNNING)) {
				getProblemType.cancel(true);
			}
		
		} else {
			// On reconnect, the method only logs; it does not set the global network flag back to
			// true.
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

	
}
