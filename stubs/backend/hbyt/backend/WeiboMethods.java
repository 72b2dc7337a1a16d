/*
 * Replacement backend: the methods of the microblog (posts and forwards, likes, comments and replies, reports,
 * follows). Texts are kept URL-encoded as the app sends and reads them, so json-lib never takes one for JSON.
 * Pictures of published posts are kept in the data as Base64 and served at /upload/weibo/pic?id=.
 */
package hbyt.backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WeiboMethods {

	private final Data data;

	public WeiboMethods(BackendServer server) {
		this.data = server.data;
	}

	/** The community's posts, newest first. */
	public String wbList(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("posts")) {
			rows.add(postRow((JSONObject) o, req.optString("userId")));
		}
		return page(rows, req);
	}

	/** The posts and forwards of one user. */
	public String personalblog(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("posts")) {
			if (((JSONObject) o).optString("userId").equals(req.optString("uid"))) {
				rows.add(postRow((JSONObject) o, req.optString("uid")));
			}
		}
		return page(rows, req);
	}

	public String friendCount(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		result.put("status", "0000");
		result.put("careCount", String.valueOf(count("follows", "uid", req.optString("userId"))));
		result.put("fansCount", String.valueOf(count("follows", "fuid", req.optString("userId"))));
		return result.toString();
	}

	/** Likes a post, or takes the like back when the user has liked it already ("0002"). */
	public String zanWb(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		String id = req.optString("weiboId");
		JSONObject result = new JSONObject();
		if (data.find("posts", "weiboId", id) == null) {
			result.put("responseTip", "0001");
		} else if (remove("likes", "weiboId", id, "uid", req.optString("ids")) > 0) {
			result.put("responseTip", "0002");
		} else {
			JSONObject like = new JSONObject();
			like.put("weiboId", id);
			like.put("uid", req.optString("ids"));
			data.list("likes").add(like);
			result.put("responseTip", "0000");
		}
		return result.toString();
	}

	/** Forwards a post with the user's text; the new post refers to the original. */
	public String refoxWb(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		if (data.find("posts", "weiboId", req.optString("copyweiboId")) == null) {
			result.put("responseTip", "0001");
			return result.toString();
		}
		addPost(req.optString("userId"), text(req), "", req.optString("laiyuan"), req.optString("copyweiboId"));
		result.put("responseTip", "0000");
		return result.toString();
	}

	/** Publishes a post; images holds each picture as Base64 JPEG, comma-separated. */
	public String realeaseWb(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		String content = text(req);
		String images = req.optString("images");
		if (content.length() == 0 && images.length() == 0) {
			result.put("responseTip", "0001");
			return result.toString();
		}
		StringBuilder paths = new StringBuilder();
		for (String image : images.length() == 0 ? new String[0] : images.split(",")) {
			JSONObject picture = new JSONObject();
			picture.put("id", data.nextId());
			try {
				picture.put("data", Base64.getEncoder().encodeToString(Base64.getDecoder().decode(image)));
			} catch (IllegalArgumentException e) { // not Base64
				result.put("responseTip", "0001");
				return result.toString();
			}
			data.list("pictures").add(picture);
			paths.append(paths.length() > 0 ? "," : "").append("/upload/weibo/pic?id=").append(picture.optString("id"));
		}
		addPost(req.optString("userId"), content, paths.toString(), req.optString("laiyuan"), "");
		result.put("responseTip", "0000");
		return result.toString();
	}

	/** A picture of a published post. */
	public byte[] page_upload_weibo_pic(String query) {
		JSONObject picture = data.find("pictures", "id", BackendServer.param(query, "id"));
		return picture == null ? new byte[0] : Base64.getDecoder().decode(picture.optString("data"));
	}

	/** Deletes one of the user's posts with its likes and comments. */
	public String delete(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		String id = req.optString("weiboid");
		JSONObject result = new JSONObject();
		JSONObject post = data.find("posts", "weiboId", id);
		if (post == null || !post.optString("userId").equals(user.optString("uid"))) {
			result.put("tip", "0001");
			return result.toString();
		}
		remove("posts", "weiboId", id, null, null);
		remove("likes", "weiboId", id, null, null);
		remove("wbComments", "weiboId", id, null, null);
		result.put("tip", "0000");
		return result.toString();
	}

	/** The comments of one post, newest first. */
	public String getCommentListByWBId(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("wbComments")) {
			JSONObject c = (JSONObject) o;
			if (c.optString("weiboId").equals(req.optString("weiboId"))) {
				JSONObject row = new JSONObject();
				row.put("commentId", c.optString("commentId"));
				row.put("weiboId", c.optString("weiboId"));
				row.put("content", c.optString("content"));
				row.put("ctime", c.optString("ctime"));
				row.put("userId", c.optString("userId"));
				row.put("username", name(c.optString("userId")));
				row.put("userImg", img(c.optString("userId")));
				rows.add(row);
			}
		}
		return page(rows, req);
	}

	/** A comment on a post, addressed to its author (replyUid). */
	public String commentWb(JSONObject req) {
		return addComment(req, "");
	}

	/** A reply to a comment, addressed to the comment's author (replyUid). */
	public String replyWb(JSONObject req) {
		return addComment(req, req.optString("replyCommentId"));
	}

	/** The comments and replies others addressed to the user. */
	public String getRecCommentList(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		String me = req.optString("userId");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("wbComments")) {
			JSONObject c = (JSONObject) o;
			if (c.optString("replyuid").equals(me) && !c.optString("userId").equals(me)) {
				rows.add(commentRow(c));
			}
		}
		return page(rows, req);
	}

	/** The comments and replies the user wrote. */
	public String getSendCommentList(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("wbComments")) {
			JSONObject c = (JSONObject) o;
			if (c.optString("userId").equals(req.optString("userId"))) {
				JSONObject row = commentRow(c);
				row.put("replyname", name(c.optString("replyuid")));
				rows.add(row);
			}
		}
		return page(rows, req);
	}

	/** Deletes one of the user's comments. */
	public String deleteById(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		String id = req.optString("commentId");
		JSONObject comment = data.find("wbComments", "commentId", id);
		JSONObject result = new JSONObject();
		if (comment == null || !comment.optString("userId").equals(user.optString("uid"))) {
			result.put("tip", "0001");
			return result.toString();
		}
		remove("wbComments", "commentId", id, null, null);
		result.put("tip", "0000");
		return result.toString();
	}

	/** Reports a post with a reason. */
	public String jubaoWb(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		if (data.find("posts", "weiboId", req.optString("weiboId")) == null || text(req).length() == 0) {
			result.put("responseTip", "0001");
			return result.toString();
		}
		JSONObject report = new JSONObject();
		report.put("reportId", data.nextId());
		report.put("weiboId", req.optString("weiboId"));
		report.put("userId", req.optString("userId"));
		report.put("wbUserId", req.optString("wbUserId"));
		report.put("content", text(req));
		report.put("ctime", now());
		data.list("reports").add(report);
		result.put("responseTip", "0000");
		return result.toString();
	}

	/** People (tip 111) or posts (tip 222) whose name or text holds the search text; "0002" when none do. */
	public String search(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		String me = req.optString("uid");
		String word = decode(req.optString("content")).trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if ("111".equals(req.optString("tip"))) {
			for (Object o : data.list("users")) {
				JSONObject u = (JSONObject) o;
				if (u.optString("cardname").contains(word)) {
					rows.add(personRow(u.optString("uid"), me));
				}
			}
		} else {
			for (Object o : data.list("posts")) {
				if (decode(((JSONObject) o).optString("content")).contains(word)) {
					rows.add(postRow((JSONObject) o, me));
				}
			}
		}
		if (rows.isEmpty()) {
			JSONObject result = new JSONObject();
			result.put("respState", "0002");
			return result.toString();
		}
		return page(rows, req);
	}

	/** Follows (buttontype "0") or unfollows ("1", "2") a user; answers the row's new state. */
	public String friend(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		String me = req.optString("uid");
		String other = req.optString("fuid");
		JSONObject result = new JSONObject();
		if (me.equals(other) || data.find("users", "uid", other) == null) {
			result.put("tip", "0001");
			return result.toString();
		}
		remove("follows", "uid", me, "fuid", other);
		if ("0".equals(req.optString("buttontype"))) {
			JSONObject follow = new JSONObject();
			follow.put("uid", me);
			follow.put("fuid", other);
			data.list("follows").add(0, follow);
		}
		result.put("tip", "0000");
		result.put("buttontype", relation(me, other));
		return result.toString();
	}

	/** The users the user follows. */
	public String myfriend(JSONObject req) {
		return follows(req, req.optString("uid"), "uid", "fuid");
	}

	/** The user's fans. */
	public String myhoney(JSONObject req) {
		return follows(req, req.optString("userId"), "fuid", "uid");
	}

	private String follows(JSONObject req, String me, String mine, String their) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : data.list("follows")) {
			JSONObject f = (JSONObject) o;
			if (f.optString(mine).equals(me)) {
				rows.add(personRow(f.optString(their), me));
			}
		}
		return page(rows, req);
	}

	private String addComment(JSONObject req, String replyTo) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		if (data.find("posts", "weiboId", req.optString("weiboId")) == null || text(req).length() == 0
				|| (replyTo.length() > 0 && data.find("wbComments", "commentId", replyTo) == null)) {
			result.put("responseTip", "0001");
			return result.toString();
		}
		JSONObject comment = new JSONObject();
		comment.put("commentId", data.nextId());
		comment.put("weiboId", req.optString("weiboId"));
		comment.put("userId", req.optString("userId"));
		comment.put("replyuid", req.optString("replyUid"));
		comment.put("replycommentid", replyTo);
		comment.put("content", text(req));
		comment.put("ctime", now());
		data.list("wbComments").add(0, comment);
		result.put("responseTip", "0000");
		return result.toString();
	}

	private void addPost(String userId, String content, String images, String source, String copyweiboId) {
		JSONObject post = new JSONObject();
		post.put("weiboId", data.nextId());
		post.put("userId", userId);
		post.put("content", content);
		post.put("images", images);
		post.put("ctime", now());
		post.put("source", source);
		post.put("copyweiboId", copyweiboId);
		data.list("posts").add(0, post);
	}

	/** A post as the lists show it; a forward carries its original (copy*) too. */
	private JSONObject postRow(JSONObject post, String me) {
		String id = post.optString("weiboId");
		JSONObject row = new JSONObject();
		row.put("userId", post.optString("userId"));
		row.put("username", name(post.optString("userId")));
		row.put("userImg", img(post.optString("userId")));
		row.put("ctime", post.optString("ctime"));
		row.put("source", post.optString("source"));
		row.put("content", post.optString("content"));
		if (post.optString("images").length() > 0) {
			row.put("images", post.optString("images"));
		}
		row.put("transmit", String.valueOf(count("posts", "copyweiboId", id)));
		row.put("comment", String.valueOf(count("wbComments", "weiboId", id)));
		row.put("zancount", String.valueOf(count("likes", "weiboId", id)));
		row.put("weiboId", id);
		row.put("zanstate", find("likes", "weiboId", id, "uid", me) != null ? "1" : "0");
		String copyId = post.optString("copyweiboId");
		row.put("zfState", copyId.length() > 0 ? "1" : "0");
		if (copyId.length() > 0) {
			JSONObject original = data.find("posts", "weiboId", copyId);
			String author = original == null ? "" : original.optString("userId");
			row.put("copyid", author);
			row.put("orginname", name(author));
			row.put("copyweiboId", copyId);
			row.put("copycontent", original == null ? Data.url("此微博已被作者删除") : original.optString("content"));
			if (original != null && original.optString("images").length() > 0) {
				row.put("copyimages", original.optString("images"));
			}
		}
		return row;
	}

	/** A comment as the lists of my comments show it, with its post and the comment it answers. */
	private JSONObject commentRow(JSONObject c) {
		JSONObject post = data.find("posts", "weiboId", c.optString("weiboId"));
		JSONObject answered = data.find("wbComments", "commentId", c.optString("replycommentid"));
		JSONObject row = new JSONObject();
		row.put("userId", c.optString("userId"));
		row.put("commentId", c.optString("commentId"));
		row.put("username", name(c.optString("userId")));
		row.put("userImg", img(c.optString("userId")));
		row.put("ctime", c.optString("ctime"));
		row.put("content", c.optString("content"));
		row.put("weiboid", c.optString("weiboId"));
		row.put("wbcontent", post.optString("content"));
		row.put("replycommentid", c.optString("replycommentid"));
		row.put("replyCommentContent", answered == null ? "" : answered.optString("content"));
		row.put("replyuid", c.optString("replyuid"));
		if (post.optString("images").length() > 0) {
			row.put("images", post.optString("images"));
		}
		return row;
	}

	private JSONObject personRow(String uid, String me) {
		JSONObject row = new JSONObject();
		row.put("userId", uid);
		row.put("username", name(uid));
		row.put("userImg", img(uid));
		row.put("tipOfButt", relation(me, uid));
		return row;
	}

	/** "0" I don't follow them, "1" I follow them, "2" we follow each other. */
	private String relation(String me, String other) {
		if (find("follows", "uid", me, "fuid", other) == null) {
			return "0";
		}
		return find("follows", "uid", other, "fuid", me) != null ? "2" : "1";
	}

	/** One page of rows: pageNo counts pages from 0, and the answer's pageNo is the page to ask for next. */
	private String page(List<JSONObject> rows, JSONObject req) {
		int size = Integer.parseInt(req.optString("pageSize", "15"));
		int no = Integer.parseInt(req.optString("pageNo", "0"));
		JSONArray list = new JSONArray();
		for (int i = no * size; i < rows.size() && i < (no + 1) * size; i++) {
			list.add(rows.get(i));
		}
		JSONObject result = new JSONObject();
		result.put("respState", "0000");
		result.put("list", list);
		result.put("pageState", (no + 1) * size < rows.size() ? "1" : "0");
		result.put("pageNo", String.valueOf(no + 1));
		return result.toString();
	}

	private String name(String uid) {
		JSONObject user = data.find("users", "uid", uid);
		return user == null ? "" : user.optString("cardname");
	}

	private String img(String uid) {
		JSONObject user = data.find("users", "uid", uid);
		return user == null ? "" : user.optString("imgsrc");
	}

	private int count(String list, String key, String value) {
		int n = 0;
		for (Object o : data.list(list)) {
			if (((JSONObject) o).optString(key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	/** The first row whose two keys hold the two values. */
	private JSONObject find(String list, String key, String value, String key2, String value2) {
		for (Object o : data.list(list)) {
			JSONObject row = (JSONObject) o;
			if (row.optString(key).equals(value) && row.optString(key2).equals(value2)) {
				return row;
			}
		}
		return null;
	}

	/** Removes the rows whose key holds the value (and key2 value2 when given); answers how many. */
	private int remove(String list, String key, String value, String key2, String value2) {
		int n = 0;
		for (Iterator<?> it = data.list(list).iterator(); it.hasNext();) {
			JSONObject row = (JSONObject) it.next();
			if (row.optString(key).equals(value) && (key2 == null || row.optString(key2).equals(value2))) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	/** The request's text field in the one encoding the data keeps. */
	private static String text(JSONObject req) {
		return Data.url(decode(req.optString("content")));
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
