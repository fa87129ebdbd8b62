/*
 * Two helpers for the team tests: one reads a user's friend groups through the backend's group
 * route, the other hosts a fragment through BackendRule and hands it back with its own type.
 */
package com.melraria.team;

import android.support.v4.app.Fragment;

import backend.BackendRule;

import org.json.JSONArray;

/** Calls the backend's routes and hosts the fragments of the team tests. */
class TeamData {
	/** The users of owner's friend group name on the backend. */
	static String groupUsers(String owner, String name) {
		// Returns the users of the first group with that name as a JSON array string, or null when
		// none matches. Route and JSON errors are rethrown unchecked, so callers need no throws
		// clause.
		try {
			JSONArray l = BackendRule.route("group", "get", "n", owner).getJSONArray("list");
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getString("name").equals(name))
					return l.getJSONObject(i).getJSONArray("users").toString();
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The type parameter lets a caller keep the concrete fragment, as with MessageListFragment.
	 */
	static <F extends Fragment> F show(F f) {
		BackendRule.host(f);
		return f;
	}
}
