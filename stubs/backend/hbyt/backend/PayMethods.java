/*
 * Replacement backend: the methods of the payment platform and its bank pages.
 */
package hbyt.backend;

import net.sf.json.JSONObject;

public class PayMethods {

	private final Data data;

	public PayMethods(BackendServer server) {
		this.data = server.data;
	}
}
