/*
 * A working replacement of the afinal library (net.tsz.afinal), which no
 * package registry serves: HTTP requests on a background thread, the
 * callback on the main thread with the response body as a String.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private static final int TIMEOUT = 10000;

	public FinalHttp() {
	}

	public void get(String url, AjaxCallBack<Object> callBack) {
		request(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
		request(url, params == null ? "" : params.getParamString(), callBack);
	}

	/**
	 * GET when body is null, else a form POST of body.
	 */
	private void request(final String url, final String body, final AjaxCallBack<Object> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setUseCaches(false);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream os = conn.getOutputStream();
						os.write(body.getBytes("UTF-8"));
						os.flush();
						os.close();
					}
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						final int errorNo = code;
						final String msg = conn.getResponseMessage();
						conn.disconnect();
						handler.post(new Runnable() {
							public void run() {
								callBack.onFailure(new IOException("HTTP " + errorNo), errorNo, msg);
							}
						});
						return;
					}
					// the server escapes all non-ASCII characters, so UTF-8 reads it whole
					final String result = readString(conn.getInputStream());
					conn.disconnect();
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final IOException e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
