/*
 * Replacement backend: the methods of the payment platform and its bank pages.
 * houses: the users' houses (hzsfzh = owner's id card); accounts: one bill account per house and fee item (payitem),
 * amounts of 01/03/04 in fen as text, of 05/06 in yuan; payments: one order per 003, state "1" once paid on a bank page.
 */
package hbyt.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class PayMethods {

	/** The two banks the platform pays through: ICBC (settbankinstcode 12) and CCB (13). */
	private static final String[][] BANKS = {
			{ "12", "中国工商银行", "0409", "102100099996", "0409EC23812301", "0409000012345678901", "HBYT0001" },
			{ "13", "中国建设银行", "1300", "105100000017", "105130100001", "13050160000000000001", "HBYT0002" } };

	private final BackendServer server;
	private final Data data;

	public PayMethods(BackendServer server) {
		this.server = server;
		this.data = server.data;
	}

	/** 001: the houses of an id card, each with its fee items. */
	public String trade001(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONArray houses = new JSONArray();
		for (Object o : data.list("houses")) {
			JSONObject house = (JSONObject) o;
			if (!house.optString("hzsfzh").equals(req.optString("sfzh"))) {
				continue;
			}
			JSONObject row = JSONObject.fromObject(house);
			JSONArray items = new JSONArray();
			for (Object a : data.list("accounts")) {
				JSONObject acc = (JSONObject) a;
				if (acc.optString("hh").equals(house.optString("hh"))) {
					JSONObject item = new JSONObject();
					item.put("payitem", acc.optString("payitem"));
					item.put("hh", acc.optString("hh"));
					item.put("jfh", acc.optString("jfh"));
					items.add(item);
				}
			}
			row.put("jfxmInfo", items);
			houses.add(row);
		}
		return returnJson(houses);
	}

	/** 002: the bill of a fee item's account number. */
	public String trade002(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONArray rows = new JSONArray();
		JSONObject acc = account(req.optString("payitem"), req.optString("jfh"));
		if (acc != null) {
			rows.add(bill(acc));
		}
		return returnJson(rows);
	}

	/** 005: the bills of a fee item at an address (codes, or "code:name" as saved contacts hold them). */
	public String trade005(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONArray rows = new JSONArray();
		for (Object o : data.list("houses")) {
			JSONObject h = (JSONObject) o;
			if (h.optString("fwccode").equals(code(req, "fwccode")) && h.optString("xqh").equals(code(req, "xqh"))
					&& h.optString("ldcode").equals(code(req, "ldcode")) && h.optString("dy").equals(code(req, "dy"))
					&& h.optString("mph").equals(code(req, "mph"))) {
				for (Object a : data.list("accounts")) {
					JSONObject acc = (JSONObject) a;
					if (acc.optString("hh").equals(h.optString("hh")) && acc.optString("payitem").equals(req.optString("payitem"))) {
						rows.add(bill(acc));
					}
				}
			}
		}
		return returnJson(rows);
	}

	/** 003: opens an order for a bill and answers its serial number and the banks to pay it through. */
	public String trade003(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONArray rows = new JSONArray();
		JSONObject acc = account(req.optString("payitem"), req.optString("jfh"));
		double amount = number(req.optString("jfje"));
		if (acc == null || !(amount > 0)) {
			return returnJson(rows);
		}
		JSONObject order = new JSONObject();
		order.put("lsh", new SimpleDateFormat("yyyyMMdd").format(new Date()) + data.nextId());
		order.put("sfzh", user.optString("cardnumber"));
		order.put("payitem", acc.optString("payitem"));
		order.put("jfh", acc.optString("jfh"));
		order.put("hh", acc.optString("hh"));
		order.put("jfje", String.format("%.2f", amount));
		order.put("state", "0");
		data.list("payments").add(order);
		JSONArray banks = new JSONArray();
		for (String[] b : BANKS) {
			JSONObject bank = new JSONObject();
			bank.put("settbankinstcode", b[0]);
			bank.put("bankname", b[1]);
			bank.put("bankcode", b[2]);
			bank.put("mercode", b[3]);
			bank.put("bankmercode", b[4]);
			bank.put("banksettact", b[5]);
			bank.put("counternum", b[6]);
			bank.put("actname", "华北油田缴费平台");
			banks.add(bank);
		}
		JSONObject row = new JSONObject();
		row.put("lsh", order.optString("lsh"));
		row.put("bankInfoList", banks);
		rows.add(row);
		return returnJson(rows);
	}

	/** 004: the chosen bank's payment parameters for an open order: the ICBC form fields or the CCB page address. */
	public String trade004(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONArray rows = new JSONArray();
		JSONObject order = data.find("payments", "lsh", req.optString("lsh"));
		String bank = req.optString("settbankinstcode");
		if (order == null || !("12".equals(bank) || "13".equals(bank))) {
			return returnJson(rows);
		}
		JSONObject row = new JSONObject();
		row.put("lsh", order.optString("lsh"));
		row.put("jfje", order.optString("jfje"));
		for (String key : new String[] { "mercode", "bankcode", "bankmercode", "counternum", "banksettact" }) {
			row.put(key, req.optString(key));
		}
		if ("12".equals(bank)) {
			String tranData = Base64.getEncoder().encodeToString(order.optString("lsh").getBytes(StandardCharsets.UTF_8));
			row.put("interfaceName", "ICBC_WAPB_B2C");
			row.put("interfaceVersion", "1.0.0.6");
			row.put("tranData", tranData);
			row.put("merSignMsg", Data.md5(tranData));
			row.put("merCert", Base64.getEncoder().encodeToString(req.optString("mercode").getBytes(StandardCharsets.UTF_8)));
			row.put("orderPostUrl", server.address() + "/icbc/pay");
		} else {
			row.put("settbankinstcode", bank);
			row.put("bankUrl", server.address() + "/ccb/pay?lsh=" + order.optString("lsh"));
		}
		rows.add(row);
		return returnJson(rows);
	}

	/** 006: the paid orders of an id card, newest first, filtered by date range and fee item, a page at a time. */
	public String trade006(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String start = req.optString("startdate");
		String end = req.optString("enddate");
		List<JSONObject> paid = new ArrayList<JSONObject>();
		for (Object o : data.list("payments")) {
			JSONObject p = (JSONObject) o;
			String date = day.format(new Date(p.optLong("jfrq")));
			if ("1".equals(p.optString("state")) && p.optString("sfzh").equals(req.optString("sfzh"))
					&& (req.optString("payitem").length() == 0 || p.optString("payitem").equals(req.optString("payitem")))
					&& (start.length() == 0 || date.compareTo(start) >= 0) && (end.length() == 0 || date.compareTo(end) <= 0)) {
				paid.add(p);
			}
		}
		Collections.sort(paid, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("jfrq"), a.optLong("jfrq"));
			}
		});
		JSONArray rows = new JSONArray();
		if (paid.isEmpty()) {
			return returnJson(rows);
		}
		int index = Integer.parseInt(req.optString("index", "1"));
		int rownum = Integer.parseInt(req.optString("rownum", "5"));
		JSONArray page = new JSONArray();
		for (int i = (index - 1) * rownum; i < Math.min(paid.size(), index * rownum); i++) {
			JSONObject p = paid.get(i);
			JSONObject time = new JSONObject();
			time.put("time", p.optLong("jfrq"));
			JSONObject row = new JSONObject();
			row.put("hh", p.optString("hh"));
			row.put("jfje", p.optString("jfje"));
			row.put("payitem", p.optString("payitem"));
			row.put("jfrq", time);
			page.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("count", String.valueOf(paid.size()));
		result.put("index", String.valueOf(index));
		result.put("dataPageList", page);
		rows.add(result);
		return returnJson(rows);
	}

	/** The ICBC gateway page: takes the posted order form (tranData = the serial number, Base64), pays on confirm. */
	public String page_icbc_pay(String form) {
		String tranData = BackendServer.param(form, "tranData");
		String lsh = tranData == null ? "" : new String(Base64.getDecoder().decode(tranData), StandardCharsets.UTF_8);
		return bankPage("中国工商银行", lsh, "1".equals(BackendServer.param(form, "pay")), "/icbc/pay", "tranData", tranData);
	}

	/** The CCB gateway page, loaded by its address (?lsh=serial number), pays on confirm. */
	public String page_ccb_pay(String queryOrForm) {
		String lsh = BackendServer.param(queryOrForm, "lsh");
		return bankPage("中国建设银行", lsh, "1".equals(BackendServer.param(queryOrForm, "pay")), "/ccb/pay", "lsh", lsh);
	}

	private String bankPage(String bankName, String lsh, boolean pay, String action, String key, String value) {
		JSONObject order = data.find("payments", "lsh", lsh);
		if (order == null) {
			return "<html><body><table><tr><td>" + bankName + "</td></tr></table><p>订单不存在</p></body></html>";
		}
		if (pay && "0".equals(order.optString("state"))) {
			order.put("state", "1");
			order.put("jfrq", System.currentTimeMillis());
			credit(account(order.optString("payitem"), order.optString("jfh")), Double.parseDouble(order.optString("jfje")));
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + bankName + "</title></head><body>");
		sb.append("<table><tr><td>").append(bankName).append("</td></tr><tr><td>订单号</td><td>").append(lsh)
				.append("</td></tr><tr><td>金额</td><td>").append(order.optString("jfje")).append("元</td></tr></table>");
		if ("1".equals(order.optString("state"))) {
			sb.append("<p>交易成功</p>");
		} else {
			sb.append("<form method=\"post\" action=\"").append(action).append("\"><input type=\"hidden\" name=\"").append(key)
					.append("\" value=\"").append(value).append("\"><input type=\"hidden\" name=\"pay\" value=\"1\">")
					.append("<input type=\"submit\" value=\"确认支付\"></form>");
		}
		return sb.append("</body></html>").toString();
	}

	/** Books a paid amount (yuan) on the bill: 01 raises the balance, 03/04 lower the arrears, 05/06 raise bcye. */
	private void credit(JSONObject acc, double yuan) {
		String item = acc.optString("payitem");
		long fen = Math.round(yuan * 100);
		if ("01".equals(item)) {
			long balance = Long.parseLong(acc.optString("accountamt")) + fen;
			acc.put("accountamt", String.valueOf(balance));
			acc.put("oweamt", String.valueOf(Math.max(0, -balance)));
		} else if ("03".equals(item) || "04".equals(item)) {
			acc.put("oweamt", String.valueOf(Math.max(0, Long.parseLong(acc.optString("oweamt")) - fen)));
		} else {
			acc.put("bcye", acc.optDouble("bcye") + yuan);
		}
	}

	private JSONObject account(String payitem, String jfh) {
		for (Object o : data.list("accounts")) {
			JSONObject acc = (JSONObject) o;
			if (acc.optString("payitem").equals(payitem) && acc.optString("jfh").equals(jfh)) {
				return acc;
			}
		}
		return null;
	}

	/** A bill row as 002 and 005 answer it, by fee item. */
	private JSONObject bill(JSONObject acc) {
		JSONObject house = data.find("houses", "hh", acc.optString("hh"));
		String item = acc.optString("payitem");
		JSONObject row = new JSONObject();
		row.put("jfh", acc.optString("jfh"));
		row.put("hh", acc.optString("hh"));
		row.put("xqh", house.optString("xqh"));
		row.put("orgcode", house.optString("orgcode"));
		row.put("custname", acc.optString("custname"));
		if ("05".equals(item) || "06".equals(item)) {
			double owe = acc.optDouble("oweamt") + acc.optDouble("znj") - acc.optDouble("bcye");
			row.put("retstate", owe > 0 ? "1" : "0");
			row.put("oweamt", acc.optDouble("oweamt"));
			row.put("znj", acc.optDouble("znj"));
			row.put("bcye", acc.optDouble("bcye"));
			row.put("hth", "HT" + acc.optString("hh"));
			row.put("jym", Data.md5(acc.optString("jfh")).substring(0, 6));
			row.put("fqh", acc.optString("jfh"));
			row.put("rcode", "00");
		} else {
			row.put("retstate", Long.parseLong(acc.optString("oweamt")) > 0 ? "1" : "0");
			row.put("ftype", item);
			row.put("oweamt", acc.optString("oweamt"));
			row.put("realoweamt", acc.optString("oweamt"));
			row.put("accountamt", acc.optString("accountamt"));
			row.put("terno", "T" + acc.optString("hh"));
			row.put("custphone", acc.optString("custphone"));
			row.put("certtype", acc.optString("certtype"));
			row.put("certno", acc.optString("certno"));
			row.put("merchano", "M" + house.optString("orgcode"));
			row.put("channeltype", "02");
			row.put("custaddress", house.optString("fcjtdz"));
			row.put("err", "");
		}
		return row;
	}

	/** A request's address code; saved contacts send their fields as "code:name". */
	private static String code(JSONObject req, String key) {
		String value = req.optString(key);
		return value.contains(":") ? value.substring(0, value.indexOf(':')) : value;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String returnJson(JSONArray rows) {
		JSONObject result = new JSONObject();
		result.put("returnJson", rows);
		return result.toString();
	}
}
