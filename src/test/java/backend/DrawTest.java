package backend;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The backend replacement's draw rule: winning code = 10000001 + (sum of the ms time stamps of the period's paid purchases) mod all. */
public class DrawTest {

	@Test
	public void winningCodeComesFromThePurchaseTimes() throws Exception {
		State s = new State(State.readSeed());
		Api api = new Api(s);
		// product 6 (40 shares) has an empty first period: three buyers fill it from their balance, codes in buying order
		String[][] buys = {{"1", "15"}, {"2", "20"}, {"3", "5"}};
		for (String[] b : buys) {
			call(api, "Shop/add_cart", "aid", "6", "uid", b[0], "numberID", "1", "joinNum", b[1]);
			assertEquals(1, call(api, "Orderpay/balancepay", "uid", b[0]).getInt("status"));
		}
		State.Period per = s.period("6", "1");
		assertEquals(0, call(api, "Jisuan/get_winner", "aid", "6", "qs", "1").getInt("status"));

		long sum = 0;
		for (State.Rec r : per.recs) sum += r.time;
		long code = 10000001 + sum % 40;
		String holder = code <= 10000015 ? "1" : code <= 10000035 ? "2" : "3";
		s.settle(per.end);
		JSONObject winner = call(api, "Jisuan/get_winner", "aid", "6", "qs", "1").getJSONObject("data");
		assertEquals(String.valueOf(code), winner.getString("WinningID"));
		assertEquals(s.users.get(holder).nick, winner.getString("UserName"));
	}

	private static JSONObject call(Api api, String call, String... kv) throws Exception {
		Map<String, String> q = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
		String[] ca = call.split("/");
		return (JSONObject) api.call(ca[0], ca[1], q, null);
	}
}
