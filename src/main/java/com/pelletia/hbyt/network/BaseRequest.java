/*
 * Plain URL-connection helpers. Both request methods form-encode the name/value pairs in UTF-8 as
 * a=1&b=2: GET appends them to the URL and POST writes them as the body. Both return the raw
 * response stream, which inputToString reads to the end, closes and decodes.
 */
package com.pelletia.hbyt.network;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 类功能描述：基础网络请求（GET/POST）
 */
public class BaseRequest {

	/**
	 * GET请求，参数拼接在地址后
	 */
	public InputStream getConnRequest(ArrayList<NameValuePair> params, String url) throws IOException {
		// 调用处的地址已以"?"结尾
		return new URL(url + encode(params)).openStream();
	}

	/**
	 * POST请求，参数以表单形式提交
	 */
	public InputStream postConnRequest(ArrayList<NameValuePair> params, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		// With setDoOutput set the request is a POST, and the body has to be written and closed
		// before getInputStream reads the response.
		os.write(encode(params).getBytes("UTF-8"));
		os.close();
		return conn.getInputStream();
	}

	/**
	 * 将输入流转换为字符串
	 */
	public String inputToString(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return new String(bos.toByteArray(), charset);
	}

	private String encode(ArrayList<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : params) {
			// The separator goes before every pair except the first. The pairs (a, "x y") and (b,
			// "1") encode as "a=x+y&b=1".
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(nvp.getName(), "UTF-8")).append("=")
					.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
