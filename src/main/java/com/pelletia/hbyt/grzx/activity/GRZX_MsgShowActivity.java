/*
 * Shows one message's title, content and push time, fetched from the remote tradeHandle service
 * with trade code 033 using the "id" extra passed by the message list. onCreate finds the views
 * and starts GetMsgContentTask only while the network flag is set; otherwise it shows a toast and
 * the fields stay empty. The task's onPostExecute reads the first returnJson entry and formats its
 * rkrq timestamp.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/* 消息详情 */
public class GRZX_MsgShowActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in onCreate and used as the context for the toast and the remote call.
	 */
	private static GRZX_MsgShowActivity instance;
	private ImageButton top_back_btn,top_home_btn;
	private TextView top_title_text,tv_title,tv_message,tv_pushtime;
	private UserInfoSharedPreferences mSPUtil;
	
	private GetMsgContentTask getMsgContentTask;
	
	private String id;// 消息ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.activity_grzx_messagereminder_detail);
		ActivityisClose.getInstance().addActivity(instance);
		
		mSPUtil =  UserInfoSharedPreferences.getInstance(instance);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_message = (TextView)findViewById(R.id.tv_message);
		tv_pushtime = (TextView)findViewById(R.id.tv_pushtime);
		
		top_back_btn = (ImageButton)findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton)findViewById(R.id.top_home_btn);
		top_title_text = (TextView)findViewById(R.id.top_title_text);
		top_title_text.setText("消息中心");
		
		// If the extra is absent this is null, and JSONObject.put with a null value leaves the id
		// key out of the request.
		id = getIntent().getStringExtra("id");
		
		if(HuabeiYTApplication.mNetWorkState){
			getMsgContentTask = new GetMsgContentTask();
			getMsgContentTask.execute();
		}else{
			ToastUtil.makeText(instance, "当前网络不可用,请检查网络设置", 1000).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			Intent intent_home=new Intent(GRZX_MsgShowActivity.this,MainActivity.class);
			intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_home);
			break;
		}
	}
	
	public class GetMsgContentTask extends AsyncTask<String, Void, Boolean> {
		String params="";
		String resultString="";
		String methodName="";

		@Override protected Boolean doInBackground(String... args) {
			try {
				// The request carries only id, trade code 033 and channel 02; unlike the list
				// screen's requests, no card number or ticket is added.
				JSONObject jo = new JSONObject();
				jo.put("id", id);// 消息ID
				jo.put("tradecode", "033");
				jo.put("channel", "02");// 分配的渠道编码，普通为02
				params = jo.toString();
				methodName="tradeHandle";
				resultString = PelletiaCallService.queryRemoteInfor(methodName, params,mSPUtil,GRZX_MsgShowActivity.instance);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override protected void onPostExecute(Boolean result) {
			// A false result means the call threw, and the views stay blank.
			if (result) {
				JSONObject jo;
				try {
					jo = new JSONObject(resultString);
					JSONArray returnJsonArray = jo.getJSONArray("returnJson");
					JSONObject object = returnJsonArray.getJSONObject(0);
					tv_title.setText(object.getString("title"));
					tv_message.setText(object.getString("content"));
					String rkrqStr = object.getString("rkrq");
					//将json串格式化成json对象
					net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(rkrqStr);
					long timeLong = jsonObject.getLong("time");
					Date date = new Date(timeLong);
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					tv_pushtime.setText(sf.format(date));
				} catch (Exception e) {
					// A missing field stops filling at that point: if content is absent, the title
					// is already set while the message and time stay empty.
					e.printStackTrace();
				}
			}
		}
	}

}
