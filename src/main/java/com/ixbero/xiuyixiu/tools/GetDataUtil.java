package com.ixbero.xiuyixiu.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

public class GetDataUtil {

	/**
	 * dp to pixels for the screen's density.
	 */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Countdown text. Above one hour: days, hours and minutes (1天1时1分); one hour or less:
	 * mm:ss:cc with hundredths (02:05:43).
	 */
	public static String gettext(long time) {
		String text = null;
		if (time > 1000 * 60 * 60) {
			long day = time / (1000 * 60 * 60 * 24);
			long hour = (time % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
			long fen = (time % (1000 * 60 * 60)) / (1000 * 60);
			text = day + "天" + hour + "时" + fen + "分";
		} else {
			long min = time / (1000 * 60);
			long sec = (time % (1000 * 60)) / 1000;
			long hundredths = (time % 1000) / 10;
			text = String.format("%02d", min) + ":"
					+ String.format("%02d", sec) + ":"
					+ String.format("%02d", hundredths);
		}
		return text;
	}

	/**
	 * The parameters as a form-encoded body: k1=v1&k2=v2, each key and value URL-encoded with
	 * encode. A null value is sent empty.
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (stringBuffer.length() > 0) {
					stringBuffer.append("&");
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				stringBuffer.append(URLEncoder.encode(entry.getKey(), encode)).append("=")
						.append(URLEncoder.encode(value, encode));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}
}
