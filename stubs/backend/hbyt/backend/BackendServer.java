/*
 * Replacement backend for the app (the real one can't be had): a small HTTP server on loopback that answers both SOAP
 * endpoints, serves the files under stubs/files (images, pages), the weather XML and the update information.
 * Its data lives in memory, loaded at start from the one seed file stubs/seed.json. Each part of the app has its
 * methods in its own class (CoreMethods, NewsMethods, ...): a public method String name(JSONObject request) answers the
 * SOAP method of that name; tradeHandle is dispatched on "tradecode" to a method named trade<code>.
 */
package hbyt.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	public static final String CMS_PATH = "/cms/WebService/WebServiceHandlerItf";
	public static final String KSCCS_PATH = "/ksccs-webService/HbytWebserviceItf";
	public static final String FILES_DIR = "stubs/files";

	public final Data data;
	private final HttpServer server;
	private final List<Object> methods = new ArrayList<Object>();

	public BackendServer(int port) throws IOException {
		data = new Data(new String(Files.readAllBytes(new File(System.getProperty("hbyt.seed", "stubs/seed.json")).toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		methods.add(new CoreMethods(this));
		methods.add(new NewsMethods(this));
		methods.add(new PayMethods(this));
		methods.add(new WyfwMethods(this));
		methods.add(new GrzxMethods(this));
		methods.add(new WeiboMethods(this));
	}

	/** Starts the server and points the app at it (the hbyt.server setting). */
	public static BackendServer start() throws IOException {
		BackendServer s = new BackendServer(0);
		s.server.start();
		System.setProperty("hbyt.server", s.address());
		return s;
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		if (path.equals(CMS_PATH) || path.equals(KSCCS_PATH)) {
			soap(ex, body);
			return;
		}
		String query = ex.getRequestURI().getRawQuery();
		String form = "POST".equals(ex.getRequestMethod()) ? new String(body, "UTF-8") : query;
		Object page = call("page" + path.replaceAll("[^A-Za-z0-9]", "_"), form == null ? "" : form);
		if (page != NOT_FOUND) {
			if (page instanceof byte[]) {
				reply(ex, 200, "image/png", (byte[]) page);
				return;
			}
			reply(ex, 200, path.endsWith(".xml") || path.startsWith("/WeatherApi") ? "text/xml;charset=utf-8" : "text/html;charset=utf-8", String.valueOf(page).getBytes("UTF-8"));
			return;
		}
		File f = new File(FILES_DIR, URLDecoder.decode(path, "UTF-8"));
		if (!f.isFile() || path.contains("..")) {
			reply(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String type = f.getName().endsWith(".html") ? "text/html;charset=utf-8" : f.getName().endsWith(".json") ? "application/json" : "image/png";
		reply(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private void soap(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
		Element call = first(first(env));
		String method = call.getLocalName();
		Element arg = first(call);
		String text = arg == null ? "" : arg.getTextContent().trim();
		JSONObject req = text.startsWith("{") ? JSONObject.fromObject(text) : new JSONObject();
		String name = "tradeHandle".equals(method) ? "trade" + req.optString("tradecode") : method;
		Object result = call(name, req);
		String xml;
		if (result == NOT_FOUND) {
			xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no method " + name + "</faultstring></soap:Fault>";
		} else {
			xml = "<ns2:" + method + "Response xmlns:ns2=\"" + call.getNamespaceURI() + "\"><return>"
					+ escape(result == null ? "" : String.valueOf(result)) + "</return></ns2:" + method + "Response>";
		}
		String envelope = "<?xml version=\"1.0\" ?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ xml + "</soap:Body></soap:Envelope>";
		reply(ex, result == NOT_FOUND ? 500 : 200, "text/xml;charset=utf-8", envelope.getBytes("UTF-8"));
	}

	private static final Object NOT_FOUND = new Object();

	private Object call(String name, Object arg) throws Exception {
		for (Object part : methods) {
			for (Method m : part.getClass().getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
					synchronized (data) {
						return m.invoke(part, arg);
					}
				}
			}
		}
		return NOT_FOUND;
	}

	/** One value of a query string or form body, URL-decoded. */
	public static String param(String query, String key) {
		if (query == null) {
			return null;
		}
		try {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0 && pair.substring(0, i).equals(key)) {
					return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	private static Element first(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
