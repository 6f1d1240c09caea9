package com.ixbero.xiuyixiu;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixbero.xiuyixiu.activity.ZhongjiangjiluActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Setup shared by the records / prize tests: direct calls on the backend and the extras the wins list hands on. */
final class Wins {
	private Wins() {
	}

	/** POSTs an urlencoded form to a backend call (e.g. "/Home/User/addAddress") and returns the JSON reply. */
	static JSONObject call(String call, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app-server.example/index.php?s=" + call).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(form.getBytes(StandardCharsets.UTF_8));
		os.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return new JSONObject(b.toString("UTF-8"));
	}

	/** Adds an address (Name, Telephone, province, city, county, street) for a user; returns its id. */
	static String address(String uid, String name, String tel, String county, String street) throws Exception {
		return call("/Home/User/addAddress", "uid=" + uid + "&Name=" + enc(name) + "&Telephone=" + tel + "&UserProvince=" + enc("北京市")
				+ "&UserCity=" + enc("北京市") + "&UserCounty=" + enc(county) + "&UserAddress=" + enc(street)).getString("addid");
	}

	/** The user's win of period aid/qs as Award/index lists it, with "position" = its index in the list. */
	static JSONObject win(String uid, String aid, String qs) throws Exception {
		JSONArray data = call("/Home/Award/index/userid/" + uid + "/startPage/1", "").getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject w = data.getJSONObject(i);
			if (w.getString("aid").equals(aid) && w.getString("qs").equals(qs)) return w.put("position", i);
		}
		throw new AssertionError("no win " + aid + "/" + qs + " of " + uid);
	}

	/** The extras ZhongjiangjiluActivity puts when a physical prize's row is tapped (ZhongJiangStateActivity). */
	static Intent stateIntent(String uid, String aid, String qs) throws Exception {
		JSONObject w = win(uid, aid, qs);
		int position = w.getInt("position");
		return new Intent().putExtra("startPage", (position / 8 + 1) + "").putExtra("arg2", (position % 8 + 1) + "")
				.putExtra("userid", uid).putExtra("shop_type", w.getString("shop_type")).putExtra("winid", w.getString("id"))
				.putExtra("verify_code_url", w.getString("verify_code_url")).putExtra("qs", w.getString("qs"))
				.putExtra("share_flag", w.getString("share_flag")).putExtra("verify_code", w.getString("verify_code"))
				.putExtra("verify_flag", w.getString("verify_flag"));
	}

	/** Taps the user's win of aid/qs in the wins list (ZhongjiangjiluActivity, user logged in) and returns the screen it starts. */
	static Intent tap(String uid, String aid, String qs) throws Exception {
		int position = win(uid, aid, qs).getInt("position");
		ZhongjiangjiluActivity a = AppTest.start(ZhongjiangjiluActivity.class, null);
		ListView l = list(a.getWindow().getDecorView(), ZhongjiangjiluActivity.class);
		AppTest.waitFor(() -> l.getCount() > position);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		return AppTest.nextStarted(a);
	}

	/** The list view under root whose adapter is declared inside the given class (a fragment's or screen's own adapter). */
	static ListView list(View root, Class<?> owner) {
		if (root instanceof ListView && ((ListView) root).getAdapter() != null
				&& ((ListView) root).getAdapter().getClass().getEnclosingClass() == owner) return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i), owner);
				if (l != null) return l;
			}
		return null;
	}

	static String enc(String v) throws Exception {
		return java.net.URLEncoder.encode(v, "UTF-8");
	}
}
