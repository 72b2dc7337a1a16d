/*
 * Replacement backend: the methods of the property services.
 */
package hbyt.backend;

import net.sf.json.JSONObject;

public class WyfwMethods {

	private final Data data;

	public WyfwMethods(BackendServer server) {
		this.data = server.data;
	}
}
