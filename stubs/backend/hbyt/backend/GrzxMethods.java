/*
 * Replacement backend: the methods of the personal centre.
 */
package hbyt.backend;

import net.sf.json.JSONObject;

public class GrzxMethods {

	private final Data data;

	public GrzxMethods(BackendServer server) {
		this.data = server.data;
	}
}
