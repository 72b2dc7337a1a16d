/*
 * Shows the stored user's name and ID card, then fetches that user's housing units and their
 * payable items from the remote "tradeHandle" call and lists them in an expandable list with a
 * pinned header. onCreateView inflates the layout, wires the widgets and starts GetPayPreInfo.
 * That task queries off the UI thread, then parses the JSON into GroupModel and ChildModel lists,
 * stores them in group_Model and calls initData, which binds the adapter. On any failure the list
 * panel is hidden and the ll_wxts panel is shown instead. Losing the network cancels a running
 * task, and expanding one group collapses the rest.
 */
package com.pelletia.hbyt.jfpt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.bean.ChildModel;
import com.pelletia.hbyt.bean.GroupModel;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.adapter.JFZXListViewAdapter;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.hbyt.view.PinnedHeaderExpandableListView;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JfzxFragment extends Fragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener,
		NetworkListener.EventHandler {

	private List<GroupModel> group_Model;
	private UserInfoSharedPreferences mSPUtil;
	private ArrayList<HashMap<String, Object>> child_data;
	private TextView textView_name1, textView_idcard1, jfzx_wout_data;
	private PinnedHeaderExpandableListView elv_jfzx;
	private ArrayList<ArrayList<HashMap<String, Object>>> child_AryAryHsm;
	private JFZXListViewAdapter jva;
	/**
	 * Set in onCreate and read by initData and the task to reach the activity, so it must be set
	 * before either runs.
	 */
	private static JfzxFragment instance = null;
	private String idCard, cardname;
	private View mainView;
	private LinearLayout ll_wxts, ll_phelv;
	private GetPayPreInfo gppTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for network callbacks; the matching removal in onDestroy keeps the static
		// listener list from holding this fragment after it is gone.
		NetworkListener.mListeners.add(this);
		instance = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		ActivityisClose.getInstance().addActivity(instance.getActivity());
		cardname = mSPUtil.getCardName();
		idCard = mSPUtil.getIdCard(); // 获取身份证号
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		if (instance == this) instance = null;// a newer screen may already hold it
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.activity_jfpt_jfzx, container,
				false);
		initWidgets();
		// Each view creation starts a new request and replaces the previous gppTask reference.
		payPreTask();
		return mainView;
	}

	private void payPreTask() {
		gppTask = new GetPayPreInfo();
		// The task ignores its parameters, so an empty array is passed.
		gppTask.execute(new String[0]);
	}

	/**
	 * Needs group_Model already filled by the task and elv_jfzx found by initWidgets. It builds
	 * one list of maps per group, in group order, so outer indices match the adapter's group
	 * positions; for example, groups with 3 and 0 items give two inner lists of sizes 3 and 0.
	 */
	private void initData() {
		child_AryAryHsm = new ArrayList<ArrayList<HashMap<String, Object>>>();
		for (int i = 0; i < group_Model.size(); i++) {
			int loopState = i;
			if (loopState != -1) { // 获取父条目选项数据
				child_data = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < group_Model.get(i).getJfxmInfo().size(); j++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Each child map records its group index and copies group-level fields such as
					// HH and XQH, so a child row carries its group's data.
					map.put("loopState", loopState);
					map.put("hzname", group_Model.get(loopState).getHzname());
					map.put("JFXMPayItem",
							group_Model.get(loopState).getJfxmInfo().get(j)
									.getPayitem());
					map.put("HH", group_Model.get(loopState).getHh());
					map.put("JFH", group_Model.get(loopState).getJfxmInfo()
							.get(j).getJfh());
					map.put("JFHH", group_Model.get(loopState).getJfxmInfo()
							.get(j).getHh());
					map.put("XQH", group_Model.get(loopState).getXqh());
					map.put("JFXMItemName", group_Model.get(loopState)
							.getJfxmInfo().get(j).getJfxmName());
					map.put("JFXMItemImage", group_Model.get(loopState)
							.getJfxmInfo().get(j).getJfxmLogo());
					child_data.add(map);
				}
				child_AryAryHsm.add(child_data);
			}
		}
		jva = new JFZXListViewAdapter(instance.getActivity(), group_Model,
				child_AryAryHsm, mSPUtil);
		elv_jfzx.setAdapter(jva);

		// Listeners are attached after setAdapter, so onGroupExpand can rely on jva being set.
		elv_jfzx.setOnHeaderUpdateListener(this);

		elv_jfzx.setOnGroupClickListener(this);
		elv_jfzx.setOnGroupExpandListener(this);
		// Expands the first group on load, when there is one.
		if (group_Model.size() > 0) elv_jfzx.expandGroup(0);
	}

	private void initWidgets() {
		textView_name1 = (TextView) mainView.findViewById(R.id.textView_name1);
		textView_name1.setText(cardname);
		textView_idcard1 = (TextView) mainView
				.findViewById(R.id.textView_idcard1);
		jfzx_wout_data = (TextView) mainView.findViewById(R.id.jfzx_wout_data);
		textView_idcard1.setText(idCard);
		ll_wxts = (LinearLayout) mainView.findViewById(R.id.ll_wxts);
		ll_phelv = (LinearLayout) mainView.findViewById(R.id.ll_phelv);
		elv_jfzx = (PinnedHeaderExpandableListView) mainView
				.findViewById(R.id.jfzx_elist);
		elv_jfzx.setChildDivider(getResources().getDrawable(
				R.color.color_light_gray));

		// The retry tap checks the application-wide network flag, which onNetChange clears on
		// disconnect, before starting a new request.
		jfzx_wout_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HuabeiYTApplication.mNetWorkState) {
					payPreTask();
				} else {
					ToastUtil
							.makeText(getActivity(), "当前网络不可用,请检查网络设置",
									1000).show();
				}

			}
		});
	}

	/**
	 * Reads the response on the UI thread in onPostExecute; if the task is cancelled, AsyncTask
	 * skips onPostExecute, so neither panel changes.
	 */
	public class GetPayPreInfo extends AsyncTask<String, Void, Boolean> {

		String param = "";
		String jsonResult = "";
		String methodName = "";
		/**
		 * Captures the ID card when the task is created, so a later change to idCard does not
		 * affect a running request.
		 */
		String idcard = idCard;

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// The request body is built by string concatenation, with the ID card placed
				// between quotes as given.
				param = "{\"sfzh\":\"" + idcard
						+ "\",\"tradecode\":\"001\",\"channel\":\"02\"}";
				methodName = "tradeHandle";
				jsonResult = PelletiaCallService.queryRemoteInfor(methodName,
						param, mSPUtil, instance.getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the remote call returns false, and onPostExecute then shows
				// the ll_wxts panel.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {

					List<GroupModel> ls_group = new ArrayList<GroupModel>();
					// The response must be an object whose "returnJson" array holds one object per
					// unit, each with the string fields read below and a "jfxmInfo" array. Any
					// exception while parsing lands in the catch below.
					JSONArray jArray = JSONObject.fromObject(jsonResult)
							.getJSONArray("returnJson");
					Iterator<JSONArray> itr = jArray.iterator();
					while (itr.hasNext()) {

						GroupModel gm = new GroupModel();
						JSONObject temp = JSONObject.fromObject(itr.next());
						gm.setFcjtdz(temp.getString("fcjtdz"));
						gm.setFczh(temp.getString("fczh"));
						gm.setJzmj(temp.getString("jzmj"));
						gm.setZyjtdz(temp.getString("zyjtdz"));
						gm.setFwc(temp.getString("fwc"));
						gm.setFwccode(temp.getString("fwccode"));
						gm.setXq(temp.getString("xq"));
						gm.setXqh(temp.getString("xqh"));
						gm.setKf_xq(temp.getString("kf_xq"));
						gm.setLd(temp.getString("ld"));
						gm.setLdcode(temp.getString("ldcode"));
						gm.setDy(temp.getString("dy"));
						gm.setMph(temp.getString("mph"));
						gm.setHh(temp.getString("hh"));
						gm.setHzname(temp.getString("hzname"));
						// The owner's ID comes from the "hzsfzh" key, not "sfzh".
						gm.setSfzh(temp.getString("hzsfzh"));
						gm.setOrgcode(temp.getString("orgcode"));
						JSONArray fxmInfo = temp.getJSONArray("jfxmInfo");
						Iterator<JSONArray> ijfxm = fxmInfo.iterator();
						List<ChildModel> ls_child = new ArrayList<ChildModel>();
						while (ijfxm.hasNext()) {
							ChildModel cm = new ChildModel();
							JSONObject type = JSONObject.fromObject(ijfxm
									.next());
							cm.setPayitem(type.getString("payitem"));
							cm.setHh(type.getString("hh"));
							cm.setJfh(type.getString("jfh"));
							// The payitem code picks the child's label and icon; any code other
							// than 01, 03, 04, 05 or 06 (for example "02") falls to the final
							// branch and shows as "更多" with the "more" icon.
							if (type.getString("payitem").equals("01")) { // 水电费
								cm.setJfxmName("水电费");
								cm.setJfxmLogo(R.drawable.jfxm_water);
							} else if (type.getString("payitem").equals("03")) { // 物业费
								cm.setJfxmName("物业费");
								cm.setJfxmLogo(R.drawable.jfxm_management);
							} else if (type.getString("payitem").equals("04")) { // 采暖费
								cm.setJfxmName("采暖费");
								cm.setJfxmLogo(R.drawable.jfxm_power);
							} else if (type.getString("payitem").equals("05")) { // 固话费
								cm.setJfxmName("固话费");
								cm.setJfxmLogo(R.drawable.jfxm_phone);
							} else if (type.getString("payitem").equals("06")) { // 宽带费
								cm.setJfxmName("宽带费");
								cm.setJfxmLogo(R.drawable.jfxm_tv);
							} else {
								cm.setJfxmName("更多");
								cm.setJfxmLogo(R.drawable.jfxm_more);
							}
							ls_child.add(cm);
						}
						gm.setJfxmInfo(ls_child);
						ls_group.add(gm);
					}
					// group_Model is replaced only after every unit has parsed, so a parse failure
					// leaves the earlier list untouched.
					group_Model = ls_group;
					initData();
					// On success the list panel is shown and the ll_wxts panel is hidden; every
					// failure path does the reverse.
					ll_phelv.setVisibility(View.VISIBLE);
					ll_wxts.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					ll_phelv.setVisibility(View.GONE);
					ll_wxts.setVisibility(View.VISIBLE);
				}
			} else {
				ll_phelv.setVisibility(View.GONE);
				ll_wxts.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			if (gppTask != null) {
				if (gppTask.getStatus() == AsyncTask.Status.RUNNING) {
					gppTask.cancel(true);
				}
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	};

	/**
	 * Toggles the group with animation and returns true, so the list skips its own default expand
	 * and collapse handling.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		if (elv_jfzx.isGroupExpanded(groupPosition)) {
			elv_jfzx.collapseGroupWithAnimation(groupPosition);

		} else {
			elv_jfzx.expandGroupWithAnimation(groupPosition);
		}

		return true;
	}

	/**
	 * Pinned header callbacks of PinnedHeaderExpandableListView.
	 */
	public View getPinnedHeader() {
		// Inflates a fresh header from the group row layout; with no parent, the layout params are
		// set explicitly.
		View headerView = getActivity().getLayoutInflater()
				.inflate(R.layout.item_jfzx_group, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	/**
	 * Does nothing until the adapter exists. Otherwise it joins the unit's fields into an address;
	 * for example, ld "3", dy "2" and mph "101" end the text with "3栋2单元101号". The icon follows
	 * the model's isExpanded flag.
	 */
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		if (jva != null) {
			GroupModel gm = (GroupModel) jva.getGroup(firstVisibleGroupPos);
			TextView address = (TextView) headerView
					.findViewById(R.id.item_group_address);
			ImageView iv = (ImageView) headerView
					.findViewById(R.id.item_group_image);

			StringBuilder sb = new StringBuilder();
			sb.append(gm.getFwc()).append(gm.getXq()).append(gm.getLd())
					.append("栋").append(gm.getDy()).append("单元")
					.append(gm.getMph()).append("号");
			address.setText(sb.toString());
			if (gm.isExpanded()) {
				iv.setImageResource(R.drawable.btn_expandable_selected);
			} else {
				iv.setImageResource(R.drawable.btn_expandable_normal);
			}
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		for (int i = 0; i < jva.getGroupCount(); i++) {
			if (groupPosition != i) {
				elv_jfzx.collapseGroup(i);
			}
		}
	}
}
