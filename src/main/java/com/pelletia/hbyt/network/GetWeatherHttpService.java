/*
 * Fetches a URL's body as UTF-8 text and peeks at the first two bytes to decide whether to gunzip
 * it. UpdateManager uses it to read the update file.
 */
package com.pelletia.hbyt.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 获取天气数据
 */
public class GetWeatherHttpService {

	/**
	 * GET请求，返回响应内容（gzip压缩的内容先解压）
	 * @param url
	 * @return 响应内容
	 * @throws IOException
	 */
	public static String HttpGet(String url) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new URL(url).openStream());
		// Marking two bytes lets reset rewind after the peek, so the decoder or the plain reader
		// still sees the header bytes.
		in.mark(2);
		boolean gzip = in.read() == 0x1f && in.read() == 0x8b;// gzip数据以0x1f 0x8b开头
		in.reset();
		InputStream is = gzip ? new GZIPInputStream(in) : in;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}
}
