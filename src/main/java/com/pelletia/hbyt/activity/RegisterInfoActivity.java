/*
 * Runs the first step of registration: it collects the ID number, name, sex, phone, SMS code, an
 * optional email and an address picked through chained popups (service area, then community, then
 * building number, then unit, plus a typed room). Two EditTextValidator chains enable the get-code
 * and next-step buttons. Background AsyncTasks ask the server whether the phone or ID number is
 * already used, send the SMS code and load address lists. The activity fields they share are type,
 * code, list, lv_group and popupWindow. The phone check has to succeed before GetCode runs, and
 * GetCode stores the hashed code that the next-step handler checks before everything is passed on
 * to RegisterPwdActivity.
 */
package com.pelletia.hbyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.CheckIdCardUtils;
import com.pelletia.hbyt.util.IdCardValidationUtils;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.RegisterCodeValidation;
import com.pelletia.hbyt.validation.RegisterIdCardValidation;
import com.pelletia.hbyt.validation.RegisterNameValidation;
import com.pelletia.hbyt.validation.RegisterPhoneValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * Registers itself with NetworkListener.mListeners in onCreate and removes itself in onDestroy, so
 * onNetChange is only called while the activity exists.
 */
@SuppressLint("NewApi")
public class RegisterInfoActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener,
		NetworkListener.EventHandler {
	private RadioGroup radio_state;
	private String idnumber;
	private String idcard_sex;
	private TextView top_title_text;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	/**
	 * Set to the newest created instance in onCreate and never cleared in this class.
	 */
	private static RegisterInfoActivity instance;
	private ClearEditText register_name;
	private ClearEditText register_phonenumber;
	private ClearEditText register_email;
	private Button register_getcode;
	private Button register_btn_nextstep;
	/**
	 * Holds the sex label of the checked radio button, or null until one is checked. In that case
	 * the gender comparison in the next-step handler fails and shows the mismatch toast.
	 */
	private String sex;
	/**
	 * Copied from the server's get-code reply and forwarded unchanged to the password page.
	 */
	private String sendTime;
	private String name;
	private String phonenumber;
	private EditText family_address;
	private RelativeLayout rl_register;
	/**
	 * Scratch reference reused for every row built into list; each row gets a fresh HashMap.
	 */
	private Map<String, Object> map = null;
	private View view;
	private ListView lv_group;
	// 用于数据填充
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private PopupWindow popupWindow;
	private TextView textview_servicearea;
	private String servicearea;
	private String servicearea_code;
	// 0为服务处 1为社区 2为楼号
	private String type;
	/**
	 * Parent code sent with type: "" for service areas, codeName for communities and codeName1 for
	 * building numbers.
	 */
	private String code;
	private CommTask myCommTask;
	/**
	 * Code of the chosen service area; showCommunityPopup refuses to open while this is empty.
	 */
	private String codeName;
	private TextView textview_housecommunity;
	private String housecommunity;
	/**
	 * Code of the chosen community. showHouseNumPopup refuses to open while it is empty, and
	 * choosing a new service area resets it to null.
	 */
	private String codeName1;
	private String housecommunity_code;
	private TextView textview_housenum;
	private String housenum;
	private String housenum_code;
	private TextView textview_houseunit;
	private String houseunit;
	private EditText edittext_houseroom;
	private String houseroom;
	private TimeCount time;
	private String email;
	private EditTextValidator phoneValidator;
	private EditTextValidator registValidator;
	private ClearEditText register_idnumber;
	private CheckIdNumberUnique idNumberUnique;
	private ClearEditText register_code;
	private String telcode;
	/**
	 * Hashed code returned by the server on a successful send. It stays null until GetCode
	 * receives status "0000".
	 */
	private String MD5code;
	private String codeTel;// 验证码发往的手机号
	private GetCode codeTask;
	private TextView tv_red_xing;
	private CheckPhoneNumberUnique phoneNumberUnique;

	/**
	 * The instance must be assigned before it is added to the listener list and the activity
	 * stack. The layout must be set before initView, because initView looks up its views there.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 instance=this;
		setContentView(R.layout.activity_register_baseinfo);
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		initView();
	}

	/**
	 * Removing the listener from the static list keeps a destroyed activity from receiving
	 * onNetChange calls.
	 */
	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initView() {
		rl_register = (RelativeLayout) findViewById(R.id.rl_register);
		setupUI(rl_register);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		register_idnumber = (ClearEditText) findViewById(R.id.register_idnumber);
		// Only the ID field gets a focus listener; leaving it triggers the format check and the
		// server uniqueness check in onFocusChange.
		register_idnumber.setOnFocusChangeListener(this);
		register_name = (ClearEditText) findViewById(R.id.register_name);
		register_phonenumber = (ClearEditText) findViewById(R.id.register_phonenumber);
		register_code = (ClearEditText) findViewById(R.id.register_code);
		tv_red_xing = (TextView) findViewById(R.id.tv_red_xing);
		
		register_email = (ClearEditText) findViewById(R.id.register_email);
		register_getcode = (Button) findViewById(R.id.register_getcode);
		register_btn_nextstep = (Button) findViewById(R.id.register_btn_nextstep);
		radio_state = (RadioGroup) findViewById(R.id.radio_state);
		
		// Maps the checked button to the same sex label that CheckIdCardUtils.getGenderByIdCard is
		// later compared against, then refreshes family_address.
		radio_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int raidoButtonId = group.getCheckedRadioButtonId();
						if (raidoButtonId == R.id.sex_man) {
							sex = "男";
						} else if (raidoButtonId == R.id.sex_woman) {
							sex = "女";
						}
						checkFamilyAdress();
					}
				});

		textview_servicearea = (TextView) findViewById(R.id.textview_servicearea);
		textview_housecommunity = (TextView) findViewById(R.id.textview_housecommunity);
		textview_housenum = (TextView) findViewById(R.id.textview_housenum);
		textview_houseunit = (TextView) findViewById(R.id.textview_houseunit);
		edittext_houseroom = (EditText) findViewById(R.id.edittext_houseroom);
		family_address = (EditText) findViewById(R.id.family_address);
        //验证手机号，获取验证码可用
		phoneValidator = new EditTextValidator(this).setButton(register_getcode)
				.add(new ValidationModel(register_phonenumber,
						new RegisterPhoneValidation()))
						.execute();
		//注册信息验证
		registValidator = new EditTextValidator(this)
				.setButton(register_btn_nextstep)//注册下一步可用
				.add(new ValidationModel(register_idnumber,
						new RegisterIdCardValidation()))
						.add(new ValidationModel(register_name,
								new RegisterNameValidation()))
								.add(new ValidationModel(register_phonenumber,
										new RegisterPhoneValidation()))
										.add(new ValidationModel(register_code,
												new RegisterCodeValidation()))
												.execute();
		
		register_getcode.setOnClickListener(this);
		textview_servicearea.setOnClickListener(this);
		textview_housecommunity.setOnClickListener(this);
		textview_housenum.setOnClickListener(this);
		textview_houseunit.setOnClickListener(this);
		register_btn_nextstep.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("注　册");

		// One timer of 120000 ms with 1000 ms ticks is reused for every code sent; GetCode calls
		// start() on each successful send.
		time = new TimeCount(120000, 1000);
	}
	/**
	 * 注册身份证号验证
	 * 
	 * @param idcard
	 * @return
	 */
	public boolean personIdValidation(String idcard) {

		// Accepts either a 15-digit number or an 18-digit number whose last character may be a
		// digit, X or x. In both forms the first digit is non-zero and a two-digit month (00 to
		// 12) and day field are matched by pattern only, not against the calendar.
		String regex = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
		return idcard.matches(regex);
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */
	public boolean emailValidation(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]{2,32}+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		return email.matches(regex);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Intent it;
		switch (v.getId()) {
		case R.id.register_getcode:
			// Passing validation does not send a code directly: checkPhoneNumber starts
			// CheckPhoneNumberUnique, and only an "unused" reply goes on to start GetCode.
			if (phoneValidator.validate()) {
				checkPhoneNumber();
			}
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;

		case R.id.textview_servicearea:
			// 弹出popupWindow
			showServiceAreaPopup(v);
			break;

		case R.id.textview_housecommunity:
			// 弹出popupWindow
			showCommunityPopup(v);
			break;
		case R.id.textview_housenum:
			// 弹出popupWindow
			showHouseNumPopup(v);
			break;

		case R.id.textview_houseunit:
			// 弹出popupWindow
			showHouseUnitPopup(v);
			break;

		case R.id.register_btn_nextstep:
			// The checks run in order: field validators, then email if one was typed, then gender
			// against the ID number, then the SMS code. Each failure shows a toast and breaks out
			// of the switch, so the next page is started only when every check passes.
			if (registValidator.validate()) {
				houseroom = edittext_houseroom.getText().toString().trim();
				idnumber = register_idnumber.getText().toString().trim();//获取身份证号
				// The gender derived from the ID number must equal the radio selection exactly; a
				// null sex makes equals return false.
				idcard_sex = CheckIdCardUtils.getGenderByIdCard(idnumber);//根据身份证号获取性别
				name = register_name.getText().toString().trim();
				phonenumber = register_phonenumber.getText().toString().trim();//获取输入后的手机号
				telcode = register_code.getText().toString().trim();
				email = register_email.getText().toString().trim();
				
				// An empty email is allowed and skipped; a non-empty one must match
				// emailValidation.
				if (!TextUtils.isEmpty(email)) {//邮箱不为空验证
					if (emailValidation(email)) {
						
					} else {
						ToastUtil.makeText(this, "请输入正确的邮箱", 1000).show();
						break;
					}
				} 
				if (!idcard_sex.equals(sex)) {
					ToastUtil.makeText(this, "性别与身份证上不符", 1000).show();
					break;
				}
				// The typed code is hashed and compared with the server's MD5code. The current
				// phone must also equal codeTel, the number the code was sent to, so a code
				// received for another number is rejected.
				if (!MD5code.equals(MD5(telcode)) || !phonenumber.equals(codeTel)) {
					ToastUtil.makeText(this, "您输入的验证码不正确", 1000).show();
					break;
				}
				
				it = new Intent(RegisterInfoActivity.this,
						RegisterPwdActivity.class);
				it.putExtra("idcard", idnumber);
				it.putExtra("name", name);
				it.putExtra("sex", sex);
				it.putExtra("email", email);
				it.putExtra("telphone", phonenumber);//存手机号
				it.putExtra("telcode", telcode);
				// Each address level is sent as "code:name", for example code "03" and name "A"
				// give "03:A", or as "" when nothing was chosen. Unit and room are passed as plain
				// text and may be null or empty.
				it.putExtra("servicearea", servicearea_code == null ? "" : servicearea_code+":"+servicearea);
				it.putExtra("housecommunity", housecommunity_code == null ? "" : housecommunity_code+":"+housecommunity);
				it.putExtra("housenum", housenum_code == null ? "" : housenum_code+":"+housenum);
				it.putExtra("houseunit", houseunit);
				it.putExtra("houseroom", houseroom);
				it.putExtra("MD5code", MD5code);
				it.putExtra("sendTime", sendTime);//获取验证码的时间存到下一页面
				startActivity(it);
			}
			break;
		case R.id.top_home_btn:
			//获取首页按钮
            intent = new Intent(RegisterInfoActivity.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity in the task to the front and finishes the
            // activities above it. The case then falls through to default, which only breaks.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			default:
				break;
		}
	}

	/**
	 * The unit list is built locally rather than fetched, so unit rows carry only a "name" and no
	 * code; that is why houseunit is forwarded without a code.
	 */
	private void showHouseUnitPopup(View v) {
		// 一个自定义的布局，作为显示的内容
		view = LayoutInflater.from(this).inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		list.clear();// 清空集合
		// 跟单元数捆绑,从1开始设置10个条目
		for (int i = 1; i < 11; i++) {
			map = new HashMap<String, Object>();
			map.put("name", i + "");
			list.add(map);
		}
		GroupAdapter groupAdapter = new GroupAdapter(this, list);
		// 添加并且显示
		lv_group.setAdapter(groupAdapter);
		// 创建一个PopuWidow对象
		int width = textview_houseunit.getWidth();
		// The popup is as wide as its anchor text view and is given a height of two fifths of
		// wh[1]; for example, wh[1] = 1920 gives 1920 * 2 / 5 = 768.
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);

		int[] wh = windowSize();
		int height = wh[1] * 2 / 5;
		// 设置popuWindow的高度
		popupWindow.setHeight(height);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(textview_houseunit);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the row at the clicked position; these rows are the ten built above.
				houseunit = (String) (list.get(position).get("name"));
				textview_houseunit.setText(houseunit);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Needs a community code. The list is loaded asynchronously: the popup is shown at once with
	 * no adapter, and CommTask attaches one to this lv_group when the reply arrives. When offline
	 * the popup still opens, but it stays empty.
	 */
	private void showHouseNumPopup(View v) {
		type = "2";
		code = codeName1;
		if (TextUtils.isEmpty(code)) {
			ToastUtil.makeText(RegisterInfoActivity.this, "请先选择社区", 1000).show();
		} else {
			// 一个自定义的布局，作为显示的内容
			view = LayoutInflater.from(this).inflate(R.layout.pop_group_list,
					null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			if (HuabeiYTApplication.mNetWorkState) {
				myCommTask = new CommTask();
				myCommTask.execute(new String[] {});
			} else {
				ToastUtil.makeText(RegisterInfoActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			// 创建一个PopuWidow对象
			int width = textview_housenum.getWidth();
			popupWindow = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT);

			int[] wh = windowSize();
			int height = wh[1] * 2 / 5;
			// 设置popuWindow的高度
			popupWindow.setHeight(height);
			// 使其聚集
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(textview_housenum);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					housenum = (String) (list.get(position).get("name"));
					// The row code is kept for the "code:name" extra; picking a building then
					// opens the unit popup straight away.
					housenum_code = (String) (list.get(position).get("code"));
					textview_housenum.setText(housenum);

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// 弹出单元号选择
					showHouseUnitPopup(view);
				}
			});
		}
	}

	/**
	 * Same flow as the building popup, with type "1" and the chosen service area's code as parent.
	 */
	private void showCommunityPopup(View v) {
		type = "1";
		code = codeName;
		if (TextUtils.isEmpty(code)) {
			ToastUtil.makeText(RegisterInfoActivity.this, "请先选择服务处", 1000)
					.show();
		} else {
			// 一个自定义的布局，作为显示的内容
			view = LayoutInflater.from(this).inflate(R.layout.pop_group_list,
					null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			if (HuabeiYTApplication.mNetWorkState) {
				myCommTask = new CommTask();
				myCommTask.execute(new String[] {});
			} else {
				ToastUtil.makeText(RegisterInfoActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
			}
			// 创建一个PopuWidow对象
			int width = textview_housecommunity.getWidth();
			popupWindow = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT);

			int[] wh = windowSize();
			int height = wh[1] * 2 / 5;
			// 设置popuWindow的高度
			popupWindow.setHeight(height);
			// 使其聚集
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(textview_housecommunity);
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					housecommunity = (String) (list.get(position).get("name"));
					housecommunity_code = (String) (list.get(position)
							.get("code"));
					textview_housecommunity.setText(housecommunity);
					// Storing the community code unlocks the building popup. The building text and
					// code are cleared next because any earlier building belonged to the previous
					// community.
					codeName1 = (String) (list.get(position).get("code"));
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// 弹出楼号选择
					textview_housenum.setText("");
					housenum_code = null;
					showHouseNumPopup(view);

				}
			});
		}
	}

	/**
	 * Top level of the chain, so it sends type "0" with an empty parent code and needs no earlier
	 * choice.
	 */
	private void showServiceAreaPopup(View v) {
		type = "0";
		code = "";
		// 一个自定义的布局，作为显示的内容
		view = LayoutInflater.from(this).inflate(R.layout.pop_group_list, null);

		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		if (HuabeiYTApplication.mNetWorkState) {
			myCommTask = new CommTask();
			myCommTask.execute(new String[] {});
		} else {
			ToastUtil.makeText(RegisterInfoActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		// 创建一个PopuWidow对象
		int width = textview_servicearea.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);

		int[] wh = windowSize();
		int height = wh[1] * 2 / 5;
		// 设置popuWindow的高度
		popupWindow.setHeight(height);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(textview_servicearea);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				servicearea = (String) (list.get(position).get("name"));
				servicearea_code = (String) (list.get(position).get("code"));
				textview_servicearea.setText(servicearea);

				// Storing the area code here is what lets showCommunityPopup pass its empty-code
				// check.
				codeName = (String) (list.get(position).get("code"));
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// 弹出社区选择
				textview_housecommunity.setText("");
				housecommunity_code = codeName1 = housenum_code = null;// 旧服务处下选的社区、楼号作废
				showCommunityPopup(view);
			}
		});
	}

	// 选择性别后给 family_address 赋值
	private void checkFamilyAdress() {
		if (!TextUtils.isEmpty(sex)) {
			family_address.setText("yes");
		}
	}

	/**
	 * Dismisses and drops any open popup. It returns false so the touch still reaches the view's
	 * own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return false;
}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) return;// 离开输入框时才检查
		switch (v.getId()) {
		case R.id.register_idnumber:
			String idnumber = register_idnumber.getText().toString();
			if(TextUtils.isEmpty(idnumber)){
				ToastUtil.makeText(RegisterInfoActivity.this, "身份证号不能为空", 1000).show();
			}else{
				try {
					if (IdCardValidationUtils.IDCardValidate(idnumber).equals("true")) {
						checkIdNumber();
					} else {
						ToastUtil.makeText(RegisterInfoActivity.this, "身份证格式不正确，请重新输入", 1000).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
		

	}
	/**
	 * 提交手机号去验证唯一性
	 */
	private void checkPhoneNumber() {
		if (HuabeiYTApplication.mNetWorkState) {
			phoneNumberUnique = new CheckPhoneNumberUnique();
			phoneNumberUnique.execute(new String[] {});
		} else {
			ToastUtil.makeText(RegisterInfoActivity.this, "当前网络不可用,请检查网络设置", 1000)
					.show();
		}
	}

	/**
	 * 提交身份证号去验证唯一性
	 */
	private void checkIdNumber() {
		if (HuabeiYTApplication.mNetWorkState) {
			idNumberUnique = new CheckIdNumberUnique();
			idNumberUnique.execute(new String[] {});
		} else {
			ToastUtil.makeText(RegisterInfoActivity.this, "当前网络不可用,请检查网络设置", 1000)
					.show();
		}
	}

	/**
	 * 请求服务器向手机号发送验证码
	 */
	public class GetCode extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String phonenumber = register_phonenumber.getText().toString();

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				params = "{\"TEL\":\"" + phonenumber + "\"}";
				methodName = "telCodeHandlerItf";
				resultString = CallService.queryRemoteInfor(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				JSONObject jo;
				try {
					jo = new JSONObject(resultString);
					returnCode = jo.getString("statue");
					// Only "0000" stores the hash, target phone and send time and starts the
					// countdown. "0001" shows a retry toast, and any other status changes nothing.
					if(returnCode.equals("0000")){//取得加密的验证码
						MD5code = jo.getString("MD5code");
						codeTel = phonenumber;
						
						sendTime = jo.getString("sendTime");
						
						ToastUtil.makeText(RegisterInfoActivity.this, "验证码发送成功，请注意查收", 1000).show();
						// Locking the phone field keeps the typed number equal to codeTel until
						// TimeCount.onFinish unlocks it.
						register_phonenumber.setClickable(false);
						register_phonenumber.setFocusable(false);
						register_phonenumber.setFocusableInTouchMode(false);
					
						tv_red_xing.setVisibility(View.VISIBLE);
						register_code.setVisibility(View.VISIBLE);
						time.start();//开始倒计时
					}else if (returnCode.equals("0001")) {
						ToastUtil.makeText(RegisterInfoActivity.this, "验证码发送失败，请重新发送验证码", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 提交手机号验证唯一性，未注册则获取验证码
	 */
	public class CheckPhoneNumberUnique extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String phonenumber = register_phonenumber.getText().toString();

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				params = "{\"TEL\":\"" + phonenumber + "\"}";
				methodName = "telUnique";
				resultString = CallService.queryRemoteInfor(methodName, params);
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
					returnCode = new JSONObject(resultString).getString("statue");
					if (returnCode.equals("unused")) {
						codeTask = new GetCode();
						codeTask.execute(new String[] {});
					} else if (returnCode.equals("used")) {
						register_phonenumber.setText("");
						register_phonenumber.setFocusable(true);
						register_phonenumber.setFocusableInTouchMode(true);
						register_phonenumber.requestFocus();
						ToastUtil.makeText(RegisterInfoActivity.this, "该手机号已被注册,请重新输入", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将地址查询入参传递到服务器端获得返回数据
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				param = "{\"type\":\"" + type + "\"," + "\"code\":\"" + code
						+ "\"}";
				methodName = "queryAddressCode";
				resultString = PelletiaCallService.queryRemoteInfor(methodName,
						param);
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
					// The list is refreshed only when response is "0000"; any other value leaves
					// list and the adapter unchanged.
					if (job.getString("response").equals("0000")) {
						reflashView(job);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Replaces the shared list with the server's code/name rows and sets a new adapter on
		 * lv_group, the list view of the popup that was created last.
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
						RegisterInfoActivity.this, list);
				lv_group.setAdapter(groupAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts when the ID field loses focus with a number that passes IDCardValidate. A "used"
	 * reply clears and refocuses the field and shows a long toast; "unused" leaves everything as
	 * it is.
	 */
	public class CheckIdNumberUnique extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String idnumber = register_idnumber.getText().toString();

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				params = "{\"CARDID\":\"" + idnumber + "\"}";
				methodName = "cardnumberUnique";
				resultString = CallService.queryRemoteInfor(methodName, params);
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
					returnCode = new JSONObject(resultString)
							.getString("statue");
					if (returnCode.equals("unused")) {
						// 身份证号未注册，无需处理
					} else if (returnCode.equals("used")) {
						register_idnumber.setText("");
						register_idnumber.setFocusable(true);
						register_idnumber.setFocusableInTouchMode(true);
						register_idnumber.requestFocus();
						ToastUtil.makeText(RegisterInfoActivity.this,
								"身份证已注册,密码为初始密码", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * On disconnect it clears the global network flag and cancels each task that is still running.
	 * Cancelled AsyncTasks skip onPostExecute. A reconnect does not set the flag back here.
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (idNumberUnique != null
					&& idNumberUnique.getStatus() == AsyncTask.Status.RUNNING) {
				idNumberUnique.cancel(true);
			}
			if (phoneNumberUnique != null
					&& phoneNumberUnique.getStatus() == AsyncTask.Status.RUNNING) {
				phoneNumberUnique.cancel(true);
			}
			if (codeTask != null
					&& codeTask.getStatus() == AsyncTask.Status.RUNNING) {
				codeTask.cancel(true);
			}
			if (myCommTask != null
					&& myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
				myCommTask.cancel(true);
			} else {
				Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
			}
		}
	}
	
	/**
	 * Drives the get-code button during the 120-second wait. Each tick disables the button and
	 * shows the whole seconds left, for example 45300 ms gives "45秒". onFinish restores the button
	 * and unlocks the phone field that GetCode locked.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			register_getcode.setBackground(getResources()
					.getDrawable(R.drawable.login_btn_status));
			register_getcode.setClickable(true);
			register_getcode.setText("获取验证码");
			register_phonenumber.setClickable(true);
			register_phonenumber.setFocusable(true);
			register_phonenumber.setFocusableInTouchMode(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			register_getcode.setBackground(getResources()
					.getDrawable(R.drawable.shape_btn_disable));
			register_getcode.setClickable(false);
			register_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}
