/*
 * A working replacement of the afinal library (net.tsz.afinal), which no
 * package registry serves: the callback of FinalHttp.
 */
package net.tsz.afinal.http;

/**
 * Called on the main thread by FinalHttp: onSuccess with the response body
 * (a String), onFailure when the request fails.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * @param t
	 *            the cause
	 * @param errorNo
	 *            the HTTP status code, or 0 when no response came
	 * @param strMsg
	 *            a message about the failure
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
