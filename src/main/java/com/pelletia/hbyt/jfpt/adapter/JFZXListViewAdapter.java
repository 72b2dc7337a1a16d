/*
 * Backs an expandable list of houses. Each group row shows an address, and each group's one child
 * row holds a grid of pay items, a panel of amounts, an amount field and a pay button. Tapping a
 * grid item copies that item's request keys into fields and posts REQUESTQFXX to mHandler.
 * mHandler then starts a worker thread that queries the remote tradeHandle service, parses the
 * reply into qfif and posts REFLASHVIEW or LLGONE back to update the child row. The child-row view
 * fields are reassigned each time a child is inflated, so they point at the child row built last.
 * The amount watcher sets isok and rebuilds the validator, and the pay button posts GOTOPAY, which
 * opens the payment activity with a Bundle of those values.
 */
package com.pelletia.hbyt.jfpt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelletia.avalidations.EditTextValidator;
import com.pelletia.avalidations.ValidationModel;
import com.pelletia.hbyt.bean.GroupModel;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.activity.JFXM_PaymentActivity;
import com.pelletia.hbyt.jfpt.bean.QfInfoModel;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.validation.JFJEValidation;
import com.pelletia.hbyt.view.CustmGridView;
import com.pelletia.hbyt.view.PinnedHeaderExpandableListView;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.util.TextUtils;

/**
 * 缴费在线
 */
@SuppressLint("HandlerLeak")
public class JFZXListViewAdapter extends PinnedHeaderExpandableListView.AnimatedExpandableListAdapter implements AdapterView.OnItemClickListener
{
	/**
	 * Message codes for mHandler: onItemClick posts REQUESTQFXX, the request thread posts
	 * REFLASHVIEW or LLGONE, and the pay button posts GOTOPAY.
	 */
	private final static int REQUESTQFXX = 1001;//请求欠费信息
	private final static int REFLASHVIEW = 2002;//刷新界面
	private final static int GOTOPAY = 3003;//跳转至支付页面
	private final static int LLGONE = 4004;//隐藏欠费信息

	private LayoutInflater layoutInflater;
	private LinearLayout ll_owe_list;
	private LinearLayout ll_jqqd;


	private TextView tv_type;
	private TextView tv_payNo;
	private TextView tv_householder_name;
	private TextView tv_money;
	private EditText et_jfje;
	private Button btn_payment;
	/**
	 * An EditText used as a flag: it holds "yes" only while the typed amount passes the checks in
	 * the watcher and is empty otherwise, and JFJEValidation is run on it.
	 */
	private EditText isok;

	/**
	 * Reply parsed last; the worker thread replaces it, and the watcher and mHandler read it on
	 * the UI thread.
	 */
	private QfInfoModel qfif;
	private SimpleAdapter simpleAdapter;
	/**
	 * Set from the child map's "loopState" when a child row is built; onItemClick and mHandler use
	 * it to choose the group's items and to compare the house.
	 */
	int groupIndex;
	private CustmGridView toolbarGrid;
	private String jfh;
	private String orgcode;
	private String payitem;
	private String xqh;
	private String hh;
	private String hzname;

	//验证类对象
	private EditTextValidator editTextValidator;

	/**
	 * Public; holds the isExpanded value of whichever group row was drawn last, not of any one
	 * group.
	 */
	public boolean group_status;

	public List<GroupModel> group_data;
	/**
	 * One list per group; the item maps carry the keys JFXMItemImage, JFXMItemName, JFXMPayItem,
	 * JFH, HH, XQH, hzname and an Integer "loopState" group index.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> child_data;
	private Animation showAnim;
	private Animation hiddenAnim;
	private Context con;//上下文

	//用户信息数据对象
	private UserInfoSharedPreferences mSPUtil;

	/**
	 * Both animations are loaded once here and reused each time a panel is shown or hidden; the
	 * two lists are kept by reference.
	 */
	public JFZXListViewAdapter(Context con, List<GroupModel> group_Model,
							   ArrayList<ArrayList<HashMap<String, Object>>> child_Model,UserInfoSharedPreferences mSPUtil)
	{
		this.group_data = group_Model;
		this.child_data = child_Model;
		showAnim = AnimationUtils.loadAnimation(con, R.anim.in_from_right);
		hiddenAnim = AnimationUtils.loadAnimation(con, R.anim.out_righttoleft);
		this.con = con;
		this.mSPUtil = mSPUtil;
	}

	//获取组数据量
	@Override
	public int getGroupCount()
	{
		return group_data.size();
	}

	//获取组数据信息
	@Override
	public Object getGroup(int groupPosition)
	{
		return group_data.get(groupPosition);
	}

	//获取组数据id
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	//获取组view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(con).inflate(R.layout.item_jfzx_group, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}
		GroupModel gm = group_data.get(groupPosition);
		// Copies the expansion state onto the model each time the row is drawn, so the model
		// follows the list.
		group_data.get(groupPosition).setExpanded(isExpanded);
		((TextView) holder.getLabel(1)).setText(gm.getFwc() + gm.getXq() + gm.getLd() + "栋"
				+ gm.getDy() + "单元" + gm.getMph() + "号");
		if (isExpanded)
		{
			((ImageView) holder.getLabel(3)).setImageResource(R.drawable.btn_expandable_selected);
		}
		else
		{
			((ImageView) holder.getLabel(3)).setImageResource(R.drawable.btn_expandable_normal);
		}
		group_status = isExpanded;
		return convertView;

	}

	//ID是否稳定
	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	//判断子项是否可被选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	//每组只显示一个子项
	@Override
	public int getRealChildrenCount(int groupPosition)
	{
		// Each group expands to exactly one child row, which holds the grid and the panels,
		// however many item maps the group has.
		return 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return child_data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, final int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Inflates a fresh view on each call without using convertView and reassigns every view
		// field, so the handler and listeners act on this newest row.
		layoutInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//上下文关联布局
		convertView = layoutInflater.inflate(R.layout.item_jfzx_child, null);

		//设置toolbar
		toolbarGrid = (CustmGridView) convertView.findViewById(R.id.GridView_toolbar);
		toolbarGrid.setAdapter(getMenuAdapter(groupPosition, childPosition));
		toolbarGrid.setOnItemClickListener(this);

		ll_owe_list = (LinearLayout) convertView.findViewById(R.id.ll_owe_list);
		ll_jqqd = (LinearLayout) convertView.findViewById(R.id.ll_jqqd);

		tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		tv_payNo = (TextView) convertView.findViewById(R.id.tv_payNo);
		tv_householder_name = (TextView) convertView.findViewById(R.id.tv_householder_name);
		tv_money = (TextView) convertView.findViewById(R.id.tv_money);

		et_jfje = (EditText) convertView.findViewById(R.id.et_jfje);

		isok = (EditText) convertView.findViewById(R.id.isok);
		et_jfje.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				// Typing "." is rewritten to "0." with the cursor moved to the end; the setText
				// runs this watcher again, and 0 is not above zero, so isok is cleared.
				if (!TextUtils.isEmpty(et_jfje.getText().toString())) {
					if (et_jfje.getText().toString().equals(".")) {
						et_jfje.setText("0.");
						et_jfje.setSelection(et_jfje.getText().toString().length());
					}
					// The amount is accepted only if it is above 0 and not below qfif's qfje; with
					// qfje 12.5, "10" clears isok and "12.5" sets "yes".
					float inputJe = Float.parseFloat(et_jfje.getText().toString());
					int result = Float.compare(inputJe, qfif.getQfje());//两个float比较大小，结果：1 前者大   0 两个一样大  -1后者大
					int result1 = Float.compare(inputJe, 0.0f);
					if (result >= 0 && result1 > 0) {
						isok.setText("yes");
					} else {
						isok.setText("");
					}
				} else {
					isok.setText("");
				}

				// The validator is rebuilt on every text change and bound to btn_payment; the pay
				// click reads the one built last.
				editTextValidator = new EditTextValidator(con)
						.setButton(btn_payment)
						.add(new ValidationModel(isok, new JFJEValidation()))
						.execute();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				editTextValidator = new EditTextValidator(con)
						.setButton(btn_payment)
						.add(new ValidationModel(isok, new JFJEValidation()))
						.execute();
			}
		});

		btn_payment = (Button) convertView.findViewById(R.id.btn_payment);



		//缴费按钮
		btn_payment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//提交

				if (editTextValidator.validate())
				{
					// Payment is started through mHandler; GOTOPAY reads qfif and the fields on
					// the UI thread.
					mHandler.sendEmptyMessage(GOTOPAY);
					return;
				}



			}
		});

		return convertView;
	}

	/**
	 * 动态实例化toolbar
	 *
	 * @param groupPosition 组位置
	 * @param childPosition 子项位置
	 * @return 缴费项目菜单的适配器
	 */
	private SimpleAdapter getMenuAdapter(int groupPosition, int childPosition)
	{
		// The child map's loopState picks the group, and the grid lists every item map of
		// child_data at that index.
		groupIndex = (Integer) child_data.get(groupPosition).get(childPosition).get("loopState");
		simpleAdapter = new SimpleAdapter(con,
				child_data.get(groupIndex),
				R.layout.item_jfzx_gridview_item,
				new String[]{"JFXMItemImage", "JFXMItemName"},
				new int[]{R.id.JFXMItemImage, R.id.JFXMItemName});
		return simpleAdapter;
	}

	//设置缴费项目的监听事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Gives the tapped cell a gray background and every other cell a white one, using the grid
		// of the row built last and its child indexes.
		for (int i = 0; i < child_data.get(groupIndex).size(); i++)
		{
			if (i == position)
			{
				toolbarGrid.getChildAt(position).setBackgroundResource(R.color.color_gray_background);
			} else
			{
				toolbarGrid.getChildAt(i).setBackgroundResource(R.color.color_white);
			}
		}

		// The fields read here are the request keys for the following arrears query; orgcode is
		// the tapped house's.
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		orgcode = group_data.get((Integer) map.get("loopState")).getOrgcode();

		/*
		 JFH	缴费号
		 HH	户号
		 XQH	小区号
		 hzname	户主姓名
		 JFXMPayItem	缴费项目
		 */


		payitem = (String) map.get("JFXMPayItem");
		jfh = (String) map.get("JFH");
		hh = (String) map.get("HH");
		xqh = (String) map.get("XQH");
		hzname = (String) map.get("hzname");
		// The handler refreshes the grid adapter and then starts the arrears request with the keys
		// just stored.
		mHandler.sendEmptyMessage(REQUESTQFXX);

	}

	//请求该户欠费信息
	private void requestQFXX(final String payItem, final String jfh,
							 final String orgCode)
	{
		new Thread()
		{
			String param = "";//请求参数
			String qfInfo = "";//欠费信息
			String methodName = "";//请求方法名


			@Override
			public void run()
			{
				// Builds the JSON body by string joining, e.g. payItem "01", jfh "A", orgCode "B"
				// give {"payitem":"01","jfh":"A","orgcode":"B","tradecode":"002","channel":"02"}.
				param = "{" +
						"\"payitem\":\"" + payItem + "\"," +
						"\"jfh\":\"" + jfh + "\"," +
						"\"orgcode\":\"" + orgCode + "\"," +
						"\"tradecode\":\"002\"," +
						"\"channel\":\"02\"}";

				methodName = "tradeHandle";

				try
				{
					// Kept so a reference comparison after parsing shows whether any array element
					// produced a new qfif.
					QfInfoModel last = qfif;// 本次应答前的欠费信息
					// 请求远程
					qfInfo = PelletiaCallService.queryRemoteInfor(
							methodName, param, mSPUtil, con);

					if (qfInfo != null && !qfInfo.equals(""))
					{
						JSONObject job = JSONObject.fromObject(qfInfo);

						JSONArray jArray = job.getJSONArray("returnJson");

						@SuppressWarnings("rawtypes")
						Iterator itr = jArray.iterator();

						// For items 01, 03 and 04, each array element builds a new qfif, so only
						// the last element's values remain.
						if (payItem.equals("01") || payItem.equals("03") || payItem.equals("04"))// 水电费
						{
							while (itr.hasNext())
							{
								/*
								欠费金额计算:
								水电费余额为负代表欠费（即，水电费余额符号取反就是欠费），为正代表有余额，欠费记为0，
								但是在界面显示的是余额的实际情况，负代表欠费，正代表有余额。
								物业费、采暖费的欠费金额取 oweamt。
								*/

							//	解析到的返回的对象

								qfif = new QfInfoModel();
								JSONObject tmp = JSONObject.fromObject(itr.next());

								qfif.setTerno(tmp.getString("terno"));//供电号
								qfif.setAccountamt(tmp.getString("accountamt"));//实时余额
								qfif.setCustphone(tmp.getString("custphone"));//联系电话
								qfif.setJfh(tmp.getString("jfh"));//缴费号
								qfif.setCertno(tmp.getString("certno"));//证件号码
								qfif.setMerchano(tmp.getString("merchano"));
								qfif.setRetstate(tmp.getString("retstate"));//欠费/应缴状态
								qfif.setOrgcode(tmp.getString("orgcode"));//机构代码
								qfif.setChanneltype(tmp.getString("channeltype"));//渠道类型
								qfif.setRealoweamt(tmp.getString("realoweamt"));//实时欠费金额
								qfif.setCerttype(tmp.getString("certtype"));//证件类型
								qfif.setErr(tmp.getString("err"));//交易提示
								qfif.setFtype(tmp.getString("ftype"));//费类型
								qfif.setCustaddress(tmp.getString("custaddress"));//客户地址
								qfif.setOweamt(tmp.getString("oweamt"));//欠费金额
								qfif.setCustname(tmp.getString("custname"));//客户名称

								//单位：分
								float ssye = Float.parseFloat(tmp.getString("accountamt"));//实时余额
								float wycn_qfje = Float.parseFloat(tmp.getString("oweamt"));

								qfif.setFloat_accountamt(ssye);
								qfif.setFloat_oweamt(wycn_qfje);



								if (tmp.getString("ftype").equals("01"))//水表电表
								{
									qfif.setFtypeName("水电费");
									//余额为0或负代表欠费，正代表有余额
									if (ssye <= 0.0f) {
										//欠费金额
										float qfje = Math.abs(ssye)/100;
										qfif.setQfje(qfje);
									} else if (ssye > 0) {

										//欠费金额
										qfif.setQfje(0.0f);
									}


									//余额
									float balance = ssye/100;
									qfif.setBalance(balance);

								}else if(tmp.getString("ftype").equals("03"))//物业费用
                                {
									qfif.setFtypeName("物业费");
									// E.g. oweamt "3000" gives qfje 30.0 and balance -30.0; oweamt
									// 0 gives balance 0.
									float qfje = wycn_qfje/100;

									qfif.setQfje(qfje);//欠费金额

									if (qfje > 0) {
										qfif.setBalance(-qfje);
									} else {
										qfif.setBalance(0.0f);
									}
								}else if(tmp.getString("ftype").equals("04"))//采暖费用
								{
									qfif.setFtypeName("采暖费");
									float qfje = wycn_qfje/100;
									qfif.setQfje(qfje);//欠费金额

									if (qfje > 0) {
										qfif.setBalance(-qfje);
									} else {
										qfif.setBalance(0.0f);
									}
								}else
									{
									// An unknown ftype sets only the name, so qfje and balance
									// keep whatever value the new QfInfoModel starts with.
									qfif.setFtypeName("无该缴费类型");
								}
							}

						}
						else if (payItem.equals("05") || payItem.equals("06"))
						{
							while (itr.hasNext())
						{
							//解析到的返回的对象

							qfif = new QfInfoModel();
							JSONObject tmp = JSONObject.fromObject(itr.next());

							qfif.setHth(tmp.getString("hth"));//购房合同号
							qfif.setJym(tmp.getString("jym"));//校验码
							qfif.setOrgcode(tmp.getString("orgcode"));//地区代码
							qfif.setFqh(tmp.getString("fqh"));//发起号
							qfif.setRcode(tmp.getString("rcode"));//应答码
							qfif.setBcye(tmp.getString("bcye"));//本次余额
							qfif.setHh(tmp.getString("hh"));//户号
							qfif.setXqh(tmp.getString("xqh"));//小区号
							qfif.setJfh(tmp.getString("jfh"));//缴费号
							qfif.setOweamt(tmp.getString("oweamt"));//欠费金额
							qfif.setRetstate(tmp.getString("retstate"));//欠费状态
							qfif.setCustname(tmp.getString("custname"));//户主姓名
							qfif.setZnj(tmp.getString("znj"));//滞纳金
							qfif.setCerttype("");//证件类型
							qfif.setCertno("");//证件号码

                            //欠费金额计算
								//欠费金额 + 滞纳金 - 本次余额
							double qfje = tmp.getDouble("oweamt");
							    if (payItem.equals("05") || payItem.equals("06"))
								{
									qfif.setFtypeName(payItem.equals("05") ? "固话费" : "宽带费");

									//滞纳金
									double znj = tmp.getDouble("znj");
									//本次余额
									double bcye = tmp.getDouble("bcye");

									//真实欠费金额
									double bqfje = qfje + znj - bcye;
									float bossQfje = (float) bqfje;
									if (bossQfje > 0) {
										qfif.setQfje(bossQfje);//欠费

									} else {
										qfif.setQfje(0.0f);//欠费
									}
									double ye = bcye - qfje - znj;
									float bossye = (float) ye;

									qfif.setBalance(bossye);//余额
								}

							}
						}

						// An empty returnJson or an unhandled pay item gives no new qfif, and hides
						// the arrears panel as an empty response does.
						mHandler.sendEmptyMessage(qfif != last ? REFLASHVIEW : LLGONE);
					}
					else
					{
						// A null or empty reply hides the arrears panel.
						mHandler.sendEmptyMessage(LLGONE);

					}
				} catch (Exception e)
				{
					// Any failure, such as a missing JSON key or a failed call, ends the same way
					// as an empty reply.
					e.printStackTrace();

					mHandler.sendEmptyMessage(LLGONE);
				}
			}

		}.start();
	}

	//自定义Handler更新UI
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case REQUESTQFXX:
					simpleAdapter.notifyDataSetChanged();
					requestQFXX(payitem, jfh, orgcode);//请求该户欠费信息
					break;

				case REFLASHVIEW:
					// The child views belong to the house expanded last; if another house was
					// expanded meanwhile, the tapped house's result is not written into it.
					if (!hh.equals(group_data.get(groupIndex).getHh())) break;
					// Clearing the amount runs the TextWatcher, which clears isok and rebuilds the
					// validator.
					et_jfje.setText("");
					tv_type.setText(qfif.getFtypeName());
					tv_payNo.setText(qfif.getJfh());
					tv_householder_name.setText(hzname);
					// The float balance is joined to "", e.g. -25.5 is shown as "-25.5".
					tv_money.setText(qfif.getBalance() + "");//暂且赋欠费余额

					ll_owe_list.startAnimation(showAnim);
					ll_owe_list.setVisibility(View.VISIBLE);
					break;

				case LLGONE:
					if (!hh.equals(group_data.get(groupIndex).getHh())) break;
					ll_owe_list.startAnimation(hiddenAnim);
					ll_owe_list.setVisibility(View.GONE);

					// Hiding the panel for pay item 06 also shows the ll_jqqd section.
					if (payitem.equals("06")) {
						ll_jqqd.startAnimation(showAnim);
						ll_jqqd.setVisibility(View.VISIBLE);
					}
					break;


				case GOTOPAY:
					Intent it = new Intent();

					it.setClass(con, JFXM_PaymentActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when con is not an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					//各变量赋值
					Bundle bd = new Bundle();
					bd.putString("payitem", payitem);

					bd.putString("hh", hh);

					// The name comes from the text view that REFLASHVIEW filled with hzname.
					bd.putString("cusname", tv_householder_name.getText().toString());
					bd.putString("qfje",qfif.getQfje()+"");//欠费金额
					bd.putString("jfje", et_jfje.getText().toString());//付款金额
					bd.putString("orgcode", qfif.getOrgcode());//机构代码
					bd.putString("zjlx", qfif.getCerttype());//证件类型
					bd.putString("zjhm", qfif.getCertno());//证件号码
					bd.putString("custphone", qfif.getCustphone());//联系电话
					// For 05 and 06, jfh and xqh come from the parsed reply; for other items they
					// come from the tapped grid map.
					if(payitem.equals("05")||payitem.equals("06"))
					{
						bd.putString("jfh",qfif.getJfh());
						bd.putString("xqh", qfif.getXqh());

					}else{
						bd.putString("jfh",jfh);
						bd.putString("xqh",xqh);
					}

					it.putExtras(bd);
					con.startActivity(it);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * 组布局的holder
	 */
	public final class GroupViewHolder
	{
		/**
		 * Looked up lazily by getLabel: index 1 gives the address view, index 3 gives the expand
		 * icon, and any other index gives null.
		 */
		private ImageView img;//展开状态图标
		public TextView address;//地址
		public View v;

		GroupViewHolder(View v)
		{
			this.v = v;
		}

		View getLabel(int viewIndex)
		{
			switch (viewIndex)
			{
				// 设置地址
				case 1:
					address = (TextView) v.findViewById(R.id.item_group_address);
					return address;
				// 点开ico
				case 3:
					img = (ImageView) v.findViewById(R.id.item_group_image);
					return img;
			}
			return null;
		}

	}
}
