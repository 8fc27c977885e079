/*
 * Single POST client for the SDK's server. Utils.getData encrypts and form-encodes the request
 * map, which is sent as the data field. The reply body is returned as UTF-8 text for the caller to
 * decrypt. The call blocks, so callers run it off the main thread, as PayInfoAsyncTask does.
 */
package com.telmerel.sdk.net;

import com.telmerel.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetManager {

	/**
	 * 发送一次 POST 请求，返回应答内容；请求失败时返回 null。地址可由系统属性 sdk.url 指定。
	 */
	public static String HttpPost(Map<String, Object> map) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(System.getProperty("sdk.url", UrlManager.URL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// If getData fails it returns an empty string, and the body is just data=.
			out.write(("data=" + Utils.getData(map)).getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, the same as a network error, so callers cannot
			// tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
