/*
 * Replacement backend: the methods of the start, home screen and account (login, home pictures and notices,
 * register, find password, weather, update information, area map points).
 * An SMS code sent (register or find password) is kept in the list "smsCodes" (tel, cardnumber, code, time, token)
 * instead of being sent; it is good for 120 seconds, as the screens say.
 */
package hbyt.backend;

import java.util.Random;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CoreMethods {

	private static final long CODE_LIFE = 120000;

	private final Data data;
	private final BackendServer server;
	private final Random random = new Random();

	public CoreMethods(BackendServer server) {
		this.data = server.data;
		this.server = server;
	}

	private static String reply(String key, String value) {
		JSONObject result = new JSONObject();
		result.put(key, value);
		return result.toString();
	}

	public String loginHandlerItf(JSONObject req) {
		JSONObject result = new JSONObject();
		String num = req.optString("LOGINNUM");
		JSONObject user = data.find("users", "cardnumber", num);
		if (user == null) {
			user = data.find("users", "tel", num);
		}
		if (user == null || !user.optString("password").equals(req.optString("PWD"))) {
			result.put("statue", "0001");
			result.put("returnList", new JSONArray());
			return result.toString();
		}
		user.put("ticket", Data.md5(user.optString("cardnumber") + System.nanoTime()));
		JSONObject row = new JSONObject();
		row.put("uid", user.optString("uid"));
		row.put("cardnumber", user.optString("cardnumber"));
		row.put("cardname", user.optString("cardname"));
		row.put("imgsrc", user.optString("imgsrc"));
		row.put("ticket", user.optString("ticket"));
		JSONArray list = new JSONArray();
		list.add(row);
		String card = user.optString("cardnumber");
		String initial = Data.md5(card.substring(card.length() - 6));
		result.put("statue", user.optString("password").equals(initial) ? "0002" : "0000");
		result.put("returnList", list);
		return result.toString();
	}

	public String getMainPics(JSONObject req) {
		return data.list("mainPics").toString();
	}

	public String getNewsList(JSONObject req) {
		int count = Integer.parseInt(req.optString("COUNT", "15"));
		boolean fresh = !"0".equals(req.optString("ISFRESH"));
		String after = req.optString("CONTENTID");
		JSONArray list = new JSONArray();
		boolean passed = fresh || "-1".equals(after);
		for (Object o : data.list("news")) {
			JSONObject news = (JSONObject) o;
			if (!news.optString("TYPE").equals(req.optString("TYPE"))) {
				continue;
			}
			if (!passed) {
				passed = news.optString("CONTENTID").equals(after);
				continue;
			}
			if (list.size() == count) {
				break;
			}
			JSONObject row = new JSONObject();
			row.put("CONTENTID", news.optString("CONTENTID"));
			row.put("TYPE", news.optString("TYPE"));
			row.put("SORT", news.optString("DATE"));
			row.put("TITLE", Data.url(news.optString("TITLE")));
			row.put("SUBTITLE", Data.url(news.optString("SUBTITLE")));
			row.put("IMG", news.optString("IMG"));
			row.put("DATE", news.optString("DATE"));
			list.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("response", "0000");
		result.put("LIST", list);
		return result.toString();
	}

	public String queryAddressCode(JSONObject req) {
		JSONArray list = new JSONArray();
		for (Object o : data.list("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.optString("type").equals(req.optString("type")) && a.optString("parent").equals(req.optString("code"))) {
				JSONObject row = new JSONObject();
				row.put("code", a.optString("code"));
				row.put("name", a.optString("name"));
				list.add(row);
			}
		}
		JSONObject result = new JSONObject();
		result.put("response", "0000");
		result.put("list", list);
		return result.toString();
	}

	public String cardnumberUnique(JSONObject req) {
		return reply("statue", data.find("users", "cardnumber", req.optString("CARDID")) == null ? "unused" : "used");
	}

	public String telUnique(JSONObject req) {
		return reply("statue", data.find("users", "tel", req.optString("TEL")) == null ? "unused" : "used");
	}

	/** "Sends" a new 6-digit code to the phone: keeps it and returns its row. */
	private JSONObject sendCode(String tel, String cardnumber) {
		JSONObject row = new JSONObject();
		row.put("tel", tel);
		row.put("cardnumber", cardnumber);
		row.put("code", String.format("%06d", random.nextInt(1000000)));
		row.put("time", String.valueOf(System.currentTimeMillis()));
		row.put("token", Data.md5(row.optString("code") + row.optString("time") + data.nextId()));
		data.list("smsCodes").add(row);
		return data.find("smsCodes", "token", row.optString("token"));
	}

	private static boolean expired(JSONObject sms) {
		return System.currentTimeMillis() - Long.parseLong(sms.optString("time")) > CODE_LIFE;
	}

	public String telCodeHandlerItf(JSONObject req) {
		JSONObject sms = sendCode(req.optString("TEL"), "");
		JSONObject result = new JSONObject();
		result.put("statue", "0000");
		result.put("MD5code", Data.md5(sms.optString("code")));
		result.put("sendTime", sms.optString("time"));
		return result.toString();
	}

	public String getProtocol(JSONObject req) {
		JSONObject protocol = data.find("protocols", "TYPE", req.optString("TYPE"));
		if (protocol == null) {
			return reply("response", "0001");
		}
		JSONObject list = new JSONObject();
		list.put("CONTENT", protocol.optString("CONTENT"));
		JSONObject result = new JSONObject();
		result.put("response", "0000");
		result.put("LIST", list);
		return result.toString();
	}

	/** The code part of a "code:name" address field ("" when none was picked). */
	private static String code(String field) {
		return field.contains(":") ? field.substring(0, field.indexOf(':')) : "";
	}

	public String mobileRegisterInfoHandlerItf(JSONObject req) {
		String tel = req.optString("TEL");
		JSONObject sms = null;
		for (Object o : data.list("smsCodes")) {
			JSONObject row = (JSONObject) o;
			if (row.optString("tel").equals(tel) && row.optString("time").equals(req.optString("SENDTIME"))) {
				sms = row;
			}
		}
		if (sms == null || !sms.optString("code").equals(req.optString("TELCODE"))) {
			return reply("statue", "0003");
		}
		if (expired(sms)) {
			return reply("statue", "0002");
		}
		if (data.find("users", "cardnumber", req.optString("CARDID")) != null || data.find("users", "tel", tel) != null) {
			return reply("statue", "0001");
		}
		data.list("smsCodes").remove(sms);
		JSONObject user = new JSONObject();
		user.put("uid", data.nextId());
		user.put("cardnumber", req.optString("CARDID"));
		user.put("cardname", req.optString("CARDNAME"));
		user.put("password", req.optString("PWD"));
		user.put("tel", tel);
		user.put("email", req.optString("EMAIL"));
		user.put("sex", req.optString("GENDER"));
		user.put("imgsrc", "");
		user.put("servicearea", code(req.optString("SERVICEAREA")));
		user.put("housecommunity", code(req.optString("HOUSECOMMUNITY")));
		user.put("housenum", code(req.optString("HOUSENUM")));
		user.put("houseunit", req.optString("HOUSEUNIT"));
		user.put("houseroom", req.optString("HOUSEROOM"));
		user.put("ticket", "");
		data.list("users").add(user);
		return reply("statue", "0000");
	}

	/** Find password, step 1: the account and its phone; sends a code to the phone. */
	public String confirmCardnumber(JSONObject req) {
		JSONObject result = new JSONObject();
		result.put("successFail", "0000");
		JSONObject user = data.find("users", "cardnumber", req.optString("cardnumber"));
		if (user == null) {
			result.put("user", "2222");
			return result.toString();
		}
		result.put("user", "4444");
		if (user.optString("tel").length() == 0) {
			result.put("statue", "1111");
			return result.toString();
		}
		result.put("statue", "0000");
		JSONObject sms = sendCode(user.optString("tel"), user.optString("cardnumber"));
		result.put("send", "3333");
		result.put("telcode", user.optString("tel"));
		result.put("code", sms.optString("token"));
		result.put("time", sms.optString("time"));
		return result.toString();
	}

	/** Find password, step 2: the code typed against the one sent (a code is used once). */
	public String confirmNumValidate(JSONObject req) {
		JSONObject result = new JSONObject();
		result.put("successFail", "0000");
		JSONObject sms = data.find("smsCodes", "token", req.optString("code"));
		if (sms == null || !sms.optString("code").equals(req.optString("number"))) {
			result.put("telStatue", "2222");
		} else if (expired(sms)) {
			result.put("telStatue", "8888");
		} else {
			data.list("smsCodes").remove(sms);
			result.put("telStatue", "1111");
		}
		return result.toString();
	}

	/** Find password, step 3. */
	public String resetPassword(JSONObject req) {
		JSONObject user = data.find("users", "cardnumber", req.optString("cardnumber"));
		if (user == null) {
			return reply("successFail", "0001");
		}
		user.put("password", req.optString("password"));
		return reply("successFail", "0000");
	}

	/** The area map's points: [{"name","lat","lng"}]. */
	public String mapCoordinates(JSONObject req) {
		return data.list("mapPoints").toString();
	}

	/** The update information UpdateManager reads at UPDATESOFT_URL/update.json; url is a path on this server. */
	public String page_cms_update_json(String query) {
		JSONObject update = data.db.getJSONObject("update");
		JSONObject result = new JSONObject();
		result.put("versionName", update.optString("versionName"));
		result.put("url", server.address() + update.optString("url"));
		result.put("description", update.optString("description"));
		return result.toString();
	}

	/**
	 * The weather of one city code (?citykey=) in the shape MainActivity.parseXML reads by position: no
	 * whitespace between elements; root children city, updatetime, wendu, fengli, shidu, fengxiang, sunrise_1,
	 * sunset_1; environment with aqi first and MajorPollutants fifth; forecast with the days' weather elements.
	 */
	public String page_WeatherApi(String query) {
		String key = BackendServer.param(query, "citykey");
		JSONObject w = data.find("weather", "citykey", key);
		if (w == null) {
			throw new IllegalArgumentException("no weather for citykey " + key);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><resp>");
		for (String name : new String[] { "city", "updatetime", "wendu", "fengli", "shidu", "fengxiang", "sunrise_1", "sunset_1" }) {
			element(xml, name, w.optString(name));
		}
		xml.append("<environment>");
		for (String name : new String[] { "aqi", "pm25", "suggest", "quality", "MajorPollutants" }) {
			element(xml, name, w.optString(name));
		}
		xml.append("</environment><forecast>");
		for (Object o : w.getJSONArray("forecast")) {
			JSONObject day = (JSONObject) o;
			xml.append("<weather>");
			element(xml, "date", day.optString("date"));
			element(xml, "high", day.optString("high"));
			element(xml, "low", day.optString("low"));
			for (String half : new String[] { "day", "night" }) {
				JSONObject h = day.getJSONObject(half);
				xml.append("<").append(half).append(">");
				element(xml, "type", h.optString("type"));
				element(xml, "fengxiang", h.optString("fengxiang"));
				element(xml, "fengli", h.optString("fengli"));
				xml.append("</").append(half).append(">");
			}
			xml.append("</weather>");
		}
		return xml.append("</forecast></resp>").toString();
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append("<").append(name).append(">").append(text.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append(">");
	}
}
