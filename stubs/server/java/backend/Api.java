// Part of the stand-in backend (a replacement of the app's server for tests and local runs).
// One method per call of the app: every reply is built from the State.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.State.*;

class Api {
	final State s;
	long now;

	Api(State s) { this.s = s; }

	/** Returns a JSONObject/JSONArray (JSON), a String (HTML page) or null (no such call). */
	Object call(String ctrl, String action, Map<String, String> q, List<Backend.Part> files) throws Exception {
		now = System.currentTimeMillis();
		s.settle(now);
		switch ((ctrl + "/" + action).toLowerCase(Locale.ROOT)) {
		// ----- main, banners, version
		case "user/versionupdateflag": {
			JSONObject v = s.seed.getJSONObject("version");
			return o("version", v.getString("version"), "url", State.url(v.getString("url")));
		}
		case "main/banner": return images(State.strs(s.seed.getJSONObject("banners"), "main"));
		case "redpacket/banner": return images(State.strs(s.seed.getJSONObject("banners"), "redpacket"));
		case "menu/banner": {
			JSONArray cats = new JSONArray();
			for (Category c : s.categories)
				if (c.flag.equals("1")) {
					boolean has = false;
					for (Product p : s.products.values()) has |= inCat(p, c.id);
					cats.put(o("id", c.id, "title", c.title, "image", State.url(c.image), "mark", c.mark, "has_product", has ? "1" : "0"));
				}
			return o("indianaBanner", images(State.strs(s.seed.getJSONObject("banners"), "menu")), "indianaCategory", cats);
		}
		case "city/banner": {
			City c = city(q.get("cid"));
			return o("cityBanner", images(c == null ? new ArrayList<>() : c.banners));
		}
		case "main/index": {
			JSONArray red = new JSONArray(), redB = new JSONArray();
			for (int i = s.claims.size() - 1; i >= 0; i--) {
				Claim c = s.claims.get(i);
				JSONArray to = c.type == 0 ? red : redB;
				if (c.uid != null && c.money > 0 && to.length() < 10) to.put(claimItem(c));
			}
			return o("redpack_win", red, "redpack_win_b", redB, "indiana_ing", djs("duobao", null, 6), "city_ing", djs("city", null, 6));
		}
		case "jisuan/get_winner": {
			Period per = s.period(q.get("aid"), q.get("qs"));
			if (per == null || per.code == null) return o("status", 0, "info", "\u7b49\u5f85\u5f00\u5956");
			return o("status", 1, "data", o("JoinSum", str(s.countOf(per, per.winner)), "UserName", nick(per.winner), "WinningID", per.code));
		}
		case "shop/getnownumberid": {
			Product p = s.products.get(q.get("aid"));
			return p == null ? o("status", 0) : o("status", 1, "qs", str(s.current(p).qs));
		}
		// ----- product lists
		case "menu/all": {
			List<Product> l = sorted(products("duobao", null, null, null), q.get("orderBy"));
			int page = pageNo(q), size = 4;
			return o("startPage", page, "pageCount", pages(l.size(), size), "data", prodItems(page(l, page, size)), "djs", djs("duobao", null, 6));
		}
		case "menu/listmenu": {
			List<Product> l = sorted(products(null, null, null, q.get("colum_id")), q.get("orderBy"));
			int page = pageNo(q), size = 4;
			return o("startPage", page, "pageCount", pages(l.size(), size), "data", prodItems(page(l, page, size)));
		}
		case "menu/leftmenu": {
			JSONArray data = new JSONArray();
			for (Category c : s.categories)
				if (c.flag.equals(q.getOrDefault("categoryFlag", "1"))) {
					JSONArray subs = new JSONArray();
					for (String[] x : c.subs) subs.put(o("id", x[0], "name", x[1]));
					data.put(o("id", c.id, "title", c.title, "image", State.url(c.image), "sub_column", subs));
				}
			return o("repo", new JSONObject(), "data", data);
		}
		case "city/all": {
			String cid = q.get("cid");
			List<Product> l = sorted(products("city", cid, q.get("aid"), q.get("colum_id")), q.get("orderBy"));
			int page = pageNo(q), size = 4;
			return o("startPage", str(page), "pageCount", pages(l.size(), size), "djs", djs("city", cid, 6), "data", prodItems(page(l, page, size)));
		}
		case "djs/index": {
			String cid = q.get("cid");
			JSONArray all = empty(cid) ? djs("duobao", null, 1000) : djs("city", cid, 1000);
			int page = pageNo(q), size = 4;
			JSONArray data = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) data.put(all.get(i));
			return o("startPage", str(page), "pageCount", str(pages(all.length(), size)), "data", data);
		}
		// ----- city
		case "city/citylist": {
			JSONArray data = new JSONArray();
			for (City c : s.cities) data.put(o("id", c.id, "name", c.name, "province", c.province));
			return o("status", 1, "data", data);
		}
		case "city/alllist": {
			JSONArray data = new JSONArray();
			City c = city(q.get("cid"));
			if (c != null)
				for (District d : c.districts) {
					JSONArray ad = new JSONArray();
					for (String[] a : d.areas) ad.put(o("id", a[0], "name", a[1]));
					data.put(o("id", d.id, "name", d.name, "ad", ad));
				}
			return o("status", 1, "data", data);
		}
		case "city/entry": {
			if (user(q.get("uid")) == null) return o("status", 0, "data", "\u8bf7\u5148\u767b\u5f55");
			for (Party p : s.parties)
				if (p.city.equals(q.get("cid")) && p.password.equals(q.get("pw"))) return o("status", 1, "data", p.id);
			return o("status", 0, "data", "\u5bc6\u7801\u9519\u8bef");
		}
		case "city/getpartys": {
			for (Party p : s.parties)
				if (p.id.equals(q.get("pid"))) {
					JSONArray data = new JSONArray();
					for (Event e : p.events) {
						String st = now < e.open ? "0" : now < e.close ? "1" : "2";
						data.put(o("id", e.id, "name", e.name, "image", State.url(e.image), "open", State.fmt(e.open),
								"close", State.fmt(e.close), "status", st, "during", str((int) ((e.close - e.open) / 60000)),
								"during_str", State.fmt(e.open).substring(5, 16) + "~" + State.fmt(e.close).substring(11, 16)));
					}
					return o("status", 1, "party", o("id", p.id, "name", p.name, "baner_image", State.url(p.image)), "data", data);
				}
			return o("status", 0, "party", new JSONObject(), "data", new JSONArray());
		}
		case "city/opengift": {
			Event e = null;
			for (Party p : s.parties) for (Event x : p.events) if (x.id.equals(q.get("psid"))) e = x;
			if (e == null) return o("status", 0, "data", o("now", State.fmt(now), "end", State.fmt(now), "msg", "\u6d3b\u52a8\u4e0d\u5b58\u5728"), "user_list", new JSONArray());
			User u = user(q.get("uid"));
			boolean in = false;
			for (String[] x : e.users) in |= u != null && x[0].equals(u.id);
			if (u != null && !in && now >= e.open && now < e.close) e.users.add(new String[] { u.id, str(now) });
			JSONArray list = new JSONArray();
			for (int i = e.users.size() - 1; i >= 0; i--) {
				User x = s.users.get(e.users.get(i)[0]);
				list.put(o("UserNickName", x.nick, "UserImage", State.url(x.image), "AddIpAddress", x.ip, "AddIpArea", x.area,
						"AddTime", State.fmt(Long.parseLong(e.users.get(i)[1])), "UserID", x.id));
			}
			return o("status", 1, "data", o("now", State.fmt(now), "end", State.fmt(e.close), "msg", e.msg), "user_list", list);
		}
		case "city/shoplist": {
			JSONArray data = new JSONArray();
			Product p = s.products.get(q.get("aid"));
			if (p != null) for (String id : p.shops) data.put(o("shop_id", id, "shop_name", s.shops.get(id)));
			return o("status", 1, "data", data);
		}
		case "city/chooseshop": {
			Period per = s.period(q.get("aid"), q.get("number_id"));
			Win w = per == null ? null : s.winOf(per);
			if (w == null || w.verifyCode.equals("0")) return o("status", "0", "msg", "\u672a\u627e\u5230\u8be5\u5956\u54c1", "data", new JSONObject());
			if (w.view == 1) return o("status", "0", "msg", "\u5df2\u9009\u62e9\u8fc7\u5e97\u94fa", "data", new JSONObject());
			if (!per.p.shops.contains(q.get("shop_id"))) return o("status", "0", "msg", "\u8bf7\u9009\u62e9\u6b63\u786e\u7684\u5e97\u94fa", "data", new JSONObject());
			w.shop = q.get("shop_id");
			w.view = 1;
			return o("status", "1", "msg", "\u9009\u62e9\u6210\u529f", "data", o("card_url", codeUrl(w), "card", w.verifyCode));
		}
		case "city/supermarketinvite": {
			User u = user(q.get("uid"));
			long[] c = s.invites.get(q.getOrDefault("code", "").trim());
			if (u == null) return o("status", 0, "data", "\u8bf7\u5148\u767b\u5f55");
			if (c == null) return o("status", 0, "data", "\u9a8c\u8bc1\u7801\u9519\u8bef");
			if (c[1] == 1) return o("status", 0, "data", "\u8be5\u9a8c\u8bc1\u7801\u5df2\u88ab\u4f7f\u7528");
			c[1] = 1;
			u.balance += c[0];
			s.inviteUser.put(q.get("code").trim(), u.id);
			return o("status", 1, "data", "\u5151\u6362\u6210\u529f\uff0c" + State.money(c[0]) + "\u54bb\u5e01\u5df2\u5b58\u5165\u60a8\u7684\u4f59\u989d");
		}
		// ----- product detail and cart
		case "shop/index": {
			Product p = s.products.get(q.get("aid"));
			if (p == null) return o("status", 0);
			Period per = empty(q.get("qs")) ? s.current(p) : s.period(p.id, q.get("qs"));
			if (per == null) return o("status", 0);
			JSONObject r = o("reg", str(per.state()), "datamid", o("name", p.title, "minBuy", p.minBuy, "all", str(p.all), "join", str(per.join())),
					"ProductBriefName", p.brief, "nowPeriods", str(s.current(p).qs), "PeriodsFlag", p.periodsFlag);
			if (per.state() == 1) r.put("countdownTime", State.fmt(per.end)).put("nowtime", State.fmt(now));
			if (per.state() == 2) {
				User w = s.users.get(per.winner);
				r.put("winningUserID", w.id).put("winningImage", State.url(w.image)).put("userName", w.nick)
						.put("winningTime", State.fmt(per.drawTime)).put("winningID", per.code);
			}
			if (!empty(q.get("uid"))) {
				List<String> codes = s.codesOf(per, q.get("uid"));
				r.put("winningJoinList", new JSONArray(codes.isEmpty() ? List.of("") : codes));
			}
			JSONArray data = new JSONArray(), top = new JSONArray();
			for (int i = per.recs.size() - 1; i >= 0; i--) {
				Rec x = per.recs.get(i);
				User u = s.users.get(x.uid);
				data.put(o("img", State.url(u.image), "name", u.nick, "ip", (u.area + " " + u.ip).trim(), "joined", str(x.count),
						"time", State.fmtMs(x.time), "userid", u.id));
			}
			for (String im : p.images) top.put(o("picker", State.url(im)));
			return r.put("data", data).put("datatop", top);
		}
		case "shop/add_cart": {
			User u = user(q.get("uid"));
			Period per = s.period(q.get("aid"), q.get("numberID"));
			int n = num(q.get("joinNum"));
			if (u == null) return o("status", 0, "info", "\u8bf7\u5148\u767b\u5f55");
			if (per == null || n <= 0) return o("status", 0, "info", "\u53c2\u6570\u9519\u8bef");
			if (per.state() != 0) return o("status", 0, "info", "\u672c\u671f\u5df2\u6ee1\u5458\uff0c\u8bf7\u53c2\u4e0e\u6700\u65b0\u4e00\u671f");
			int left = per.p.all - per.join();
			Rec r = null;
			for (Rec x : s.recs) if (!x.paid && x.uid.equals(u.id) && x.per == per) r = x;
			if (r == null) {
				r = new Rec();
				r.id = s.newId("rec"); r.uid = u.id; r.per = per;
				s.recs.add(r);
			}
			r.count = Math.min(r.count + n, left);
			return o("status", 1, "info", "\u5df2\u52a0\u5165\u6e05\u5355");
		}
		case "shop/productcontent": {
			Product p = s.products.get(q.get("aid"));
			if (p == null) return Backend.page("\u5546\u54c1\u4e0d\u5b58\u5728", "<p>\u5546\u54c1\u4e0d\u5b58\u5728</p>");
			StringBuilder b = new StringBuilder("<h3>" + esc(p.title) + "</h3><p>" + esc(p.brief) + "</p><p>" + esc(p.content) + "</p>");
			for (String im : p.images) b.append("<img style=\"width:100%\" src=\"").append(State.url(im)).append("\"/>");
			return Backend.page(p.title, b.toString());
		}
		case "shop/winnernum": {
			Period per = s.period(q.get("aid"), q.get("qs"));
			if (per == null) return Backend.page("\u8ba1\u7b97\u8be6\u60c5", "<p>\u672c\u671f\u4e0d\u5b58\u5728</p>");
			StringBuilder b = new StringBuilder("<h3>" + esc(per.p.title) + " \u7b2c" + per.qs + "\u671f</h3>");
			b.append("<p>\u5e78\u8fd0\u53f7\u7801 = 10000001 + (\u672c\u671f\u6bcf\u7b14\u53c2\u4e0e\u65f6\u95f4\u7684\u6beb\u79d2\u6570\u4e4b\u548c \u9664\u4ee5 \u603b\u9700\u4eba\u6b21 \u7684\u4f59\u6570)</p><table>");
			long sum = 0;
			for (Rec x : per.recs) {
				sum += x.time;
				b.append("<tr><td>").append(State.fmtMs(x.time)).append("</td><td>").append(x.time).append("</td><td>")
						.append(esc(nick(x.uid))).append("</td><td>").append(x.count).append("</td></tr>");
			}
			b.append("</table><p>\u6c42\u548c: ").append(sum).append("</p><p>\u603b\u9700: ").append(per.p.all).append("</p>");
			b.append(per.code == null ? "<p>\u7b49\u5f85\u63ed\u6653</p>"
					: "<p>" + sum + " % " + per.p.all + " = " + Math.floorMod(sum, (long) per.p.all) + "</p><p>\u5e78\u8fd0\u53f7\u7801: " + per.code + "</p>");
			return Backend.page("\u8ba1\u7b97\u8be6\u60c5", b.toString());
		}
		case "record/wqjx": {
			Product p = s.products.get(q.get("aid"));
			List<Period> l = new ArrayList<>();
			if (p != null) for (Period per : p.periods) if (per.state() > 0) l.add(0, per);
			int page = pageNo(q), size = 2;
			JSONArray data = new JSONArray();
			for (Period per : page(l, page, size)) {
				boolean d = per.code != null;
				data.put(o("picurl", State.url(d ? s.users.get(per.winner).image : p.image), "num_name", p.title, "aid", p.id,
						"qs", str(per.qs), "winjoin", d ? str(s.countOf(per, per.winner)) : "", "win", d ? nick(per.winner) : "",
						"number", d ? per.code : "", "date", d ? State.fmt(per.drawTime) : "", "userid", d ? per.winner : "", "reg", str(per.state())));
			}
			return o("data", data, "pageCount", pages(l.size(), size));
		}
		case "list/index": {
			JSONArray a = new JSONArray();
			for (Rec r : cart(q.get("userid"))) {
				Period per = r.per;
				a.put(new JSONArray().put(o("name", per.p.title, "shopphoto", State.url(per.p.image), "status", str(per.state()),
						"aid", per.p.id, "qs", str(per.qs), "all", str(per.p.all), "minBuy", per.p.minBuy,
						"sy", str(per.p.all - per.join()), "recordid", r.id, "joinsum", str(r.count))));
			}
			return a;
		}
		case "list/updaterecord": {
			int n = num(q.get("joinNum"));
			for (Rec r : s.recs)
				if (!r.paid && r.id.equals(q.get("recordid")) && n > 0) {
					int left = r.per.p.all - r.per.join();
					r.count = left > 0 ? Math.min(n, left) : n;
					return o("status", 1);
				}
			return o("status", 0);
		}
		case "list/deleterecord": {
			int n = 0;
			for (String id : q.getOrDefault("recordid", "").split(","))
				for (Rec r : new ArrayList<>(s.recs))
					if (!r.paid && r.id.equals(id.trim())) { s.recs.remove(r); n++; }
			return o("status", n > 0 ? 1 : 0);
		}
		// ----- paying
		case "orderpay/balancepay": {
			User u = user(q.get("uid"));
			if (u == null) return o("status", 0, "info", "\u8bf7\u5148\u767b\u5f55");
			List<Rec> cart = cart(u.id);
			if (cart.isEmpty()) return o("status", 0, "info", "\u6e05\u5355\u4e3a\u7a7a");
			long total = 0;
			for (Rec r : cart) total += r.count * 100L;
			if (u.balance < total) return o("status", 0, "info", "\u4f59\u989d\u4e0d\u8db3");
			List<String> ids = new ArrayList<>();
			for (Rec r : cart) {
				if (r.per.state() != 0) r.per = s.current(r.per.p);
				r.count = Math.min(r.count, r.per.p.all - r.per.join());
				u.balance -= r.count * 100L;
				s.pay(r, s.tick());
				s.current(r.per.p);
				ids.add(r.id);
			}
			s.lastPay.put(u.id, ids);
			return o("status", 1, "recordids", String.join(",", ids));
		}
		case "orderpay/paysuccess": {
			List<String> ids = !empty(q.get("recordids")) ? List.of(q.get("recordids").split(",")) : s.lastPay.getOrDefault(q.get("userid"), List.of());
			JSONArray rec = new JSONArray();
			int found = 0, paid = 0, sum = 0;
			for (String id : ids)
				for (Rec r : s.recs)
					if (r.id.equals(id.trim())) {
						found++;
						if (!r.paid) continue;
						paid++;
						sum += r.count;
						rec.put(o("JoinSum", r.count, "qs", str(r.per.qs), "ProductName", r.per.p.title, "CodeNumber", String.join(",", r.codes)));
					}
			if (found == 0) return o("status", 0, "info", "\u6ca1\u6709\u627e\u5230\u8ba2\u5355");
			return o("status", paid == found ? 1 : 2, "info", o("ProductCount", paid, "PaySum", sum, "record", rec));
		}
		case "orderpay/recharge": {
			User u = user(q.get("uid"));
			long m = State.cents(q.getOrDefault("money", ""));
			if (u == null) return o("status", 0, "info", "\u8bf7\u5148\u767b\u5f55");
			if (m <= 0) return o("status", 0, "info", "\u5145\u503c\u91d1\u989d\u4e0d\u6b63\u786e");
			Order od = new Order();
			od.id = "CZ" + s.newId("order"); od.uid = u.id; od.money = m;
			s.orders.put(od.id, od);
			return o("status", 0, "orderid", od.id, "info", "\u672a\u652f\u4ed8");
		}
		case "user/haspayaddress":
		case "user/hasdefaultaddress": {
			boolean any = false, def = false;
			for (Address a : s.addresses) if (a.uid.equals(q.get("uid"))) { any = true; def |= a.def; }
			return o("status", (action.equalsIgnoreCase("hasPayAddress") ? any : def) ? "1" : "0");
		}
		// ----- red packets
		case "redpacket/redpacketlist": {
			JSONArray red = new JSONArray(), data = new JSONArray(), brouns = new JSONArray();
			for (int i = s.claims.size() - 1; i >= 0 && red.length() < 20; i--)
				if (s.claims.get(i).uid != null && s.claims.get(i).money > 0) red.put(claimItem(s.claims.get(i)));
			for (Packet pk : s.packets) {
				int n = 0; long given = 0;
				for (Claim c : s.claims) if (c.type == 0 && c.ref.equals(pk.id) && c.qs == pk.qs) { n++; given += c.money; }
				data.put(o("aid", pk.id, "nowPeriods", str(pk.qs), "red_image", State.url(pk.image), "maxPeople", str(pk.maxPeople),
						"maxBuy", "1", "redpacket_name", pk.name, "receive_total", State.money(given), "get_money_all", State.money(pk.money),
						"progress", str(n * 100 / pk.maxPeople), "overplus", State.money(pk.money - given),
						"overplusPeople", str(pk.maxPeople - n), "totalPeople", str(n)));
			}
			for (Quiz qz : s.quizzes) {
				JSONArray opts = new JSONArray();
				for (String[] x : qz.options) opts.put(o("id", x[0], "label_value", x[1], "option_value", x[2]));
				brouns.put(o("brouns", o("id", qz.id, "cut", str(qz.opened), "price", State.money(qz.price), "name", qz.name),
						"field", new JSONArray().put(o("id", qz.qid, "name", qz.question)), "option", opts, "red_image", State.url(qz.image)));
			}
			return o("status", 1, "redpacket", red, "data", data, "brouns", brouns);
		}
		case "redpacket/openbrouns":
		case "redpacket/notloggedinopenbrouns": {
			boolean guest = action.toLowerCase(Locale.ROOT).startsWith("notloggedin");
			Quiz qz = quiz(q.get("bid"));
			User u = guest ? null : user(q.get("uid"));
			if (qz == null) return o("status", 0, "msg", "\u7ea2\u5305\u4e0d\u5b58\u5728");
			if (!guest && u == null) return o("status", 0, "msg", "\u8bf7\u5148\u767b\u5f55");
			if (u != null)
				for (Claim c : s.claims)
					if (c.type == 1 && c.ref.equals(qz.id) && u.id.equals(c.uid)) {
						if (c.answered) return o("status", 0, "msg", "\u60a8\u5df2\u7ecf\u7b54\u8fc7\u8fd9\u4e2a\u7ea2\u5305\u4e86");
						return o("status", 1, "msg", str(c.id));
					}
			return o("status", 1, "msg", str(s.openQuiz(qz, u == null ? null : u.id, now).id));
		}
		case "redpacket/getredpacket":
		case "redpacket/notloggedingetredpacket": {
			boolean guest = action.toLowerCase(Locale.ROOT).startsWith("notloggedin");
			Quiz qz = quiz(q.get("bid"));
			Claim c = claim(q.get("rid"));
			int right = qz == null ? 0 : num(qz.right);
			if (qz == null || c == null || c.type != 1 || !c.ref.equals(qz.id) || c.answered
					|| (guest ? c.uid != null : c.uid == null || !c.uid.equals(q.get("uid"))))
				return o("status", 0, "true", right, "redpacket_record_id", c == null ? 0 : c.id, "info", "\u65e0\u6548\u7684\u7ea2\u5305");
			boolean ok = s.answer(c, qz, q.getOrDefault("pid", ""), State.cents(q.getOrDefault("p", "0")));
			if (ok && c.uid != null) s.users.get(c.uid).balance += c.money;
			return o("status", ok ? 1 : 0, "true", right, "redpacket_record_id", c.id, "money", State.money(c.money));
		}
		case "redpacket/receiveredpacket":
		case "redpacket/notloggedinreceiveredpacket": {
			boolean guest = action.toLowerCase(Locale.ROOT).startsWith("notloggedin");
			User u = guest ? null : user(q.get("user_id"));
			Packet pk = null;
			for (Packet x : s.packets) if (x.id.equals(q.get("aid"))) pk = x;
			if (pk == null || (!guest && u == null)) return o("status", 0, "info", "\u7ea2\u5305\u4e0d\u5b58\u5728");
			if (!str(pk.qs).equals(q.get("number_id"))) return o("status", 0, "info", "\u672c\u671f\u7ea2\u5305\u5df2\u62a2\u5b8c");
			if (u != null)
				for (Claim c : s.claims)
					if (c.type == 0 && c.ref.equals(pk.id) && c.qs == pk.qs && u.id.equals(c.uid))
						return o("status", 0, "info", "\u60a8\u5df2\u7ecf\u9886\u8fc7\u8fd9\u4e2a\u7ea2\u5305\u4e86");
			Claim c = s.claimPacket(pk, u == null ? null : u.id, now);
			if (u != null) u.balance += c.money;
			return o("status", 1, "info", "\u606d\u559c\u60a8\u83b7\u5f97" + State.money(c.money) + "\u54bb\u5e01", "redpacket_record_id", c.id);
		}
		// ----- users, addresses, notices
		case "user/login": {
			String phone = q.getOrDefault("UserNumber", "").trim(), pw = q.getOrDefault("UserPassword", "");
			if (phone.isEmpty() || pw.isEmpty()) return o("status", 0, "msg", "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u548c\u5bc6\u7801");
			User u = byPhone(phone);
			if (u == null) return o("status", 0, "msg", "\u7528\u6237\u4e0d\u5b58\u5728");
			if (!u.password.equals(pw)) return o("status", 0, "msg", "\u5bc6\u7801\u9519\u8bef");
			return o("status", 1, "uid", u.id, "UserPhone", u.phone, "UserNickName", u.nick);
		}
		case "user/resetpassword": {
			User u = byPhone(q.getOrDefault("UserNumber", "").trim());
			String pw = q.getOrDefault("UserPassword", "");
			if (u == null) return o("status", 0, "data", "\u7528\u6237\u4e0d\u5b58\u5728");
			if (pw.length() < 6) return o("status", 0, "data", "\u5bc6\u7801\u6700\u77ed\u4e0d\u80fd\u5c11\u4e8e6\u4f4d");
			u.password = pw;
			return o("status", 1, "data", "\u4fee\u6539\u6210\u529f");
		}
		case "user/getuserbyid": {
			User u = user(q.get("uid"));
			if (u == null) return o("status", 0, "info", "\u7528\u6237\u4e0d\u5b58\u5728");
			Claim c = claim(q.get("redpacket_record_id"));
			if (c != null && c.uid == null && c.money > 0) {
				c.uid = u.id;
				u.balance += c.money;
			}
			JSONObject r = o("status", 1, "user", o("UserName", u.name, "UserNickName", u.nick, "UserImage", State.url(u.image),
					"UserBalance", State.money(u.balance), "UserPhone", empty(u.phone) ? "0" : u.phone, "method", u.method));
			for (Address a : s.addresses)
				if (a.uid.equals(u.id) && a.def) r.put("user_defualt_address", addr(a));
			return r;
		}
		case "user/getuserwincount": {
			int n = 0;
			for (Win w : s.wins) if (w.uid.equals(q.get("uid")) && !w.seen) n++;
			return o("user_win_count", str(n));
		}
		case "user/update_show_flag": {
			for (Win w : s.wins) if (w.uid.equals(q.get("uid"))) w.seen = true;
			return o("status", 1);
		}
		case "user/getaddresslist": {
			JSONArray l = new JSONArray();
			for (Address a : s.addresses)
				if (a.uid.equals(q.get("uid")))
					l.put(addr(a).put("ID", a.id).put("UserType", a.def ? "1" : "0").put("Name", a.name).put("Telephone", a.tel));
			return o("addresslist", l);
		}
		case "user/getaddressbyid": {
			Address a = address(q.get("addid"));
			return a == null ? o("status", 0) : o("status", 1, "user_address", addr(a).put("ID", a.id).put("Name", a.name).put("Telephone", a.tel));
		}
		case "user/addaddress": {
			User u = user(q.get("uid"));
			String[] k = { "Name", "Telephone", "UserProvince", "UserCity", "UserCounty", "UserAddress" };
			if (u == null) return o("status", 0, "info", "\u8bf7\u5148\u767b\u5f55");
			for (String x : k) if (empty(q.get(x))) return o("status", 0, "info", "\u8bf7\u586b\u5199\u5b8c\u6574\u7684\u5730\u5740\u4fe1\u606f");
			Address a = new Address();
			a.id = s.newId("addr"); a.uid = u.id; a.name = q.get("Name").trim(); a.tel = q.get("Telephone").trim();
			a.province = q.get("UserProvince").trim(); a.city = q.get("UserCity").trim(); a.county = q.get("UserCounty").trim();
			a.address = q.get("UserAddress").trim();
			a.def = true;
			for (Address x : s.addresses) if (x.uid.equals(u.id)) a.def = false;
			s.addresses.add(a);
			return o("status", 1, "addid", a.id);
		}
		case "article/newnoticesum": {
			int n = 0;
			for (Notice x : s.notices) if (!x.readBy.contains(q.get("uid"))) n++;
			return o("date", str(n));
		}
		case "article/noticelist": {
			List<Notice> l = new ArrayList<>(s.notices);
			l.sort(Comparator.comparingLong((Notice x) -> x.time).reversed());
			JSONArray a = new JSONArray();
			for (Notice x : page(l, pageNo(q), 10))
				a.put(o("ArticleTitle", x.title, "ArticleContent", x.content, "ArticleClick", str(x.clicks), "ArticleTime", State.fmt(x.time),
						"UserClick", x.readBy.contains(q.get("uid")) ? "1" : "0", "ID", x.id));
			return o("date", a);
		}
		case "article/noticedetail": {
			for (Notice x : s.notices)
				if (x.id.equals(q.get("id"))) {
					x.clicks++;
					if (!empty(q.get("uid"))) x.readBy.add(q.get("uid"));
					return Backend.page(x.title, "<h3>" + esc(x.title) + "</h3><p>" + State.fmt(x.time) + "</p><p>" + esc(x.content) + "</p>");
				}
			return Backend.page("\u516c\u544a\u4e0d\u5b58\u5728", "<p>\u516c\u544a\u4e0d\u5b58\u5728</p>");
		}
		// ----- records and wins
		case "record/all":
		case "record/ing":
		case "record/jx": {
			String uid = q.get("userid");
			Map<Period, Long> last = new java.util.HashMap<>();
			for (Rec r : s.recs)
				if (r.paid && r.uid.equals(uid) && (action.equalsIgnoreCase("all") || (r.per.state() == 2) == action.equalsIgnoreCase("jx")))
					last.merge(r.per, r.time, Math::max);
			List<Period> l = new ArrayList<>(last.keySet());
			l.sort(Comparator.comparingLong((Period x) -> -last.get(x)));
			int page = pageNo(q), size = 5;
			JSONArray data = new JSONArray();
			for (Period per : page(l, page, size)) {
				boolean d = per.code != null;
				data.put(o("all_numbers", new JSONArray(s.codesOf(per, uid)), "picurl", State.url(per.p.image), "name", per.p.title,
						"all", str(per.p.all), "join", str(per.join()), "winjoin", d ? str(s.countOf(per, per.winner)) : "", "aid", per.p.id,
						"qs", str(per.qs), "win", d ? nick(per.winner) : "", "number", d ? per.code : "", "date", d ? State.fmt(per.drawTime) : "",
						"reg", str(per.state()), "surplus", str(per.p.all - per.join())));
			}
			return o("allData", str(l.size()), "startPage", str(page), "pageCount", pages(l.size(), size), "data", data);
		}
		case "award/index": {
			List<Win> l = new ArrayList<>();
			for (Win w : s.wins) if (w.uid.equals(q.get("userid"))) l.add(w);
			l.sort(Comparator.comparingLong((Win w) -> w.per.drawTime).reversed());
			int page = pageNo(q), size = 8;
			JSONArray data = new JSONArray();
			for (Win w : page(l, page, size)) {
				Period per = w.per;
				long spent = 0;
				for (String[] b : w.bills) spent += State.cents(b[0]);
				data.put(o("imageurl", State.url(per.p.image), "verify_code_url", w.verifyCode.equals("0") ? "" : codeUrl(w), "name", per.p.title,
						"date", State.fmt(per.drawTime), "join", str(s.countOf(per, w.uid)), "maxPeople", str(per.p.all), "PsStatus", str(w.ps),
						"luck_num", per.code, "id", w.id, "qs", str(per.qs), "aid", per.p.id, "view_flg", str(w.view), "verify_flag", str(w.verify),
						"verify_code", w.verifyCode, "city", w.shop.isEmpty() ? "" : s.shops.get(w.shop),
						"super_balance", State.money(per.p.superBalance - spent), "share_flag", w.shared ? "1" : "0",
						"shop_type", per.p.shopType, "all_numbers", new JSONArray(s.codesOf(per, w.uid))));
			}
			return o("startPage", str(page), "pageCount", pages(l.size(), size), "data", data);
		}
		case "award/getwinnerinfo": {
			Win w = win(q.get("winid"));
			if (w == null) return o("status", 0, "info", "\u4e2d\u5956\u8bb0\u5f55\u4e0d\u5b58\u5728");
			Product p = w.per.p;
			Address a = w.addr;
			if (a == null && w.ps == 0) for (Address x : s.addresses) if (x.uid.equals(w.uid) && x.def) a = x;
			return o("status", 1, "data", o("WinningID", w.per.code, "AnnouncedTime", State.fmt(w.per.drawTime), "PsStatus", str(w.ps),
					"AID", p.id, "ProductName", p.title, "ProductBriefName", p.brief, "maxPeople", str(p.all),
					"UserProvince", a == null ? "" : a.province, "UserCity", a == null ? "" : a.city, "UserCounty", a == null ? "" : a.county,
					"UserAddress", a == null ? "" : a.address, "Name", a == null ? "" : a.name, "Telephone", a == null ? "" : a.tel,
					"ProductPhoto", State.url(p.image), "ps_company", w.company, "ps_number", w.number, "ColumnNote", w.note,
					"ColumnNoteID", p.noteId, "ColumnName", p.noteName, "AddID", a == null ? "" : a.id, "UserID", w.uid));
		}
		case "award/updatewinnerps": {
			Win w = win(q.get("winid"));
			if (w == null) return o("status", 0, "info", "\u4e2d\u5956\u8bb0\u5f55\u4e0d\u5b58\u5728", "data", o("PsStatus", ""));
			String asked = q.get("psstatus");
			if (!empty(asked) && !asked.trim().equals(str(w.ps)))
				return o("status", 0, "info", "\u72b6\u6001\u5df2\u53d8\u5316", "data", o("PsStatus", str(w.ps)));
			if (w.ps == 0) {
				Address a = address(q.get("addid"));
				if (w.per.p.noteId.equals("1") && (a == null || !a.uid.equals(w.uid)))
					return o("status", 0, "info", "\u8bf7\u5148\u586b\u5199\u6536\u8d27\u5730\u5740", "data", o("PsStatus", "0"));
				if (!w.per.p.noteId.equals("1") && empty(q.get("note")))
					return o("status", 0, "info", "\u8bf7\u5148\u586b\u5199\u4fe1\u606f", "data", o("PsStatus", "0"));
				w.addid = a == null ? "" : a.id;
				w.addr = a;
				w.note = q.getOrDefault("note", "");
				w.ps = 1;
			} else if (w.ps == 2) {
				w.ps = 3;
			} else {
				return o("status", 0, "info", "\u5f53\u524d\u72b6\u6001\u4e0d\u80fd\u64cd\u4f5c", "data", o("PsStatus", str(w.ps)));
			}
			return o("status", 1, "data", o("PsStatus", str(w.ps)));
		}
		case "award/getsuperpaylist": {
			JSONArray data = new JSONArray();
			for (Win w : s.wins)
				if (!w.verifyCode.equals("0") && w.verifyCode.equals(q.get("verify_code")))
					for (String[] b : w.bills) data.put(o("pay_price", b[0], "created", b[1], "name", b[2]));
			return o("status", 1, "data", data);
		}
		// ----- shares
		case "share/index":
		case "share/all":
		case "share/myshare": {
			JSONArray data = new JSONArray();
			for (int i = s.shares.size() - 1; i >= 0; i--) {
				Share sh = s.shares.get(i);
				Product p = s.products.get(sh.aid);
				boolean in = action.equalsIgnoreCase("index") ? sh.aid.equals(q.get("aid"))
						: action.equalsIgnoreCase("myshare") ? sh.uid.equals(q.get("uid"))
						: p.section.equals("city") && (empty(q.get("cid")) || p.city.equals(q.get("cid")));
				if (!in) continue;
				User u = s.users.get(sh.uid);
				JSONArray imgs = new JSONArray();
				for (String im : sh.images) imgs.put(State.url(im));
				data.put(o("imageurl", imgs, "picurl", State.url(u.image), "name", u.nick, "title", sh.title, "neirong", sh.content,
						"date", State.fmt(sh.time), "shopname", p.title, "shareid", sh.id));
			}
			return o("status", 1, "data", data);
		}
		case "share/add": {
			User u = user(q.get("uid"));
			Period per = s.period(q.get("aid"), q.get("qs"));
			if (u == null || per == null || empty(q.get("suntitle")) || empty(q.get("suncontent"))) return o("status", 0, "info", "\u53c2\u6570\u9519\u8bef");
			Share sh = new Share();
			sh.id = s.newId("share"); sh.uid = u.id; sh.aid = per.p.id; sh.qs = per.qs; sh.time = now;
			sh.title = q.get("suntitle").trim(); sh.content = q.get("suncontent").trim();
			for (Backend.Part f : files) {
				String ext = f.filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
				String path = "upload/share" + sh.id + "_" + sh.images.size() + ext;
				s.uploads.put("/" + path, f.data);
				sh.images.add(path);
			}
			s.shares.add(sh);
			Win w = s.winOf(per);
			if (w != null && w.uid.equals(u.id)) {
				w.shared = true;
				if (w.verifyCode.equals("0")) w.ps = 4;
			}
			return o("status", 1, "shareid", sh.id);
		}
		case "share/sharecon": {
			for (Share sh : s.shares)
				if (sh.id.equals(q.get("shareid"))) {
					StringBuilder b = new StringBuilder("<h3>" + esc(sh.title) + "</h3><p>" + esc(nick(sh.uid)) + " " + State.fmt(sh.time)
							+ "</p><p>" + esc(s.products.get(sh.aid).title) + " \u7b2c" + sh.qs + "\u671f</p><p>" + esc(sh.content) + "</p>");
					for (String im : sh.images) b.append("<img style=\"width:100%\" src=\"").append(State.url(im)).append("\"/>");
					return Backend.page(sh.title, b.toString());
				}
			return Backend.page("\u6652\u5355\u4e0d\u5b58\u5728", "<p>\u6652\u5355\u4e0d\u5b58\u5728</p>");
		}
		default:
			return null;
		}
	}

	// ---------- list builders ----------

	List<Product> products(String section, String city, String area, String cat) {
		List<Product> l = new ArrayList<>();
		for (Product p : s.products.values()) {
			if (section != null && !p.section.equals(section)) continue;
			if (!empty(city) && !p.city.equals(city)) continue;
			if (!empty(area) && !p.area.equals(area) && !inDistrict(p.area, area)) continue;
			if (!empty(cat) && !inCat(p, cat)) continue;
			l.add(p);
		}
		return l;
	}

	boolean inDistrict(String area, String district) {
		for (City c : s.cities) for (District d : c.districts) if (d.id.equals(district)) for (String[] a : d.areas) if (a[0].equals(area)) return true;
		return false;
	}

	/** A category lists its products; one marked "all" lists every product of its section. */
	boolean inCat(Product p, String cat) {
		for (Category c : s.categories)
			if (c.id.equals(cat) && c.all) return p.section.equals(c.flag.equals("2") ? "city" : "duobao");
		return p.cats.contains(cat);
	}

	/** orderBy: 1 hottest (shares sold over all periods), 2 newest, 3 progress, 4 total need ascending, 5 descending. */
	List<Product> sorted(List<Product> l, String orderBy) {
		Comparator<Product> byId = Comparator.comparingInt(p -> num(p.id));
		Comparator<Product> c;
		switch (orderBy == null ? "" : orderBy.trim()) {
		case "1": c = Comparator.comparingInt((Product p) -> { int n = 0; for (Period x : p.periods) n += x.join(); return -n; }); break;
		case "2": c = byId.reversed(); break;
		case "3": c = Comparator.comparingDouble((Product p) -> -s.current(p).join() / (double) p.all); break;
		case "4": c = Comparator.comparingInt((Product p) -> p.all); break;
		case "5": c = Comparator.comparingInt((Product p) -> -p.all); break;
		default: c = byId;
		}
		l.sort(c.thenComparing(byId));
		return l;
	}

	JSONArray prodItems(List<Product> l) {
		JSONArray a = new JSONArray();
		for (Product p : l) {
			Period per = s.current(p);
			a.put(o("picker", State.url(p.image), "aid", p.id, "id", str(per.qs), "title", p.title, "all", str(p.all), "minBuy", p.minBuy, "join", str(per.join())));
		}
		return a;
	}

	/** Periods counting down (soonest first) then drawn ones (latest first) of a section / city. */
	JSONArray djs(String section, String city, int max) {
		List<Period> l = new ArrayList<>();
		for (Product p : s.products.values())
			if (p.section.equals(section) && (empty(city) || p.city.equals(city)))
				for (Period per : p.periods) if (per.state() > 0) l.add(per);
		l.sort(Comparator.comparingInt((Period x) -> x.state()).thenComparingLong(x -> x.state() == 1 ? x.end : -x.drawTime));
		JSONArray a = new JSONArray();
		for (Period per : l.subList(0, Math.min(max, l.size()))) {
			boolean d = per.code != null;
			a.put(o("status", d ? "2" : "1", "picker", State.url(per.p.image), "id", str(per.qs), "qs", str(per.qs), "aiid", per.p.id,
					"title", per.p.title, "djs_end_time", State.fmt(d ? per.drawTime : per.end), "win", d ? nick(per.winner) : "",
					"join", d ? str(s.countOf(per, per.winner)) : "", "number", d ? per.code : "", "date", d ? State.fmt(per.drawTime) : "",
					"now_time", State.fmt(now)));
		}
		return a;
	}

	JSONObject claimItem(Claim c) {
		User u = s.users.get(c.uid);
		int n = 0;
		for (Claim x : s.claims) if (x.type == c.type && x.ref.equals(c.ref) && x.qs == c.qs) n++;
		String name = "", image = "";
		for (Packet pk : s.packets) if (c.type == 0 && pk.id.equals(c.ref)) { name = pk.name; image = pk.image; }
		for (Quiz qz : s.quizzes) if (c.type == 1 && qz.id.equals(c.ref)) { name = qz.name; image = qz.image; }
		return o("UserName", u.name, "UserNickName", u.nick, "UserImage", State.url(u.image), "join_sum", str(n), "get_money", State.money(c.money),
				"redpacket_name", name, "type", str(c.type), "ra_id", str(c.id), "red_image", State.url(image));
	}

	JSONArray images(List<String> l) {
		JSONArray a = new JSONArray();
		for (String x : l) a.put(o("image", State.url(x)));
		return a;
	}

	JSONObject addr(Address a) {
		return o("UserProvince", a.province, "UserCity", a.city, "UserCounty", a.county, "UserAddress", a.address);
	}

	List<Rec> cart(String uid) {
		List<Rec> l = new ArrayList<>();
		for (Rec r : s.recs) if (!r.paid && r.uid.equals(uid)) l.add(r);
		return l;
	}

	String codeUrl(Win w) { return State.BASE + "img/code/" + w.verifyCode + ".png"; }

	// ---------- look-ups ----------

	User user(String id) { return id == null ? null : s.users.get(id.trim()); }

	User byPhone(String phone) { for (User u : s.users.values()) if (!empty(u.phone) && u.phone.equals(phone)) return u; return null; }

	String nick(String uid) { User u = s.users.get(uid); return u == null ? "" : u.nick; }

	City city(String id) { for (City c : s.cities) if (c.id.equals(id)) return c; return null; }

	Quiz quiz(String id) { for (Quiz x : s.quizzes) if (x.id.equals(id)) return x; return null; }

	Claim claim(String id) { for (Claim c : s.claims) if (str(c.id).equals(id)) return c; return null; }

	Win win(String id) { for (Win w : s.wins) if (w.id.equals(id)) return w; return null; }

	Address address(String id) { for (Address a : s.addresses) if (a.id.equals(id)) return a; return null; }

	// ---------- small helpers ----------

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	static <T> List<T> page(List<T> l, int page, int size) {
		int from = Math.min(l.size(), (page - 1) * size);
		return l.subList(from, Math.min(l.size(), from + size));
	}

	static int pages(int n, int size) { return Math.max(1, (n + size - 1) / size); }

	static int pageNo(Map<String, String> q) { return Math.max(1, num(q.get("startPage"))); }

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String str(long n) { return String.valueOf(n); }

	static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

	static String esc(String v) { return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
