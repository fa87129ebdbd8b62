/*
 * Stand-in of the app's HTTP backend, which can't be had (see Backend.java): the routes. Each
 * route/action pair maps its parameters to stored records; the keys of the records sent back are
 * those the app's beans (com.bean.*) parse.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Routes extends Store {
	static final int SIZE = 10;

	JSONObject handle(Map<String, String> p) throws Exception {
		String route = p.get("route"), action = p.get("action");
		switch (route + "/" + action) {
		// ---- users
		case "user/login": {
			JSONObject u = find("user", "name", p.get("n"));
			return u != null && u.optString("pwd").equals(p.get("p")) ? ok() : fail("用户名或密码错误");
		}
		case "user/reg":
			if (empty(p.get("n")) || find("user", "name", p.get("n")) != null)
				return fail("用户已存在");
			add("user", obj("name", p.get("n"), "pwd", p.get("p"), "createtime", now()));
			return ok();
		case "user/location":
			user(p.get("n")).put("x", p.get("x")).put("y", p.get("y"));
			return ok();
		case "user/update": {
			// the profile fields a..y apart from the record, whose x and y are the location
			JSONObject u = user(p.get("name")), f = u.optJSONObject("profile");
			if (f == null)
				u.put("profile", f = new JSONObject());
			for (char c = 'a'; c <= 'y'; c++)
				if (p.containsKey("" + c))
					f.put("" + c, p.get("" + c));
			return ok();
		}
		case "user/count":
			return ok("count", t("user").size());
		case "user/near": {
			double x1 = dbl(p.get("x1")), x2 = dbl(p.get("x2")), y1 = dbl(p.get("y1")), y2 = dbl(p.get("y2"));
			List<JSONObject> l = new ArrayList<>();
			boolean users = !"1".equals(p.get("type"));
			for (JSONObject r : t(users ? "user" : "team")) {
				// a team stands where its captain last reported from
				JSONObject at = users ? r : find("user", "name", r.optString("username"));
				double x = dbl(at == null ? null : at.opt("x")), y = dbl(at == null ? null : at.opt("y"));
				if (x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2))
					l.add(users ? obj("ID", r.get("id"), "name", r.get("name"), "x", r.get("x"), "y", r.get("y"))
							: obj("id", r.get("id"), "gotyeid", r.get("gotyeid"), "x", at.get("x"), "y", at.get("y")));
			}
			return ok("list", arr(l));
		}
		case "user/rename": {
			JSONObject r = find("rename", "username", p.get("username"), "name", p.get("name"));
			if (r == null)
				r = add("rename", obj("username", p.get("username"), "name", p.get("name")));
			r.put("rename", p.get("rename")).put("nick", info(p.get("name"), "c"));
			return ok();
		}
		case "user/get_rename":
			return ok("list", arr(where("rename", "username", p.get("username"))));
		// ---- friend groups; each reply carries the owner's whole group list
		case "group/get":
			return groups(p.get("n"));
		case "group/create":
			if (find("group", "username", p.get("n"), "name", p.get("gn")) != null)
				return fail("分组已存在");
			add("group", obj("username", p.get("n"), "name", p.get("gn"), "users", new JSONArray()));
			return groups(p.get("n"));
		case "group/edit": {
			JSONObject g = find("group", "username", p.get("n"), "name", p.get("gn"));
			if (g == null)
				return fail("分组不存在");
			g.put("name", p.get("ngn"));
			return groups(p.get("n"));
		}
		case "group/del": {
			// the friends of a removed group fall back to the app's own default group
			JSONObject g = find("group", "username", p.get("n"), "name", p.get("gn"));
			if (g == null)
				return fail("分组不存在");
			t("group").remove(g);
			return groups(p.get("n"));
		}
		case "group/move": {
			// n: the friend, gn: the group to move to, user: the owner
			// the app's default group (a friend in no stored group) is not stored
			JSONObject to = find("group", "username", p.get("user"), "name", p.get("gn"));
			if (to == null && !DEFAULT_GROUP.equals(p.get("gn")))
				return fail("分组不存在");
			for (JSONObject g : where("group", "username", p.get("user")))
				remove(g.getJSONArray("users"), p.get("n"));
			if (to != null)
				to.getJSONArray("users").put(p.get("n"));
			return ok();
		}
		// ---- teams
		case "team/create": {
			JSONObject t = add("team", obj("gotyeid", num(p.get("gid"), 0), "name", p.get("name"), "username", p.get("username"), "createtime", now()));
			add("teamitem", obj("tid", t.get("id"), "username", p.get("username"), "teamusername", p.get("username"), "job", "队长", "position", "", "info", ""));
			// the team's icon may have been uploaded before this request
			JSONObject icon = find("upload", "username", "team_" + p.get("gid"), "type", "-8");
			if (icon != null)
				t.put("icon", icon.get("path"));
			return ok("id", t.get("id"));
		}
		case "team/get": {
			JSONObject t = find("team", "gotyeid", p.get("id"));
			return t == null ? fail("球队不存在") : ok("list", team(t));
		}
		case "team/getteam": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : t("team"))
				if (t.optString("username").equals(p.get("user")) || find("teamitem", "tid", t.optString("id"), "username", p.get("user")) != null)
					l.add(team(t));
			return ok("list", arr(l));
		}
		case "team/get_byname":
			return ok("count", where("team", "name", p.get("n")).size());
		case "team/update": {
			JSONObject t = find("team", "gotyeid", p.get("id"));
			if (t == null)
				return fail("球队不存在");
			t.put("name", p.get("name"));
			return ok();
		}
		case "team/setp":
		case "team/setm": {
			JSONObject t = find("team", "gotyeid", p.get("id"));
			if (t == null)
				return fail("球队不存在");
			JSONObject i = find("teamitem", "tid", t.optString("id"), "username", p.get("u"));
			if (i == null)
				i = add("teamitem", obj("tid", t.get("id"), "username", p.get("u"), "teamusername", t.optString("username"), "job", "", "position", "", "info", ""));
			if (action.equals("setp"))
				i.put("position", p.get("p"));
			else
				i.put("job", p.get("m"));
			return ok("list", team(t));
		}
		// ---- fights
		case "fight/save": {
			JSONObject t = find("team", "gotyeid", p.get("gid"));
			JSONObject place = find("place", "id", p.get("pid"));
			add("fight", obj("gotyeid1", num(p.get("gid"), 0), "name1", t == null ? "" : t.optString("name"), "icon1", t == null ? "" : t.optString("icon"),
					"tclass", p.get("tclass"), "fighttime", p.get("t"), "timeid", p.get("tid"),
					"placename", p.get("p"), "placeid", num(p.get("pid"), 0), "starttime", p.get("date"), "remark", p.get("remark"),
					"creator", p.get("user"), "city", place == null ? "" : place.optString("city"), "state", 0,
					"support1", 0, "support2", 0, "createtime", now()));
			return ok();
		}
		case "fight/get": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : t("fight")) {
				// challenges (state 0 requests) by the day they were posted, agreed fights by the match day
				String d = day(f.optString("1".equals(p.get("state")) ? "starttime" : "createtime"));
				boolean in = (empty(p.get("start")) || d.compareTo(day(p.get("start"))) >= 0) && (empty(p.get("end")) || d.compareTo(day(p.get("end"))) <= 0);
				boolean mine = empty(p.get("user")) || p.get("user").equals(f.optString("creator")) || p.get("user").equals(f.optString("yzuser"));
				// state 1: the fights agreed on (state 1 and up); 0 or none: every challenge posted, revoked ones too
				boolean state = !"1".equals(p.get("state")) || f.optInt("state") >= 1;
				boolean city = empty(p.get("city")) || empty(f.optString("city")) || p.get("city").equals(f.optString("city"));
				if (in && mine && state && city)
					l.add(fight(f));
			}
			return ok("list", arr(l));
		}
		case "fight/get5": {
			List<JSONObject> l = new ArrayList<>(where("fight", "gotyeid1", p.get("id")));
			for (JSONObject f : where("fight", "gotyeid2", p.get("id")))
				if (!l.contains(f))
					l.add(f);
			List<JSONObject> top = new ArrayList<>();
			for (JSONObject f : page(l, 0, 5, true))
				top.add(fight(f));
			return ok("list", arr(top));
		}
		case "fight/support": {
			JSONObject f = find("fight", "id", p.get("id"));
			if (f == null)
				return fail("约战不存在");
			String k = "2".equals(p.get("type")) ? "support2" : "support1";
			f.put(k, f.optInt(k) + 1);
			return ok("list", new JSONArray().put(fight(f)));
		}
		case "fight/cancel": {
			JSONObject f = find("fight", "id", p.get("id"));
			if (f == null)
				return fail("约战不存在");
			f.put("state", -1);
			return ok();
		}
		case "fight/yz": {
			JSONObject f = find("fight", "id", p.get("id"));
			JSONObject t = find("team", "gotyeid", p.get("gid"));
			if (f == null || f.optInt("state") != 0)
				return fail("该约战已不能应战");
			f.put("gotyeid2", num(p.get("gid"), 0)).put("name2", t == null ? "" : t.optString("name")).put("icon2", t == null ? "" : t.optString("icon"))
					.put("yzuser", p.get("name")).put("state", 1);
			return ok();
		}
		// ---- albums
		case "folder/create":
			add("folder", obj("name", p.get("name"), "creator", p.get("username"), "type", p.get("type"), "gid", p.get("gid"), "isdefault", 0, "createtime", now()));
			return folders(p.get("username"), p.get("gid"), p.get("type"), 0);
		case "folder/get":
			return folders(p.get("name"), p.get("gid"), p.get("type"), num(p.get("top"), 0));
		case "folder/getimg": {
			JSONObject f = find("folder", "id", p.get("id"));
			if (f == null)
				return fail("相册不存在");
			JSONObject v = folder(f, 0);
			if (!empty(p.get("name")))
				v.put("items", arr(where("image", "folder", p.get("id"), "username", p.get("name"))));
			return ok("list", v);
		}
		case "folder/modify": {
			JSONObject f = find("folder", "id", p.get("id"));
			if (f == null)
				return fail("相册不存在");
			f.put("name", p.get("name"));
			return ok();
		}
		case "folder/delfolder":
			t("image").removeAll(where("image", "folder", p.get("id")));
			return t("folder").removeAll(where("folder", "id", p.get("id"))) ? ok() : fail("相册不存在");
		case "folder/delimg":
			return t("image").removeAll(where("image", "id", p.get("id"))) ? ok() : fail("图片不存在");
		// ---- situations (feed)
		case "situation/save": {
			JSONObject s = add("situation", obj("username", p.get("name"), "nick", p.get("nick"), "content", p.get("content"), "x", p.get("x"), "y", p.get("y"),
					"type", p.get("type"), "team", p.get("team"), "createdate", now(), "utime", now()));
			return ok("list", situation(s));
		}
		case "situation/get":
		case "situation/getlast":
		case "situation/get_near":
		case "situation/getlast_near":
			return situations(p, action);
		case "situation/comment": {
			JSONObject s = find("situation", "id", p.get("id"));
			if (s == null)
				return fail("动态不存在");
			add("comment", obj("situationid", num(p.get("id"), 0), "fromname", p.get("fromname"), "fromnick", p.get("fromnick"), "toname", p.get("toname"), "tonick", p.get("tonick"),
					"action1", p.get("action1"), "action2", p.get("action2"), "content", p.get("content"), "sort", num(p.get("sort"), 0), "createdate", now()));
			s.put("utime", now());
			return ok("list", situation(s));
		}
		case "situation/inet": {
			JSONObject s = find("situation", "id", p.get("id"));
			if (s == null)
				return fail("动态不存在");
			t("interest").removeAll(where("interest", "sid", p.get("id"), "name", p.get("name")));
			if ("1".equals(p.get("add")))
				add("interest", obj("sid", p.get("id"), "name", p.get("name"), "nick", p.get("nick")));
			s.put("utime", now());
			return ok();
		}
		case "situation/getimg":
			return ok("list", arr(where("image", "sid", p.get("id"))));
		case "situation/delete":
			t("comment").removeAll(where("comment", "situationid", p.get("id")));
			t("interest").removeAll(where("interest", "sid", p.get("id")));
			return t("situation").removeAll(where("situation", "id", p.get("id"))) ? ok() : fail("动态不存在");
		// ---- circles: seeking teams / players
		case "quanzi/create": {
			JSONObject t = find("team", "gotyeid", p.get("gid"));
			JSONObject q = add("quanzi", obj("username", p.get("name"), "creator", p.get("name"), "nick", info(p.get("name"), "c"), "icon", icon(p.get("name")),
					"content", p.get("text"), "prov", p.get("prov"), "city", p.get("city"), "zone", p.get("zone"), "area", nz(p.get("city")) + nz(p.get("zone")),
					"gotyeid", empty(p.get("gid")) ? JSONObject.NULL : num(p.get("gid"), 0), "type", empty(p.get("gid")) ? 0 : 1, "tname", t == null ? "" : t.optString("name"), "images", "", "createtime", now()));
			return ok("id", q.get("id"));
		}
		case "quanzi/get": {
			List<JSONObject> l = page(where("quanzi", "creator", p.get("name"), "type", p.get("type"), "prov", p.get("prov"), "city", p.get("city"), "zone", p.get("zone")),
					num(p.get("mid"), 0), SIZE, true);
			JSONObject r = pageReply(l);
			return r.put("min", r.get("minId")).put("max", r.get("maxId"));
		}
		case "quanzi/delete":
			return t("quanzi").removeAll(where("quanzi", "id", p.get("id"))) ? ok() : fail("信息不存在");
		// ---- discussion boards
		case "discuss/get_group": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : t("discussgroup")) {
				List<JSONObject> boards = new ArrayList<>();
				for (JSONObject b : where("discusstitle", "gid", g.optString("id")))
					boards.add(board(b));
				l.add(copy(g).put("items", arr(boards)));
			}
			return ok("list", arr(l));
		}
		case "discuss/get_title": {
			JSONObject d = find("discusstitle", "id", p.get("id"));
			return d == null ? fail("版块不存在") : ok("list", board(d));
		}
		case "discuss/create": {
			JSONObject d = add("discuss", obj("pid", num(p.get("pid"), 0), "tid", p.get("tid"), "text", p.get("text"), "username", p.get("user"), "usernick", p.get("nick"),
					"clickcount", 0, "collectcount", 0, "goodnamelist", "", "sharenamelist", "", "state", 1, "istop", 0, "createtime", now()));
			return ok("id", d.get("id"));
		}
		case "discuss/getlist":
		case "discuss/getlast": {
			List<JSONObject> l = new ArrayList<>();
			// tid -1: every topic of the board
			for (JSONObject d : page(where("discuss", "pid", p.get("id"), "tid", "-1".equals(p.get("tid")) ? "" : p.get("tid"), "username", p.get("user")), num(p.get("mid"), 0), SIZE, action.equals("getlist")))
				l.add(discuss(d));
			return counts(pageReply(l), "discuss", "discuss_replay", p);
		}
		case "discuss/get_discuss": {
			JSONObject d = find("discuss", "id", p.get("id"));
			return d == null ? fail("话题不存在") : ok("list", discuss(d));
		}
		case "discuss/click":
		case "news/click": {
			JSONObject d = find(route, "id", p.get("id"));
			if (d == null)
				return fail("内容不存在");
			d.put("clickcount", d.optInt("clickcount") + 1);
			return ok();
		}
		case "discuss/delete":
			return t("discuss").removeAll(where("discuss", "id", p.get("id"))) ? ok() : fail("话题不存在");
		// ---- news
		case "news/getlist":
		case "news/getlast": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject n : page(where("news", "pid", p.get("pid")), num(p.get("mid"), 0), SIZE, action.equals("getlist")))
				l.add(news(n));
			return counts(pageReply(l), "news", "news_replay", p);
		}
		case "news/get_match_news": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject n : page(where("news", "mid", p.get("mid")), 0, Integer.MAX_VALUE, true))
				l.add(news(n));
			return pageReply(l);
		}
		case "news/get_model": {
			JSONObject n = find("news", "id", p.get("id"));
			return n == null ? fail("资讯不存在") : ok("list", news(n));
		}
		// ---- comments on news and discussions
		case "news_replay/getlist":
		case "news_replay/getlast":
		case "discuss_replay/getlist":
		case "discuss_replay/getlast": {
			List<JSONObject> all = where(route, "nid", p.get("nid"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject r : page(all, num(p.get("mid"), 0), SIZE, action.equals("getlist")))
				l.add(replay(route, r));
			return pageReply(l).put("replaycount", all.size());
		}
		case "news_replay/complain":
		case "discuss_replay/complain":
			// a complaint about a comment
			add("complaint", obj("route", route, "rid", p.get("id"), "user", p.get("user"), "reason", p.get("reason"), "createtime", now()));
			return ok();
		case "news_replay/replay":
		case "discuss_replay/replay":
			add(route, obj("nid", p.get("nid"), "pid", p.get("pid"), "text", p.get("text"), "username", p.get("name"), "usernick", p.get("nick"),
					"goodnamelist", "", "state", 1, "rdate", now()));
			return ok();
		case "news_replay/good":
		case "discuss_replay/good": {
			JSONObject r = find(route, "id", p.get("rid"));
			if (r == null)
				return fail("评论不存在");
			if (!("," + r.optString("goodnamelist") + ",").contains("," + p.get("name") + ","))
				r.put("goodnamelist", empty(r.optString("goodnamelist")) ? p.get("name") : r.optString("goodnamelist") + "," + p.get("name"));
			return ok("id", r.get("id"), "count", replay(route, r).get("goodcount"));
		}
		case "news_replay/delete":
		case "discuss_replay/delete":
			return t(route).removeAll(where(route, "id", p.get("id"))) ? ok() : fail("评论不存在");
		// ---- feedback
		case "feedback/save":
			add("feedback", obj("text", p.get("text"), "username", p.get("u"), "createtime", now()));
			return ok();
		// ---- content of the data file
		case "banner/get":
			return ok("len", t("banner").size(), "list", arr(t("banner")));
		case "version/last": {
			List<JSONObject> l = page(where("version", "app", p.get("app")), 0, 1, true);
			return l.isEmpty() ? fail("没有版本信息") : ok("list", l.get(0));
		}
		case "trend/get": {
			List<JSONObject> l = page(t("trend"), num(p.get("mid"), 0), Integer.MAX_VALUE, false);
			return ok("count", l.size(), "list", arr(l));
		}
		case "place/getcity":
			return ok("list", arr(t("city")));
		case "place/getzone":
			// zones by city name, places by zone name, as the app sends them
			return ok("list", arr(where("zone", "city", p.get("pid"))));
		case "place/getp":
			return ok("list", arr(where("place", "zone", p.get("zone"))));
		case "place/gett":
			return ok("list", arr(where("placetime", "pid", p.get("id"))));
		case "place/getp_d": {
			JSONObject pl = find("place", "id", p.get("id"));
			return pl == null ? fail("场地不存在") : ok("list", pl);
		}
		case "match/get_league":
			return ok("list", arr(t("league")));
		case "match/get_season":
			return ok("list", arr(where("season", "lid", p.get("lid"))));
		case "match/get_stg_item": {
			List<JSONObject> l = where("stageitem", "seid", p.get("sid"), "lid", p.get("lid"));
			JSONObject cur = l.stream().filter(r -> r.optInt("current") == 1).findFirst().orElse(null);
			return ok("cid", cur != null ? cur.get("id") : l.isEmpty() ? 0 : l.get(0).get("id"), "list", arr(l));
		}
		case "match/get_ranking": {
			List<JSONObject> l = where("stage", "seid", p.get("sid"), "lid", p.get("lid"));
			return ok("dp", l.size(), "list", arr(l));
		}
		case "match/get_match":
			return ok("list", arr(empty(p.get("pid")) ? where("match", "id", p.get("id")) : where("match", "stiid", p.get("pid"))));
		case "match/get_all_match": {
			List<JSONObject> l = new ArrayList<>(where("match", "team1", p.get("id")));
			l.addAll(where("match", "team2", p.get("id")));
			l.sort((a, b) -> a.optString("sdate").compareTo(b.optString("sdate")));
			return ok("list", arr(l));
		}
		case "match/get_event":
			return ok("list", arr(where("event", "mid", p.get("id"))));
		case "match/get_m_player":
			return ok("list", arr(where("matchplayer", "mid", p.get("id"))));
		case "match/get_m_live":
			return ok("list", arr(where("live", "mid", p.get("id"))));
		case "match/get_team": {
			JSONObject b = find("ballteam", "id", p.get("id"));
			return b == null ? fail("球队不存在") : ok("list", b);
		}
		case "match/get_player_info": {
			JSONObject b = find("player", "id", p.get("id"));
			return b == null ? fail("球员不存在") : ok("list", b);
		}
		case "match/get_team_player":
			return ok("list", arr(where("playerdata", "tid", p.get("id"), "lid", p.get("lid"), "type", "0")));
		case "match/get_player_data":
			return ok("list", arr(where("playerdata", "pid", p.get("id"), "type", p.get("type"))));
		case "match/get_gaol":
		case "match/get_assist": {
			String k = action.equals("get_gaol") ? "gaol" : "assist";
			List<JSONObject> l = where("playerdata", "seid", p.get("sid"), "lid", p.get("lid"), "type", "0");
			l.removeIf(r -> r.optInt(k) <= 0);
			l.sort((a, b) -> b.optInt(k) - a.optInt(k));
			return ok("list", arr(l));
		}
		default:
			return fail("未知的请求: " + route + "/" + action);
		}
	}

	static final String DEFAULT_GROUP = "我的好友";

	/** The record of a user name, made when the name is not known yet (profile data may come before a login here). */
	JSONObject user(String name) throws Exception {
		JSONObject u = find("user", "name", name);
		return u != null ? u : add("user", obj("name", name, "createtime", now()));
	}

	/** The date part of a time as yyyy-MM-dd; the app's date picker leaves month and day unpadded ("2025-3-7"). */
	static String day(String time) {
		String[] d = time.split("[- ]");
		return d.length < 3 ? time : String.format("%s-%02d-%02d", d[0], num(d[1], 0), num(d[2], 0));
	}

	/** A field of a user's profile ("c": the nickname), "" when unknown. */
	String info(String name, String key) {
		JSONObject u = find("user", "name", name);
		JSONObject f = u == null ? null : u.optJSONObject("profile");
		return f == null ? "" : f.optString(key);
	}

	String icon(String name) {
		JSONObject u = find("user", "name", name);
		return u == null ? "" : u.optString("icon");
	}

	static void remove(JSONArray a, String v) {
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.optString(i).equals(v))
				a.remove(i);
	}

	/** The owner's friend groups. */
	JSONObject groups(String owner) throws Exception {
		return ok("list", arr(where("group", "username", owner)));
	}

	JSONObject team(JSONObject t) throws Exception {
		return copy(t).put("items", arr(where("teamitem", "tid", t.optString("id"))));
	}

	JSONObject fight(JSONObject f) throws Exception {
		// wins, draws and losses of the challenging team over its scored fights ("a:b", its own goals first)
		int s = 0, pp = 0, b = 0;
		String g = f.optString("gotyeid1");
		for (JSONObject o : t("fight")) {
			String[] sc = o.optString("score").split(":");
			if (sc.length != 2 || !(g.equals(o.optString("gotyeid1")) || g.equals(o.optString("gotyeid2"))))
				continue;
			int d = (num(sc[0], 0) - num(sc[1], 0)) * (g.equals(o.optString("gotyeid1")) ? 1 : -1);
			if (d > 0) s++;
			else if (d == 0) pp++;
			else b++;
		}
		JSONObject c = copy(f).put("s", s).put("p", pp).put("b", b);
		// the teams' icons as they are now (an icon may be uploaded after the fight was posted)
		for (String k : new String[] { "1", "2" }) {
			JSONObject t = f.isNull("gotyeid" + k) ? null : find("team", "gotyeid", f.optString("gotyeid" + k));
			if (t != null)
				c.put("icon" + k, t.optString("icon"));
		}
		return c;
	}

	/** The albums of a user (type 0) or of a team (type 1, gid). */
	JSONObject folders(String user, String gid, String type, int top) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : "1".equals(type) ? where("folder", "type", "1", "gid", gid) : where("folder", "type", "0", "creator", user))
			l.add(folder(f, top));
		return ok("list", arr(l));
	}

	/** A folder with its image count and its images (the newest top ones when top > 0). */
	JSONObject folder(JSONObject f, int top) throws Exception {
		List<JSONObject> imgs = where("image", "folder", f.optString("id"));
		return copy(f).put("count", imgs.size()).put("items", arr(top > 0 ? page(imgs, 0, top, true) : imgs));
	}

	JSONObject situation(JSONObject s) throws Exception {
		return copy(s).put("icon", icon(s.optString("username"))).put("Comment", arr(where("comment", "situationid", s.optString("id"))))
				.put("ImgPath", arr(where("image", "sid", s.optString("id")))).put("Ints", arr(where("interest", "sid", s.optString("id"))));
	}

	/**
	 * get/getlast: the situations of the listed friends, the viewer (who) and a team; aboutme keeps
	 * who's own and those that answer who. get_near/getlast_near: the situations within 2 km of x, y.
	 * getlast* also sends "update": older ones that changed since lasttime.
	 */
	JSONObject situations(Map<String, String> p, String action) throws Exception {
		boolean near = action.endsWith("_near");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : t("situation")) {
			boolean in;
			if (near) {
				double dx = (dbl(s.opt("x")) - dbl(p.get("x"))) * 111000 * Math.cos(Math.toRadians(dbl(p.get("y")))), dy = (dbl(s.opt("y")) - dbl(p.get("y"))) * 111000;
				in = Math.sqrt(dx * dx + dy * dy) <= 2000;
			} else if (!empty(p.get("team")))
				in = p.get("team").equals(s.optString("team"));
			else {
				String name = s.optString("username");
				in = "0".equals(s.optString("type")) && (p.get("list") + ",").contains("'" + name + "'") || name.equals(p.get("who"));
				if ("1".equals(p.get("aboutme")))
					in = name.equals(p.get("who")) || !where("comment", "situationid", s.optString("id"), "toname", p.get("who")).isEmpty();
			}
			if (in)
				l.add(s);
		}
		int mid = num(p.get("mid"), 0), size = num(p.get("size"), SIZE);
		boolean last = action.startsWith("getlast");
		List<JSONObject> ret = new ArrayList<>(), upd = new ArrayList<>();
		for (JSONObject s : page(l, mid, last ? Integer.MAX_VALUE : size, !last))
			ret.add(situation(s));
		if (last)
			for (JSONObject s : l)
				if (s.optInt("id") <= mid && s.optString("utime").compareTo(p.get("lasttime") == null ? "" : p.get("lasttime")) >= 0)
					upd.add(situation(s));
		JSONObject r = pageReply(ret);
		return last ? r.put("update", arr(upd)) : r;
	}

	/** A board with its counts: fcount its topics, pcount the users who posted them. */
	JSONObject board(JSONObject b) throws Exception {
		List<JSONObject> topics = where("discuss", "pid", b.optString("id"));
		return copy(b).put("fcount", topics.size()).put("pcount", topics.stream().map(d -> d.optString("username")).distinct().count());
	}

	JSONObject discuss(JSONObject d) throws Exception {
		List<JSONObject> imgs = where("image", "did", d.optString("id"));
		String goods = d.optString("goodnamelist");
		return copy(d).put("icon", icon(d.optString("username"))).put("replaycount", where("discuss_replay", "nid", d.optString("id")).size()).put("imgs", arr(imgs))
				.put("goodcount", empty(goods) ? 0 : goods.split(",").length).put("sharecount", d.optInt("sharecount"));
	}

	JSONObject news(JSONObject n) throws Exception {
		return copy(n).put("replaycount", where("news_replay", "nid", n.optString("id")).size());
	}

	/** A comment with its like count, its writer's icon and the comment it answers (items). */
	JSONObject replay(String table, JSONObject r) throws Exception {
		String goods = r.optString("goodnamelist");
		JSONArray items = new JSONArray();
		JSONObject to = empty(r.optString("pid")) ? null : find(table, "id", r.optString("pid"));
		return copy(r).put("goodcount", empty(goods) ? 0 : goods.split(",").length).put("icon", icon(r.optString("username")))
				.put("items", to == null ? items : items.put(replay(table, to)));
	}

	/**
	 * Adds "items": the click and comment counts of the records between mmid and the page's highest id,
	 * so that a list already shown can refresh them.
	 */
	JSONObject counts(JSONObject reply, String table, String replies, Map<String, String> p) throws Exception {
		int from = num(p.get("mmid"), 0), to = Math.max(num(p.get("mid"), 0), reply.getInt("maxId"));
		List<JSONObject> l = new ArrayList<>();
		if (from > 0)
			for (JSONObject r : t(table))
				if (r.optInt("id") >= from && r.optInt("id") <= to)
					l.add(obj("id", r.get("id"), "click", r.optInt("clickcount"), "replay", where(replies, "nid", r.optString("id")).size()));
		return reply.put("items", arr(l));
	}

	/**
	 * Files uploaded by com.util.UploadFileUtil: type -9 a user's icon (name: the user), -8 a team's
	 * icon (name: "team_" + group id), -7 images of a circle post (id), -10 images of a discussion
	 * (id); any other type is an album (folder id, -1 for none) and id the situation the images belong to.
	 */
	JSONObject stored(Map<String, String> f, Map<String, byte[]> files) throws Exception {
		String name = f.get(UP_NAME), id = f.get(UP_ID);
		int type = num(f.get(UP_TYPE), -1);
		List<String> urls = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			String ext = e.getKey().contains(".") ? e.getKey().substring(e.getKey().lastIndexOf('.')) : ".jpg";
			String url = ((Backend) this).keep(type == -9 || type == -8 ? name + ext : "f" + (t("upload").size() + 1) + ext, e.getValue());
			urls.add(url);
			if (type == -9)
				user(name).put("icon", url);
			else if (type == -8) {
				JSONObject t = find("team", "gotyeid", name.replace("team_", ""));
				if (t != null)
					t.put("icon", url);
			} else if (type == -7) {
				JSONObject q = find("quanzi", "id", id);
				if (q != null)
					q.put("images", empty(q.optString("images")) ? url : q.optString("images") + ";" + url);
			} else
				add("image", obj("path", url, "username", name, "folder", type == -10 ? "" : type, type == -10 ? "did" : "sid", id, "createtime", now()));
			add("upload", obj("path", url, "username", name, "type", type));
		}
		return ok("list", new JSONArray(urls));
	}

	// the field names of UploadFileUtil's multipart form
	static final String UP_NAME = "name", UP_ID = "id", UP_TYPE = "type";
}
