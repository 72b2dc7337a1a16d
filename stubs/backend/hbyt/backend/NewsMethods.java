/*
 * Replacement backend: the methods of the news centre and questionnaires.
 */
package hbyt.backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NewsMethods {

	private final Data data;

	public NewsMethods(BackendServer server) {
		this.data = server.data;
	}

	/** An article with its first COUNT approved comments (ADDLIST). */
	public String getNewsContent(JSONObject req) {
		JSONObject news = data.find("news", "CONTENTID", req.optString("CONTENTID"));
		JSONObject result = new JSONObject();
		if (news == null) {
			result.put("response", "404");
			return result.toString();
		}
		result.put("response", "0000");
		result.put("CONTENTID", news.optString("CONTENTID"));
		result.put("TITLE", Data.url(news.optString("TITLE")));
		result.put("CONTENT", news.optString("CONTENT"));
		result.put("DATE", news.optString("DATE"));
		result.put("ORIGIN", Data.url(news.optString("ORIGIN")));
		result.put("AUTHER", Data.url(news.optString("AUTHER")));
		result.put("ADDLIST", comments(news.optString("CONTENTID"), "-1", req.optString("COUNT", "10")));
		return result.toString();
	}

	/** The next page of approved comments after COMMENTID. */
	public String getNewsComment(JSONObject req) {
		JSONObject result = new JSONObject();
		result.put("response", "0000");
		result.put("LIST", comments(req.optString("CONTENTID"), req.optString("COMMENTID"), req.optString("COUNT", "10")));
		return result.toString();
	}

	/** A logged-in user's comment, stored unapproved: it is listed once the staff approve it. */
	public String saveNewsComment(JSONObject req) throws Exception {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		String id = req.optString("CONTENTID");
		if (data.find("news", "CONTENTID", id) == null) {
			result.put("response", "404");
			return result.toString();
		}
		JSONObject comment = new JSONObject();
		comment.put("COMMENTID", data.nextId());
		comment.put("CONTENTID", id);
		comment.put("USERID", user.optString("uid"));
		comment.put("USERNAME", user.optString("cardname"));
		comment.put("DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comment.put("COMMENT", URLDecoder.decode(req.optString("CONTENT"), "UTF-8"));
		comment.put("APPROVED", false);
		data.list("newsComments").add(0, comment);
		result.put("response", "0000");
		result.put("ADDLIST", comments(id, "-1", req.optString("COUNT", "10")));
		return result.toString();
	}

	/** Approved comments of an article, newest first, the COUNT after the one with id after ("-1": from the start). */
	private JSONArray comments(String contentId, String after, String count) {
		JSONArray list = new JSONArray();
		boolean passed = "-1".equals(after);
		for (Object o : data.list("newsComments")) {
			JSONObject c = (JSONObject) o;
			if (!c.optString("CONTENTID").equals(contentId) || !c.optBoolean("APPROVED")) {
				continue;
			}
			if (!passed) {
				passed = c.optString("COMMENTID").equals(after);
				continue;
			}
			if (list.size() == Integer.parseInt(count)) {
				break;
			}
			JSONObject row = new JSONObject();
			row.put("COMMENTID", c.optString("COMMENTID"));
			row.put("USERID", c.optString("USERID"));
			row.put("USERNAME", c.optString("USERNAME"));
			row.put("DATE", c.optString("DATE"));
			row.put("COMMENT", Data.url(c.optString("COMMENT")));
			list.add(row);
		}
		return list;
	}

	/**
	 * Questionnaires of a kind (TYPE) and service area (SRVS, not used for the medical kind 300), in progress (ISPRS 1)
	 * or past (ISPRS 0), the COUNT after VOTEID ("-1": from the start; COUNT "": all).
	 */
	public String getQuestionList(JSONObject req) {
		String type = req.optString("TYPE");
		String after = req.optString("VOTEID");
		String count = req.optString("COUNT");
		boolean passed = "-1".equals(after) || after.length() == 0;
		JSONArray list = new JSONArray();
		for (Object o : data.list("questionnaires")) {
			JSONObject q = (JSONObject) o;
			if (!q.optString("TYPE").equals(type) || !q.optString("ISPRS").equals(req.optString("ISPRS"))
					|| !type.equals("300") && !q.optString("SRVS").equals(req.optString("SRVS"))) {
				continue;
			}
			if (!passed) {
				passed = q.optString("VOTEID").equals(after);
				continue;
			}
			if (count.length() > 0 && list.size() == Integer.parseInt(count)) {
				break;
			}
			JSONObject row = new JSONObject();
			row.put("VOTEID", q.optString("VOTEID"));
			row.put("TITLE", Data.url(q.optString("TITLE")));
			list.add(row);
		}
		JSONObject result = new JSONObject();
		result.put("response", "0000");
		result.put("LIST", list);
		return result.toString();
	}

	/** One questionnaire with its questions (SUBTOPICS) and their choices (ITEM_LIST). */
	public String getQuestion(JSONObject req) {
		JSONObject q = data.find("questionnaires", "VOTEID", req.optString("VOTETOPIC_ID"));
		JSONObject result = new JSONObject();
		if (q == null) {
			result.put("response", "404");
			return result.toString();
		}
		JSONArray subs = new JSONArray();
		for (Object o : q.getJSONArray("SUBTOPICS")) {
			JSONObject s = (JSONObject) o;
			JSONArray items = new JSONArray();
			for (Object i : s.getJSONArray("ITEM_LIST")) {
				JSONObject item = new JSONObject();
				item.put("VI_ID", ((JSONObject) i).optString("VI_ID"));
				item.put("VI_TITLE", Data.url(((JSONObject) i).optString("VI_TITLE")));
				items.add(item);
			}
			JSONObject sub = new JSONObject();
			sub.put("SUB_ID", s.optString("SUB_ID"));
			sub.put("SUB_TITLE", Data.url(s.optString("SUB_TITLE")));
			sub.put("SUB_TYPE", s.optString("SUB_TYPE"));
			sub.put("ITEM_LIST", items);
			subs.add(sub);
		}
		result.put("response", "0000");
		result.put("VOTETOPIC_ID", q.optString("VOTEID"));
		result.put("TITLE", Data.url(q.optString("TITLE")));
		result.put("DESCRIPTION", Data.url(q.optString("DESCRIPTION")));
		result.put("SUBTOPICS", subs);
		return result.toString();
	}

	/** Stores one filled-in questionnaire (anonymous: no user in the call). */
	public String saveQuestion(JSONObject req) throws Exception {
		JSONObject result = new JSONObject();
		if (data.find("questionnaires", "VOTEID", req.optString("VOTETOPIC_ID")) == null) {
			result.put("response", "404");
			return result.toString();
		}
		if (req.optString("AGE").length() == 0 || req.optString("SEX").length() == 0
				|| req.optString("CULTURE").length() == 0 || req.optString("VILLAGE").length() == 0) {
			result.put("response", "0002");
			return result.toString();
		}
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "VOTETOPIC_ID", "VILLAGE", "AGE", "SEX", "CULTURE", "POPULACE" }) {
			answer.put(key, req.optString(key));
		}
		answer.put("ADVISE", URLDecoder.decode(req.optString("ADVISE"), "UTF-8"));
		answer.put("SUBTOPICS", req.optJSONArray("SUBTOPICS") == null ? new JSONArray() : req.getJSONArray("SUBTOPICS"));
		data.list("questionAnswers").add(answer);
		result.put("response", "0000");
		return result.toString();
	}
}
