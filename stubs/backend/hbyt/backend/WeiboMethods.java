/*
 * Replacement backend: the methods of the microblog.
 */
package hbyt.backend;

import net.sf.json.JSONObject;

public class WeiboMethods {

	private final Data data;

	public WeiboMethods(BackendServer server) {
		this.data = server.data;
	}
}
