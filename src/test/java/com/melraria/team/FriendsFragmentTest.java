/*
 * Checks that the friends fragment lists each friend under the server group holding him, and every
 * other friend under the fixed default group that comes first. It also checks that tapping a
 * friend's row opens a chat with him. The test sets up a server group holding fr_b, plus the
 * friends fr_b, fr_c and r_b, before the fragment is shown.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;

import backend.BackendRule;

import com.bean.TaldelorUserProxy;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void friendsAreListedUnderTheServerGroupHoldingThemElseUnderMyFriends() throws Exception {
		BackendRule.start(null);
		BackendRule.route("group", "create", "n", "fr_a", "gn", "球友");
		// Puts fr_b into fr_a's group 球友 before fr_a adds any friend.
		BackendRule.route("group", "move", "n", "fr_b", "gn", "球友", "user", "fr_a");
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login("fr_a");
		api.reqAddFriend(new TaldelorUser("fr_b"));
		api.reqAddFriend(new TaldelorUser("fr_c"));
		// a part of fr_b's name, not in the group
		api.reqAddFriend(new TaldelorUser("r_b"));

		final FriendsFragment f = TeamData.show(new FriendsFragment());
		BackendRule.await(() -> f.expandablelistview.getExpandableListAdapter() != null);
		ExpandableListAdapter a = f.expandablelistview.getExpandableListAdapter();
		// the fixed default group first, then the server's groups
		assertEquals("我的好友", a.getGroup(0));
		// The group's position among the server's groups is not fixed, so it is searched from 1;
		// the loop has no bound and relies on 球友 being there.
		int g = 1;
		while (!a.getGroup(g).equals("球友"))
			g++;
		assertEquals(1, a.getChildrenCount(g));
		assertEquals("fr_b", ((TaldelorUserProxy) a.getChild(g, 0)).taldelorUser.getName());
		// r_b stays in the default group, so membership goes by whole name, not by part of one.
		assertEquals(2, a.getChildrenCount(0));
		assertEquals("fr_c", ((TaldelorUserProxy) a.getChild(0, 0)).taldelorUser.getName());
		assertEquals("r_b", ((TaldelorUserProxy) a.getChild(0, 1)).taldelorUser.getName());

		// a friend's row opens the chat with him
		f.expandablelistview.expandGroup(0);
		// With group 0 expanded, flat position 1 is its first child, fr_c, since position 0 is the
		// group's own row.
		f.expandablelistview.performItemClick(null, 1, 0);
		Intent chat = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("fr_c", ((TaldelorUser) chat.getSerializableExtra("user")).getName());
	}
}
