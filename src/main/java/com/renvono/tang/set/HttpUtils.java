/*
 * Performs one blocking HTTP request with form-encoded parameters and returns the answer as text.
 * Every failure, including a non-200 status, collapses to null, and on Android the call must run
 * off the main thread.
 */
package com.renvono.tang.set;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

	/** Setting: a base such as http://127.0.0.1:8080 that takes the place of every request's scheme, host and port. */
	public static final String SERVER = "renvono.server";

	/**
	 * Sends the form keys=values, as a query (method 0, GET) or as the body (method 1, POST).
	 * Returns the answer's text, or null when the request fails.
	 */
	public String getJson(String url, String[] keys, String[] values, int method) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keys.length; i++) {
				// Keys and values are paired by index, and a null value is sent empty: keys
				// {"uid","pwd"} with values {"7", null} give "uid=7&pwd=".
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
			String server = System.getProperty(SERVER);
			if (server != null) {
				// getFile keeps the path and query, so a request for /search_balance goes to the
				// base followed by /search_balance.
				url = server + new URL(url).getFile();
			}
			// With GET and no keys, the url still gains a trailing "?".
			HttpURLConnection conn = (HttpURLConnection) new URL(method == 0 ? url + "?" + form : url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (method == 1) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
