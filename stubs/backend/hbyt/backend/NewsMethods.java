/*
 * Replacement backend: the methods of the news centre and questionnaires.
 */
package hbyt.backend;

import net.sf.json.JSONObject;

public class NewsMethods {

	private final Data data;

	public NewsMethods(BackendServer server) {
		this.data = server.data;
	}
}
