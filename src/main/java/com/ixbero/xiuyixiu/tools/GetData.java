package com.ixbero.xiuyixiu.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

/**
 * One request to the backend on a background thread. getResult gets the response body on the
 * main thread, and only when the server answered with one.
 */
public abstract class GetData {
	private Map<String, String> params;
	private String url;
	private Handler handler = new Handler(Looper.getMainLooper());

	public GetData(Map<String, String> params, String url) {
		this.params = params;
		this.url = url;
	}

	abstract public void getResult(String result);

	/**
	 * Sends the parameters as a form POST.
	 */
	public void startTask() {
		new Thread() {
			@Override
			public void run() {
				deliver(request(url, GetDataUtil.getRequestData(params, "utf-8").toString()));
			}
		}.start();
	}

	/**
	 * Sends a GET; parameters, if any, go in the query string.
	 */
	public void startTask1() {
		new Thread() {
			@Override
			public void run() {
				String getUrl = url;
				if (params != null && !params.isEmpty()) {
					getUrl = url + (url.contains("?") ? "&" : "?")
							+ GetDataUtil.getRequestData(params, "utf-8");
				}
				deliver(request(getUrl, null));
			}
		}.start();
	}

	private void deliver(final String result) {
		if (result == null || result.length() == 0) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				getResult(result);
			}
		});
	}

	/**
	 * GET when body is null, else a form POST. Returns the body, or null when there is none.
	 */
	private static String request(String address, String body) {
		String result = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("utf-8"));
				os.flush();
				os.close();
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// the server escapes all non-ASCII characters, so UTF-8 reads it whole
				result = out.toString("utf-8");
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
