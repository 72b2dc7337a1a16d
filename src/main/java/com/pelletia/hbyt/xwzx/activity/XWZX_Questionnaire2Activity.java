/*
 * Shows a satisfaction questionnaire fetched from a remote service, lets the user answer it along
 * with profile details, and posts the answers back. onCreate reads the topic id, a type code and
 * location extras. initWidgets then binds views and validation before initContents starts
 * QuestionTask, whose reply is parsed into Page, Quesition and Answer objects and rendered by
 * initView. Answer taps change state held in those objects and icons tracked in imglist, both
 * indexed by question and answer position. On submit, checkInfo refreshes the profile fields, the
 * chosen answer ids and the profile go into reJsonObject, and SaveInfo posts it; losing the
 * network cancels whichever task is running.
 */
package com.pelletia.hbyt.xwzx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.AgeValidation;
import com.pelletia.hbyt.validation.QuestNaireValidation;
import com.pelletia.hbyt.xwzx.bean.Answer;
import com.pelletia.hbyt.xwzx.bean.Page;
import com.pelletia.hbyt.xwzx.bean.Quesition;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

public class XWZX_Questionnaire2Activity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, NetworkListener.EventHandler {
	// 本Activity的实例
	private static XWZX_Questionnaire2Activity instance = null;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView top_title_text;
	private LayoutInflater xInflater;
	/**
	 * Parsed questionnaire; stays null until reflashQuestionView runs after a successful fetch.
	 */
	private Page page;
	private WebView web_content;
	private TextView tv_question_title;
	private Button btn_question;
	private LinearLayout ll_test;
	/**
	 * Questions of the loaded page, shared by the answer click listeners and the submit listener;
	 * it stays null until a fetch succeeds, which the submit guard checks.
	 */
	private ArrayList<Quesition> the_quesition_list;
	private View que_view;
	private TextView txt_que;
	private View ans_view;
	/**
	 * Scratch reference reused by initView and by the submit loop; each overwrites it with the
	 * current question's answers.
	 */
	private ArrayList<Answer> the_answer_list;
	private TextView txt_ans;
	private ImageView image;
	private Button btn_commit;
	private UserInfoSharedPreferences mSPUtil;
	private Map<String, Object> map;
	/**
	 * Holds whichever popup was opened last, sex or education; every dismiss path acts on this
	 * single reference.
	 */
	private PopupWindow popupWindow;
	private View view;
	private ListView lv_group;
	/**
	 * Rows for the education popup, cleared and refilled each time the popup opens.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private TextView select_sex;
	private TextView select_boy;
	private TextView select_girl;
	private TextView select_education;
	/**
	 * Starts empty, then holds the chosen label until checkInfo swaps it for its two-digit code.
	 */
	private String education = "";
	private String age;
	private String sex;
	private String village;
	private String populace;
	private String advise;

	private LinearLayout ll_question1;

	private LinearLayout ll_question2;

	private EditTextValidator selfInfoValidator;
	/**
	 * Answer icons per question, built in the same loop order as the questions, so
	 * imglist.get(i).get(j) is the icon of answer j of question i.
	 */
	private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<ArrayList<ImageView>>();
	private ArrayList<ImageView> que_imglist;
	/**
	 * Request body built on submit and read by SaveInfo on its background thread.
	 */
	private JSONObject reJsonObject;

	private String votetopic_id;
	private SaveInfo saveInfo;
	private QuestionTask questionTask;
	private String type;
	/**
	 * Type code from the launching intent; it decides which location extras are read and which
	 * location rows are shown.
	 */
	private String types;
	private String service;
	private String community;
	private String code;
	private String codeName;
	private String service_code;
	private String community_code;
	private TextView tv_service;
	private TextView tv_community;
	/**
	 * Receives "yes" from checkInfo once the required profile values are set; it is registered
	 * with QuestNaireValidation, so submitting depends on it.
	 */
	private EditText ckquestNaire;
	private EditText et_age;
	private EditText et_family;
	private EditText et_advise;
	private RelativeLayout rl_question;
	private LinearLayout ll_addresses;
	private ImageView iv_school;
	private LinearLayout ll_school;
	private LinearLayout ll_hospital;
	private TextView tv_school;
	private TextView tv_hospital;
	private String school;
	private String school_code;
	private ImageView iv_hospital;
	private String hospital;
	private String hospital_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ytzx_ztgg_question2);
		instance = this;
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		xInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化数据库对象
		mSPUtil = UserInfoSharedPreferences.getInstance(this);

		// getExtras() and the "type" string are dereferenced directly, so the launching intent
		// must carry extras that include "type".
		Bundle bundle = getIntent().getExtras();
		votetopic_id = bundle.getString("id");
		types = bundle.getString("type");
		// Every branch reads service, address and their codes; "200" also reads the school pair,
		// and any type other than "0", "100" or "200" reads the hospital pair.
		if (types.equals("0")||types.equals("100")) {
			service = bundle.getString("service");
			community = bundle.getString("address");
			service_code = bundle.getString("service_code");
			community_code = bundle.getString("housecommunity_code");
		}else if (types.equals("200")) {
			service = bundle.getString("service");
			community = bundle.getString("address");
			service_code = bundle.getString("service_code");
			community_code = bundle.getString("housecommunity_code");
			school = bundle.getString("school");
			school_code = bundle.getString("school_code");
		} else {
			service = bundle.getString("service");
			community = bundle.getString("address");
			service_code = bundle.getString("service_code");
			community_code = bundle.getString("housecommunity_code");
			hospital = bundle.getString("hospital");
			hospital_code = bundle.getString("hospital_code");
		}

		// initWidgets must run first, because it binds the views the fetch result is rendered
		// into.
		initWidgets();
		initContents();
	}

	// ///////////////////////////////////////////////////////////////////数据加载/////////////////////////////
	private void initContents() {
		// 检查网络状态
		if (!HuabeiYTApplication.mNetWorkState) {
			// With no network only a toast appears and the task is never started, so the page
			// stays empty and questionTask remains null.
			ToastUtil.makeText(XWZX_Questionnaire2Activity.this, "当前网络不可用,请检查网络设置", 1000).show();
		} else {
			questionTask = new QuestionTask();
			questionTask.execute();
		}
	}

	/**
	 * Builds one inflated block per question and one row per answer, in list order, so each
	 * listener's (i, j) and imglist address the same answer as the question list does.
	 */
	private void initView(Page page) {
		ll_test = (LinearLayout) findViewById(R.id.ll_test);
		the_quesition_list = page.getQuesitions();
		for (int i = 0; i < the_quesition_list.size(); i++) {
			que_view = xInflater.inflate(R.layout.quesition_layout, null);
			txt_que = (TextView) que_view.findViewById(R.id.txt_question_item);
			// Numbering starts at 1, so the third question is shown as "3." followed by its text.
			txt_que.setText((i + 1) + "." + the_quesition_list.get(i).getContent());
			LinearLayout add_layout = (LinearLayout) que_view
					.findViewById(R.id.ll_answer);
			the_answer_list = the_quesition_list.get(i).getAnswers();
			que_imglist = new ArrayList<ImageView>();
			for (int j = 0; j < the_answer_list.size(); j++) {
				ans_view = xInflater.inflate(R.layout.answer_layout, null);
				txt_ans = (TextView) ans_view
						.findViewById(R.id.txt_answer_item);
				image = (ImageView) ans_view.findViewById(R.id.image);
				final View line_view=ans_view.findViewById(R.id.vw_line);
				// Only the last answer row of each question shows its divider view.
				if (j==the_answer_list.size()-1) {
					line_view.setVisibility(View.VISIBLE);
				}
				// Type "1" starts with a radio icon; every other type gets a checkbox icon.
				if (the_quesition_list.get(i).getType().equals("1")) {
					image.setBackgroundDrawable((getResources()
							.getDrawable(R.drawable.btn_radio_off)));
				} else
					image.setBackgroundDrawable((getResources()
							.getDrawable(R.drawable.checkbox_normal)));

				que_imglist.add(image);
				txt_ans.setText(the_answer_list.get(j).getAnswer_content());
				LinearLayout lly_answer_size = (LinearLayout) ans_view
						.findViewById(R.id.lly_answer_size);
				// The listener captures both indexes and this question's answer list, so a tap
				// updates the exact Answer object that submit later reads.
				lly_answer_size.setOnClickListener(new answerItemOnClickListener(i, j, the_answer_list,txt_ans));
				add_layout.addView(ans_view);
			}
			imglist.add(que_imglist);
			ll_test.addView(que_view);
		}
	}

	private void initWidgets() {
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		tv_question_title = (TextView) findViewById(R.id.tv_question_title);
		web_content = (WebView) findViewById(R.id.web_content);
		web_content.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = web_content.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		btn_question = (Button) findViewById(R.id.btn_question);
		ll_test = (LinearLayout) findViewById(R.id.ll_test);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		select_sex = (TextView) findViewById(R.id.select_sex);
		select_education = (TextView) findViewById(R.id.select_education);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_community = (TextView) findViewById(R.id.tv_address);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);

		ll_question1 = (LinearLayout) findViewById(R.id.ll_question1);
		ll_question2 = (LinearLayout) findViewById(R.id.ll_question2);
		rl_question = (RelativeLayout) findViewById(R.id.rl_question);
		et_age = (EditText) findViewById(R.id.et_age);
		et_family = (EditText) findViewById(R.id.et_family);
		et_advise = (EditText) findViewById(R.id.et_advise);
		// The validator below ties btn_commit to two fields, et_age with AgeValidation and
		// ckquestNaire with QuestNaireValidation; submit calls validate() before sending anything.
		ckquestNaire = (EditText) findViewById(R.id.ckquestNaire);
		// 校验问卷页面输入合法性
		selfInfoValidator = new EditTextValidator(XWZX_Questionnaire2Activity.this)
				.setButton(btn_commit)
				.add(new ValidationModel(et_age, new AgeValidation()))
				.add(new ValidationModel(ckquestNaire, new QuestNaireValidation())).execute();
		setupUI(rl_question);
		
		btn_question.setOnClickListener(this);
		select_sex.setOnClickListener(this);
		select_education.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		btn_commit.setOnClickListener(new submitOnClickListener(page));

		top_title_text.setText("用户满意度调查");
		ll_addresses = (LinearLayout) findViewById(R.id.ll_addresses);
		iv_school = (ImageView) findViewById(R.id.iv_school);
		iv_hospital = (ImageView) findViewById(R.id.iv_hospital);
		ll_school = (LinearLayout) findViewById(R.id.ll_school);
		ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
		// Rows follow the type: "0" or "100" hide school and hospital, "200" hides hospital and
		// fills school, "300" hides school and fills hospital, and any other type leaves the rows
		// untouched.
		if (types.equals("0")||types.equals("100")) {
			iv_school.setVisibility(View.GONE);
			ll_school.setVisibility(View.GONE);
			iv_hospital.setVisibility(View.GONE);
			ll_hospital.setVisibility(View.GONE);
			tv_community.setText(community);
			tv_service.setText(service);
		} else if (types.equals("200")) {
			iv_hospital.setVisibility(View.GONE);
			ll_hospital.setVisibility(View.GONE);
			tv_community.setText(community);
			tv_service.setText(service);
			tv_school.setText(school);
		} else if (types.equals("300")) {
			iv_school.setVisibility(View.GONE);
			ll_school.setVisibility(View.GONE);
			tv_community.setText(community);
			tv_service.setText(service);
			tv_hospital.setText(hospital);
		}

	}

	// -----------------------获取问卷内容----------------------------
	public class QuestionTask extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends {"VOTETOPIC_ID": id} as the getQuestion call; any exception, including a
			// network failure, yields false, and onPostExecute then does nothing.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("VOTETOPIC_ID", votetopic_id);

				param = jsonObject.toString();
				methodName = "getQuestion";

				// 开始远程访问
				resultString = CallService.queryRemoteInfor(methodName, param);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		// 获取结果后再UI线程刷新数据
		@Override
		protected void onPostExecute(Boolean result) {
			// Only a parsable reply is acted on: "0000" renders the page, "404" shows a toast, and
			// any other response code is ignored.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String response = job.getString("response");
					if (response.equals("0000")) {
						// 刷新页面数据
						reflashQuestionView(job);
					} else if(response.equals("404")){
						ToastUtil.makeText(XWZX_Questionnaire2Activity.this, "未找到此页面", 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Parses TITLE, DESCRIPTION and SUBTOPICS into a new Page and renders it; a missing key
		 * throws JSONException, which skips everything after it, including initView.
		 */
		@SuppressLint("ResourceAsColor")
		private void reflashQuestionView(JSONObject job) {
			try {
				String votetopic_id = job.getString("VOTETOPIC_ID");
				String title = job.getString("TITLE");
				String description = job.getString("DESCRIPTION");
				try {
					// Text fields arrive URL-encoded; for example "a%20b+c" decodes to "a b c".
					title = URLDecoder.decode(title, "UTF-8");
					description = URLDecoder.decode(description, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A non-empty description is wrapped in a minimal UTF-8 HTML page for the WebView;
				// an empty one hides the WebView instead.
				if (!description.equals("")) {
					StringBuffer html = new StringBuffer();
					html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
							"<body><p style=\"word-break:break-all; padding:12px;\">").append(description).append(
							"</p></body></html>");
					web_content.loadDataWithBaseURL("", html.toString(),
							"text/html", "utf-8", "");
				} else {
					web_content.setVisibility(View.GONE);
				}
				JSONArray array = new JSONArray(job.getJSONArray("SUBTOPICS")
						.toString());
				// With no subtopics the start button is relabeled, and onClick compares against
				// this exact label, full-width space included, to finish instead of showing
				// questions.
				if (array.length() == 0) {
					btn_question.setText("返　回");
				}
				ArrayList<Quesition> quesitions = new ArrayList<Quesition>();
				page = new Page();
				// Each subtopic becomes a Quesition with SUB_ID, decoded SUB_TITLE and SUB_TYPE,
				// and each ITEM_LIST entry becomes an Answer with VI_ID and decoded VI_TITLE.
				for (int i = 0; i < array.length(); i++) {
					Quesition qs = new Quesition();
					JSONObject jo = array.getJSONObject(i);
					String sub_id = jo.getString("SUB_ID");
					String sub_title = jo.getString("SUB_TITLE");
					try {
						sub_title = URLDecoder.decode(sub_title, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String sub_type = jo.getString("SUB_TYPE");
					qs.setQuesitionId(sub_id);
					qs.setContent(sub_title);
					qs.setType(sub_type);
					JSONArray array2 = new JSONArray(jo.getJSONArray(
							"ITEM_LIST").toString());
					ArrayList<Answer> answers = new ArrayList<Answer>();
					for (int j = 0; j < array2.length(); j++) {
						Answer an = new Answer();
						JSONObject jo2 = array2.getJSONObject(j);
						String vi_id = jo2.getString("VI_ID");
						String vi_title = jo2.getString("VI_TITLE");
						try {
							vi_title = URLDecoder.decode(vi_title, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						an.setAnswerId(vi_id);
						an.setAnswer_content(vi_title);
						answers.add(an);
					}
					qs.setAnswers(answers);
					quesitions.add(qs);
				}
				page.setQuesitions(quesitions);
				tv_question_title.setText(title);
				// initView runs only after the page is complete, so the listeners it creates see
				// the full question list.
				initView(page);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a tap on answer j of question i by updating that Answer's state, the question's
	 * que_state and the icon at imglist[i][j].
	 */
	class answerItemOnClickListener implements View.OnClickListener {
		private int i;
		private int j;
		private ArrayList<Answer> the_answer_lists;
		private TextView txt;

		public answerItemOnClickListener(int i, int j,
				ArrayList<Answer> the_answer_list, TextView text) {
			this.i = i;
			this.j = j;
			the_answer_lists = the_answer_list;
			txt = text;
		}

		@Override
		public void onClick(View v) {
			// Type "2" toggles only the tapped answer, like a checkbox.
			if (the_quesition_list.get(i).getType().equals("2")) {

				if (the_answer_lists.get(j).getAns_state() != 0) {
					imglist.get(i).get(j).setBackgroundDrawable(
							(getResources()
									.getDrawable(R.drawable.checkbox_normal)));
					the_answer_lists.get(j).setAns_state(0);
					// Unchecking resets que_state to 0, then sets it back to 1 if any answer is
					// still checked; with states [1,1,0], unchecking answer 0 leaves [0,1,0] and
					// que_state 1.
					the_quesition_list.get(i).setQue_state(0);
					for (int k = 0; k < the_answer_lists.size(); k++) {
						if (the_answer_lists.get(k).getAns_state() == 1) {
							the_quesition_list.get(i).setQue_state(1);
							break;
						}
					}

				} else {
					imglist.get(i).get(j).setBackgroundDrawable(
							(getResources()
									.getDrawable(R.drawable.checkbox_pressed)));
					the_answer_lists.get(j).setAns_state(1);
					the_quesition_list.get(i).setQue_state(1);
				}
			} else if (the_quesition_list.get(i).getType().equals("1")) {
				// Type "1" is a single choice: the tapped answer gets state 1 and the radio-on
				// icon, every other answer is reset to 0 and radio-off, and the question counts as
				// answered.
				for (int z = 0; z < the_answer_lists.size(); z++) {
					if (z == j) {
						the_answer_lists.get(z).setAns_state(1);
						imglist.get(i).get(j).setBackgroundDrawable(
								(getResources()
										.getDrawable(R.drawable.btn_radio_on)));
					} else {
						the_answer_lists.get(z).setAns_state(0);
						imglist.get(i).get(z).setBackgroundDrawable(
								(getResources()
										.getDrawable(R.drawable.btn_radio_off)));
					}

				}
				the_quesition_list.get(i).setQue_state(1);
			}
		}
	}

	// --------------------当选择提交时--------------------------------------
	class submitOnClickListener implements View.OnClickListener {
		private Page page;

		public submitOnClickListener(Page page) {
			this.page = page;
		}

		@Override
		public void onClick(View v) {
			// Submission goes ahead only when the age field and the hidden completeness field both
			// pass validation and the questionnaire's questions have loaded.
			if (selfInfoValidator.validate() && the_quesition_list != null) {
				// 检查网络状态
				if (!HuabeiYTApplication.mNetWorkState) {
					ToastUtil.makeText(XWZX_Questionnaire2Activity.this,
							"当前网络不可用,请检查网络设置", 1000).show();
				} else {
					JSONArray jsonArray = new JSONArray();
					// Every question is sent, answered or not: its SUB_ID, an empty RETXT, and an
					// ITEM_LIST holding one VI_ID object per answer whose state is 1, e.g.
					// {"SUB_ID":"7","RETXT":"","ITEM_LIST":[{"VI_ID":"21"}]}.
					for (int i = 0; i < the_quesition_list.size(); i++) {
						JSONObject json = new JSONObject();
						try {
							json.put("SUB_ID", the_quesition_list.get(i)
									.getQuesitionId());
							json.put("RETXT", "");

							// Reuses the shared the_answer_list field as this loop's answer list.
							the_answer_list = the_quesition_list.get(i)
									.getAnswers();

							JSONArray jsonArray2 = new JSONArray();

							for (int j = 0; j < the_answer_list.size(); j++) {
								if (the_answer_list.get(j).getAns_state() == 1) {
									JSONObject json2 = new JSONObject();
									json2.put("VI_ID", the_answer_list.get(j)
											.getAnswerId());
									jsonArray2.put(json2);
								}
							}
							json.put("ITEM_LIST", jsonArray2);

							jsonArray.put(json);
						} catch (JSONException e1) {
							// A JSON error leaves this question out of SUBTOPICS, and the loop
							// goes on with the next one.
							e1.printStackTrace();
						}

					}
					// checkInfo runs again so age, populace, village, advise and the education
					// code match the current inputs before they are copied into the request.
					checkInfo();

					reJsonObject = new JSONObject();
					try {
						reJsonObject.put("SUBTOPICS", jsonArray);

						// village is the colon-joined code path built by checkInfo, and advise is
						// already URL-encoded.
						reJsonObject.put("VOTETOPIC_ID", votetopic_id);
						reJsonObject.put("VILLAGE", village);
						reJsonObject.put("AGE", age);
						reJsonObject.put("SEX", sex);
						reJsonObject.put("CULTURE", education);
						reJsonObject.put("POPULACE", populace);
						reJsonObject.put("ADVISE", advise);

						// reJsonObject is fully built before execute, since SaveInfo reads it on
						// its background thread.
						saveInfo = new SaveInfo();
						saveInfo.execute();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	// ------------------------保存问卷内容--------------------------------
	public class SaveInfo extends AsyncTask<String, Void, Boolean> {
		String param = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				// Posts reJsonObject as the saveQuestion call; any exception returns false and the
				// reply is dropped.
				param = reJsonObject.toString();
				methodName = "saveQuestion";

				// 开始远程访问
				resultString = CallService.queryRemoteInfor(methodName, param);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		// 获取结果后再UI线程刷新数据
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jsobject = new JSONObject(resultString);
					String response = jsobject.getString("response");
					// On "0000" a success toast appears and TZGG_QuestionnaireActivity starts with
					// FLAG_ACTIVITY_CLEAR_TOP; if one is already in the task, the activities above
					// it are cleared, this one included. The other listed codes show their own
					// toasts, and unlisted codes show nothing.
					if (response.equals("0000")) {
						ToastUtil
								.makeTextWithImg(
										XWZX_Questionnaire2Activity.this,
										R.drawable.app_request_success,
										"提交成功,感谢您的参与", 1000)
								.show();
						Intent intent = new Intent(
								XWZX_Questionnaire2Activity.this,
								TZGG_QuestionnaireActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (response.equals("0001")) {
						ToastUtil.makeText(XWZX_Questionnaire2Activity.this,
								"提交失败，请稍后再试", 1000).show();
					} else if (response.equals("404")) {
						ToastUtil.makeText(XWZX_Questionnaire2Activity.this,
								"问卷不存在,", 1000).show();
					} else if (response.equals("0002")) {
						ToastUtil.makeText(XWZX_Questionnaire2Activity.this,
								"信息字段不完整，请检查后再提交", 1000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			break;
		case R.id.top_home_btn:
			Intent home_intent = new Intent(this, MainActivity.class);
			home_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home_intent);
			break;
		case R.id.btn_question:
			// This label is set only when the questionnaire has no subtopics; otherwise the intro
			// section is hidden and the question section shown.
			if (btn_question.getText().equals("返　回")) {
				finish();
			} else {
				ll_question1.setVisibility(View.GONE);
				ll_question2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.select_sex:
			selectSex();
			break;
		case R.id.select_education:
			selectEducation(v);
			break;
		// These rows come from the popup built in selectSex: the boy row stores "01", the girl row
		// "00", and checkInfo then checks the profile again.
		case R.id.select_boy:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			select_sex.setText(select_boy.getText().toString());
			sex="01";
			checkInfo();
			break;
		case R.id.select_girl:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			select_sex.setText(select_girl.getText().toString());
			sex="00";
			checkInfo();
			break;
		}
	}

	/**
	 * Copies the form values into the fields sent on submit, and sets ckquestNaire once service,
	 * community, village, sex and education are all non-empty; it runs after each sex or education
	 * choice and again on submit.
	 */
	private void checkInfo() {
		age=et_age.getText().toString();
		populace=et_family.getText().toString();
		// Codes are joined with colons, adding the school code when school is set, else the
		// hospital code when hospital is set; service_code "S1", community_code "C2" and
		// school_code "X3" give "S1:C2:X3", and with neither it is "S1:C2".
		if (!TextUtils.isEmpty(school)) {
			village=service_code+":"+community_code+":"+school_code;
		}else if (!TextUtils.isEmpty(hospital)) {
			village=service_code+":"+community_code+":"+hospital_code;
		}else{
			village=service_code+":"+community_code;
		}
		advise=et_advise.getText().toString().trim();
		try {
			// Encoded as UTF-8 with spaces as %20 rather than "+": "a b" becomes "a+b" and then
			// "a%20b".
			advise = URLEncoder.encode(advise, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Replaces the chosen label with its code, "00" to "04" in popup order; a value already
		// converted matches no label and stays as it is, so later calls leave it unchanged.
		if (education.equals("小学及以下")) {
			education="00";
		}else if (education.equals("初中")) {
			education="01";
		}else if (education.equals("高中")) {
			education="02";
		}else if (education.equals("大学")) {
			education="03";
		}else if (education.equals("研究生及以上")) {
			education="04";
		}
		if (!TextUtils.isEmpty(service)&&!TextUtils.isEmpty(community)&&!TextUtils.isEmpty(village)&&!TextUtils.isEmpty(sex)&&!TextUtils.isEmpty(education)) {
			ckquestNaire.setText("yes");
		}
	}

	/**
	 * Rebuilds the five-entry education list on every opening and shows it under select_education
	 * at two thirds of its width, so a 300 px field gives a 200 px popup.
	 */
	private void selectEducation(View v) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		// The shared list is cleared first so that reopening does not append duplicate entries.
		list.clear();

		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("name", "小学及以下");
			} else if (i == 1) {
				map.put("name", "初中");
			} else if (i == 2) {
				map.put("name", "高中");
			} else if (i == 3) {
				map.put("name", "大学");
			} else if (i == 4) {
				map.put("name", "研究生及以上");
			}

			list.add(map);
		}

		GroupAdapter groupAdapter = new GroupAdapter(this, list);
		lv_group.setAdapter(groupAdapter);

		int width = select_education.getWidth() * 2 / 3;
		popupWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable, with outside touches enabled, so a tap outside the popup closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这里如果不设置背景的话，popupWindow弹出后无法用back键退出
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(select_education);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the label, not the code; checkInfo converts it later.
				education = (String) list.get(position).get("name");
				select_education.setText(education);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				checkInfo();
			}

		});

	}

	/**
	 * Opens a focusable popup at two thirds of select_sex's measured width; its rows send clicks
	 * to this activity's onClick, and touches on the popup go to onTouch.
	 */
	protected void selectSex() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_register_sex, null, false);
		select_boy = (TextView) popupWindow_view.findViewById(R.id.select_boy);
		select_girl = (TextView) popupWindow_view
				.findViewById(R.id.select_girl);
		select_boy.setOnClickListener(this);
		select_girl.setOnClickListener(this);

		popupWindow = new PopupWindow(popupWindow_view,
				select_sex.getMeasuredWidth() * 2 / 3,
				RadioGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.showAsDropDown(select_sex);

		// 点击其他地方消失
		popupWindow_view.setOnTouchListener(this);
	}

	// 触摸弹窗区域时关闭弹窗
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dismisses and forgets the current popup; returning false leaves the touch event
		// unconsumed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return false;
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// When the network is lost, the global flag is cleared and any running task is cancelled
		// with interruption, so its onPostExecute does not run; on reconnection this method only
		// logs.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (questionTask != null
					&& questionTask.getStatus() == AsyncTask.Status.RUNNING) {
				questionTask.cancel(true);
			}
			if (saveInfo != null
					&& saveInfo.getStatus() == AsyncTask.Status.RUNNING) {
				saveInfo.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate so network events stop reaching this activity
		// once it is destroyed.
		NetworkListener.mListeners.remove(this);
	}
}
