/*
 * Runs a satisfaction-survey screen where the user picks a category, then a service area and
 * community fetched from the server, and for some categories a school or hospital from fixed
 * lists. The user then either opens the survey in progress or pages through past survey titles.
 * Each picker shows a PopupWindow over the shared list field; on selection it stores name and code
 * fields and calls queryCondition, which writes "yes" into questNaire once the category's required
 * inputs are filled and reveals the past-survey list. The first button runs toCurrentQuestion, and
 * pulling up the list runs queryMoreNews then toBeforeQuestion; both map the category label to a
 * numeric type code and start a task posting a getQuestionList request, and they differ in ISPRS,
 * VOTEID and COUNT. GetContent opens a detail screen per returned survey, GetContents appends
 * titles to beforeList, and a disconnect reported through NetworkListener cancels any running
 * task.
 */
package com.pelletia.hbyt.xwzx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SimpleAdapter;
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
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.QuestNaireValidation;
import com.pelletia.hbyt.view.XListView;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

/**
 * 问卷调查界面
 * 
 */
public class TZGG_QuestionnaireActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, NetworkListener.EventHandler {

	private ImageButton top_back_btn, top_home_btn;

	private TextView top_title_text, tv_types, tv_servicearea, tv_schools,
			tv_hospitals, tv_serviceareas, tv_housecommunity,
			tv_questionaire_no_data;

	/**
	 * Serves as a condition flag rather than free input: queryCondition writes "yes" into it, the
	 * type picker clears it, and the validator built in initWidgets checks it before the first
	 * button acts.
	 */
	private EditText questNaire;

	private LinearLayout ll_servicearea,ll_school,ll_hospital;

	private Button button_before, button_thefirst;

	private UserInfoSharedPreferences mSPUtil;

	private PopupWindow popupWindow;

	private View view;

	private ListView lv_group;

	private XListView lv_question_list;

	/**
	 * Scratch list shared by every picker, by CommTask and by GetContent; each refill clears it,
	 * so a picker's click handler indexes whatever was loaded into it last.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	// 往期问卷列表（弹出框共用list，往期问卷单独存放）
	private List<Map<String, Object>> beforeList = new ArrayList<Map<String, Object>>();

	/**
	 * Reused as the row being built in each fill loop; every iteration assigns a fresh HashMap
	 * before adding it, so rows already added are not overwritten.
	 */
	private Map<String, Object> map = null;

	// 接口--参数
	private String servicearea, types, type, code, codeName,serviceCode,school, school_code,housecommunity,
			housecommunity_code, isfresh, isprs, count, voteid,hospital,hospital_code;

	// 存储点击首页或者前一页标识在程序中
	private String whereFrom;

	/**
	 * Rebuilt by initContents on each page of past surveys, always over beforeList.
	 */
	private SimpleAdapter simpleAdapter;

	/**
	 * The three task handles are kept so onNetChange can cancel whichever one is still running
	 * when the connection drops.
	 */
	private CommTask myCommTask;

	private GetContent getContent;

	private GetContents getContents;

	// 出现的刷新的Handler型变量
	private Handler mHandler;

	private EditTextValidator questValidator, beforeValidator;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this screen; onCreate
	 * uses it to register with ActivityisClose and NetworkListener.
	 */
	private static TZGG_QuestionnaireActivity instance;// 定义一个自身实例的引用
	
	/**
	 * Registration happens before widgets are built; initWidgets must run before the list-view
	 * settings below because it is what assigns lv_question_list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_ytzx_tzgg_questionnaire);
		ActivityisClose.getInstance().addActivity(instance);
		// Paired with the removal in onDestroy; while registered, onNetChange receives
		// connectivity changes.
		NetworkListener.mListeners.add(instance);
		mSPUtil = UserInfoSharedPreferences
				.getInstance(instance);
		// Created here so onLoadMore can post the delayed stop of the load-more footer.
		mHandler = new Handler();
		initWidgets();
		// 禁止下拉刷新功能;
		lv_question_list.setPullRefreshEnable(false);
		// 启动上拉刷新功能;
		lv_question_list.setPullLoadEnable(true);
		// 设置监听器
		lv_question_list.setXListViewListener(this, 14);
	}

	/**
	 * Reads the launch origin, binds the views and listeners, and attaches the validator to
	 * button_thefirst.
	 */
	private void initWidgets() {

		Bundle bundle = getIntent().getExtras();
		// whereFrom is saved to shared preferences only when extras exist; without them the back
		// button reads whatever value was saved earlier.
		if (bundle != null) {
			whereFrom = bundle.getString("whereFrom");
			mSPUtil.setWhereFrom(whereFrom);
		}

		lv_question_list = (XListView) findViewById(R.id.lv_question_list);

		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);

		top_title_text = (TextView) findViewById(R.id.top_title_text);

		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("用户满意度调查");
		tv_questionaire_no_data = (TextView) findViewById(R.id.tv_questionaire_no_data);

		ll_servicearea= (LinearLayout) findViewById(R.id.ll_servicearea);
		ll_school= (LinearLayout) findViewById(R.id.ll_school);
		ll_hospital= (LinearLayout) findViewById(R.id.ll_hospital);
		tv_types = (TextView) findViewById(R.id.tv_types);

		tv_servicearea = (TextView) findViewById(R.id.tv_servicearea);
		tv_schools = (TextView) findViewById(R.id.tv_schools);
		tv_hospitals = (TextView) findViewById(R.id.tv_hospitals);
		tv_serviceareas = (TextView) findViewById(R.id.tv_serviceareas);
		tv_housecommunity = (TextView) findViewById(R.id.tv_housecommunity);
		questNaire = (EditText) findViewById(R.id.questNaire);
		// This button is handed to the validator below, which watches the questNaire field rather
		// than any of the visible pickers.
		button_thefirst = (Button) findViewById(R.id.button_thefirst);

		// 问卷调查是否输入验证
		questValidator = new EditTextValidator(this).setButton(button_thefirst)
				.add(new ValidationModel(questNaire, new QuestNaireValidation()))
				.execute();

		// 注册监听器
		tv_types.setOnClickListener(this);
		tv_serviceareas.setOnClickListener(this);
		tv_housecommunity.setOnClickListener(this);
        tv_schools.setOnClickListener(this);
        tv_hospitals.setOnClickListener(this);
		button_thefirst.setOnClickListener(this);

	}

	/**
	 * Dispatches clicks by view id: header buttons navigate, the five picker views open their
	 * popups, and the first button asks for the current survey once the validator passes.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_back_btn:
			// Back behaviour depends on the saved origin: "formMainActivity" closes this screen,
			// "fromTzggFragment" returns to YTZX_CommonActivity clearing activities above it, and
			// any other value falls back to onBackPressed.
			if (mSPUtil.getWhereFrom().equals(
					"formMainActivity")) {
				finish();// 只要执行了finish()方法,当前的Activity就会从内存中被销毁;
			} else if (mSPUtil.getWhereFrom().equals(
					"fromTzggFragment")) {
				Intent it = new Intent(
						TZGG_QuestionnaireActivity.this,
						YTZX_CommonActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				// 不是finish(),而是回到上一个Activity
				onBackPressed();
			}
			break;
		// 点击首页跳转到主页面
		case R.id.top_home_btn:
			intent = new Intent(TZGG_QuestionnaireActivity.this,
					MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and
			// finishes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.tv_types:
			showTypePopup(v);
			break;
		case R.id.tv_serviceareas:
			showServiceAreaPopup(v);
			break;
		case R.id.tv_housecommunity:
			showCommunityPopup(v);
			break;
		case R.id.tv_schools:
			showSchoolPopup(v);
			break;
		case R.id.tv_hospitals:
			showHospitalPopup(v);
			break;
		case R.id.button_thefirst:
			// The past-survey list is hidden before the current survey is requested; it reappears
			// only after the next queryCondition or a loaded page.
			if (questValidator.validate()) {
				if (lv_question_list.getVisibility() != View.GONE) {
					lv_question_list.setVisibility(View.GONE);
				}
				toCurrentQuestion();
			}
			break;

		default:
			break;
		}
	}

	/* 查询条件改变时读取当前条件，条件齐全则标记为可提交 */
	private void queryCondition() {
		// Reads all five picker texts, so types here is again the label shown, even after an
		// earlier request replaced the field with a numeric code.
		types = tv_types.getText().toString();
		servicearea = tv_serviceareas.getText().toString();
		housecommunity = tv_housecommunity.getText().toString();
		school = tv_schools.getText().toString();
		hospital=tv_hospitals.getText().toString();
		
		// The list is hidden on every change and shown below only if questNaire has text; once set
		// to "yes" it stays set until the type picker clears it.
		lv_question_list.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(types)){
			// Required inputs per category: 医疗 needs service area, community and hospital; 幼教
			// needs service area, community and school; 物业 and 离退 need service area and community.
			// Any other label leaves questNaire unchanged.
			if(types.equals("医疗")&&!TextUtils.isEmpty(servicearea)&&!TextUtils.isEmpty(housecommunity)&&!TextUtils.isEmpty(hospital)){
				questNaire.setText("yes");
			}else if(types.equals("幼教")&&!TextUtils.isEmpty(servicearea)&&!TextUtils.isEmpty(housecommunity)&&!TextUtils.isEmpty(school)){
				questNaire.setText("yes");
			}else if(types.equals("物业")&&!TextUtils.isEmpty(servicearea)&&!TextUtils.isEmpty(housecommunity)){
				questNaire.setText("yes");
			}else if(types.equals("离退")&&!TextUtils.isEmpty(servicearea)&&!TextUtils.isEmpty(housecommunity)){
				questNaire.setText("yes");
			}	
		}
		// 条件齐全后显示往期问卷列表，可上拉加载
		if (!TextUtils.isEmpty(questNaire.getText())) {
			lv_question_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the title list adapter over the past-questionnaire list each time a page arrives. The click
	 * handler turns a row into a detail screen launch with the extras that match the current type
	 * code.
	 */
	private void initContents() {

		// 每一个列表条目的标题
		simpleAdapter = new SimpleAdapter(this, beforeList, R.layout.item_fwzn_title,
				new String[] { "title" }, new int[] { R.id.tv_fwzn });
		// Each call replaces the item listener; the listener reads types and the selection fields
		// when a row is tapped, not when it is installed.
		lv_question_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent(
								TZGG_QuestionnaireActivity.this,
								XWZX_Questionnaire2Activity.class);
						// 传递当前被选中的类型(必要参数)
						intent.putExtra("type", types);
						// 传递当前被选中的问卷调查ID(必要参数)
						intent.putExtra("id",beforeList.get(position - 1).get("id").toString());
						// By now types holds the numeric code set in toBeforeQuestion, not the
						// label.
						if(types.equals("0")||types.equals("100")){
							intent.putExtra("service", servicearea);
							intent.putExtra("address",housecommunity);
							intent.putExtra("service_code", codeName);
							intent.putExtra("housecommunity_code", housecommunity_code);
						}else if(types.equals("200")){
							intent.putExtra("service", servicearea);
							intent.putExtra("address",housecommunity);
							intent.putExtra("service_code", codeName);
							intent.putExtra("housecommunity_code", housecommunity_code);
							intent.putExtra("school", school);
							intent.putExtra("school_code", school_code);
						}else if(types.equals("300")){
							intent.putExtra("service", servicearea);
							intent.putExtra("address",housecommunity);
							intent.putExtra("service_code", codeName);
							intent.putExtra("housecommunity_code", housecommunity_code);
							intent.putExtra("hospital", hospital);
							intent.putExtra("hospital_code", hospital_code);
						}
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		// Setting a new adapter makes the list view show the current contents of beforeList from
		// the top.
		lv_question_list.setAdapter(simpleAdapter);
	}

	/*
	 * 给服务器发送请求，加载更多问卷调查
	 */
	private void toBeforeQuestion() {
		// Page requests send ISPRS "0" and COUNT "10"; isfresh and voteid are expected to be set
		// by queryMoreNews beforehand.
		isprs = "0";
		count = "10";
		// Maps the category label to the request code: 物业 "0", 离退 "100", 幼教 "200", 医疗 "300". Once
		// types holds a code none of these match and it is sent unchanged. Only the first three
		// copy codeName into serviceCode; for 医疗 serviceCode keeps its previous value.
		if (types.equals("物业")) {
			types = "0";
			serviceCode = codeName;
		} else if (types.equals("离退")) {
			types = "100";
			serviceCode = codeName;
		} else if (types.equals("幼教")) {
			types = "200";
			serviceCode = codeName;
		}else if (types.equals("医疗")) {
			types = "300";
		}
		// One named service area is answered with a toast instead of a request; types has already
		// been converted to its code by this point.
		if (servicearea.equals("天津学院")) {
			ToastUtil.makeText(this, "此服务处暂不参加问卷调查", 1000)
					.show();
		} else {
			// HuabeiYTApplication.mNetWorkState is the app-wide connectivity flag that onNetChange
			// sets false on disconnect.
			if (HuabeiYTApplication.mNetWorkState) {
				// 在异步任务中请求问卷调查
				getContents = new GetContents(context);
				// The task reads the fields set above when its background step runs, so they must
				// all be assigned before execute.
				getContents.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置",
						1000).show();
			}
		}
	}

	/*
	 * 给服务器发送请求，查询当前正在进行的问卷调查
	 */
	private void toCurrentQuestion() {
		// These overwrite the paging fields that GetContents also reads; toBeforeQuestion and
		// queryMoreNews set them all again before the next page request.
		isprs = "1";
		isfresh = "";
		count = "";
		voteid = "-1";
		// Same label-to-code mapping as toBeforeQuestion; if types already holds a code from an
		// earlier request, no branch matches and that code is sent as is.
		if (types.equals("物业")) {
			types = "0";
			serviceCode = codeName;
		} else if (types.equals("离退")) {
			types = "100";
			serviceCode = codeName;
		} else if (types.equals("幼教")) {
			types = "200";
			serviceCode = codeName;
		}else if (types.equals("医疗")) {
			types = "300";
		}
		if (servicearea.equals("天津学院")) {
			ToastUtil.makeText(this, "此服务处暂不参加问卷调查", 1000)
					.show();
		} else {
			if (HuabeiYTApplication.mNetWorkState) {
				// 在异步任务中请求当前问卷调查
				getContent = new GetContent(context);
				// GetContent may start the detail screen once for each survey in the reply.
				getContent.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置",
						1000).show();
			}
		}
	}

	// 弹出医院列表的函数(参数v未使用，弹出位置由tv_hospitals决定)
	private void showHospitalPopup(View v) {
		// Fills the shared list with nineteen fixed hospitals coded h1 to h19 in order, so the row
		// at index 0 carries h1 and the row at index 18 carries h19.
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		list.clear();
		for (int i = 0; i < 19; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "总医院");
				map.put("code", "h1");
			} else if (i == 1) {
				map.put("name", "二部医院");
				map.put("code", "h2");
			} else if (i == 2) {
				map.put("name", "井下医院");
				map.put("code", "h3");
			} else if (i == 3) {
				map.put("name", "油建医院");
				map.put("code", "h4");
			} else if (i == 4) {
				map.put("name", "中医医院");
				map.put("code", "h5");
			} else if (i == 5) {
				map.put("name", "精神康复医院");
				map.put("code", "h6");
			} else if (i == 6) {
				map.put("name", "采一社区卫生服务中心");
				map.put("code", "h7");
			} else if (i == 7) {
				map.put("name", "机关社区卫生服务中心");
				map.put("code", "h8");
			} else if (i == 8) {
				map.put("name", "东风社区卫生服务中心");
				map.put("code", "h9");
			} else if (i == 9) {
				map.put("name", "水电社区卫生服务中心");
				map.put("code", "h10");
			} else if (i == 10) {
				map.put("name", "炼厂社区卫生服务中心");
				map.put("code", "h11");
			} else if (i == 11) {
				map.put("name", "疾控中心");
				map.put("code", "h12");
			} else if (i == 12) {
				map.put("name", "廊坊矿区第一医院");
				map.put("code", "h13");
			} else if (i == 13) {
				map.put("name", "霸州矿区医院");
				map.put("code", "h14");
			} else if (i == 14) {
				map.put("name", "华苑医院");
				map.put("code", "h15");
			} else if (i == 15) {
				map.put("name", "深泽矿区医院");
				map.put("code", "h16");
			} else if (i == 16) {
				map.put("name", "辛集矿区医院");
				map.put("code", "h17");
			} else if (i == 17) {
				map.put("name", "采三社区卫生服务中心");
				map.put("code", "h18");
			} else if (i == 18) {
				map.put("name", "采四社区卫生服务中心");
				map.put("code", "h19");
			}
			list.add(map);
		}
		// 适配器加载到值对象中
		GroupAdapter groupAdapter = new GroupAdapter(
				TZGG_QuestionnaireActivity.this, list);
		lv_group.setAdapter(groupAdapter);
		// The popup is as wide as the hospital field it drops from.
		int width = tv_hospitals.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		int[] wh = windowSize();
		// Height is two fifths of the second value windowSize returns; for 1920 that gives 1920 *
		// 2 / 5 = 768, integer division dropping any remainder.
		popupWindow.setHeight(wh[1] * 2 / 5);
		// A focusable, outside-touchable popup with a background drawable is dismissed by a tap
		// outside it or by the back key.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_hospitals);
		// 点击事件中赋值给code
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads the tapped row from the shared list at click time, then queryCondition
				// re-evaluates whether the conditions are complete.
				hospital = (String) list.get(position).get("name");
				hospital_code=(String) list.get(position).get("code");
				tv_hospitals.setText(hospital);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				queryCondition();
			}
		});
	}

	// 弹出幼儿园列表的函数(参数v未使用，弹出位置由tv_schools决定)
	private void showSchoolPopup(View v) {
		// Same pattern as the hospital picker, with thirty fixed kindergartens coded k1 to k30.
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		list.clear();
		for (int i = 0; i < 30; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "局机关幼儿园");
				map.put("code", "k1");
			} else if (i == 1) {
				map.put("name", "总医院幼儿园");
				map.put("code", "k2");
			} else if (i == 2) {
				map.put("name", "科研幼儿园");
				map.put("code", "k3");
			} else if (i == 3) {
				map.put("name", "渤北幼儿园");
				map.put("code", "k4");
			} else if (i == 4) {
				map.put("name", "渤西幼儿园");
				map.put("code", "k5");
			} else if (i == 5) {
				map.put("name", "沧州幼儿园");
				map.put("code", "k6");
			} else if (i == 6) {
				map.put("name", "辛集幼儿园");
				map.put("code", "k7");
			} else if (i == 7) {
				map.put("name", "深泽幼儿园");
				map.put("code", "k8");
			} else if (i == 8) {
				map.put("name", "晋州幼儿园");
				map.put("code", "k9");
			} else if (i == 9) {
				map.put("name", "井下幼儿园");
				map.put("code", "k10");
			} else if (i == 10) {
				map.put("name", "运输幼儿园");
				map.put("code", "k11");
			} else if (i == 11) {
				map.put("name", "采一幼儿园");
				map.put("code", "k12");
			} else if (i == 12) {
				map.put("name", "供应幼儿园");
				map.put("code", "k13");
			} else if (i == 13) {
				map.put("name", "水电幼儿园");
				map.put("code", "k14");
			} else if (i == 14) {
				map.put("name", "华苑一幼");
				map.put("code", "k15");
			} else if (i == 15) {
				map.put("name", "华苑二幼");
				map.put("code", "k16");
			} else if (i == 16) {
				map.put("name", "华兴一幼");
				map.put("code", "k17");
			} else if (i == 17) {
				map.put("name", "华兴二幼");
				map.put("code", "k18");
			} else if (i == 18) {
				map.put("name", "华兴三幼");
				map.put("code", "k19");
			} else if (i == 19) {
				map.put("name", "华隆幼儿园");
				map.put("code", "k20");
			} else if (i == 20) {
				map.put("name", "工建一幼");
				map.put("code", "k21");
			} else if (i == 21) {
				map.put("name", "工建二幼");
				map.put("code", "k22");
			} else if (i == 22) {
				map.put("name", "石化幼儿园");
				map.put("code", "k23");
			} else if (i == 23) {
				map.put("name", "渤海职院幼儿园");
				map.put("code", "k24");
			} else if (i == 24) {
				map.put("name", "官港幼儿园");
				map.put("code", "k25");
			} else if (i == 25) {
				map.put("name", "物探幼儿园");
				map.put("code", "k26");
			} else if (i == 26) {
				map.put("name", "测井幼儿园");
				map.put("code", "k27");
			} else if (i == 27) {
				map.put("name", "五小区幼儿园");
				map.put("code", "k28");
			} else if (i == 28) {
				map.put("name", "四小区幼儿园");
				map.put("code", "k29");
			} else if (i == 29) {
				map.put("name", "天津职院幼儿园");
				map.put("code", "k30");
			}
			list.add(map);
		}
		// 适配器加载到值对象中
		GroupAdapter groupAdapter = new GroupAdapter(
				TZGG_QuestionnaireActivity.this, list);
		lv_group.setAdapter(groupAdapter);
		int width = tv_schools.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		int[] wh = windowSize();
		popupWindow.setHeight(wh[1] * 2 / 5);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_schools);
		// 点击事件中赋值给code
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				school = (String) list.get(position).get("name");
				// The code is kept next to the name because the detail screen receives it as
				// school_code.
				school_code=(String) list.get(position).get("code");
				tv_schools.setText(school);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				queryCondition();
			}
		});
	}

	// 弹出社区列表的函数(参数v未使用，弹出位置由tv_housecommunity决定)
	private void showCommunityPopup(View v) {
		// type "1" with the chosen service area's code asks queryAddressCode for that area's
		// communities; codeName is only set by the service-area picker, so until one is chosen a
		// toast shows and no popup opens.
		type = "1";
		code = codeName;
		if (TextUtils.isEmpty(code)) {
			ToastUtil.makeText(this, "请先选择服务处", 1000).show();
		} else {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pop_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// The popup opens right away with an empty list, and CommTask fills lv_group when the
			// reply arrives; without network the popup still opens but stays empty.
			if (HuabeiYTApplication.mNetWorkState) {
				myCommTask = new CommTask();
				myCommTask.execute();
			} else {
				ToastUtil.makeText(this, "当前网络不可用,请检查网络设置",
						1000).show();
			}
			int width = tv_housecommunity.getWidth();
			popupWindow = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT);
			int[] wh = windowSize();
			popupWindow.setHeight(wh[1] * 2 / 5);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(tv_housecommunity);
			// 点击回显
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					// The list read here is whatever CommTask loaded last into the shared list.
					housecommunity = (String) list.get(position).get("name");
					housecommunity_code=(String) list.get(position).get("code");
					tv_housecommunity.setText(housecommunity);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					queryCondition();
				}
			});
		}
	}

	// 弹出服务处的函数(参数v未使用，弹出位置由tv_serviceareas决定)
	private void showServiceAreaPopup(View v) {
		// type "0" with an empty code asks queryAddressCode for the list of service areas.
		type = "0";
		code = "";
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		if (HuabeiYTApplication.mNetWorkState) {
			myCommTask = new CommTask();
			myCommTask.execute();
		} else {
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置",
					1000).show();
		}
		int width = tv_serviceareas.getWidth();
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		int[] wh = windowSize();
		popupWindow.setHeight(wh[1] * 2 / 5);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_serviceareas);
		// 点击回显
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Picking a service area records its code in codeName, which the community picker
				// and later requests depend on.
				servicearea = (String) list.get(position).get("name");
				tv_serviceareas.setText(servicearea);
				codeName = (String) list.get(position).get("code");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The old community belonged to the previous area, so its text is cleared before
				// queryCondition rereads the fields, and the community picker is then opened for
				// the new area.
				tv_housecommunity.setText("");
				queryCondition();
				// 选择服务处之后弹出社区（提示框）
				showCommunityPopup(view);
			}
		});
	}

	// 弹出类型列表的函数(参数v未使用，弹出位置由tv_types决定)
	private void showTypePopup(View v) {
		// Offers the four category labels; rows carry no code because the request methods derive
		// the code from the label.
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		list.clear();
		for (int i = 0; i <4; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "物业");
			} else if (i == 1) {
				map.put("name", "离退");
			} else if (i == 2) {
				map.put("name", "幼教");
			} else if (i == 3) {
				map.put("name", "医疗");
			} 
			list.add(map);
		}
		// 适配器加载到值对象中
		GroupAdapter groupAdapter = new GroupAdapter(
				TZGG_QuestionnaireActivity.this, list);
		lv_group.setAdapter(groupAdapter);
		int width = tv_types.getWidth();
		// No height is set, so this popup wraps its four rows instead of taking two fifths of the
		// window.
		popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_types);
		// 点击回显
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Clearing questNaire first makes a new category incomplete until queryCondition
				// finds its required inputs again.
				questNaire.setText("");
				types = (String) list.get(position).get("name");
				tv_types.setText(types);
				// 物业 and 离退 hide both the school and hospital rows, 幼教 shows the school row, and
				// the remaining label, 医疗, shows the hospital row. Every branch empties the
				// service area and community texts.
				if (types.equals("物业") || types.equals("离退")) {
					tv_servicearea.setVisibility(View.VISIBLE);
					ll_servicearea.setVisibility(View.VISIBLE);
					ll_school.setVisibility(View.GONE);
					ll_hospital.setVisibility(View.GONE);
					tv_serviceareas.setText("");
					tv_housecommunity.setText("");
					tv_serviceareas.setHint("请选择服务处");
					tv_serviceareas.setClickable(true);
					tv_housecommunity.setHint("请选择社区");
					tv_housecommunity.setClickable(true);
				} else if (types.equals("幼教")) {
					tv_servicearea.setVisibility(View.VISIBLE);
					ll_servicearea.setVisibility(View.VISIBLE);
					ll_school.setVisibility(View.VISIBLE);
					ll_hospital.setVisibility(View.GONE);
					tv_serviceareas.setText("");
					tv_housecommunity.setText("");
					tv_schools.setText("");
					tv_serviceareas.setHint("请选择服务处");
					tv_serviceareas.setClickable(true);
					tv_housecommunity.setHint("请选择社区");
					tv_housecommunity.setClickable(true);
					tv_schools.setClickable(true);
				} else {
					tv_servicearea.setVisibility(View.VISIBLE);
					ll_servicearea.setVisibility(View.VISIBLE);
					ll_school.setVisibility(View.GONE);
					ll_hospital.setVisibility(View.VISIBLE);
					tv_serviceareas.setText("");
					tv_housecommunity.setText("");
					tv_hospitals.setText("");
					tv_serviceareas.setHint("请选择服务处");
					tv_serviceareas.setClickable(true);
					tv_housecommunity.setHint("请选择社区");
					tv_housecommunity.setClickable(true);
					tv_hospitals.setClickable(true);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				queryCondition();
			}
		});
	}

	/**
	 * Pull-down refresh is disabled in onCreate; if this fires it only stops the header and footer
	 * animations.
	 */
	@Override
	public void onRefresh() {
		onLoad();
	}

	/**
	 * Requests the next page and stops the footer after 2000 ms, whether or not the reply has
	 * arrived by then.
	 */
	@Override
	public void onLoadMore() {
		queryMoreNews();
		// 定时两秒之后停止加载
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 底部加载更多
	 */
	private void queryMoreNews() {
		// ISFRESH "0" makes reflashBeforeView append rather than replace. VOTEID is the id of the
		// last loaded survey, or "-1" when none is loaded: with ids 12, 9 and 7 loaded it sends
		// "7".
		isfresh = "0";
		if (beforeList.size() == 0) {
			voteid = "-1";
		} else {
			voteid = beforeList.get(beforeList.size() - 1).get("id").toString();
		}
		toBeforeQuestion();
	}

	/**
	 * Ends both XListView loading states; called from onRefresh and from the delayed runnable in
	 * onLoadMore.
	 */
	private void onLoad() {
		lv_question_list.stopRefresh();
		lv_question_list.stopLoadMore();
	}
	/**
	 * 网络检测监听器
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect the app-wide flag is cleared and only tasks in the RUNNING state are
		// cancelled. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no reply
		// from it reaches the views.
		if (!isNetConnected){
			HuabeiYTApplication.mNetWorkState = false;
			if (myCommTask != null && myCommTask.getStatus()==AsyncTask.Status.RUNNING) {
				myCommTask.cancel(true);
			}
			if (getContent != null && getContent.getStatus()==AsyncTask.Status.RUNNING) {
				getContent.cancel(true);
			}
			if (getContents != null && getContents.getStatus()==AsyncTask.Status.RUNNING) {
				getContents.cancel(true);
			}
		}else{
			Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops connectivity callbacks from reaching a destroyed screen.
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// A newer screen may already have taken the field.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Fetches service areas or communities from queryAddressCode using the type and code fields
	 * set by the picker that started it, then replaces the shared list and rebinds lv_group.
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The JSON body is built by concatenation: for the service-area picker, type "0"
				// and code "" give {"type":"0","code":""}. Any exception from the call makes the
				// task return false, and onPostExecute then does nothing.
				param = "{" + "\"type\":\"" + type + "\"," + "\"code\":\""
						+ code + "\"" + "}";
				methodName = "queryAddressCode";
				resultString = PelletiaCallService.queryRemoteInfor(methodName, param);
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
					// Only response "0000" updates the picker; any other code, or a reply that is
					// not JSON, leaves the popup as it was.
					if (response.equals("0000")) {
						reflashAddressView(job);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashAddressView(JSONObject job) {
			try {
				// Each entry needs code and name strings; a missing key aborts the loop, leaving
				// the shared list with only the rows added so far while lv_group keeps its
				// previous adapter.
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
				// 适配器加载到值对象中
				GroupAdapter groupAdapter = new GroupAdapter(
						TZGG_QuestionnaireActivity.this, list);
				// lv_group refers to the most recently opened popup, so a late reply fills
				// whichever picker is showing when it arrives.
				lv_group.setAdapter(groupAdapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 查询当前问卷调查，并直接跳转到问卷详情页面
	 */
	public class GetContent extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		private Context taskContext;

		public GetContent(Context context) {
			this.taskContext = context;
		}

		protected Boolean doInBackground(String... params) {
			try {
				// With types "0", voteid "-1", empty isfresh and count, and isprs "1", the body
				// reads
				// {"TYPE":"0","SRVS":<serviceCode>,"VOTEID":"-1","ISFRESH":"","COUNT":"","ISPRS":"1"};
				// a null field is written as the text null.
				param = "{\"TYPE\":\"" + types + "\",\"SRVS\":\""
				+ serviceCode + "\",\"VOTEID\":\"" + voteid
				+ "\",\"ISFRESH\":\"" + isfresh + "\",\"COUNT\":\""
				+ count + "\",\"ISPRS\":\"" + isprs + "\"}";
				methodName = "getQuestionList";
				resultString = CallService.queryRemoteInfor(methodName, param);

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
					// 根据job计算，刷新listview
					if (response.equals("0000")) {
						reflashCurrentView(job);
					} else if (response.equals("404")) {

						ToastUtil.makeText(
								TZGG_QuestionnaireActivity.this, "未找到页面",
								1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashCurrentView(JSONObject job) {
			try {
				// Each entry needs VOTEID and TITLE; titles are URL-decoded as UTF-8 and kept raw
				// if that encoding is rejected.
				JSONArray array = new JSONArray(job.getJSONArray("LIST")
						.toString());
				list.clear();
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<String, Object>();

					JSONObject jo = array.getJSONObject(i);

					String id = jo.getString("VOTEID");
					String title = jo.getString("TITLE");
					try {
						title = URLDecoder.decode(title, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					map.put("id", id);
					map.put("title", title);
					list.add(map);
					//直接调用跳转问卷详情页面
					Intent intent = new Intent(TZGG_QuestionnaireActivity.this, XWZX_Questionnaire2Activity.class);
					// 传递当前被选中的类型(必要参数)
					intent.putExtra("type", types);
					// 传递当前被选中的问卷调查ID(必要参数)
					intent.putExtra("id",list.get(i).get("id").toString());
					// A detail screen is started inside the loop, once per returned survey, each
					// with the id at index i. Every code other than "0", "100" and "200" gets the
					// hospital extras here.
					if(types.equals("0")||types.equals("100")){
						intent.putExtra("service", servicearea);
						intent.putExtra("address",housecommunity);
						intent.putExtra("service_code", codeName);
						intent.putExtra("housecommunity_code", housecommunity_code);
					}else if(types.equals("200")){
						intent.putExtra("service", servicearea);
						intent.putExtra("address",housecommunity);
						intent.putExtra("service_code", codeName);
						intent.putExtra("housecommunity_code", housecommunity_code);
						intent.putExtra("school", school);
						intent.putExtra("school_code", school_code);
					}else{
						intent.putExtra("service", servicearea);
						intent.putExtra("address",housecommunity);
						intent.putExtra("service_code", codeName);
						intent.putExtra("housecommunity_code", housecommunity_code);
						intent.putExtra("hospital", hospital);
						intent.putExtra("hospital_code", hospital_code);
					}
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				// This toast is the only feedback when a successful reply holds no surveys.
				if (list.size()==0) {
					ToastUtil.makeText(TZGG_QuestionnaireActivity.this, "暂无正在进行的问卷调查", 1000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 问卷调查标题的网络请求返回来的值，处理的类(返回的是问卷调查标题)
	 */
	public class GetContents extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		private Context taskContext;

		public GetContents(Context context) {
			this.taskContext = context;
		}

		/**
		 * Sends the same getQuestionList body as GetContent, but with the values left by
		 * toBeforeQuestion and queryMoreNews: ISPRS "0", COUNT "10", ISFRESH "0" and the last
		 * loaded VOTEID.
		 */
		protected Boolean doInBackground(String... params) {
			try {
				param = "{\"TYPE\":\"" + types + "\",\"SRVS\":\""
				+ serviceCode + "\",\"VOTEID\":\"" + voteid
				+ "\",\"ISFRESH\":\"" + isfresh + "\",\"COUNT\":\""
				+ count + "\",\"ISPRS\":\"" + isprs + "\"}";
				
				
				methodName = "getQuestionList";
				resultString = CallService.queryRemoteInfor(methodName, param);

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
					// Reply handling mirrors GetContent, except that success appends titles to the
					// past-survey list instead of opening screens.
					job = new JSONObject(resultString);
					String response = job.getString("response");
					// 根据job计算，刷新listview
					if (response.equals("0000")) {
						reflashBeforeView(job);
					} else if (response.equals("404")) {
						ToastUtil.makeText(TZGG_QuestionnaireActivity.this,
								"未找到页面,请稍后再试", 1000).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Appends a page of titles to the past-questionnaire list. The list is only cleared first when isfresh
		 * is "1". queryMoreNews sets it to "0", so pages build up in order.
		 */
		private void reflashBeforeView(JSONObject job) {
			try {
				JSONArray array = new JSONArray(job.getJSONArray("LIST")
						.toString());
				// Rows are parsed into a separate page list first, so a malformed entry throws
				// before beforeList is touched and earlier pages stay intact.
				List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<String, Object>();

					JSONObject jo = array.getJSONObject(i);

					String id = jo.getString("VOTEID");
					String title = jo.getString("TITLE");

					try {
						title = URLDecoder.decode(title, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					map.put("id", id);
					map.put("title", title);
					pageList.add(map);
				}
				if (isfresh.equals("1")) {
					beforeList.clear();
				}
				for (int j = 0; j < pageList.size(); j++) {
					beforeList.add(pageList.get(j));
				}
				// A new adapter and item listener are installed on every page, each bound to the
				// same past-questionnaire list.
				initContents();
				// An empty result leaves tv_questionaire_no_data to show as the empty view;
				// otherwise the list is made visible even if queryCondition had hidden it.
				if (beforeList.size() == 0) {
					lv_question_list.setEmptyView(tv_questionaire_no_data);// 使用自定义一个view
				} else {
					lv_question_list.setVisibility(View.VISIBLE);
				}
				// The adapter was just rebuilt over beforeList, so this only redraws the data it
				// already holds.
				simpleAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}


}
