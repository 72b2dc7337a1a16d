/*
 * Replacement backend: the methods of the start, home screen and account (login, home pictures and notices,
 * weather, update information).
 */
package hbyt.backend;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CoreMethods {

	private final Data data;

	public CoreMethods(BackendServer server) {
		this.data = server.data;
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
}
