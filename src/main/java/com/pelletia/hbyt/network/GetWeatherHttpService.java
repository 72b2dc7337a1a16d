package com.pelletia.hbyt.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 获取天气数据
 */
public class GetWeatherHttpService {

	/**
	 * GET请求，返回内容（gzip压缩的内容先解压）
	 * @param url
	 * @return 响应内容，请求失败时为null
	 * @throws IOException
	 */
	public static String HttpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = readAll(conn.getInputStream());
			// gzip数据以0x1f 0x8b开头
			if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
				data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
			}
			return new String(data, "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}
}
