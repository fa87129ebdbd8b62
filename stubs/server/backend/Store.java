/*
 * Stand-in of the app's HTTP backend, which can't be had (see Backend.java): the in-memory store.
 * One table per kind of record, each a list of JSON objects with an auto id. Tables named in the
 * data file given at start are filled from it (content that no app route creates).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {
	final Map<String, List<JSONObject>> tables = new HashMap<>();

	void load(String json) throws Exception {
		JSONObject data = new JSONObject(json);
		for (java.util.Iterator<String> it = data.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray a = data.getJSONArray(name);
			for (int i = 0; i < a.length(); i++)
				add(name, a.getJSONObject(i));
		}
	}

	List<JSONObject> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Adds a record, giving it the next free id when it has none. */
	JSONObject add(String table, JSONObject o) throws Exception {
		if (o.isNull("id")) {
			int max = 0;
			for (JSONObject r : t(table))
				max = Math.max(max, r.optInt("id"));
			o.put("id", max + 1);
		}
		t(table).add(o);
		return o;
	}

	/** Records whose fields equal the given values (key, value, key, value...); empty values match all. */
	List<JSONObject> where(String table, String... kv) {
		List<JSONObject> ret = new ArrayList<>();
		for (JSONObject r : t(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				if (!empty(kv[i + 1]) && !kv[i + 1].equals(r.optString(kv[i])))
					ok = false;
			if (ok)
				ret.add(r);
		}
		return ret;
	}

	/** The first record whose fields equal the given values exactly (an empty value matches only an empty field). */
	JSONObject find(String table, String... kv) {
		for (JSONObject r : t(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				if (!String.valueOf(kv[i + 1] == null ? "" : kv[i + 1]).equals(r.optString(kv[i])))
					ok = false;
			if (ok)
				return r;
		}
		return null;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static int num(String s, int def) {
		try {
			return (int) Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A JSON object from key, value pairs. */
	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	static JSONObject ok(Object... kv) throws Exception {
		return obj(kv).put("state", 1);
	}

	static JSONObject fail(String msg) throws Exception {
		return obj("state", 0, "errorMsg", msg);
	}

	static JSONArray arr(List<JSONObject> l) {
		return new JSONArray(l);
	}

	/** A copy, so that views can add derived fields without touching the stored record. */
	static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	/**
	 * One page by id, newest first: with older set, up to size records below mid (all when mid <= 0);
	 * otherwise the records above mid.
	 */
	static List<JSONObject> page(List<JSONObject> l, int mid, int size, boolean older) {
		List<JSONObject> s = new ArrayList<>(l);
		s.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		List<JSONObject> ret = new ArrayList<>();
		for (JSONObject r : s) {
			int id = r.optInt("id");
			if (older ? (mid <= 0 || id < mid) : id > mid)
				if (ret.size() < size)
					ret.add(r);
		}
		return ret;
	}

	/** The reply of a page: its records and its lowest and highest id (0 when empty). */
	static JSONObject pageReply(List<JSONObject> l) throws Exception {
		int min = 0, max = 0;
		for (JSONObject r : l) {
			int id = r.optInt("id");
			min = min == 0 ? id : Math.min(min, id);
			max = Math.max(max, id);
		}
		return ok("minId", min, "maxId", max, "list", arr(l));
	}
}
