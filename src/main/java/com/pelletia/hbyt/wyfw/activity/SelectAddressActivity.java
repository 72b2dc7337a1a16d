/*
 * Lets the user build an address level by level: service area, community, building and unit are
 * picked from drop-down PopupWindows, and the room number is typed. All five values and two codes
 * go back to the calling activity. Service-area, community and building lists come from the remote
 * queryAddressCode call in CommTask, keyed by the type and code fields that select sets just
 * before. The unit list is built locally. Picking a service area or a community clears the field
 * below it.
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

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.jfpt.adapter.GroupAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler{
	private ImageButton top_back_btn;
	private ImageButton top_home_btn;
	private TextView    top_title_text;
	private LinearLayout address_ll;
	
	private TextView servicearea;// 服务处
	private TextView community;// 社区
	private TextView building;// 楼号
	private TextView unit;// 单元号
	private EditText room;// 房号
	private Button complete;//完成
	private PopupWindow popupWindow;// PopupWindow对象
	private ListView lv_group;// PopupWindow中的ListView
	/**
	 * Shared by select, getList, CommTask and the item listener. Each entry maps "name" to the
	 * shown text and, for remote lists, "code" to its identifier.
	 */
	private List<Map<String, Object>> list;
	private Map<String, Object> map = null;
	private CommTask myCommTask;
	
	/**
	 * Index 0 holds the chosen service area's code, which is the parent code for the community
	 * query. Index 1 holds the chosen community's code, which is the parent code for the building
	 * query. Both start from the caller's extras.
	 */
	private String[] codeList;
	/**
	 * type and code are read by CommTask.doInBackground when it builds the request, so select must
	 * set them before the task starts.
	 */
	private String code;
	private String type;
	private String[] remindList;
	private String remindText;
	private String service_str;
	private String community_str;
	private String building_str;
	private String unit_str;
	private String room_str;
	private String service_from;
	private String community_from;
	private String building_from;
	private String unit_from;
	private String room_from;
	
	private LayoutInflater layoutInflater;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		NetworkListener.mListeners.add(this);
		
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
	
	private void initView()
	{
		address_ll=(LinearLayout)findViewById(R.id.address_ll);
		//点击空白处时，隐藏键盘
		setupUI(address_ll);
		
		// 用于初始化popupwindow
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.pop_group_list, null);
		lv_group = (ListView) view.findViewById(R.id.lvGroup);// PopupWindow 长布局中的listview
				
		complete = (Button)findViewById(R.id.complete);
		servicearea = (TextView)findViewById(R.id.servicearea);
		community = (TextView)findViewById(R.id.community);
		building = (TextView)findViewById(R.id.building);
		unit = (TextView)findViewById(R.id.unit);
		room = (EditText)findViewById(R.id.room);

		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn=(ImageButton)findViewById(R.id.top_home_btn);
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_title_text.setText("选择地址");
		
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		top_back_btn.setOnClickListener(this);
		complete.setOnClickListener(this);
		servicearea.setOnClickListener(this);
		community.setOnClickListener(this);
		building.setOnClickListener(this);
		unit.setOnClickListener(this);
	}
	
	private void initData()
	{
		list=new ArrayList<Map<String, Object>>();
		codeList = new String[2];
		remindList=new String[]{"请先选择服务处","请先选择社区"};
		// 获取别的activity传过来的数据
		Intent intent=getIntent();
		service_from = intent.getStringExtra("service");
		community_from = intent.getStringExtra("community");
		building_from = intent.getStringExtra("building");
		unit_from = intent.getStringExtra("unit");
		room_from = intent.getStringExtra("room");
		// An absent extra leaves a null code, and select then shows the reminder instead of
		// opening the list.
		codeList[0] = intent.getStringExtra("community_code");
		codeList[1] = intent.getStringExtra("building_code");
		
		servicearea.setText(service_from);
		community.setText(community_from);
		building.setText(building_from);
		unit.setText(unit_from);
		room.setText(room_from);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 服务处点击弹出popupwindow
		case R.id.servicearea:
			//点击空白处时，隐藏键盘
			setupUI(servicearea);
			// The arguments are the request type, the parent code, the target view, the reminder
			// text and the slot index read by the item listener. The service area has no parent,
			// so an empty code and an empty reminder are passed.
			select("0","",servicearea,"",0);
			break;
		// 社区点击弹出popupwindow
		case R.id.community:
			//点击空白处时，隐藏键盘
			setupUI(community);
			remindText=remindList[0];
			select("1",codeList[0],community,remindText,1);
			break;
			// 栋号点击弹出popupwindow
			case R.id.building:
				//点击空白处时，隐藏键盘
				setupUI(building);
				remindText=remindList[1];
				select("2",codeList[1],building,remindText,2);
				break;
				// 单元号点击弹出popupwindow
				case R.id.unit:
					//点击空白处时，隐藏键盘
					setupUI(unit);
					// The empty type makes getList build a local list of unit numbers 1 to 10 with
					// no network call.
					select("","",unit,"",3);
					break;
					
		case R.id.complete:
			complete();
			break;
		case R.id.top_back_btn:
			onBackPressed();
			break;
		case R.id.top_home_btn:
			//进入首页时首先会判断mainactivity在不在任务栈中,
			//如果存在就把它之上的所以activity清除
			Intent i=new Intent(this,MainActivity.class);				
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果存在mainactivity则在此之上的客户端activity清除
			startActivity(i);
			break;

		default:
			break;
		}
	}
	
	private String[] getData(){
		service_str = servicearea.getText().toString();
		community_str=community.getText().toString();
		building_str=building.getText().toString();
		unit_str=unit.getText().toString();
		room_str=room.getText().toString();
		// The order is fixed as service, community, building, unit, room, and complete and
		// intentDta read the array by these indexes.
		String[] info = {service_str,community_str,building_str,unit_str,room_str};
		return info;
	}
	
	private void complete(){
		String[] info = getData();
		// All five fields must be non-empty. A partly filled address only shows a toast, and the
		// activity stays open.
		if (!(info[0].isEmpty()) && !(info[1].isEmpty())  && !(info[2].isEmpty())  && !(info[3].isEmpty())  && !(info[4].isEmpty())) {
			intentDta(info,0);
		}else {
			ToastUtil.makeText(this, "地址信息不全", 1000).show();
		}
		
	}
	
	private void intentDta(String[] info,int reultCode){
		Intent intent=new Intent();
		intent.putExtra("service", info[0]);
		intent.putExtra("community",info[1]);
		intent.putExtra("building", info[2]);
		intent.putExtra("unit", info[3]);
		intent.putExtra("room", info[4]);
		intent.putExtra("comm_code", codeList[0]);
		intent.putExtra("building_code", codeList[1]);
		// complete sends result code 0 and onBackPressed sends 1, both with the same extras, so
		// the caller can tell a finished selection from a back press.
		setResult(reultCode, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		//点击返回时返回文本框中已经填写了的信息
		String[] info = getData();
		intentDta(info,1);//把getData()返回的数组中的数据放在intent中返回到上一级
		super.onBackPressed();
	}
	
	
	private void select(String type_str,String code_str,TextView tv,String text,int index) {
			list.clear();
			type = type_str;
			code = code_str;
			// A null code means the parent level was never chosen or was cleared when the service
			// area changed, so only the reminder is shown.
			if(code==null){
				ToastUtil.makeText(this,text,1000).show();
			}else if(code.equals("") && (type=="1" || type=="2")){
				ToastUtil.makeText(this,text,1000).show();
			}else {
				
			// 获取列表数据
			list = getList(type);
			// 创建一个PopuWidow对象
			popupWindow = createPopupWindow(tv);
				
			// 给ListView添加监听
			lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,final int position, long id) {
					
					//获取选中项的名字
					final String item = (String) list.get(position).get("name");
					//装服务处的code时保存在codeList[0]
					if(index==0){
						codeList[0] = (String) list.get(position).get("code");
					}else if(index==1){
						codeList[1] = (String) list.get(position).get("code");
					}
					//最后把获取到的文本展示在界面上
					tv.setText(item);
					//另外如果更改了服务处则把社区置空；如果更改了社区则把楼栋置空
					if(type=="0"){
						community.setText("");
						codeList[1] = null;
					}
					if(type=="1"){
						building.setText("");
					}
					
					// 关闭窗口
					if (popupWindow != null)
						popupWindow.dismiss();
					
				}

				
			});
			}
		
	}
	
	/**
	 * 获取下拉列表的数据
	 * 
	 * @param type
	 * @return
	 */
	private List<Map<String, Object>> getList(String type) {
		
		// With type "" this yields ten maps named "1" to "10" with no "code" key. That works
		// because the unit slot (index 3) never reads a code.
		if(type.equals("")){
			for (int i = 1; i <11; i++) {
				map = new HashMap<String, Object>();
				map.put("name",i+"");
				list.add(map);
			}
			//通过适配器把list绑定到组件上
			GroupAdapter groupAdapter=new GroupAdapter(this, list);
			lv_group.setAdapter(groupAdapter);
		}else if(HuabeiYTApplication.mNetWorkState) {
			myCommTask=new CommTask();
			myCommTask.execute();
		}else{
			ToastUtil.makeText(this, "当前网络不可用,请检查网络设置", 1000).show();
		}
		
		
		return list;
	}
	
	/**
	 * 创建PopupWindow对象，并对它进行初始化
	 * 
	 * @param v
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private PopupWindow createPopupWindow(View v) {
		int width=v.getWidth();
		// -2表示包裹内容
		popupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT);
		int[] wh = windowSize();
		// The height is two fifths of the second value from windowSize(), so 1920 gives 768. The
		// width matches the anchor view, so the list lines up under it.
		popupWindow.setHeight(wh[1] * 2 / 5);
		
		// 使其聚集 关键是setFocusable这句
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
        // 显示窗口，位于v的下方
		popupWindow.showAsDropDown(v);
		
		return popupWindow;
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {//网络不可用时
			HuabeiYTApplication.mNetWorkState = false;
			//如果网络切换时用户点击了listview子项
			if(myCommTask != null&&myCommTask.getStatus() == AsyncTask.Status.RUNNING) {  
				myCommTask.cancel(true); 
			}else{
				Log.e("NetWorkListener", "连接上了----true???"+isNetConnected);
			}
		}
		
	}
	
/**
 * Runs one queryAddressCode request with the activity's current type and code. On a "0000"
 * response it refills the shared list and the popup's adapter.
 */
public class CommTask extends AsyncTask<String, Void, Boolean>{
		
		String param = "";
		String resultString = "";
		String methodName = "";
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Builds a body such as {"type":"1","code":<chosen service-area code>}. Any
				// exception, from JSON or from the remote call, reports false.
				param = new JSONObject().put("type", type).put("code", code).toString(); 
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
            // Runs on the main thread. A false result, an unparsable reply or a response other
            // than "0000" leaves the list untouched.
            if(result){  
                try {
					JSONObject job=new JSONObject(resultString);
					String rlt = job.getString("response");
					if(rlt.equals("0000")){
						reflashView(job);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }  
        }
		
		private void reflashView(JSONObject job) {
			
			try {
				JSONArray array=new JSONArray(job.getJSONArray("list").toString());
				
				// Clears and refills the same list object that select holds, then binds a new
				// adapter, so item clicks read the same rows the popup shows.
				list.clear();
				for(int i=0;i<array.length();i++){
					map = new HashMap<String, Object>();
					JSONObject jo=array.getJSONObject(i);
					// Each element needs both "code" and "name". A missing key throws and stops
					// the loop, which keeps the entries added so far and sets no new adapter.
					String code = jo.getString("code");
					String name = jo.getString("name");
					map.put("code", code);
					map.put("name", name);
					list.add(map);
				}
				//通过适配器把list绑定到组件上
				GroupAdapter groupAdapter=new GroupAdapter(SelectAddressActivity.this, list);
				lv_group.setAdapter(groupAdapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
