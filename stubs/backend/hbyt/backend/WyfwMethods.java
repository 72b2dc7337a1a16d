/*
 * Replacement backend: the methods of the property services.
 */
package hbyt.backend;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WyfwMethods {

	private final Data data;

	public WyfwMethods(BackendServer server) {
		this.data = server.data;
	}

	/** The problem-type tree of a category (8 repairs, 9 complaints) as a flat list, each root followed by its subtree. */
	public String problemType(JSONObject req) {
		if (data.user(req) == null) {
			return data.ticketError(req);
		}
		JSONArray list = new JSONArray();
		for (Object o : data.list("problemTypes")) {
			JSONObject t = (JSONObject) o;
			if (t.optString("categoryId").equals(req.optString("categoryId"))) {
				JSONObject row = new JSONObject();
				row.put("parentProblemId", t.optString("parentProblemId"));
				row.put("problemTypeName", t.optString("problemTypeName"));
				row.put("problemTypeId", t.optString("problemTypeId"));
				list.add(row);
			}
		}
		JSONObject result = new JSONObject();
		result.put("response", list.isEmpty() ? "3005" : "0000");
		result.put("problemType", list);
		return result.toString();
	}

	/** Stores a repair report or a complaint; its problem type must be a leaf of its category. */
	public String problemDeal(JSONObject req) {
		JSONObject user = data.user(req);
		if (user == null) {
			return data.ticketError(req);
		}
		JSONObject result = new JSONObject();
		String typeId = req.optString("problemTypeId");
		JSONObject type = data.find("problemTypes", "problemTypeId", typeId);
		if (type == null || !type.optString("categoryId").equals(req.optString("categoryId"))
				|| data.find("problemTypes", "parentProblemId", typeId) != null) {
			result.put("response", "3005");
			return result.toString();
		}
		JSONObject problem = new JSONObject();
		problem.put("id", data.nextId());
		problem.put("uid", user.optString("uid"));
		for (String key : new String[] { "categoryId", "problemTypeId", "contactPerson", "contactMethod", "accessType",
				"appointment", "address", "detailed", "emergencyType" }) {
			problem.put(key, req.optString(key));
		}
		data.list("problems").add(problem);
		result.put("response", "0000");
		return result.toString();
	}
}
