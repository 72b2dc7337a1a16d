/*
 * Replacement backend: the methods of the personal centre (profile, avatar, password, contacts, messages, feedback).
 * Contacts keep address codes; their names and linkAddress are made from the "addresses" tree when read.
 * Messages with an empty cardnumber are broadcast to every user (type "00", they cannot be deleted); a message
 * counts as read for a user once he has opened it (033).
 */
package hbyt.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GrzxMethods {

	private final Data data;

	public GrzxMethods(BackendServer server) {
		this.data = server.data;
	}

	private static String reply(String key, String value) {
		JSONObject result = new JSONObject();
		result.put(key, value);
		return result.toString();
	}

	public String logoutHandlerItf(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		user.put("ticket", "");
		return reply("statue", "0000");
	}

	/** The name of an address code, or "" for none. */
	private String addressName(String code) {
		JSONObject a = data.find("addresses", "code", code);
		return a == null ? "" : a.optString("name");
	}

	private String address(String area, String community, String building, String unit, String room) {
		return addressName(area) + addressName(community) + addressName(building) + unit + "单元" + room;
	}

	public String showPersonCenterHandlerItf(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject row = new JSONObject();
		row.put("imgsrc", user.optString("imgsrc"));
		row.put("cardnumber", user.optString("cardnumber"));
		row.put("cardname", user.optString("cardname"));
		row.put("gender", user.optString("sex"));
		row.put("address", address(user.optString("servicearea"), user.optString("housecommunity"), user.optString("housenum"),
				user.optString("houseunit"), user.optString("houseroom")));
		row.put("tel", user.optString("tel"));
		for (String key : new String[] { "email", "householderRlation", "birthdate", "nation", "culturelevel", "homeplace", "workunit" }) {
			row.put(key, Data.url(user.optString(key)));
		}
		JSONArray list = new JSONArray();
		list.add(row);
		JSONObject result = new JSONObject();
		result.put("statue", "0000");
		result.put("returnList", list);
		return result.toString();
	}

	public String updatePersonCenterHandlerItf(JSONObject req) throws Exception {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		String tel = req.optString("TEL");
		if (!tel.equals(user.optString("tel"))) {
			// the code CoreMethods.telCodeHandlerItf "sent" to the new phone at SENDTIME, good for 120 seconds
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
			if (System.currentTimeMillis() - Long.parseLong(sms.optString("time")) > 120000) {
				return reply("statue", "0002");
			}
			data.list("smsCodes").remove(sms);
			user.put("tel", tel);
		}
		String[][] keys = { { "EMAIL", "email" }, { "HOUSEHOLDERRLATION", "householderRlation" }, { "BIRTHDATE", "birthdate" },
				{ "NATION", "nation" }, { "CULTURELEVEL", "culturelevel" }, { "HOMEPLACE", "homeplace" }, { "WORKUNIT", "workunit" } };
		for (String[] key : keys) {
			user.put(key[1], java.net.URLDecoder.decode(req.optString(key[0]), "UTF-8"));
		}
		return reply("statue", "0000");
	}

	public String uploadImage(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		String image = req.optString("IMAGE");
		if (image.length() == 0) {
			return reply("statue", "0001");
		}
		JSONObject row = new JSONObject();
		row.put("id", data.nextId());
		row.put("image", image);
		data.list("avatars").add(row);
		user.put("imgsrc", "/avatar?id=" + row.optString("id"));
		JSONObject result = new JSONObject();
		result.put("statue", "0000");
		result.put("imgsrc", user.optString("imgsrc"));
		return result.toString();
	}

	/** An uploaded avatar, as the PNG bytes the app sent. */
	public Object page_avatar(String query) {
		JSONObject row = data.find("avatars", "id", BackendServer.param(query, "id"));
		return row == null ? "" : java.util.Base64.getDecoder().decode(row.optString("image"));
	}

	public String modifyPassWordHandlerItf(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		if (!user.optString("password").equals(req.optString("OLDPWD"))) {
			return reply("statue", "0002");
		}
		user.put("password", req.optString("NEWPWD"));
		return reply("statue", "0000");
	}

	public String saveYJ(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject row = new JSONObject();
		row.put("id", data.nextId());
		row.put("uid", user.optString("uid"));
		row.put("advice", req.optString("advice"));
		row.put("contact", req.optString("cardnumber"));
		data.list("feedback").add(row);
		return reply("statue", "0000");
	}

	/** The user's contacts, paged: pageNo is the number of pages already sent ("0" on a refresh). */
	public String personContact(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		int size = Integer.parseInt(req.optString("pageSize", "15"));
		int page = "1".equals(req.optString("upAndDown")) ? 0 : Integer.parseInt(req.optString("pageNo", "0"));
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Object o : data.list("contacts")) {
			if (((JSONObject) o).optString("userId").equals(user.optString("uid"))) {
				mine.add((JSONObject) o);
			}
		}
		JSONArray list = new JSONArray();
		for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
			JSONObject c = mine.get(i);
			JSONObject row = new JSONObject();
			for (String key : new String[] { "id", "personName", "serverArea", "community", "building", "unit", "houseNum" }) {
				row.put(key, c.optString(key));
			}
			row.put("linkAddress", address(c.optString("serverArea"), c.optString("community"), c.optString("building"),
					c.optString("unit"), c.optString("houseNum")));
			list.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("respState", "0000");
		result.put("list", list);
		result.put("pageState", mine.size() > (page + 1) * size ? "1" : "0");
		result.put("pageNo", String.valueOf(page + 1));
		return result.toString();
	}

	private JSONObject contact(JSONObject user, String id) {
		JSONObject c = data.find("contacts", "id", id);
		return c != null && c.optString("userId").equals(user.optString("uid")) ? c : null;
	}

	public String mobileDelOnePerson(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject c = contact(user, req.optString("id"));
		if (c == null) {
			return reply("tip", "0001");
		}
		data.list("contacts").remove(c);
		return reply("tip", "0000");
	}

	/** The code of a "code:name" address part; "null" (not picked again on the edit screen) keeps the old code. */
	private static String code(String part, String old) {
		String code = part.substring(0, Math.max(0, part.indexOf(':')));
		return code.equals("null") && old != null ? old : code;
	}

	/** Stores the request's contact fields into c, or answers the failure: "0001" or "exitThisAddress". */
	private String saveContact(JSONObject user, JSONObject req, JSONObject c, boolean isNew) {
		String area = code(req.optString("severArea"), isNew ? null : c.optString("serverArea"));
		String community = code(req.optString("community"), isNew ? null : c.optString("community"));
		String building = code(req.optString("building"), isNew ? null : c.optString("building"));
		if (data.find("addresses", "code", area) == null || data.find("addresses", "code", community) == null
				|| data.find("addresses", "code", building) == null) {
			return "0001";
		}
		for (Object o : data.list("contacts")) {
			JSONObject other = (JSONObject) o;
			if (!other.optString("id").equals(c.optString("id")) && other.optString("userId").equals(user.optString("uid")) && other.optString("building").equals(building)
					&& other.optString("unit").equals(req.optString("unit")) && other.optString("houseNum").equals(req.optString("houseNum"))) {
				return "exitThisAddress";
			}
		}
		c.put("userId", user.optString("uid"));
		c.put("personName", req.optString("personName"));
		c.put("serverArea", area);
		c.put("community", community);
		c.put("building", building);
		c.put("unit", req.optString("unit"));
		c.put("houseNum", req.optString("houseNum"));
		return "0000";
	}

	public String mobileAddOnePersonContact(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId());
		c.put("cardId", "");
		String statue = saveContact(user, req, c, true);
		if ("0000".equals(statue)) {
			data.list("contacts").add(c);
		}
		return reply("statue", statue);
	}

	public String mobilePersonDetailInfo(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject c = contact(user, req.optString("id"));
		JSONArray list = new JSONArray();
		if (c != null) {
			JSONObject row = new JSONObject();
			row.put("personName", c.optString("personName"));
			row.put("serverArea", addressName(c.optString("serverArea")));
			row.put("community", addressName(c.optString("community")));
			row.put("building", addressName(c.optString("building")));
			row.put("unit", c.optString("unit"));
			row.put("houseNum", c.optString("houseNum"));
			row.put("cardId", c.optString("cardId"));
			list.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("returnList", list);
		return result.toString();
	}

	public String mobileUpdateOnePersonContact(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject c = contact(user, req.optString("id"));
		return reply("statue", c == null ? "0001" : saveContact(user, req, c, false));
	}

	/** The messages the user sees: his own and the broadcast ones, newest first. */
	private List<JSONObject> messages(JSONObject user) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (Object o : data.list("messages")) {
			String card = ((JSONObject) o).optString("cardnumber");
			if (card.length() == 0 || card.equals(user.optString("cardnumber"))) {
				mine.add((JSONObject) o);
			}
		}
		Collections.sort(mine, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("rkrq"), a.optLong("rkrq"));
			}
		});
		return mine;
	}

	private JSONObject message(JSONObject user, String id) {
		for (JSONObject m : messages(user)) {
			if (m.optString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject time(long ms) {
		JSONObject t = new JSONObject();
		t.put("time", ms);
		return t;
	}

	private static String returnJson(JSONObject row) {
		JSONArray rows = new JSONArray();
		if (row != null) {
			rows.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("returnJson", rows);
		return result.toString();
	}

	/** A page of messages: the pageSize newest ones older than rkrq (epoch ms; "" = from the newest). */
	public String trade029(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		List<JSONObject> mine = messages(user);
		int size = Integer.parseInt(req.optString("pageSize", "15"));
		String before = req.optString("rkrq");
		JSONArray page = new JSONArray();
		for (JSONObject m : mine) {
			if (page.size() < size && (before.length() == 0 || m.optLong("rkrq") < Long.parseLong(before))) {
				JSONObject row = new JSONObject();
				row.put("id", m.optString("id"));
				row.put("title", m.optString("title"));
				row.put("type", m.optString("type"));
				row.put("rkrq", time(m.optLong("rkrq")));
				page.add(row);
			}
		}
		JSONObject result = new JSONObject();
		result.put("totalCount", mine.size());
		result.put("dataPageList", page);
		return returnJson(result);
	}

	/** The number of the user's messages he has not opened. */
	public String trade030(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		int count = 0;
		for (JSONObject m : messages(user)) {
			if (!m.getJSONArray("readBy").contains(user.optString("cardnumber"))) {
				count++;
			}
		}
		JSONObject result = new JSONObject();
		result.put("count", count);
		return returnJson(result);
	}

	public String trade032(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject m = message(user, req.optString("id"));
		boolean deleted = m != null && !"00".equals(m.optString("type"));
		if (deleted) {
			data.list("messages").remove(m);
		}
		JSONObject result = new JSONObject();
		result.put("delResult", String.valueOf(deleted));
		return returnJson(result);
	}

	public String trade033(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject m = message(user, req.optString("id"));
		if (m == null) {
			return returnJson(null);
		}
		if (!m.getJSONArray("readBy").contains(user.optString("cardnumber"))) {
			m.getJSONArray("readBy").add(user.optString("cardnumber"));
		}
		JSONObject row = new JSONObject();
		row.put("title", m.optString("title"));
		row.put("content", m.optString("content"));
		row.put("rkrq", time(m.optLong("rkrq")));
		return returnJson(row);
	}
}
