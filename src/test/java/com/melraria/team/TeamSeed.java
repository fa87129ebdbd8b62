/*
 * Test helpers that build a team in two places, the IM group through TaldelorAPI callbacks and
 * then the backend team through BackendRule.route, and that read a group's member list back. Each
 * helper registers a one-off TaldelorDelegate and sends the request. It then blocks in
 * BackendRule.await until the callback sets shared state, and finally removes the delegate. The
 * calls therefore run strictly one after another on the singleton TaldelorAPI, whose logged-in
 * user team() switches and leaves as the owner.
 */
package com.melraria.team;

import backend.BackendRule;

import com.bean.TaldelorGroupProxy;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;

import java.util.ArrayList;
import java.util.List;

/** Seeds and reads the team data of the tests through the IM stand-in and the backend's routes. */
class TeamSeed {
	/**
	 * Makes owner's team as the create screen does (IM group with its area info, then the backend
	 * team); members join it; owner is logged in at the end. Returns the group.
	 */
	static TaldelorGroup team(String owner, String name, boolean needAuth, String... members) throws Exception {
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login(owner);
		// A one-element array, so the anonymous delegate can hand the created group back to this
		// method.
		final TaldelorGroup[] made = { null };
		TaldelorDelegate d = new TaldelorDelegate() {
			public void onCreateGroup(int code, TaldelorGroup g) {
				made[0] = g;
			}
		};
		// Added before createGroup so the callback can't fire unheard, and removed after the wait
		// so later creates don't overwrite made.
		api.addListener(d);
		TaldelorGroup g = new TaldelorGroup();
		g.setInfo("");
		TaldelorGroupProxy p = new TaldelorGroupProxy(g);
		p.taldelorGroup.setGroupName(name);
		p.taldelorGroup.setNeedAuthentication(needAuth);
		// The motto, pl and area are set on the proxy before initInfo() and createGroup, so the
		// group is created carrying them.
		p.setMotto("一起踢球");
		p.setPl("一周一次");
		p.setProv("广东省");
		p.setCity("广州市");
		p.setZone("天河区");
		p.initInfo();
		api.createGroup(p.taldelorGroup, "");
		// Blocks until onCreateGroup has delivered a group, whose ID the backend route below
		// needs.
		BackendRule.await(() -> made[0] != null);
		api.removeListener(d);
		BackendRule.route("team", "create", "gid", made[0].getGroupID(), "name", name, "username", owner);
		// Each member logs in and joins as itself; with no members the loop does nothing.
		for (String m : members) {
			api.login(m);
			api.joinGroup(made[0]);
		}
		api.login(owner);
		// Fetches the group's detail from the IM side after the joins, rather than returning
		// made[0] as created.
		return api.getGroupDetail(made[0], false);
	}

	/** The names of g's members as the IM side has them; none when g is gone. */
	static List<String> members(TaldelorGroup g) throws Exception {
		TaldelorAPI api = TaldelorAPI.getInstance();
		final List<String> names = new ArrayList<String>();
		final boolean[] got = { false };
		TaldelorDelegate d = new TaldelorDelegate() {
			public void onGetGroupMemberList(int code, TaldelorGroup group, int page, List<TaldelorUser> cur,
					List<TaldelorUser> all) {
				if (code == 0)
					for (TaldelorUser u : all)
						names.add(u.getName());
				// Set whatever the code, so a failed request ends the wait with an empty list
				// instead of blocking.
				got[0] = true;
			}
		};
		api.addListener(d);
		api.reqGroupMemberList(g, 0);
		BackendRule.await(() -> got[0]);
		api.removeListener(d);
		return names;
	}
}
