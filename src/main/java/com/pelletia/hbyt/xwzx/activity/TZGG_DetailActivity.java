/*
 * Shows one notice item by its id, reusing the service-guide detail layout and its view ids. The
 * flow is the same: onCreate reads the "id" extra, binds the views and, when the shared network
 * flag allows it, runs CommTask. CommTask posts a JSON request to the remote getNewsContent method
 * in the background. On the UI thread it parses the reply into the header fields and loads the
 * HTML body into a WebView. Registration with NetworkListener lets a dropped connection cancel the
 * running request, and onDestroy removes the registration.
 */
package com.pelletia.hbyt.xwzx.activity;

import com.pelletia.hbyt.util.ConstantUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TZGG_DetailActivity extends Activity implements View.OnClickListener , NetworkListener.EventHandler{
	 /**
	  * Points to the most recently created activity and is the object registered with
	  * NetworkListener and ActivityisClose.
	  */
	 private static TZGG_DetailActivity instance;	 
     private ImageButton top_back_btn,top_home_btn;
     private TextView top_title_text;
     private TextView tv_fwzn_title,textview_time,textview_author,tv_author,textview_from,tv_from;
     private WebView web_content;
     private String url;
     private String contentId;
     /**
      * Held so onNetChange can cancel the request while it runs.
      */
     private CommTask myCommTask;
    
     @Override
	protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 instance = TZGG_DetailActivity.this;
    	 setContentView(R.layout.activity_ytzx_fwzn_detail);
    	 // Paired with the removal in onDestroy, so a destroyed activity stops receiving network
    	 // events.
    	 NetworkListener.mListeners.add(instance);
    	 ActivityisClose.getInstance().addActivity(instance);
    	    
    	 // getExtras() is null when the intent has no extras, so callers must pass an "id" extra.
    	 contentId=this.getIntent().getExtras().getString("id");
    	 initWidgets();
    	 initContents();
     }
	private void initContents() {
		// This uses the cached application flag. If the flag is false, only a toast appears and
		// the content area stays blank.
		if (HuabeiYTApplication.mNetWorkState) {			
			myCommTask=new CommTask();
			myCommTask.execute();
		} else {
			ToastUtil.makeText(TZGG_DetailActivity.this, "当前网络不可用,请检查网络设置", 1000).show();
		}

	}
    
    public void initWidgets(){
   	 	top_back_btn=(ImageButton) findViewById(R.id.top_back_btn);
   	 	top_home_btn=(ImageButton) findViewById(R.id.top_home_btn);
   	 
   	 	top_back_btn.setOnClickListener(this);
   	 	top_home_btn.setOnClickListener(this);
   	 
	   	top_title_text = (TextView)findViewById(R.id.top_title_text);
	   	top_title_text.setText("通知公告");
	   	
	   	// The title view keeps the service-guide id because the layout is shared with that screen.
	   	tv_fwzn_title = (TextView) findViewById(R.id.tv_fwzn_title);
	   	textview_time = (TextView) findViewById(R.id.textview_time);
	   	textview_author = (TextView) findViewById(R.id.textview_author);
	   	tv_author = (TextView) findViewById(R.id.tv_author);
	   	textview_from = (TextView) findViewById(R.id.textview_from);
	   	tv_from = (TextView) findViewById(R.id.tv_from);
	   	web_content = (WebView) findViewById(R.id.web_content);
	   	WebSettings webSettings = web_content.getSettings(); 
	   	webSettings.setTextSize(WebSettings.TextSize.NORMAL); 
   }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
    		Intent intent=new Intent(this,MainActivity.class);   
       		// With CLEAR_TOP, an existing MainActivity is brought forward and the activities above
       		// it are finished.
       		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
       		startActivity(intent); 
		default:
			break;
		}
	}
    /**
     * 网络错误监听
     * @param isNetConnected
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
    	// Losing the network clears the shared flag and cancels only a task whose status is
    	// RUNNING. Regaining it just logs and leaves the flag unchanged.
    	if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (myCommTask != null && myCommTask.getStatus() == AsyncTask.Status.RUNNING) {
				myCommTask.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}
    /**
     * Ignores its execute arguments. The Boolean result tells whether the remote call finished
     * without throwing.
     */
    public class CommTask extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String resultString = "";
		String methodName="";
		String comment="00";
		String first="0";
		String count="0";
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				
				// The id goes in unescaped. For example, "7" produces
				// {"CONTENTID":"7","COMMENT":"00","FIRST":"0","COUNT":"0"}.
				param = "{\"CONTENTID\":\"" + contentId + "\","
						+ "\"COMMENT\":\"" + comment + "\","
						+ "\"FIRST\":\"" + first + "\","
						+ "\"COUNT\":\"" + count 
						+"\"}";
				methodName="getNewsContent";
				resultString = CallService.queryRemoteInfor(methodName,param);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// When the call failed or the reply is not valid JSON, the exception is printed and
			// the screen is left unchanged.
			if (result) {
			    try {
					JSONObject job = new JSONObject(resultString);
					reflashView(job);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		/**
		 * Reads TITLE, CONTENT, DATE, ORIGIN and AUTHER up front. A missing key throws
		 * JSONException before any view is updated.
		 */
		private void reflashView(JSONObject job) {
			try {
				String str_title = job.getString("TITLE");
				String str_content = job.getString("CONTENT");
				String str_time = job.getString("DATE");
				String str_from = job.getString("ORIGIN");
				String str_author = job.getString("AUTHER");
				try {
					// The title, author and origin are URL-decoded; the date and HTML body are
					// not.
					str_title = URLDecoder.decode(str_title, "UTF-8");
					str_author = URLDecoder.decode(str_author, "UTF-8");
					str_from = URLDecoder.decode(str_from, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each optional header pair is hidden entirely when its value is empty. For
				// example, ORIGIN "" hides both the label and the text.
				if(!str_from.equals("")){
					tv_from.setText("来源:");
					textview_from.setText(str_from);
				}
				else{
					tv_from.setVisibility(View.GONE);
					textview_from.setVisibility(View.GONE);
				}
					
				if(!str_time.equals(""))
					textview_time.setText(str_time);
				else
					textview_time.setVisibility(View.GONE);
				if(!str_author.equals("")){
					tv_author.setText("作者:");
					textview_author.setText(str_author);
				}
				else	
				{
					tv_author.setVisibility(View.GONE);
					textview_author.setVisibility(View.GONE);
				}
				
				tv_fwzn_title.setText(str_title);
				// The base URL lets relative resource paths inside the HTML load from
				// ConstantUtils.IMGEBASEPATH.
				web_content.loadDataWithBaseURL(ConstantUtils.IMGEBASEPATH, str_content, "text/html", "utf-8", null);			
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
