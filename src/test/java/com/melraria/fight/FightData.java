/*
 * Seeds teams and challenges for the fight tests and reads them back through the backend's routes.
 * team logs the user in on the IM API, creates an IM group, waits for the group id through a
 * listener and then registers the team under that id. challenge posts a fight for that group id
 * and returns the id of the last fight in the user's list. As a result, the logged-in IM user is
 * always the one last passed to team.
 */
package com.melraria.fight;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/** Seeds and reads the fight data of the tests through the backend's routes and the IM stand-in. */
class FightData {
	static void start() throws Exception {
		BackendRule.start("src/test/resources/fight/places.json");
	}

	/** Logs user in on the IM side, makes an IM group and its team; returns the group id. */
	static long team(String user, String name) throws Exception {
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login(user);
		// A one-element array lets the anonymous listener hand the group id back; 0 means the
		// callback has not arrived yet.
		final long[] id = { 0 };
		TaldelorDelegate d = new TaldelorDelegate() {
			public void onCreateGroup(int code, TaldelorGroup g) {
				id[0] = g.getGroupID();
			}
		};
		api.addListener(d);
		TaldelorGroup g = new TaldelorGroup();
		g.setGroupName(name);
		// the team info as the app's team screen writes it (motto, pl, prov, city, zone)
		g.setInfo("{\"a\":\"\",\"b\":\"\",\"c\":\"安徽省\",\"d\":\"合肥市\",\"e\":\"蜀山区\"}");
		api.createGroup(g, null);
		BackendRule.await(() -> id[0] != 0);
		// The listener is removed so that it stops receiving callbacks for groups created later.
		api.removeListener(d);
		BackendRule.route("team", "create", "gid", id[0], "name", name, "username", user);
		return id[0];
	}

	/** Posts a challenge of user's team gid at place 1 on the day daysFromNow; returns its id. */
	static int challenge(String user, long gid, int daysFromNow) throws Exception {
		// daysFromNow is multiplied by 86400000 ms per day in long arithmetic, so the product
		// cannot overflow int. For example, 1 gives tomorrow's date in yyyy-MM-dd form.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
		BackendRule.route("fight", "save", "gid", gid, "tclass", "5人制", "t", "19:00-21:00", "tid", 2, "p", "体育中心球场", "pid", 1,
				"date", date, "remark", "来战", "user", user);
		// The newest fight is taken as the last entry of the list, which relies on the backend
		// listing a user's fights in posting order; note that the list is fetched twice.
		return fights(user).getJSONObject(fights(user).length() - 1).getInt("id");
	}

	static JSONArray fights(String user) throws Exception {
		return BackendRule.route("fight", "get", "user", user).getJSONArray("list");
	}

	/** The stored fight id, as user's fight list gives it. */
	static JSONObject fight(String user, int id) {
		try {
			JSONArray l = fights(user);
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getInt("id") == id)
					return l.getJSONObject(i);
			// Returns null when the user's list has no fight with that id.
			return null;
		} catch (Exception e) {
			// Rethrown as unchecked, so callers such as the await lambdas can use this method
			// without handling checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
