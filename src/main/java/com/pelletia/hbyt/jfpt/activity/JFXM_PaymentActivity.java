/*
 * Runs the payment screen for one bill. The bill details arrive as intent extras, and the payer
 * name is shown masked. A first remote `tradeHandle` call (tradecode 003) returns a serial number
 * and the banks that can take the payment. `whichBank` shows a button for each bank with
 * settlement code 12 or 13 and stores that bank's parameters in fields. A tap records the chosen
 * code in `bankBz` and starts a second call (tradecode 004), whose reply fills the fields passed
 * to that bank's payment activity. The second call needs `jfls`, which only a successful first
 * call sets.
 */
package com.pelletia.hbyt.jfpt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.hbyt.HuabeiYTApplication;
import com.pelletia.hbyt.activity.MainActivity;
import com.pelletia.hbyt.base.BaseActivity;
import com.pelletia.hbyt.db.UserInfoSharedPreferences;
import com.pelletia.hbyt.jfpt.bean.BankInfo;
import com.pelletia.hbyt.jfpt.bean.JfjlszModel;
import com.pelletia.hbyt.network.PelletiaCallService;
import com.pelletia.hbyt.network.NetworkListener;
import com.pelletia.hbyt.util.ActivityisClose;
import com.pelletia.hbyt.util.ToastUtil;
import com.pelletia.huabeiyt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 缴费支付界面
 * */
public class JFXM_PaymentActivity extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {
	/**
	 * Filled only from a code-13 reply; `GotopayCCBbank` goes on only when it is non-empty.
	 */
	private String bankUrl = "";
	// 工行支付
	String interfaceName = "";
	String interfaceVersion = "";
	String tranData = "";
	String merSignMsg = "";
	String merCert = "";
	String orderPostUrl = "";
	String clientType = "0";
	private UserInfoSharedPreferences mSPUtil;
	private GetBankParamTask getBankParamTask;
	private JfjlszTask jfJlsz;

	private String payitem;// 缴费项目
	private String jfh;// 缴费号
	private String hh;// 户号
	private String cusname;// 缴费户名
	private String qfje;// 欠费金额
	private String jfje;// 缴费金额
	private String xqh;// //小区号
	private String orgcode;// 营业所编码
	private String certtype;// //证件类型
	private String certno;// //证件号码
	private String custphone;// 手机号码
	/**
	 * Holds the settlement code of the last bank `whichBank` examined; a code-13 reply overwrites
	 * it later.
	 */
	private String yhmcCode;
	/**
	 * The _icbc and _ccb fields are first copied from the bank list by `whichBank`, then replaced
	 * by the values echoed in the tradecode 004 reply.
	 */
	private String mercode_icbc;// 商户代码
	private String backcode_icbc;// 总行行号代码
	private String bksettact_icbc;// 总行清算账户
	private String ctnum_icbc;// 柜台代码
	private String bkmercode_icbc;// 银行商户代码
	private String mercode_ccb;// 商户代码
	private String bankcode_ccb;// 总行行号代码
	private String bksettact_ccb;// 总行清算账户
	private String ctnum_ccb;// 柜台代码
	private String bkmercode_ccb;// 银行商户代码

	/**
	 * Rebuilt for each `returnJson` item, so after parsing it holds the banks of the last item
	 * only.
	 */
	private List<BankInfo> ls_bank;
	/**
	 * Stays null until the first call parses successfully; its serial number is sent with the bank
	 * request.
	 */
	private JfjlszModel jfls;
	private String lsh;// 流水号
	private TextView top_title_text, tv_hm, tv_payje, tv_jfxmname;
	private ImageButton bank_gs,bank_js;
	private ImageView bank_gs_line,bank_js_line;
	/**
	 * Stays "0" until a bank button is tapped; any value other than "12" or "13" leaves the
	 * request body empty and skips reply handling.
	 */
	private String bankBz = "0";
	private ImageButton top_back_btn, top_home_btn;
	private String idCard;

	private static final int SHOWVIEW = 2010;
	private static final int JFJLSZ = 2016;
	private static final int GETBANKPARAMS = 2020;

	/**
	 * Created on the main thread, so messages run there and can touch views directly.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWVIEW:
				whichBank();
				break;
			case JFJLSZ:
				// The network flag is read when the message is handled, not when it was sent.
				if (HuabeiYTApplication.mNetWorkState) {
					jfJlsz = new JfjlszTask();
					jfJlsz.execute();
				} else {
					ToastUtil
							.makeText(JFXM_PaymentActivity.this,
									"获取银行信息失败,请检查网络设置", 1000)
							.show();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jfxm_water_payment);
		// Paired with the removal in `onDestroy`, so `onNetChange` stops arriving once the screen
		// is gone.
		NetworkListener.mListeners.add(this);
		ActivityisClose.getInstance().addActivity(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		idCard = mSPUtil.getIdCard();
		initWidgets();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
	}

	private void initWidgets() {
		// The intent must carry at least payitem and cusname, because both are dereferenced below
		// without a null check.
		Bundle bdle = getIntent().getExtras();
		payitem = bdle.getString("payitem");
		jfh = bdle.getString("jfh");
		hh = bdle.getString("hh");
		cusname = bdle.getString("cusname");
		qfje = bdle.getString("qfje");
		jfje = bdle.getString("jfje");
		xqh = bdle.getString("xqh");
		orgcode = bdle.getString("orgcode");
		certtype = bdle.getString("zjlx");
		certno = bdle.getString("zjhm");
		custphone = bdle.getString("custphone");

		top_title_text = (TextView) findViewById(R.id.top_title_text);
		tv_hm = (TextView) findViewById(R.id.tv_hm);
		tv_payje = (TextView) findViewById(R.id.tv_payje);
		tv_jfxmname = (TextView) findViewById(R.id.tv_jfxmname);
		top_title_text.setText("缴费平台");
		// The masking below keeps all but the last two characters, adds a star, then the last
		// character: "王小明" gives "王*明", "李四" gives "*四", and a one-character name is shown
		// unchanged.
		tv_payje.setText(jfje);
		// 隐藏姓名处理
		tv_hm.setText(cusname.length() < 2 ? cusname : cusname.substring(0, cusname.length() - 2) + "*"
				+ cusname.substring(cusname.length() - 1));
		// Only these five codes set a label; any other code, such as "02", leaves the layout's own
		// text.
		if (payitem.equals("01")) {
			tv_jfxmname.setText("水电费");
		} else if (payitem.equals("03")) {
			tv_jfxmname.setText("物业费");
		} else if (payitem.equals("04")) {
			tv_jfxmname.setText("采暖费");
		} else if (payitem.equals("05")) {
			tv_jfxmname.setText("固话费");
		} else if (payitem.equals("06")) {
			tv_jfxmname.setText("宽带费");
		}
		bank_gs = (ImageButton) findViewById(R.id.bank_gs);
		bank_js = (ImageButton) findViewById(R.id.bank_js);
		bank_gs_line = (ImageView) findViewById(R.id.bank_gs_line);
		bank_js_line = (ImageView) findViewById(R.id.bank_js_line);
		
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_home_btn = (ImageButton) findViewById(R.id.top_home_btn);
		top_back_btn.setOnClickListener(this);
		top_home_btn.setOnClickListener(this);
		bank_gs.setOnClickListener(this);
		bank_js.setOnClickListener(this);
		// Handled after `onCreate` returns, which starts the serial-number request once per screen
		// creation.
		mHandle.sendEmptyMessage(JFJLSZ);// 交费流水号
	}

	private void whichBank() {
		// The null test lets this run safely before any list exists; if two entries share code 12
		// or 13, the later entry's values win.
		for (int i = 0; ls_bank != null && i < ls_bank.size(); i++) {
			yhmcCode = ls_bank.get(i).getBankinstcode();
			if (yhmcCode.equals("12")) {
				bank_gs.setVisibility(View.VISIBLE);
				bank_gs_line.setVisibility(View.VISIBLE);
				mercode_icbc = ls_bank.get(i).getMercode();
				backcode_icbc = ls_bank.get(i).getBankcode();
				bkmercode_icbc = ls_bank.get(i).getBankmercode();
				ctnum_icbc = ls_bank.get(i).getCounternum();
				bksettact_icbc = ls_bank.get(i).getBanksettact();
			} else if (yhmcCode.equals("13")) {
				bank_js.setVisibility(View.VISIBLE);
				bank_js_line.setVisibility(View.VISIBLE);
				mercode_ccb = ls_bank.get(i).getMercode();
				bankcode_ccb = ls_bank.get(i).getBankcode();
				bkmercode_ccb = ls_bank.get(i).getBankmercode();
				ctnum_ccb = ls_bank.get(i).getCounternum();
				bksettact_ccb = ls_bank.get(i).getBanksettact();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			onBackPressed();
			break;
		// `bankBz` is set before the task starts because `doInBackground` reads it to pick the
		// request body.
		case R.id.bank_gs:
			bankBz = "12";
			if (HuabeiYTApplication.mNetWorkState) {
				getBankParamTask = new GetBankParamTask();
				getBankParamTask.execute();
			} else {
				ToastUtil.makeText(JFXM_PaymentActivity.this, "网络异常,请检查网络！",
						1000).show();
			}
			break;
		case R.id.bank_js:
			bankBz = "13";
			if (HuabeiYTApplication.mNetWorkState) {
				getBankParamTask = new GetBankParamTask();
				getBankParamTask.execute();
			} else {
				ToastUtil.makeText(JFXM_PaymentActivity.this, "网络异常,请检查网络！",
						1000).show();
			}
			break;
		case R.id.top_home_btn:
			// `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing `MainActivity` in the task and finishes
			// the activities above it.
			Intent intent = new Intent(getApplication(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 去工行支付接口
	 * */
	public void GotopayICBCbank() {
		// A null URL fails the first test, since `"".equals(null)` is false, and is then caught by
		// the second.
		if (!"".equals(orderPostUrl) && orderPostUrl != null) {
			Intent intent_ICBCbank = new Intent(this,
					JFPT_payICBCbankActivity.class);
			intent_ICBCbank.putExtra("bankUrl_ICBC", orderPostUrl);
			intent_ICBCbank.putExtra("interfaceName", interfaceName);
			intent_ICBCbank.putExtra("interfaceVersion", interfaceVersion);
			intent_ICBCbank.putExtra("tranData", tranData);
			intent_ICBCbank.putExtra("merSignMsg", merSignMsg);
			intent_ICBCbank.putExtra("merCert", merCert);
			intent_ICBCbank.putExtra("clientType", clientType);
			startActivity(intent_ICBCbank);
		} else {
			ToastUtil.makeText(JFXM_PaymentActivity.this, "系统异常，请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 去建行支付接口
	 * */
	public void GotopayCCBbank() {
		// Same check as in `GotopayICBCbank`: both an empty and a null URL lead to the error
		// toast.
		if (!"".equals(bankUrl) && bankUrl != null) {
			Intent intent_CCBbank = new Intent(this,
					JFPT_payCCBbankActivity.class);
			intent_CCBbank.putExtra("bankUrl_CCB", bankUrl);
			startActivity(intent_CCBbank);
		} else {
			ToastUtil.makeText(JFXM_PaymentActivity.this, "系统异常，请检查网络！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			HuabeiYTApplication.mNetWorkState = false;
			// Only the serial-number task is cancelled; with `cancel(true)` its `onPostExecute` is
			// not called.
			if (jfJlsz != null && jfJlsz.getStatus() == AsyncTask.Status.RUNNING) {
				jfJlsz.cancel(true);
			}
		} else {
			Log.e("NetWorkListener", "连接上了----true???" + isNetConnected);
		}
	}

	/**
	 * Fetches the serial number and bank list, and hands display work to the handler through
	 * SHOWVIEW.
	 */
	public class JfjlszTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultZFFS = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... args) {
			// Values go into the JSON text as they are, so a null field is sent as the word null;
			// zffs, tradecode and channel are fixed strings.
			try {
				// json格式，父类是item对象，item对象中有bankInfo数组对象
				params = "{\"payitem\":\"" + payitem + "\",\"jfh\":\"" + jfh
						+ "\",\"hh\":\"" + hh + "\",\"hm\":\"" + cusname
						+ "\",\"fzzh\":\"" + idCard + "\",\"qfje\":\"" + qfje
						+ "\",\"jfje\":\"" + jfje + "\",\"xqh\":\"" + xqh
						+ "\",\"zffs\":\"" + "01" + "\",\"orgcode\":\""
						+ orgcode + "\",\"zjlx\":\"" + certtype
						+ "\",\"zjhm\":\"" + certno + "\",\"sjh\":\""
						+ custphone + "\",\"tradecode\":\"" + "003"
						+ "\",\"channel\":\"" + "02" + "\"}";
				methodName = "tradeHandle";
				// Runs on the worker thread; any exception makes the task return false, which
				// shows the failure toast.
				resultZFFS = PelletiaCallService.queryRemoteInfor(methodName,
						params, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// The reply is expected as `{"returnJson":[{"lsh":...,
					// "bankInfoList":[{...}]}]}`; a missing key throws and is caught below.
					JSONArray jArray = JSONObject.fromObject(resultZFFS)
							.getJSONArray("returnJson");
					Iterator<?> itor = jArray.iterator();
					while (itor.hasNext()) {
						jfls = new JfjlszModel();
						JSONObject t = JSONObject.fromObject(itor.next());
						jfls.setLsh(t.getString("lsh"));

						JSONArray bankInfo = t.getJSONArray("bankInfoList");// item 下的数组
						Iterator<?> bkif = bankInfo.iterator();// 装一组数据（某一个对象）
						// A new list per item; the one from the last item is what `whichBank`
						// reads.
						ls_bank = new ArrayList<BankInfo>();
						while (bkif.hasNext()) {
							BankInfo bif = new BankInfo();
							JSONObject info = JSONObject.fromObject(bkif.next());

							bif.setMercode(info.getString("mercode"));
							bif.setBankcode(info.getString("bankcode"));
							bif.setBankName(info.getString("bankname"));
							bif.setBankmercode(info.getString("bankmercode"));
							bif.setBanksettact(info.getString("banksettact"));
							bif.setActname(info.getString("actname"));
							bif.setCounternum(info.getString("counternum"));
							// `whichBank` compares the settlement code stored here with "12" and
							// "13".
							bif.setBankinstcode(info
									.getString("settbankinstcode"));
							ls_bank.add(bif);
						}
						jfls.setBankInfo(ls_bank);
					}
					// Posted even when `returnJson` is empty; `whichBank` then finds no list, or
					// the previous one, and shows no new button.
					mHandle.sendEmptyMessage(SHOWVIEW);
				} catch (Exception e) {
					// Parse errors are only printed: no toast appears and `whichBank` is not
					// reached.
					e.printStackTrace();
				}
			} else {
				ToastUtil.makeTextWithImg(JFXM_PaymentActivity.this,
						R.drawable.app_request_failure, "数据获取失败，请稍后再试", 1000)
						.show();
			}
		}
	}

	/**
	 * Requests the payment parameters for the bank in `bankBz` and opens the matching payment
	 * activity.
	 */
	public class GetBankParamTask extends AsyncTask<String, Void, Boolean> {
		String paramval = "";
		String resJson = "";
		String methodName = "";
		String returnCode = "";

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// If the first call never succeeded, `jfls` is null here; the exception is caught
				// and the task returns false.
				if (bankBz.equals("12")) {
					paramval = "{\"lsh\":\"" + jfls.getLsh() + "\",\"jfje\":\""
							+ jfje + "\",\"mercode\":\"" + mercode_icbc
							+ "\",\"bankcode\":\"" + backcode_icbc
							+ "\",\"bankmercode\":\"" + bkmercode_icbc
							+ "\",\"counternum\":\"" + ctnum_icbc
							+ "\",\"settbankinstcode\":\"" + bankBz
							+ "\",\"banksettact\":\"" + bksettact_icbc
							+ "\",\"tradecode\":\"" + "004"
							+ "\",\"channel\":\"" + "02" + "\"}";
				} else if (bankBz.equals("13")) {
					paramval = "{\"lsh\":\"" + jfls.getLsh() + "\",\"jfje\":\""
							+ jfje + "\",\"mercode\":\"" + mercode_ccb
							+ "\",\"bankcode\":\"" + bankcode_ccb
							+ "\",\"bankmercode\":\"" + bkmercode_ccb
							+ "\",\"counternum\":\"" + ctnum_ccb
							+ "\",\"settbankinstcode\":\"" + bankBz
							+ "\",\"banksettact\":\"" + bksettact_ccb
							+ "\",\"tradecode\":\"" + "004"
							+ "\",\"channel\":\"" + "02" + "\"}";
				}

				// The request body depends on `bankBz`; for any other value `paramval` stays ""
				// and is still sent.
				methodName = "tradeHandle";
				resJson = PelletiaCallService.queryRemoteInfor(methodName,
						paramval, mSPUtil, context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// Same envelope as the first reply: a `returnJson` array of objects.
					JSONArray jArray = JSONObject.fromObject(resJson)
							.getJSONArray("returnJson");
					Iterator<?> itor = jArray.iterator();
					while (itor.hasNext()) {
						JSONObject tb = JSONObject.fromObject(itor.next());

						// For code 12 the reply supplies the signed order data, and `jfje` is
						// replaced by the amount the server returns.
						if (bankBz.equals("12")) {
							lsh = tb.getString("lsh");
							merSignMsg = tb.getString("merSignMsg");// 签名
							interfaceVersion = tb.getString("interfaceVersion");// 版本号
							mercode_icbc = tb.getString("mercode");// 商户代码
							ctnum_icbc = tb.getString("counternum");// 柜台代码
							bksettact_icbc = tb.getString("banksettact");// 总行清算账户
							tranData = tb.getString("tranData");// 订单信息
							interfaceName = tb.getString("interfaceName");// 接口名称
							backcode_icbc = tb.getString("bankcode");// 总行行号代码
							jfje = tb.getString("jfje");// 金额
							bkmercode_icbc = tb.getString("bankmercode");// 银行商户代码
							orderPostUrl = tb.getString("orderPostUrl");// 支付的post请求路径
							merCert = tb.getString("merCert");// 签名证书
						} else if (bankBz.equals("13")) {
							bankUrl = tb.getString("bankUrl");
							lsh = tb.getString("lsh");
							bankcode_ccb = tb.getString("bankcode");
							mercode_ccb = tb.getString("mercode");
							yhmcCode = tb.getString("settbankinstcode");
							jfje = tb.getString("jfje");
							bksettact_ccb = tb.getString("banksettact");
							ctnum_ccb = tb.getString("counternum");
							bkmercode_ccb = tb.getString("bankmercode");
						}
						// The launch sits inside the loop, so each `returnJson` element starts one
						// payment activity, each using the fields as they stand at that point.
						if (bankBz.equals("13")) {
							GotopayCCBbank();
						} else if (bankBz.equals("12")) {
							GotopayICBCbank();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Shown when the request throws, for example when no serial number exists yet.
				ToastUtil.makeText(JFXM_PaymentActivity.this,
						"银行链接获取失败,稍后再试吧", 1000).show();
			}
		}
	}
}
