/*
 * Final step of sign-up: it takes the identity, contact and housing details from the launching
 * Intent, collects a password, and submits everything to a remote service. On creation it joins
 * the network listener list and the activity tracker, reads the extras, and starts AgreementTask
 * so the agreement link has text to show. Pressing register runs local checks in a fixed order
 * before CheckInfoTask sends one JSON request, whose status code picks the toast and whether the
 * login screen opens. Losing the network cancels whichever task is running, and any key on the
 * progress dialog cancels registration.
 */
package com.pelletia.hbyt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.validation.IsEmptyValidation;
import com.pelletia.hbyt.validation.PasswordValidation;
import com.pelletia.hbyt.validation.QuestNaireValidation;
import com.pelletia.hbyt.view.ClearEditText;
import com.pelletia.hbyt.view.CustomProgressDialog;
import com.pelletia.huabeiyt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.util.TextUtils;

public class RegisterPwdActivity extends BaseActivity implements View.OnClickListener,DialogInterface.OnKeyListener,NetworkListener.EventHandler {
	private EditText ckquestNaire;
	private CheckBox agreement;
	private ClearEditText register_password;
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private ClearEditText register_confirmpassword;
	private Button register_btn;
	private TextView top_title_text,tv_agreement;
	private String name,email="",sex,pwd,confirmPwd,password,content;
	private String idnumber,phonenumber,servicearea="",housecommunity="",housenum="",houseunit="",houseroom="",telcode;
	/**
	 * Set in onCreate and used as the listener and toast context; being static, it points at the
	 * most recently created instance.
	 */
	private static RegisterPwdActivity instance;
	private CheckInfoTask checktask;
	private AgreementTask agreementTask;
	private String sendTime;
	private String MD5code;
	/**
	 * Sent unchanged as TYPE in the getProtocol request.
	 */
	private String type="260";
	private RelativeLayout rl_register_pwd;
	private EditTextValidator regPwdValidator;
	private CustomProgressDialog cusproDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_register_pwd);
		// Lets onNetChange receive connectivity changes; onDestroy removes it so the shared list
		// stops holding this activity.
		NetworkListener.mListeners.add(instance);
		ActivityisClose.getInstance().addActivity(instance);
		initView();
		// Must run before any register click, because the click handler takes a substring of
		// idnumber.
		initContents();
		getName();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
	/**
	 * 请求协议
	 */
	private void getName() {
		// Reads the cached flag that onNetChange clears on disconnect; when it is false the
		// agreement is never fetched and content stays null.
		if (HuabeiYTApplication.mNetWorkState) {
			agreementTask = new AgreementTask();
			agreementTask.execute();
		} else {
			ToastUtil.makeText(instance,"当前网络不可用,"+"请检查网络设置", 1000).show();
		}
	}
	
	private void initContents() {
		 // The extras bundle must be present. The optional fields keep their "" default when the
		 // extra is missing or empty, so the request JSON carries "" rather than null for them,
		 // while idcard, name, sex, telphone, telcode, MD5code and sendTime are copied as given.
		 Bundle b = getIntent().getExtras();
		 idnumber = b.getString("idcard");
		 name = b.getString("name");
		 sex = b.getString("sex");
		 phonenumber = b.getString("telphone");
		 if(!TextUtils.isEmpty(b.getString("email"))){
			 email = b.getString("email");
		 }
		 if(!TextUtils.isEmpty(b.getString("servicearea"))){
			 servicearea = b.getString("servicearea");
		 }
		 if(!TextUtils.isEmpty(b.getString("housecommunity"))){
			 housecommunity=b.getString("housecommunity");
		 }
		 if(!TextUtils.isEmpty(b.getString("houseunit"))){
			 houseunit=b.getString("houseunit");
		 }
		 if(!TextUtils.isEmpty(b.getString("housenum"))){
			 housenum = b.getString("housenum");
		 }
		 if(!TextUtils.isEmpty(b.getString("houseroom"))){
			 houseroom = b.getString("houseroom");
		 }
		 telcode = b.getString("telcode");
		 MD5code = b.getString("MD5code");
		 sendTime = b.getString("sendTime");
	}
	
	/**
	 * Accepts 6 to 16 ASCII letters and digits containing at least one of each: "abc123" matches,
	 * while "123456" (digits only), "abcdef" (letters only) and "abc_12" (underscore) do not.
	 */
	public boolean isPwdNO(String pwd){
		Pattern p = null;
		Matcher m = null;
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
		p = Pattern.compile(regex);
		m= p.matcher(pwd);
		return m.matches();
	}
	/**
	 * 初始化屏幕UI
	 */
	private void initView() {
		rl_register_pwd= (RelativeLayout) findViewById(R.id.rl_register_pwd);
		setupUI(rl_register_pwd);
		ckquestNaire = (EditText) findViewById(R.id.ckquestNaire);
		agreement = (CheckBox) findViewById(R.id.agreement);
		agreement.setOnClickListener(this);
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);
		top_title_text = (TextView)findViewById(R.id.top_title_text);
		register_password = (ClearEditText) findViewById(R.id.register_password);
		pwd = register_password.getText().toString();
		register_confirmpassword = (ClearEditText) findViewById(R.id.register_confirmpassword);
		confirmPwd = register_confirmpassword.getText().toString();
		register_btn = (Button) findViewById(R.id.register_btn);
		// Binds three checks to the register button: password rules, a non-empty confirmation, and
		// the hidden ckquestNaire field that mirrors the agreement checkbox. onClick runs them
		// through validate().
		regPwdValidator = new EditTextValidator(this).setButton(register_btn)
				.add(new ValidationModel(register_password, new PasswordValidation())) 
				.add(new ValidationModel(register_confirmpassword, new IsEmptyValidation())) 
				.add(new ValidationModel(ckquestNaire, new QuestNaireValidation())) 
				.execute();
		
		register_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("注册密码");
	}

	/**
	 *  实现View.OnClickListener中点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.agreement:
			// Copies the checkbox state into ckquestNaire as "yes" or "", which turns agreement
			// acceptance into a text field the validator can check.
			if (agreement.isChecked()) {
				ckquestNaire.setText("yes");
				break;
			}
			if (!agreement.isChecked()) {
				ckquestNaire.setText("");
				break;
			}
			break;
		case R.id.tv_agreement:
			 // 跳到软件用户服务协议页面
			 Intent i = new Intent(this,AgreementActivity.class);
			 // content is null until AgreementTask succeeds, so opening the agreement early passes
			 // no text.
			 i.putExtra("content", content);
			 startActivity(i);
			break;
		case R.id.register_btn:
			pwd = register_password.getText().toString();
			confirmPwd = register_confirmpassword.getText().toString();
			// Hashed before the checks below, so password holds the value that doInBackground
			// sends whenever the checks pass.
			password = MD5(pwd);
			// Needs idnumber to have at least six characters. For an ID ending "12345x", both
			// "12345x" and "12345X" are rejected as passwords. The password field is cleared and
			// refocused, and the method returns before validation runs.
			String pass = idnumber.substring(idnumber.length()-6,idnumber.length());
			String passLower = pass.toLowerCase();
			String passUpper = pass.toUpperCase();
			if(passLower.equals(pwd)||passUpper.equals(pwd)){
				ToastUtil.makeText(this,"新密码不能是身份证后６位",1000).show();
				register_password.setText("");
				register_password.setFocusable(true);
				register_password.setFocusableInTouchMode(true);
				register_password.requestFocus();
				return;
			}
			// Checks run in order: the ID-suffix rule, then the validator, then equality of the
			// two fields. Only when all pass is a request sent.
			if(regPwdValidator.validate()){
				if (pwd.equals(confirmPwd)) {
					getCheckInfo();
				} else{
					 // 两次输入的密码不一致,清除编辑框内容，获取焦点
					register_confirmpassword.setText("");
					register_confirmpassword.setFocusable(true);
					register_confirmpassword.setFocusableInTouchMode(true);
					register_confirmpassword.requestFocus();
					ToastUtil.makeText(this,"两次输入的密码不一致", 1000).show();
				}
			}
			break;
		case R.id.top_home_btn:
			Intent intent = new Intent(this,MainActivity.class);
			// Clears the activities above an existing MainActivity in the back stack so the user
			// returns to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 注册
	 */
	private void getCheckInfo() {
		if (HuabeiYTApplication.mNetWorkState) {
			checktask = new CheckInfoTask(context);
			checktask.execute();
		} else {
			ToastUtil.makeText(this,"当前网络不可用,"+"请检查网络设置", 1000).show();
		}
	}
	/**
	 * Sends the registration request off the main thread. The progress dialog is shown before the
	 * request and dismissed after it on both success and failure.
	 */
	public class CheckInfoTask extends AsyncTask<String, Void,Boolean>{
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		private Context taskContext;
		private String showStr = "正在注册...";
		public CheckInfoTask(Context context) {
			this.taskContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			if(this.taskContext!=null&&!TextUtils.isEmpty(this.showStr)){
				// The dialog is built once and reused on later runs; this activity is set as its
				// key listener, so onKey can cancel this task.
				if (cusproDialog == null) {
					cusproDialog = new CustomProgressDialog(this.taskContext,showStr);
					cusproDialog.setOnKeyListener(RegisterPwdActivity.this);
				}
				// The dialog cannot be cancelled by Back, so key presses reach onKey instead.
				cusproDialog.setCancelable(false);
				if (!cusproDialog.isShowing()) {
					try {
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPreExecute();
			}
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("CARDID", idnumber);
				jo.put("CARDNAME", name);
				jo.put("GENDER", sex);
				jo.put("EMAIL", email);
				jo.put("PWD", password);
				jo.put("SERVICEAREA", servicearea);
				jo.put("HOUSECOMMUNITY", housecommunity);
				jo.put("HOUSENUM", housenum);
				jo.put("HOUSEUNIT", houseunit);
				jo.put("HOUSEROOM", houseroom);
				jo.put("TEL", phonenumber);
				jo.put("TELCODE", telcode);
				jo.put("SYSTELCODE", MD5code);
				jo.put("SENDTIME", sendTime);
				this.params = jo.toString();
				this.methodName = "mobileRegisterInfoHandlerItf";
				// Any exception while building the JSON or calling the service returns false,
				// which shows the generic failure toast.
				this.resultString = CallService.queryRemoteInfor(this.methodName, this.params);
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
					JSONObject jo1 = new JSONObject(this.resultString);
					// The status code is read from the "statue" key: 0000 means success and opens
					// LoginActivity, 0001 is failure, 0002 is an expired code and 0003 is a wrong
					// code. Any other code shows nothing, and a malformed response is only logged.
					returnCode = jo1.getString("statue");
					if(returnCode.equals("0000")){
						ToastUtil.makeTextWithImg(RegisterPwdActivity.this,R.drawable.app_request_success, "注册成功", 1000).show();
						Intent it = new Intent(RegisterPwdActivity.this,LoginActivity.class);
						startActivity(it);
					}else if(returnCode.equals("0001")){
						ToastUtil.makeText(RegisterPwdActivity.this,"注册失败，请稍后再试", 1000).show();
					}else if(returnCode.equals("0002")){
						ToastUtil.makeText(RegisterPwdActivity.this,"验证码过期，请重新获取", 1000).show();
					}else if(returnCode.equals("0003")){
						ToastUtil.makeText(RegisterPwdActivity.this,"验证码错误，请重新获取", 1000).show();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}else{
				ToastUtil.makeTextWithImg(RegisterPwdActivity.this,R.drawable.app_request_failure, "注册失败，请稍后再试", 1000).show();
			}
			// Runs after every outcome, so the dialog never stays open once a response or error
			// arrives.
			if(cusproDialog!=null&&cusproDialog.isShowing()){
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fetches the service agreement text; it succeeds silently and stores the text in the outer
	 * content field.
	 */
	public class AgreementTask extends AsyncTask<String, Void, Boolean>{
		String param = "";
		String resultString = "";
		String methodName = "";
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("TYPE", type);
				this.param = jo.toString();
				this.methodName = "getProtocol";
				this.resultString = CallService.queryRemoteInfor(this.methodName, this.param);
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
					JSONObject job = new JSONObject(this.resultString);
					String response = job.getString("response");
					// Only "0000" updates content; 0001, 0002 and any other value leave the
					// previous content as it was.
					if(response.equals("0000")){
						JSONObject jo = job.getJSONObject("LIST");
						reflashView(jo);
					}else if(response.equals("0001")){
						
					}else if(response.equals("0002")){
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		private void reflashView(JSONObject job) {
			try {
				content = job.getString("CONTENT"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// Disconnection clears the global flag, so getName and getCheckInfo show the offline
		// toast. Running tasks are cancelled with interruption, and AsyncTask then skips their
		// onPostExecute.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (checktask != null && checktask.getStatus() == AsyncTask.Status.RUNNING) {
				checktask.cancel(true);
			}
			if (agreementTask != null && agreementTask.getStatus() == AsyncTask.Status.RUNNING) {
				agreementTask.cancel(true);
			}
			
		} else {
			// Reconnecting only logs; the global flag is not set back to true here.
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The dialog gets this listener only in CheckInfoTask, so checktask is set by now. Any key
		// while the dialog shows dismisses it, cancels registration and is consumed.
		if (cusproDialog.isShowing()) {
			cusproDialog.dismiss();
			this.checktask.cancel(true);
			return true;
		}
		return false; 
	}
}
