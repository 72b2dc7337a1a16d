/*
 * Lets the user pick a saved contact from a paged list, look up the bills at that contact's
 * address, and go on to payment. onCreateView reads the bill type from the "ywlx" argument and
 * builds the widgets and list adapter. It then loads the first page through CommTask
 * ("personContact"). Tapping a row stores its index and address parts. The query button runs
 * QueryTask ("tradeHandle"), which fills resultList, and showResult swaps the list for the first
 * record's details. The pay button checks the entered amount against an owed amount worked out
 * from that record, then opens JFXM_PaymentActivity with the record's fields. jfxm starts as the
 * argument and is replaced by the record's ftype in showResult, so later queries and pay checks
 * use that value.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.grzx.activity.GRZX_OtherOneInfoActivity;
import com.pelletia.hbyt.jfpt.activity.JFXM_PaymentActivity;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.CallService;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.XListView;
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
 * 选择联系人
 */
public class Select_FriendFragment extends Fragment implements View.OnClickListener, NetworkListener.EventHandler, XListView.IXListViewListener, TextWatcher{
	/** 当前Fragment实例 */
	private static Select_FriendFragment instance=null;
	private UserInfoSharedPreferences mSPUtil;
	private View viewMain;
	private RelativeLayout qfxx_layout;
	private EditText ev_jfje1;
	private TextView textView_hm1;
	private TextView textView_jfxm1;
	private XListView gridview_friend;
	private Button btn_pay;
	private ImageView imageview,item_yes;
	private Button button_add,button_query;
	private SimpleAdapter simpleAdapter;
	private QueryTask queryTask;
	private CommTask myCommTask;
	private Handler mHandler;
	private String jfje;
	private String userid; 
	private String jfxm;
	private String oweamt;
	private String accountamt;
	private String custname;
	private String hh;
	private String xqh;
	private String jfh;
	private String orgcode;
	private String custphone,zjlx,zjhm;

	/**
	 * Paging state for personContact: pageSize is fixed, pageNo is reset to "0" by onFresh and
	 * afterwards taken from each reply, and upAndDown "1" means replace the list while "0" means
	 * append.
	 */
	private String pageSize="15",pageNo;
	private String upAndDown;
	/**
	 * Position in list of the tapped contact, or -1 before any tap; the query button and the row
	 * check marks both depend on it.
	 */
	private int index=-1;
	private String id;
	private String houseNum,unit,building,community,serverArea;

	/**
	 * Owed amount, late fee and balance for bill types 05 and 06, filled by showResult from the
	 * numbers reflashView stored and used by the pay button.
	 */
	private double bsznj,bsbcye,bsoweamt;
	/**
	 * Backing list of the adapter; CommTask clears or appends to it, and the item click reads the
	 * address fields from it.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Records from the last tradeHandle reply; showResult uses only element 0.
	 */
	private List<Map<String,Object>> resultList = new ArrayList<Map<String, Object>>();

	/**
	 * Shared scratch map: CommTask reuses it for each row it builds, and showResult points it at
	 * the chosen record.
	 */
	private Map<String,Object> map ;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field points at the most recently created instance; tasks, toasts and intents
		// reach the activity through it.
		instance=this;
		ActivityisClose.getInstance().addActivity(instance.getActivity());//将该页面添加至activity栈中
		// Added on every create and removed in onDestroy.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		userid= mSPUtil.getMemberId();//获取用户ID
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewMain=inflater.inflate(R.layout.activity_jfxm_select_friend, container, false);
		mHandler =new Handler();
		// Bill type from the fragment arguments; it feeds QueryTask's payitem until showResult
		// overwrites it.
		jfxm=getArguments().getString("ywlx");
		initWidgets();
		initView();
		onFresh();
		return viewMain;
	}

	/**
	 * A fresh load asks for page "0" in replace mode, so the reply clears the list before adding
	 * rows.
	 */
	private void onFresh(){
		pageNo = "0";
		upAndDown ="1";
		messageDetail();
	}

	/**
	 * No task starts while the application-wide network flag is false; the user only gets a toast.
	 */
	private void messageDetail(){
		if(HuabeiYTApplication.mNetWorkState){
			myCommTask = new CommTask();
			myCommTask.execute();
		}else{
			ToastUtil.makeText(instance.getActivity(), "当前网络不可用,请检查网络设置", 1000).show();
		}

	}
	private void initView() {
		// Each row shows the map values under "hm" (contact name) and "address" in the two text
		// views.
		simpleAdapter = new SimpleAdapter(instance.getActivity(), list,R.layout.item_jfxm_friend, new String[] {"hm", "address"},
				new int[] {R.id.textview_name, R.id.textview_addresses}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				item_yes= (ImageView)view.findViewById(R.id.item_yes);

				if(index==-1){
					item_yes.setVisibility(View.GONE);
				}
				// Row views are recycled, so the check mark is set to VISIBLE or GONE on every
				// call, never left as it was; only the row equal to index shows it.
				if(position==index){
					item_yes.setVisibility(View.VISIBLE);
				}else{
					item_yes.setVisibility(View.GONE);
				}
				return view;
			}
		};
		gridview_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 列表带下拉刷新头部，位置需减一
				index=position-1;

				// The tapped row's address parts are copied into fields that QueryTask reads when
				// it is constructed.
				houseNum=list.get(index).get("houseNum").toString();
				unit=list.get(index).get("unit").toString();
				building=list.get(index).get("building").toString();
				community=list.get(index).get("community").toString();
				serverArea=list.get(index).get("serverArea").toString();
				Select_FriendFragment.this.id=list.get(index).get("id").toString();

				// Redraws the rows so the check mark moves to the new selection.
				simpleAdapter.notifyDataSetChanged();
			}
		});
		gridview_friend.setAdapter(simpleAdapter);
	}

	/**
	 * 初始化界面
	 */
	private void initWidgets() {
		qfxx_layout=(RelativeLayout)viewMain.findViewById(R.id.qfxx_layout);
		ev_jfje1=(EditText)viewMain.findViewById(R.id.ev_jfje1);
		ev_jfje1.addTextChangedListener(this);
		textView_hm1=(TextView)viewMain.findViewById(R.id.textView_hm1);
		textView_jfxm1=(TextView)viewMain.findViewById(R.id.textView_jfxm1);
		imageview=(ImageView)viewMain.findViewById(R.id.imageview);
		btn_pay=(Button)viewMain.findViewById(R.id.btn_pay);

		gridview_friend=(XListView)viewMain.findViewById(R.id.gridview_friend);
		gridview_friend.setPullLoadEnable(true);
		// 15 is this list's own key for its stored last refresh time.
		gridview_friend.setXListViewListener(this, 15);

		button_add=(Button)viewMain.findViewById(R.id.button_add);
		button_add.setOnClickListener(this);

		button_query=(Button)viewMain.findViewById(R.id.button_query);
		button_query.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// A query still running when the screen goes would finish on a detached fragment.
		if (queryTask != null) queryTask.cancel(true);
	}
	@Override  
	public void onDetach() {  
		super.onDetach();  
	}

	/**
	 * 获取查询数据资源
	 */
	private void queryData(){
		queryTask = new QueryTask();
		queryTask.execute();
	}

	/**
	 * 显示查询结果
	 */
	private void showResult(){
		// The contact list is hidden and the bill detail panel shown in its place.
		gridview_friend.setVisibility(View.GONE);
		qfxx_layout.setVisibility(View.VISIBLE);

		// Only the first returned record is shown and paid against; callers reach this only when
		// resultList is non-empty.
		map = resultList.get(0);

		jfxm=(String)map.get("ftype");
		// Types 01, 03 and 04 carry string amounts plus phone and certificate fields. Types 05 and
		// 06 carry numeric amounts, and phone and certificate are set to "" so the payment intent
		// gets empty strings instead of a previous record's values.
		if(jfxm.equals("01")||jfxm.equals("03")||jfxm.equals("04")){
			oweamt=(String)map.get("oweamt");
			custphone=(String)map.get("custphone");
			accountamt=(String)map.get("accountamt");
			zjlx=(String)map.get("certtype");
			zjhm=(String)map.get("certno");
		}else if(jfxm.equals("05")||jfxm.equals("06")){
			// Cast through Number because reflashView stored these as doubles from getDouble.
			bsznj=((Number)map.get("znj")).doubleValue();
			bsbcye=((Number)map.get("bcye")).doubleValue();
			bsoweamt=((Number)map.get("oweamt")).doubleValue();
			custphone="";
			zjlx="";
			zjhm="";
		}

		custname=(String)map.get("custname");
		hh=(String)map.get("hh");
		xqh=(String)map.get("xqh");
		jfh=(String)map.get("jfh");
		orgcode=(String)map.get("orgcode");

		int n = custname.length();
		// Masks the name by replacing the second-to-last character with "*", e.g. "ABCD" (n=4)
		// gives "AB" + "*" + "D" = "AB*D". A one-character name has none and shows as it is.
		String hm_show=n < 2 ? custname : custname.substring(0, n-2)+"*"+custname.substring(n-1, n);
		textView_hm1.setText(hm_show);

		if(jfxm.equals("01")){
			textView_jfxm1.setText("水电费");
			imageview.setBackgroundResource(R.drawable.jfxm_water);
		}else if(jfxm.equals("03")){
			textView_jfxm1.setText("物业费");
			imageview.setBackgroundResource(R.drawable.jfxm_management);
		}else if(jfxm.equals("04")){
			textView_jfxm1.setText("采暖费");
			imageview.setBackgroundResource(R.drawable.jfxm_power);
		}else if(jfxm.equals("05")){
			textView_jfxm1.setText("固话费");
			imageview.setBackgroundResource(R.drawable.jfxm_phone);
		}else if(jfxm.equals("06")){
			textView_jfxm1.setText("宽带费");
			imageview.setBackgroundResource(R.drawable.jfxm_tv);
		}
	}
	/**
	 * Ends both the pull-down and the load-more indicators of the list.
	 */
	private void onLoad() {
		gridview_friend.stopRefresh();
		gridview_friend.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		onFresh();
		// The indicators are stopped two seconds after the request starts, whether or not the
		// reply has arrived yet.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Append mode with the pageNo the last reply returned, so the next page is added below the
		// current rows.
		upAndDown="0";
		messageDetail();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Loads one page of contacts for userid. The request is built off the UI thread, and the reply
	 * is parsed in onPostExecute, which changes list and the list view.
	 */
	public class CommTask extends AsyncTask<String, Void, Boolean>{
		String params="";
		String resultString="";
		String methodName="";
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				JSONObject  jObject = new JSONObject();
				jObject.put("userId", userid);
				jObject.put("pageNo", pageNo);
				jObject.put("pageSize", pageSize);
				jObject.put("upAndDown", upAndDown);
				params= jObject.toString();
				methodName="personContact";//联系人查询
				// Any exception while building or sending the request makes the result false, and
				// onPostExecute then does nothing, with no toast.
				resultString=CallService.queryRemoteInfor(methodName,params,mSPUtil,instance.getActivity());

			}catch(Exception e){
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if(result){
					JSONObject job = new JSONObject(resultString);
					String respState=job.getString("respState");
					if(respState.equals("0000")){
						gridview_friend.setVisibility(View.VISIBLE);
						JSONArray array = new JSONArray(job.getJSONArray("list").toString());
						List<Map<String,Object>> pageList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							map=new HashMap<String, Object>();
							JSONObject json=array.getJSONObject(i);
							// Every row also writes the fragment's id field, so after a load it
							// holds the last row's id until an item is clicked.
							id=json.getString("id");
							String personName=json.getString("personName");
							String linkAddress=json.getString("linkAddress");

							String houseNum=json.getString("houseNum");
							String unit=json.getString("unit");
							String building=json.getString("building");
							String community=json.getString("community");
							String serverArea=json.getString("serverArea");

							map.put("id", id);
							map.put("hm", personName);
							map.put("address", linkAddress);
							map.put("houseNum", houseNum);
							map.put("unit", unit);
							map.put("building", building);
							map.put("community", community);
							map.put("serverArea", serverArea);
							pageList.add(map);
						}

						// Clearing happens after the new page is parsed, so a reply that fails to
						// parse leaves the old rows in place.
						if(upAndDown.equals("1")){
							list.clear();
						}

						for (int j = 0; j < pageList.size(); j++) {
							list.add(pageList.get(j));
						}

						if(list.size()==0){
							gridview_friend.setVisibility(View.GONE);
						}

						String pageState=job.getString("pageState");
						// The server's pageNo is stored for the next onLoadMore call.
						pageNo=job.getString("pageNo");
						// pageState "0" means no more pages: pull-to-load is turned off and the
						// user is told all rows are loaded. "1" turns it back on.
						if(pageState.equals("0")){
							onLoad();
							gridview_friend.setPullLoadEnable(false);
							ToastUtil.makeText(instance.getActivity(), "已全部加载", 1000).show();
						}else if(pageState.equals("1")){
							gridview_friend.setPullLoadEnable(true);
						}

						simpleAdapter.notifyDataSetChanged();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks tradeHandle for the bills of the selected address and bill type, then hands the records
	 * to showResult.
	 */
	public class QueryTask extends AsyncTask<String, Void, Boolean>{

		String param="";
		String resultString = "";
		String methodName = "";

		/**
		 * Field initializers run when queryData constructs the task on the UI thread. The request
		 * therefore uses the address of the row selected when query was tapped, even if another
		 * row is tapped while it runs.
		 */
		String dy=unit;
		String dong=building;
		String sq=community;
		String fwq=serverArea;
		String hao=houseNum;

		@Override
		protected Boolean doInBackground(String... args) {

			try{
				JSONObject  jObject = new JSONObject();
				// payitem is jfxm, tradecode and channel are fixed values, and the address parts
				// are sent under the server's field names.
				jObject.put("payitem", jfxm);
				jObject.put("tradecode", "005");
				jObject.put("fwccode", fwq);
				jObject.put("xqh", sq);
				jObject.put("ldcode", dong);
				jObject.put("dy", dy);
				jObject.put("mph", hao);
				jObject.put("channel", "02");
				param = jObject.toString();
				methodName ="tradeHandle";//缴费项目查询

				resultString = PelletiaCallService.queryRemoteInfor(methodName, param,mSPUtil,instance.getActivity());

			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed request gets a toast. A reply that is not valid JSON is only logged.
			if(result){
				JSONObject job;	
				try {
					job = new JSONObject(resultString);
					reflashView(job);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.makeText(instance.getActivity(), "数据获取失败,一会再试试吧-_-'", 1000).show();
			}
		}

		/**
		 * Rebuilds resultList from the "returnJson" array. Which fields are read depends on jfxm:
		 * numeric amounts for 05 and 06, strings and extra account fields for 01, 03 and 04.
		 */
		private void reflashView(JSONObject job){
			try{
				JSONObject jObject = new JSONObject(resultString);
				JSONArray array=new JSONArray(jObject.getJSONArray("returnJson").toString());
				resultList.clear();

				for (int i = 0; i < array.length(); i++) {
					JSONObject object=array.getJSONObject(i);
					Map<String,Object> map = new HashMap<String,Object>();

					map.put("retstate", object.getString("retstate"));
					map.put("jfh", object.getString("jfh"));
					map.put("hh", object.getString("hh"));
					map.put("xqh", object.getString("xqh"));
					map.put("orgcode", object.getString("orgcode"));

					map.put("custname", object.getString("custname"));

					// For 05 and 06 the record's ftype is set from jfxm locally. For 01, 03 and 04
					// it comes from the reply and becomes jfxm in showResult.
					if(jfxm.equals("05")){
						map.put("oweamt",object.getDouble("oweamt"));
						map.put("znj", object.getDouble("znj"));
						map.put("bcye", object.getDouble("bcye"));
						map.put("ftype", "05");
					}else if(jfxm.equals("06")){
						map.put("oweamt",object.getDouble("oweamt"));
						map.put("znj", object.getDouble("znj"));
						map.put("bcye", object.getDouble("bcye"));
						map.put("ftype", "06");
					}else if(jfxm.equals("01")||jfxm.equals("03")||jfxm.equals("04")){
						map.put("oweamt", object.getString("oweamt"));
						map.put("ftype", object.getString("ftype"));
						map.put("terno", object.getString("terno"));
						map.put("custphone", object.getString("custphone"));
						map.put("accountamt", object.getString("accountamt"));
						map.put("certno", object.getString("certno"));
						map.put("merchano", object.getString("merchano"));
						map.put("channeltype", object.getString("channeltype"));
						map.put("certtype", object.getString("certtype"));
						map.put("custaddress", object.getString("custaddress"));
						map.put("realoweamt", object.getString("realoweamt"));
						map.put("err", object.getString("err"));
					}
					resultList.add(map);
				}
				// An empty array leaves the list on screen and only shows a toast.
				if(resultList.size()==0){
					ToastUtil.makeText(getActivity(), "暂时没有缴费记录", 1000).show();
				}else{
					showResult();
				}

			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_query://查询

			// Query needs a tapped contact, since QueryTask sends that contact's address.
			if(index==-1){
				ToastUtil.makeText(instance.getActivity(), "请先选择联系人", 1000).show();
			}else{
				queryData();
			}
			break;
		case R.id.button_add://添加
			Intent intent = new Intent(instance.getActivity(), GRZX_OtherOneInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_pay://缴费
			jfje= ev_jfje1.getText().toString().trim();
			if(TextUtils.isEmpty(jfje)){
				ToastUtil.makeText(instance.getActivity(), "缴费金额不能为空", 1000).show();
			}else{
				float qfje_float = 0;
				// Owed amount by type. For 01, a non-positive accountamt gives its absolute value
				// / 100 ("-2500" gives 25.0), else 0. For 03 and 04, oweamt / 100 ("1250" gives
				// 12.5). For 05 and 06, oweamt + znj - bcye, floored at 0 (30 + 2 - 5 gives 27).
				if(jfxm.equals("01")){
					Float.parseFloat(oweamt);
					float ssye_float=Float.parseFloat(accountamt);
					if(ssye_float<=0){
						qfje_float=Math.abs(ssye_float/100);
					}
				}else if(jfxm.equals("03")||jfxm.equals("04")){
					qfje_float=Float.parseFloat(oweamt)/100;
				}else if(jfxm.equals("05")||jfxm.equals("06")){
					qfje_float=(float) (bsoweamt+bsznj-bsbcye);
					if(qfje_float<=0){
						qfje_float=0;
					}
				}

				float jfje_float=Float.parseFloat(jfje);
				// An amount below the owed amount is rejected first. After that, a non-positive
				// amount is rejected, which covers input "0" when owed is 0.
				if(jfje_float<qfje_float){
					ToastUtil.makeText(instance.getActivity(), "缴费金额需大于欠费金额", 1000).show();
				}else if(jfje_float<=0){
					ToastUtil.makeText(instance.getActivity(), "缴费金额需大于0", 1000).show();
				}else{
					Intent i = new Intent(instance.getActivity(), JFXM_PaymentActivity.class);
					i.putExtra("payitem", jfxm);
					i.putExtra("jfh", jfh);
					i.putExtra("cusname", custname);
					i.putExtra("hh", hh);
					// The owed amount is passed as Java's float text, so 25 becomes "25.0". The
					// entered amount is passed as typed.
					i.putExtra("qfje", qfje_float+"");
					i.putExtra("jfje", jfje);
					i.putExtra("xqh", xqh);
					i.putExtra("orgcode", orgcode);
					i.putExtra("zjlx", zjlx);
					i.putExtra("zjhm", zjhm);
					i.putExtra("custphone", custphone);
					startActivity(i);
				}	
			}

			break;

		default:
			break;
		}
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		// Losing the network clears the global flag and cancels any running task. The connected
		// branch only logs, so the flag is not set back here.
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if(null != myCommTask && myCommTask.getStatus() == AsyncTask.Status.RUNNING){
				myCommTask.cancel(true);
			}
			if(null != queryTask && queryTask.getStatus() == AsyncTask.Status.RUNNING){
				queryTask.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A lone "." is turned into "0." with the cursor at the end. The setText call fires this
		// method again, but the text is then "0.", so it does not repeat.
		if(ev_jfje1.getText().toString().equals(".")){
			ev_jfje1.setText("0.");
			ev_jfje1.setSelection(ev_jfje1.getText().toString().length());//光标移至末尾
		}
	}
}
