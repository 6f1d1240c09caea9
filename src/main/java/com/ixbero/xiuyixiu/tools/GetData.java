package com.ixbero.xiuyixiu.tools;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * One request to the backend on a background thread. getResult gets the response body on the
 * main thread, and only when the server answered with one.
 */
public abstract class GetData {
	private Map<String, String> params;
	private String url;

	public GetData(Map<String, String> params, String url) {
		this.params = params;
		this.url = url;
	}

	abstract public void getResult(String result);

	/**
	 * Sends the parameters as a form POST.
	 */
	public void startTask() {
		AjaxParams ajaxParams = new AjaxParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			ajaxParams.put(entry.getKey(), entry.getValue());
		}
		new FinalHttp().post(url, ajaxParams, callBack);
	}

	/**
	 * Sends a GET; parameters, if any, go in the query string.
	 */
	public void startGetTask() {
		String getUrl = url;
		if (params != null && !params.isEmpty()) {
			getUrl = url + (url.contains("?") ? "&" : "?")
					+ GetDataUtil.getRequestData(params, "utf-8");
		}
		new FinalHttp().get(getUrl, callBack);
	}

	private AjaxCallBack<Object> callBack = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			if (t != null && t.toString().length() > 0) {
				getResult(t.toString());
			}
		}
	};
}
