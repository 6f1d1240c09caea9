// Part of the stand-in backend (a replacement of the app's server for tests and local runs).
// The whole server state: loaded from the seed file, changed by the calls, read by Api.
package backend;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class State {
	static final String BASE = "http://app-server.example/";
	static final long FIRST_CODE = 10000001L;

	static class User { String id, phone, password, name, nick, image, method, ip, area; long balance; }
	static class Address { String id, uid, name, tel, province, city, county, address; boolean def; }
	static class Category { String id, flag, title, image, mark; boolean all; List<String[]> subs = new ArrayList<>(); }
	static class City { String id, name, province; List<String> banners = new ArrayList<>(); List<District> districts = new ArrayList<>(); }
	static class District { String id, name; List<String[]> areas = new ArrayList<>(); }
	static class Product {
		String id, title, brief, section, city, area, image, content, noteId, noteName, shopType, minBuy;
		int all, periodsFlag; long superBalance;
		List<String> cats = new ArrayList<>(), images = new ArrayList<>(), shops = new ArrayList<>();
		List<Period> periods = new ArrayList<>();
	}
	static class Period {
		Product p; int qs; long end; long drawTime; String code, winner;
		List<Rec> recs = new ArrayList<>();
		int join() { int n = 0; for (Rec r : recs) n += r.count; return n; }
		int state() { return code != null ? 2 : end > 0 ? 1 : 0; }
	}
	/** A cart entry (paid false) or a paid purchase with its code numbers. */
	static class Rec { String id, uid; Period per; int count; boolean paid; long time; List<String> codes = new ArrayList<>(); }
	static class Win {
		String id, uid, addid = "", note = "", company = "", number = "", verifyCode = "0", shop = "";
		Period per; Address addr; int ps, view, verify; boolean seen, shared; List<String[]> bills = new ArrayList<>();
	}
	static class Share { String id, uid, aid, title, content; int qs; long time; List<String> images = new ArrayList<>(); }
	static class Notice { String id, title, content; long time; int clicks; Set<String> readBy = new HashSet<>(); }
	static class Packet { String id, name, image; long money; int maxPeople, qs; }
	static class Quiz { String id, name, image, qid, question, right; long price; int opened; List<String[]> options = new ArrayList<>(); }
	/** A red-packet claim: type 0 normal packet, 1 quiz; uid null while a guest holds it. */
	static class Claim { int id; String uid, ref, option; int type, qs; long money, time; boolean answered; }
	static class Party { String id, city, password, image, name; List<Event> events = new ArrayList<>(); }
	static class Event { String id, name, image, msg; long open, close; List<String[]> users = new ArrayList<>(); }
	static class Order { String id, uid; long money; boolean paid; }

	Map<String, User> users = new LinkedHashMap<>();
	List<Address> addresses = new ArrayList<>();
	List<Category> categories = new ArrayList<>();
	List<City> cities = new ArrayList<>();
	Map<String, String> shops = new LinkedHashMap<>();
	Map<String, Product> products = new LinkedHashMap<>();
	List<Rec> recs = new ArrayList<>();
	List<Win> wins = new ArrayList<>();
	List<Share> shares = new ArrayList<>();
	List<Notice> notices = new ArrayList<>();
	List<Packet> packets = new ArrayList<>();
	List<Quiz> quizzes = new ArrayList<>();
	List<Claim> claims = new ArrayList<>();
	List<Party> parties = new ArrayList<>();
	Map<String, long[]> invites = new LinkedHashMap<>(); // code -> {money, used (0/1)}
	Map<String, String> inviteUser = new LinkedHashMap<>();
	Map<String, Order> orders = new LinkedHashMap<>();
	Map<String, List<String>> lastPay = new LinkedHashMap<>();
	Map<String, byte[]> uploads = new LinkedHashMap<>();
	JSONObject seed;
	int countdown;
	Map<String, Integer> ids = new LinkedHashMap<>(Map.of("rec", 0, "win", 0, "addr", 200, "share", 100, "order", 0));
	long lastTime;

	/** Ids per kind: records and wins from 1, new addresses from 201, new shares from 101, orders CZ1... */
	String newId(String kind) { return String.valueOf(ids.merge(kind, 1, Integer::sum)); }

	// ---------- loading ----------

	static JSONObject readSeed() throws Exception {
		InputStream in = State.class.getResourceAsStream("/server/seed.json");
		byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/data/seed.json"));
		if (in != null) in.close();
		return new JSONObject(new String(b, StandardCharsets.UTF_8));
	}

	State(JSONObject s) throws Exception {
		seed = s;
		long now = System.currentTimeMillis();
		countdown = s.getInt("countdownSeconds");
		for (JSONObject o : objs(s, "users")) {
			User u = new User();
			u.id = o.getString("id"); u.phone = o.optString("phone"); u.password = o.optString("password");
			u.name = o.getString("name"); u.nick = o.getString("nick"); u.image = o.optString("image");
			u.method = o.optString("method"); u.ip = o.optString("ip"); u.area = o.optString("area");
			u.balance = cents(o.optString("balance", "0"));
			users.put(u.id, u);
		}
		for (JSONObject o : objs(s, "addresses")) {
			Address a = new Address();
			a.id = o.getString("id"); a.uid = o.getString("uid"); a.name = o.getString("name"); a.tel = o.getString("tel");
			a.province = o.getString("province"); a.city = o.getString("city"); a.county = o.getString("county");
			a.address = o.getString("address"); a.def = o.optBoolean("default");
			addresses.add(a);
		}
		for (JSONObject o : objs(s, "categories")) {
			Category c = new Category();
			c.id = o.getString("id"); c.flag = o.getString("flag"); c.title = o.getString("title");
			c.image = o.optString("image"); c.mark = o.optString("mark"); c.all = o.optBoolean("all");
			for (JSONObject x : objs(o, "subs")) c.subs.add(new String[] { x.getString("id"), x.getString("name") });
			categories.add(c);
		}
		for (JSONObject o : objs(s, "cities")) {
			City c = new City();
			c.id = o.getString("id"); c.name = o.getString("name"); c.province = o.getString("province");
			c.banners = strs(o, "banners");
			for (JSONObject d : objs(o, "districts")) {
				District di = new District();
				di.id = d.getString("id"); di.name = d.getString("name");
				for (JSONObject a : objs(d, "areas")) di.areas.add(new String[] { a.getString("id"), a.getString("name") });
				c.districts.add(di);
			}
			cities.add(c);
		}
		for (JSONObject o : objs(s, "shops")) shops.put(o.getString("id"), o.getString("name"));
		for (JSONObject o : objs(s, "products")) {
			Product p = new Product();
			p.id = o.getString("id"); p.title = o.getString("title"); p.brief = o.optString("brief");
			p.section = o.getString("section"); p.city = o.optString("city"); p.area = o.optString("area");
			p.image = o.getString("image"); p.content = o.optString("content"); p.all = o.getInt("all");
			p.minBuy = o.optString("minBuy", "1"); p.periodsFlag = o.optInt("periodsFlag");
			p.noteId = o.optString("noteId", "1"); p.noteName = o.optString("noteName", "\u8bf7\u586b\u5199\u6536\u8d27\u5730\u5740");
			p.shopType = o.optString("shopType", "0"); p.superBalance = cents(o.optString("superBalance", "0"));
			p.cats = strs(o, "cats"); p.images = strs(o, "images"); p.shops = strs(o, "shops");
			if (p.images.isEmpty()) p.images.add(p.image);
			products.put(p.id, p);
			for (JSONObject po : objs(o, "periods")) {
				Period per = new Period();
				per.p = p; per.qs = po.getInt("qs");
				p.periods.add(per);
				for (JSONObject ro : objs(po, "records")) {
					Rec r = new Rec();
					r.id = newId("rec"); r.uid = ro.getString("uid"); r.per = per; r.count = ro.getInt("count");
					recs.add(r);
					pay(r, seedTime(ro.getString("time")));
				}
				if (po.has("endsIn") && per.end > 0) per.end = now + po.getLong("endsIn") * 1000;
			}
			current(p);
		}
		settle(now);
		for (JSONObject o : objs(s, "wins")) {
			Period per = period(o.getString("aid"), o.getString("qs"));
			Win w = per == null ? null : winOf(per);
			if (w == null || !w.uid.equals(o.getString("uid")))
				throw new IllegalStateException("seed win " + o + " does not match the drawn winner");
			w.ps = o.optInt("PsStatus"); w.seen = o.optBoolean("seen", true); w.addid = o.optString("addid");
			w.note = o.optString("note"); w.company = o.optString("company"); w.number = o.optString("number");
			w.shared = o.optBoolean("shared"); w.view = o.optInt("view"); w.verify = o.optInt("verify");
			w.shop = o.optString("shop");
			JSONObject a = o.optJSONObject("address");
			if (a != null) {
				w.addr = new Address();
				w.addr.id = w.addid; w.addr.uid = w.uid; w.addr.name = a.getString("name"); w.addr.tel = a.getString("tel");
				w.addr.province = a.getString("province"); w.addr.city = a.getString("city");
				w.addr.county = a.getString("county"); w.addr.address = a.getString("address");
			}
			for (JSONObject b : objs(o, "bills"))
				w.bills.add(new String[] { b.getString("price"), b.getString("time"), b.getString("name") });
		}
		for (JSONObject o : objs(s, "shares")) {
			Share sh = new Share();
			sh.id = o.getString("id"); sh.uid = o.getString("uid"); sh.aid = o.getString("aid"); sh.qs = o.getInt("qs");
			sh.title = o.getString("title"); sh.content = o.getString("content"); sh.time = seedTime(o.getString("time"));
			sh.images = strs(o, "images");
			shares.add(sh);
		}
		for (JSONObject o : objs(s, "notices")) {
			Notice n = new Notice();
			n.id = o.getString("id"); n.title = o.getString("title"); n.content = o.getString("content");
			n.time = seedTime(o.getString("time")); n.clicks = o.optInt("clicks"); n.readBy.addAll(strs(o, "readBy"));
			notices.add(n);
		}
		for (JSONObject o : objs(s, "packets")) {
			Packet pk = new Packet();
			pk.id = o.getString("id"); pk.name = o.getString("name"); pk.image = o.getString("image");
			pk.money = cents(o.getString("money")); pk.maxPeople = o.getInt("maxPeople"); pk.qs = o.getInt("qs");
			packets.add(pk);
			for (String uid : strs(o, "claimedBy")) claimPacket(pk, uid, now - 3600000);
		}
		for (JSONObject o : objs(s, "quizzes")) {
			Quiz q = new Quiz();
			q.id = o.getString("id"); q.name = o.getString("name"); q.image = o.getString("image");
			q.price = cents(o.getString("price")); q.qid = o.getString("questionId"); q.question = o.getString("question");
			q.right = o.getString("right");
			for (JSONObject x : objs(o, "options"))
				q.options.add(new String[] { x.getString("id"), x.getString("label"), x.getString("value") });
			quizzes.add(q);
			for (JSONObject c : objs(o, "answers")) {
				Claim cl = openQuiz(q, c.getString("uid"), now - 7200000);
				answer(cl, q, c.getString("option"), cents(c.getString("money")));
			}
		}
		for (JSONObject o : objs(s, "parties")) {
			Party pa = new Party();
			pa.id = o.getString("id"); pa.city = o.getString("city"); pa.password = o.getString("password");
			pa.image = o.getString("image"); pa.name = o.optString("name");
			for (JSONObject e : objs(o, "events")) {
				Event ev = new Event();
				ev.id = e.getString("id"); ev.name = e.getString("name"); ev.image = e.getString("image"); ev.msg = e.getString("msg");
				ev.open = now + e.getLong("opensIn") * 1000; ev.close = now + e.getLong("closesIn") * 1000;
				for (JSONObject u : objs(e, "joined"))
					ev.users.add(new String[] { u.getString("uid"), String.valueOf(now - u.getLong("ago") * 1000) });
				pa.events.add(ev);
			}
			parties.add(pa);
		}
		for (JSONObject o : objs(s, "inviteCodes")) invites.put(o.getString("code"), new long[] { cents(o.getString("money")), 0 });
		lastTime = now;
	}

	// ---------- periods, purchases and the draw ----------

	/**
	 * Winning-code rule: the codes of a period are 10000001 .. 10000000+all, handed out in purchase order.
	 * When the period is full it counts down (countdownSeconds) and is then drawn:
	 * winning code = 10000001 + (sum of the time stamps in ms of the period's paid purchases) mod all.
	 * The winner is the buyer holding that code.
	 */
	void draw(Period per) {
		long sum = 0;
		for (Rec r : per.recs) sum += r.time;
		per.code = String.valueOf(FIRST_CODE + Math.floorMod(sum, (long) per.p.all));
		for (Rec r : per.recs) if (r.codes.contains(per.code)) per.winner = r.uid;
		per.drawTime = per.end;
		Win w = new Win();
		w.id = newId("win"); w.uid = per.winner; w.per = per;
		if (per.p.section.equals("city"))
			w.verifyCode = "8" + String.format("%03d%03d", Integer.parseInt(per.p.id) % 1000, per.qs % 1000) + per.code.substring(4);
		wins.add(w);
	}

	/** Draws every period whose countdown has ended. */
	void settle(long now) {
		for (Product p : products.values())
			for (Period per : new ArrayList<>(p.periods))
				if (per.end > 0 && per.code == null && per.end <= now) draw(per);
	}

	/** Pays a record into its period: code numbers in order; a full period starts its countdown. */
	void pay(Rec r, long time) {
		Period per = r.per;
		int start = per.join();
		for (int i = 0; i < r.count; i++) r.codes.add(String.valueOf(FIRST_CODE + start + i));
		r.paid = true; r.time = time;
		per.recs.add(r);
		if (per.join() >= per.p.all) per.end = time + countdown * 1000L;
	}

	/** The product's running period (a new one is opened when the last is full). */
	Period current(Product p) {
		Period last = p.periods.isEmpty() ? null : p.periods.get(p.periods.size() - 1);
		if (last != null && last.state() == 0) return last;
		Period per = new Period();
		per.p = p; per.qs = last == null ? 1 : last.qs + 1;
		p.periods.add(per);
		return per;
	}

	Period period(String aid, String qs) {
		Product p = products.get(aid);
		if (p == null || qs == null) return null;
		for (Period per : p.periods) if (String.valueOf(per.qs).equals(qs.trim())) return per;
		return null;
	}

	long tick() { long now = System.currentTimeMillis(); lastTime = Math.max(now, lastTime + 1); return lastTime; }

	Win winOf(Period per) { for (Win w : wins) if (w.per == per) return w; return null; }

	int countOf(Period per, String uid) { int n = 0; for (Rec r : per.recs) if (r.uid.equals(uid)) n += r.count; return n; }

	List<String> codesOf(Period per, String uid) {
		List<String> l = new ArrayList<>();
		for (Rec r : per.recs) if (r.uid.equals(uid)) l.addAll(r.codes);
		return l;
	}

	// ---------- red packets ----------

	/** A claim of a normal packet's running round: an equal share, the last one takes the rest (the caller credits). */
	Claim claimPacket(Packet pk, String uid, long time) {
		int n = 0; long given = 0;
		for (Claim c : claims) if (c.type == 0 && c.ref.equals(pk.id) && c.qs == pk.qs) { n++; given += c.money; }
		Claim c = new Claim();
		c.id = claims.size() + 1; c.uid = uid; c.ref = pk.id; c.type = 0; c.qs = pk.qs; c.time = time; c.answered = true;
		c.money = n + 1 >= pk.maxPeople ? pk.money - given : pk.money / pk.maxPeople;
		claims.add(c);
		if (n + 1 >= pk.maxPeople) pk.qs++;
		return c;
	}

	Claim openQuiz(Quiz q, String uid, long time) {
		Claim c = new Claim();
		c.id = claims.size() + 1; c.uid = uid; c.ref = q.id; c.type = 1; c.time = time;
		claims.add(c);
		q.opened++;
		return c;
	}

	/** Answers a quiz claim: the right option wins min(asked, price), a wrong one nothing (the caller credits). */
	boolean answer(Claim c, Quiz q, String option, long asked) {
		c.answered = true; c.option = option;
		if (!q.right.equals(option)) return false;
		c.money = Math.max(1, Math.min(asked, q.price));
		return true;
	}

	// ---------- helpers ----------

	static List<JSONObject> objs(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static List<String> strs(JSONObject o, String key) {
		List<String> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	/** Seed times are fixed instants written in UTC+8, so the drawn seed periods give the same codes anywhere. */
	static long seedTime(String s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(s.length() > 19 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.parse(s).getTime();
	}

	static String fmt(long t) { return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	static String fmtMs(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t)); }

	static long cents(String s) {
		try {
			return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String money(long c) { return BigDecimal.valueOf(c, 2).toPlainString(); }

	static String url(String s) { return s == null || s.isEmpty() || s.startsWith("http") ? s : BASE + s; }
}
