/*
 * Runs a complaint and suggestion form. On creation it loads a flat list of problem types from the
 * remote service. The user picks an address through a separate activity and drills down through
 * the problem types in a chain of drop-down popups, then the form is posted back to the service.
 * Two AsyncTasks make the network calls and hand their results to the UI thread in onPostExecute.
 * The fields list, levelList, childList, problemTypeId and flag carry state between the load, the
 * popups and the submit, and tijiao must run before SuggestTask so that the request fields hold
 * the current form text.
 */
package com.pelletia.hbyt.wyfw.activity;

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
import com.pelletia.hbyt.validation.ContactWayValidation;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.hbyt.validation.RegisterNameValidation;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

public class WYFW_Suggestions_Activity extends BaseActivity implements NetworkListener.EventHandler, View.OnClickListener {

	private EditTextValidator adviceValidator;
	/**
	 * Set in onCreate and used as the Context for remote calls and as the object registered with
	 * NetworkListener; it holds the most recently created instance.
	 */
	private static WYFW_Suggestions_Activity instance;
	private LinearLayout ll_suggestions;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView tousu_address;
	private TextView tousu_leibie;
	private EditText tousu_name;
	private EditText tousu_phone;
	/**
	 * Hidden marker fields for the validator: tijiao and onActivityResult set them to "yes", and
	 * IsEmptyValidation on them blocks submitting until a category and an address have been
	 * chosen.
	 */
	private EditText isselect_leibie;
	private EditText isselect_addr;
	private EditText tousu_reason;
	private Button btn_tijiao;
	private PopupWindow popupWindow; 
	private ListView lv_group;
	private String name;
	private String phone;
	private String address;
	private String type;
	private String content;
	private String problemTypeId;
	private String leibie;
	private Map<String, Object> map;
	private String parentProblemTypeId;
	private GetProblemType getProblemType;
	private SuggestTask suggestTask;
	
	/**
	 * Scratch state shared by the popup click handlers: times is the index of the row being
	 * scanned, and flag turns true once the tapped type has at least one child row.
	 */
	private int times = 0;
	private boolean flag = false;
	
	/**
	 * list holds every row from the server under the keys parentProblemId, problemTypeName and
	 * problemTypeId; levelList holds the rows of the popup on screen (keys name, parentProblemId,
	 * problemTypeId); childList collects the children of the tapped row.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> levelList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	/**
	 * Sent as categoryId both in the problem-type query and in the submitted form.
	 */
	private String categoryId = "9";
	
	private String service;
	private String community;
	private String building;
	private String unit;
	private String room = "";
	private String community_code ;
	private String building_code = "";
	private UserInfoSharedPreferences mSPUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_wyfw_suggestions);
		ActivityisClose.getInstance().addActivity(instance);
		// Registered in a static listener list so that onNetChange can cancel running tasks;
		// onDestroy removes it again.
		NetworkListener.mListeners.add(instance);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		initWidgets();
		initProblemsData();
		btn_tijiao.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the activity before destruction so the static listener list stops calling back
		// into it.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * 初始化故障问题数据
	 */
	private void initProblemsData() {
		// The load runs only when the application-wide flag reports a connection; otherwise list
		// stays empty and the category popup opens with no rows.
		if (HuabeiYTApplication.mNetWorkState) {
		       getProblemType = new GetProblemType();
		       getProblemType.execute();
		} else {
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	private void initWidgets() {
		ll_suggestions = (LinearLayout)findViewById(R.id.ll_suggestions);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		tousu_address = (TextView) findViewById(R.id.tousu_address);
		tousu_leibie = (TextView) findViewById(R.id.tousu_leibie);
		tousu_name = (EditText) findViewById(R.id.tousu_name);
		tousu_phone = (EditText) findViewById(R.id.tousu_phone);
		isselect_leibie = (EditText) findViewById(R.id.isselect_leibie);
		isselect_addr = (EditText) findViewById(R.id.isselect_addr);
		tousu_reason = (EditText) findViewById(R.id.tousu_reason);
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);

		top_title_text.setText("投诉建议");
		setupUI(ll_suggestions);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		tousu_address.setOnClickListener(this);
		tousu_leibie.setOnClickListener(this);
		btn_tijiao.setOnClickListener(this);
		
		// The chain validates the name, the contact method and the reason text, plus the two
		// hidden markers, and it is tied to the submit button.
		adviceValidator = new EditTextValidator(this).setButton(btn_tijiao)
				.add(new ValidationModel(tousu_name, new RegisterNameValidation()))
				.add(new ValidationModel(tousu_phone, new ContactWayValidation()))
				.add(new ValidationModel(isselect_addr, new IsEmptyValidation()))
				.add(new ValidationModel(tousu_reason, new IsEmptyValidation()))
				.add(new ValidationModel(isselect_leibie, new IsEmptyValidation()))
				.execute();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent i = new Intent(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.btn_tijiao:
			if (adviceValidator.validate()) {
				// tijiao runs before the task is created so that SuggestTask sends the text that
				// is on screen at the time of the tap.
				tijiao();
				if (HuabeiYTApplication.mNetWorkState) {
					suggestTask = new SuggestTask();
					suggestTask.execute();
				} else {
					ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
				}
			}
			
			break;
		case R.id.tousu_leibie:
			//点击弹出类别列表
			showCategoryPopup(v);
			// Reads the form right after the popup opens, before any choice; a tap on a leaf calls
			// tijiao again with the chosen category.
			tijiao();
			break;
		case R.id.tousu_address:
			selectAddress();
			break;

		default:
			break;
		}
	}

	private void selectAddress() {
		// Passes the current selection so the picker can start from it; it is reported back
		// through onActivityResult with request code 0.
		Intent intent = new Intent(this,SelectAddressActivity.class);
		intent.putExtra("service", this.service);
		intent.putExtra("community", this.community);
		intent.putExtra("building", this.building);
		intent.putExtra("unit", this.unit);
		intent.putExtra("room", this.room);
		intent.putExtra("community_code", this.community_code);
		intent.putExtra("building_code", this.building_code);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras are copied whatever the request or result code, and community_code is read
		// from the "comm_code" extra.
		this.service = data.getStringExtra("service");
		this.community = data.getStringExtra("community");
		this.building = data.getStringExtra("building");
		this.unit = data.getStringExtra("unit");
		this.room = data.getStringExtra("room");
		this.community_code = data.getStringExtra("comm_code");
		this.building_code = data.getStringExtra("building_code");
		// Builds the address only for result code 0 with a building, unit and room, e.g. service
		// "S", community "C", building "3", unit "2", room "101" give "SC3栋2单元101号".
		if (resultCode == 0 && !this.building.isEmpty() && !this.unit.isEmpty() && !this.room.isEmpty() ) {
			String address = this.service+this.community+this.building+"栋"+this.unit+"单元"+this.room+"号";
			tousu_address.setText(address);
			isselect_addr.setText("yes");
		}
	}

	/**
	 * 弹出投诉类别列表
	 * @param view
	 */
	private void showCategoryPopup(final View view) {
		//PopupWindow浮动下拉框布局
		View popupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
		
		// Picks the first-level rows: each row with an empty parentProblemId is a root and sets
		// parentProblemTypeId, and each later row whose parent equals that id is added. For
		// example, rows A (root, id 1), B (parent 1) and C (parent 1) give levelList B, C, with A
		// left out. This relies on a root row coming before its children in list order.
		levelList.clear();
		for (int i = 0; i < list.size(); i++) {
			map = new HashMap<String, Object>();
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
		
		//把问题类型名称添加到popupWindow中
		GroupAdapter groupAdapter = new GroupAdapter(this, levelList); 
		lv_group.setAdapter(groupAdapter);
		
		//创建PopupWindow对象，宽度与类别框相同，高度自适应
		int width = tousu_leibie.getWidth();
		popupWindow = new PopupWindow(popupView,width,LayoutParams.WRAP_CONTENT);
		
		//设置点击popupWindow外屏幕其它地方消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.showAsDropDown(tousu_leibie);
		
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks for children of the tapped item. When none exist, the item is a leaf: its
				// name fills the category box and the popup closes. When children exist, they
				// replace levelList and a deeper popup opens.
				childList.clear();
				times = 0;
				leibie = (String) levelList.get(position).get("name");
				problemTypeId = (String) levelList.get(position).get("problemTypeId");
				for (int i = 0; i < list.size(); i++) {
					String parentProblemId = list.get(i).get("parentProblemId").toString();
					String problemTypeId_self = list.get(i).get("problemTypeId").toString();
					// A row counts as a child only if its parent is the tapped id and its own id
					// differs from that parent, so a row that names itself as its parent is not
					// offered again.
					if (parentProblemId.equals(problemTypeId)) {
						if (!parentProblemId.equals(problemTypeId_self)) {
							map = new HashMap<String, Object>();
							map.put("name", list.get(i).get("problemTypeName"));
							map.put("parentProblemId", list.get(i).get("parentProblemId"));
							map.put("problemTypeId", list.get(i).get("problemTypeId"));
							childList.add(map);
							flag = true;
						}
					}
					times = i;
					// The leaf check fires only on the last index. For example, if the tapped id
					// is 5 and no row has parent 5, flag is still false when i reaches
					// list.size()-1, so the name is shown, tijiao marks the category, and the
					// popup closes.
					if (times == list.size()-1 && !flag) {
						tousu_leibie.setText(leibie);
						tijiao();
						popupWindow.dismiss();
					}
				}
				// childList is copied into levelList because the next popup's adapter is built on
				// levelList. flag is reset afterwards so the next tap starts clean.
				if (flag) {
					levelList.clear();
					for (int j = 0; j < childList.size(); j++) {
						levelList.add(childList.get(j));
					}
					showSubCategoryPopup(view);
					flag = false;
				}
			}
		});
	}
	
	/**
	 * 二级列表弹出框
	 * @param view
	 */
	private void showSubCategoryPopup(final View view) {
		
		// Closes the previous level before popupWindow is replaced, since only the newest popup
		// stays reachable through the field.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		
		//PopupWindow浮动下拉框布局
		View popupView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) popupView.findViewById(R.id.lvGroup);
		
		//把问题类型名称添加到popupWindow中
		GroupAdapter groupAdapter = new GroupAdapter(this, levelList); 
		lv_group.setAdapter(groupAdapter);
		
		//创建PopupWindow对象，宽度与类别框相同，高度自适应
		int width = tousu_leibie.getWidth();
		popupWindow = new PopupWindow(popupView,width,LayoutParams.WRAP_CONTENT);
		
		//设置点击popupWindow外屏幕其它地方消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.showAsDropDown(tousu_leibie);
		
		// Same leaf-or-descend rule as in the first level. It calls showSubCategoryPopup again, so any
		// depth of categories is walked one popup at a time.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				childList.clear();
				times = 0;
				leibie = (String) levelList.get(position).get("name");
				problemTypeId = (String) levelList.get(position).get("problemTypeId");
				for (int i = 0; i < list.size(); i++) {
					String parentProblemId = list.get(i).get("parentProblemId").toString();
					String problemTypeId_self = list.get(i).get("problemTypeId").toString();
					if (parentProblemId.equals(problemTypeId)) {
						if (!parentProblemId.equals(problemTypeId_self)) {
							map = new HashMap<String, Object>();
							map.put("name", list.get(i).get("problemTypeName"));
							map.put("parentProblemId", list.get(i).get("parentProblemId"));
							map.put("problemTypeId", list.get(i).get("problemTypeId"));
							childList.add(map);
							flag = true;
						}
					}
					times = i;
					if (times == list.size()-1 && !flag) {
						tousu_leibie.setText(leibie);
						tijiao();
						popupWindow.dismiss();
					}
				}
				if (flag) {
					levelList.clear();
					for (int j = 0; j < childList.size(); j++) {
						levelList.add(childList.get(j));
					}
					showSubCategoryPopup(view);
					flag = false;
				}
			}
		});
	}
	
	/**
	 * 读取表单内容并标记已选择的类别和地址
	 */
	private void tijiao() {
		name = tousu_name.getText().toString();
		phone = tousu_phone.getText().toString();
		address = tousu_address.getText().toString();
		type = tousu_leibie.getText().toString();
		content = tousu_reason.getText().toString();
		// The category marker needs both a shown type and a chosen problemTypeId, so text in the
		// category view alone does not satisfy the validator.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(problemTypeId)) {
			isselect_leibie.setText("yes");
		}
		// The address marker also waits for a problemTypeId, and onActivityResult sets it on its
		// own once an address is built.
		if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(problemTypeId)) {
			isselect_addr.setText("yes");
		}
	}
	
	/**
	 * 网络变化接口方法
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Only a lost connection is handled: it clears the application-wide flag and cancels
		// whichever task is still running, and a reconnect changes nothing here.
		if(!isNetConnected)
		{
			HuabeiYTApplication.mNetWorkState = false;
			if (null != suggestTask && suggestTask.getStatus() == AsyncTask.Status.RUNNING) {
				suggestTask.cancel(true);
			}
			if (null != getProblemType && getProblemType.getStatus() == AsyncTask.Status.RUNNING) {
				getProblemType.cancel(true);
			} else {
				Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
			}
		}
	}
	
	/**
	 * 获取故障问题
	 */
	public class GetProblemType extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// With the default category the request body is {"categoryId":"9"}.
				param = "{\"categoryId\":\""+categoryId+"\"}";
				methodName = "problemType";
				resultString = PelletiaCallService.queryRemoteInfor(methodName,param,mSPUtil,instance);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the remote call ends in false, which onPostExecute turns into
				// the failure toast.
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
					// Only "0000" fills list; "0001" and "3005" show a toast, and any other code
					// or a parse error leaves list unchanged with no message.
					if (response.equals("0000")) {
						reflashView(job);
					} else if (response.equals("0001")) {
						ToastUtil.makeText(WYFW_Suggestions_Activity.this, "数据获取失败,请稍后再试", 1000).show();
					} else if (response.equals("3005")) {
						ToastUtil.makeText(WYFW_Suggestions_Activity.this, "无效的请求,请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} else {
				ToastUtil.makeText(WYFW_Suggestions_Activity.this, "数据获取失败,请稍后再试", 1000).show();
			}
		}
		
		private void reflashView(JSONObject job) {
			try {
				JSONArray array = new JSONArray(job.getJSONArray("problemType")
						.toString());
				// list is cleared only after the "problemType" array has been read, so a reply
				// without it keeps the earlier rows.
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
	 * 投诉建议接口
	 */
	public class SuggestTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		/**
		 * Sent unchanged as accessType in every submission, next to empty appointment and
		 * emergencyType values.
		 */
		String accessType = "3";
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				// The values come from the activity fields that tijiao filled just before execute,
				// and problemTypeId is the last type tapped in the popups.
				JSONObject jo = new JSONObject();
				jo.put("contactPerson",name);
				jo.put("categoryId",categoryId);
				jo.put("contactMethod",phone);
				jo.put("accessType",accessType);
				jo.put("appointment","");
				jo.put("address",address);
				jo.put("detailed",content);
				jo.put("emergencyType","");
				jo.put("problemTypeId",problemTypeId);
				param = jo.toString();
				methodName = "problemDeal";
				resultString = PelletiaCallService.queryRemoteInfor(methodName,param,mSPUtil,instance);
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
					returnCode = job.getString("response");
					// Success shows a toast with an image; the form fields are left as they are,
					// so the same text can be submitted again.
					if (returnCode.equals("0000")) {
						ToastUtil.makeTextWithImg(WYFW_Suggestions_Activity.this, R.drawable.app_request_success, "提交成功,感谢您的参与", 1000).show();
					} else if (returnCode.equals("0001")) {
						ToastUtil.makeText(WYFW_Suggestions_Activity.this, "提交失败,请稍后再试", 1000).show();
					} else if (returnCode.equals("3005")) {
						ToastUtil.makeText(WYFW_Suggestions_Activity.this, "无效的请求,请稍后再试", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when the remote call threw in doInBackground, so a failed submission
				// shows the same text as a failed load.
				ToastUtil.makeTextWithImg(WYFW_Suggestions_Activity.this, R.drawable.app_request_failure, "数据获取失败,请稍后再试", 1000).show();
			}
		}
	}
}
