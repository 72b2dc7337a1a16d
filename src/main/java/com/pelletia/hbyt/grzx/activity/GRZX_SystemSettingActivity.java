/*
 * Shows the system settings screen: a list built from the parallel name and logo arrays in
 * GRZX_SystemSettingModel, plus a push-notification toggle. onCreate reads the member id, ID card
 * and stored switch state from UserInfoSharedPreferences and creates the UpdateManager before init
 * runs, because init fills the list through cacheData, which asks that manager for the version
 * name. Toggle changes write "true" or "false" back to the preferences and resume or stop JPush,
 * so the stored string and the push state change together. Row taps are handled by position: 0
 * checks for updates, 1 opens feedback, 2 opens about-us.
 */
package com.pelletia.hbyt.grzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.adapter.GRZX_SystemSettingListViewAdapter;
import com.pelletia.hbyt.grzx.bean.GRZX_SystemSettingModel;
import com.pelletia.hbyt.softupdate.UpdateManager;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置界面
 */
public class GRZX_SystemSettingActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Static reference assigned in onCreate; it serves as the Context for the preferences, the
	 * adapter and the toast, and it is registered with ActivityisClose.
	 */
	private static GRZX_SystemSettingActivity instance = null;
	private ImageButton top_back_btn;//返回键
	private ImageButton top_home_btn;//主页按钮
	private TextView top_title_text;//标题文字
	private ListView grzx_setting_list;//被点击的Listview
	private List<GRZX_SystemSettingModel> ls_model;//Listview中的数据
	private UserInfoSharedPreferences mSPUtil;
	private String userId;//用户编号
	private String idcard;
	UpdateManager um;
	private ToggleButton tbmessage_switch;// 消息推送开关
	/**
	 * Kept as the string "true" or "false", not a boolean; init compares it with "true".
	 */
	private String switch_checked;// 确认开关状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx_systemsetting);
		instance = this;
		ActivityisClose.getInstance().addActivity(instance);
		// Must exist before init runs, since cacheData calls um.getVersionName for every row.
		um=new UpdateManager(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(instance);
		userId = mSPUtil.getMemberId();
		idcard = mSPUtil.getIdCard();
		switch_checked = mSPUtil.getSwitch_checked();
		init();		
	}
	/**
	 * 初始化方法
	 */
	private void init() {
		//上导航栏的3个控件
		top_back_btn = (ImageButton)findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton)findViewById(R.id.top_home_btn);
		top_title_text = (TextView)findViewById(R.id.top_title_text);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_title_text.setText("系统设置");
		grzx_setting_list=(ListView)findViewById(R.id.grzx_setting_list);
		//设置点击事件
		grzx_setting_list.setOnItemClickListener(this);
		// The adapter gets the list that cacheData builds, and the same list is also kept in
		// ls_model.
		GRZX_SystemSettingListViewAdapter adapter =new GRZX_SystemSettingListViewAdapter(instance, cacheData());		
		grzx_setting_list.setAdapter(adapter);	
		
		tbmessage_switch = (ToggleButton)findViewById(R.id.tbmessage_switch);
		// Only the exact string "true" checks the toggle; "false" or any other stored value leaves
		// it unchecked.
		if(switch_checked.equals("true")){ // 已选中开关
			tbmessage_switch.setChecked(true);
		}else{ // 未选中开关
			tbmessage_switch.setChecked(false);
		}
		// The listener is attached after setChecked, so restoring the saved state does not write
		// the preferences or call JPush again.
		tbmessage_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){// 选中开关
					mSPUtil.setSwitch_checked("true");
					JPushInterface.resumePush(getApplicationContext()); // 恢复接收推送
				}else{ 
					mSPUtil.setSwitch_checked("false");
					JPushInterface.stopPush(getApplicationContext()); // 停止接收推送
				}
			}
		});
	}
	/**
	 * 准备Listview的要展示的数据方法
	 */
	private List<GRZX_SystemSettingModel>  cacheData() {
		ls_model=new ArrayList<GRZX_SystemSettingModel>();	
        // gmo is only used to reach the name and logo arrays.
        GRZX_SystemSettingModel gmo =new GRZX_SystemSettingModel();
			// One row per entry of grzx_name, with grzx_logo read at the same index, so the logo
			// array must be at least as long. With three names there are three rows, each given
			// "当前版本" plus the version name, but the adapter shows that text only on the "检查更新"
			// row.
			for (int i = 0; i < gmo.grzx_name.length; i++) {
				GRZX_SystemSettingModel gm = new GRZX_SystemSettingModel(); 				
				gm.setG_name(gmo.grzx_name[i]);
				gm.setG_logo(gmo.grzx_logo[i]);
				gm.setG_update("当前版本"+um.getVersionName(this));
				ls_model.add(gm);
			}				
		return ls_model;
	}
	/*
	 * (non-Javadoc)用于获取各个控件的点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键的点击事件
		case R.id.top_back_btn:
			//执行返回上个界面操作
			onBackPressed();		
			break;
		//主页按钮的点击事件，点击返回首页
		case R.id.top_home_btn:	
			//执行返回首页操作
			Intent it = new Intent(this,MainActivity.class);
			//设置该Intent重用模式
	        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(it);
			break;
		default:
			break;			
       	}
	}
	/*
	 * (非 Javadoc)获取点击的Listview中的某个Item的事件
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions follow the order of the name array in GRZX_SystemSettingModel, so reordering
		// that array changes which action each row starts; positions above 2 do nothing.
		switch (position) {	
		case 0:
			//检查更新
			if(HuabeiYTApplication.mNetWorkState) {
				// This local UpdateManager hides the um field for the rest of this case.
				UpdateManager um=new UpdateManager(this);
				um.checkUpdate("GRZX");//GRZX表示个人中心检查更新
			}else{	
				ToastUtil.makeText(instance,
						"当前网络不可用,请检查网络设置", 1000).show();
			}						
			break;
        case 1:
            //进入到 意见反馈
			Intent feedBackIntent = new Intent(this,GRZX_FeedBackActivity.class);
			//设置该Intent重用模式
			feedBackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(feedBackIntent);
			break;
        case 2:
            //进入到 关于我们
			Intent aboutUsIntent = new Intent(this,GRZX_AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
			
		}		
	}
}
