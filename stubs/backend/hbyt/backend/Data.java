/*
 * The replacement backend's data: the seed file's JSON, held and changed in memory, with the lookups every part uses.
 */
package hbyt.backend;

import java.net.URLEncoder;
import java.security.MessageDigest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Data {

	public final JSONObject db = new JSONObject();
	private final String seed;
	private int lastId = 1000;

	public Data(String seed) {
		this.seed = seed;
		reset();
	}

	/** Back to the seed file's data. */
	public void reset() {
		db.clear();
		db.putAll(JSONObject.fromObject(seed));
	}

	/** The list of that name in the data, made empty when the seed has none. */
	public JSONArray list(String name) {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	/** The first row of a list whose key holds the value (compared as text), or null. */
	public JSONObject find(String list, String key, Object value) {
		for (Object o : list(list)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(value).equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** The user whose login ticket the request carries (CARDID and TICKET), or null. */
	public JSONObject user(JSONObject req) {
		JSONObject user = find("users", "cardnumber", req.optString("CARDID"));
		if (user == null || !req.optString("TICKET").equals(user.optString("ticket")) || user.optString("ticket").length() == 0) {
			return null;
		}
		return user;
	}

	/** What the server answers a call whose ticket is not the user's: 10086 when the user logged in elsewhere. */
	public String ticketError(JSONObject req) {
		JSONObject user = find("users", "cardnumber", req.optString("CARDID"));
		return user != null && user.optString("ticket").length() > 0 ? "10086" : "10010";
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** URL-encodes a text field as the app decodes it (UTF-8, %20 for spaces). */
	public static String url(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
