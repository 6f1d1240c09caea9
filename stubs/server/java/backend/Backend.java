// Part of the stand-in backend (a replacement of the app's server for tests and local runs).
// HTTP side: listens on port 80 of the host names' address (127.0.0.1), parses ThinkPHP-style URLs, forms and multipart bodies,
// writes ASCII-only JSON/HTML, serves generated PNG images and uploaded files.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {
	private static HttpServer server;
	private static State state;
	private static Api api;

	/** One uploaded file of a multipart body. */
	static class Part { String name, filename; byte[] data; }

	public static synchronized void start() throws Exception {
		if (server != null) return;
		if (state == null) reset();
		HttpServer s = HttpServer.create(new InetSocketAddress(address(), 80), 50);
		s.createContext("/", Backend::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	/** Reloads the seed state (stand-in data/seed.json). */
	/** The address the app's host names resolve to (stubs/hosts), else this machine's loopback. */
	static java.net.InetAddress address() throws Exception {
		try {
			return java.net.InetAddress.getByName("app-server.example");
		} catch (java.net.UnknownHostException e) {
			return java.net.InetAddress.getByName("127.0.0.1");
		}
	}

	public static synchronized void reset() throws Exception {
		state = new State(State.readSeed());
		api = new Api(state);
		replies.clear();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** Test-only: the billing stand-in reports the recharge order paid; credits the balance once. */
	public static synchronized boolean markRechargePaid(String orderid) {
		State.Order o = state.orders.get(orderid);
		if (o == null || o.paid) return false;
		o.paid = true;
		state.users.get(o.uid).balance += o.money;
		return true;
	}

	/** Test-only: ends every running countdown now, so the next call draws those periods. */
	public static synchronized void endCountdowns() {
		long now = System.currentTimeMillis();
		for (State.Product p : state.products.values())
			for (State.Period per : p.periods)
				if (per.state() == 1) per.end = Math.min(per.end, now);
	}

	/** Test-only: the shop redeems the voucher won in period aid/qs (the shop's own system does this, not the app). */
	public static synchronized boolean verifyVoucher(String aid, String qs) {
		State.Period per = state.period(aid, qs);
		State.Win w = per == null ? null : state.winOf(per);
		if (w == null || w.verifyCode.equals("0")) return false;
		w.verify = 1;
		return true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in backend listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	// ---------- request handling ----------

	static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			Object reply;
			synchronized (Backend.class) {
				reply = route(ex, path, body);
			}
			if (reply == null) send(ex, 404, "application/json", json(Api.o("status", 0, "info", "no such call: " + path)));
			else if (reply instanceof byte[]) send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", (byte[]) reply);
			else if (reply instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.US_ASCII));
			else send(ex, 200, "application/json; charset=utf-8", json(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", json(Api.o("status", 0, "info", String.valueOf(e))));
		} finally {
			ex.close();
		}
	}

	static Object route(HttpExchange ex, String path, byte[] body) throws Exception {
		if (path.startsWith("/img/")) return png(path);
		if (state.uploads.containsKey(path)) return state.uploads.get(path);
		if (path.startsWith("/html/") || path.equals("/error.html")) {
			JSONObject pg = state.seed.getJSONObject("pages").optJSONObject(path.replaceAll("^/(html/)?|\\.html$", ""));
			return pg == null ? null : page(pg.getString("title"), pg.getString("body"));
		}
		if (!path.equals("/index.php") && !path.equals("/")) return null;
		Map<String, String> q = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		List<Part> files = new ArrayList<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(type, body, q, files);
		else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), q);
		String[] seg = q.getOrDefault("s", "").split("/");
		List<String> parts = new ArrayList<>();
		for (String x : seg) if (!x.isEmpty()) parts.add(x);
		if (parts.size() < 3 || !parts.get(0).equalsIgnoreCase("home")) return null;
		for (int i = 3; i + 1 < parts.size(); i += 2) q.put(parts.get(i), parts.get(i + 1));
		String reply = replies.get((parts.get(1) + "/" + parts.get(2)).toLowerCase(Locale.ROOT));
		if (reply != null) return reply;
		return api.call(parts.get(1), parts.get(2), q, files);
	}

	/** urlencoded pairs (query string or form body), UTF-8. */
	static void form(String raw, Map<String, String> q) {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(String type, byte[] body, Map<String, String> q, List<Part> files) {
		String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (filename != null) {
				Part p = new Part();
				p.name = name; p.filename = filename; p.data = data;
				files.add(p);
			} else if (name != null) {
				q.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// ---------- output helpers ----------

	/** JSON text with every non-ASCII character written as a backslash-u escape (the app reads GB2312). */
	static byte[] json(Object o) {
		String t = o.toString();
		StringBuilder b = new StringBuilder(t.length());
		for (char c : t.toCharArray()) {
			if (c < 0x80) b.append(c);
			else b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** An HTML page, ASCII only: non-ASCII characters become numeric entities. */
	static String page(String title, String bodyHtml) {
		String t = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ Api.esc(title) + "</title></head><body>" + bodyHtml + "</body></html>";
		StringBuilder b = new StringBuilder();
		t.codePoints().forEach(c -> {
			if (c < 0x80) b.append((char) c);
			else b.append("&#").append(c).append(';');
		});
		return b.toString();
	}

	/** A small solid-colour PNG; the colour comes from the image's path, so each named image differs. */
	static byte[] png(String path) throws IOException {
		int rgb = path.hashCode() & 0xffffff, w = 64, h = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 0xff); raw.write(rgb & 0xff); }
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	static byte[] int4(int v) { return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v }; }

	private static final Map<String, String> replies = new HashMap<>();

	/** Test-only: until the next reset, a call (e.g. "menu/banner") answers this text instead. */
	public static synchronized void reply(String call, String text) {
		replies.put(call.toLowerCase(Locale.ROOT), text);
	}
}
