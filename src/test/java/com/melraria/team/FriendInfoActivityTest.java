/*
 * Tests friend search, the profile screen and moving friends between server groups. One test
 * searches, misses, then finds a player, adds him from his profile, and removes him through the
 * profile menu. Another issues four moves into one group without waiting and checks that none is
 * lost or doubled. The last starts from the team tab's menu, moves a friend into a chosen group
 * through SelectGroupActivity, and follows the profile's forwarded result back to the tab.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import backend.BackendRule;

import com.quasatro.api.ServerGroup;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();

	@After
	public void logout() {
		api.logout();
	}

	/**
	 * Builds a profile for name under the extra "user".
	 */
	static FriendInfoActivity open(String name) {
		Intent i = new Intent().putExtra("user", new TaldelorUser(name));
		return Robolectric.buildActivity(FriendInfoActivity.class, i).setup().get();
	}

	/** Searches name in s, as a user types it and taps search. */
	static void search(SearchFriendActivity s, String name) {
		((EditText) s.findViewById(R.id.et_search)).setText(name);
		s.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void aSearchedPlayerIsAddedAsFriendFromHisProfileAndRemovedThroughTheMenu() throws Exception {
		BackendRule.start(null);
		// fi_b logs in once before fi_a, the user the screens then run as.
		api.login("fi_b");
		api.login("fi_a");
		SearchFriendActivity s = Robolectric.buildActivity(SearchFriendActivity.class,
				new Intent().putExtra("search_type", 0)).setup().get();
		search(s, "fi_nobody");
		assertEquals("没有找到该用户.", ShadowToast.getTextOfLatestToast());
		// A miss only shows a toast and starts nothing.
		assertNull(Shadows.shadowOf(s).getNextStartedActivity());
		search(s, "fi_b");
		Intent next = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());

		final FriendInfoActivity f = Robolectric.buildActivity(FriendInfoActivity.class, next).setup().get();
		// The menu is hidden while the player is not yet a friend.
		assertEquals(View.GONE, f.findViewById(R.id.menu_option).getVisibility());
		f.findViewById(R.id.ll_addfriend).performClick();
		// The add row hides once the asynchronous add has finished, which is the signal to go on.
		BackendRule.await(() -> f.findViewById(R.id.ll_addfriend).getVisibility() == View.GONE);
		assertEquals("fi_b", api.getLocalFriendList().get(0).getName());
		assertEquals(View.VISIBLE, f.findViewById(R.id.menu_option).getVisibility());

		f.findViewById(R.id.menu_option).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The profile closes once the delete is done.
		BackendRule.await(() -> f.isFinishing());
		assertTrue(api.getLocalFriendList().isEmpty());
	}

	@Test
	public void friendsMovedAtOnceAreAllInTheGroup() throws Exception {
		BackendRule.start(null);
		BackendRule.route("group", "create", "n", "mv2_a", "gn", "队友");
		ServerGroup groups = new ServerGroup(RuntimeEnvironment.getApplication());
		// Four moves are sent back to back without waiting for any of them.
		for (int i = 0; i < 4; i++)
			groups.MoveGroup("mv2_" + i, "队友", "mv2_a");
		// a move takes the friend out of every group first, so the group holds each friend once
		BackendRule.await(() -> TeamData.groupUsers("mv2_a", "队友").split(",").length == 4);
	}

	@Test
	public void ownProfileHidesTheActionsAndAFriendIsMovedToTheGroupChosen() throws Exception {
		BackendRule.start(null);
		BackendRule.route("group", "create", "n", "mv_a", "gn", "同事");
		api.login("mv_b");
		api.login("mv_a");
		// On one's own profile the row of actions is hidden.
		assertEquals(View.GONE, open("mv_a").findViewById(R.id.ll_function).getVisibility());
		api.reqAddFriend(new TaldelorUser("mv_b"));

		// the team tab's friends page, then its menu's 添加朋友 and the profile found there
		FragmentActivity home = BackendRule.host(new TeamMainActivity());
		final ExpandableListView friends = (ExpandableListView) home.findViewById(R.id.explistview);
		// Waits for the friends list to load with mv_b as the one child of group 0.
		BackendRule.await(() -> friends.getExpandableListAdapter() != null && friends.getExpandableListAdapter().getChildrenCount(0) == 1);
		home.findViewById(R.id.chatoption).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tools_add).performClick();
		Intent searchIntent = Shadows.shadowOf(home).getNextStartedActivity();
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class, searchIntent).setup().get();
		search(search, "mv_b");
		Intent profile = Shadows.shadowOf(search).getNextStartedActivity();
		FriendInfoActivity f = Robolectric.buildActivity(FriendInfoActivity.class, profile).setup().get();
		f.findViewById(R.id.menu_option).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_group).performClick();
		// The group picker is started for a result, so its intent is the request to answer.
		Intent pick = Shadows.shadowOf(f).getNextStartedActivityForResult().intent;
		final SelectGroupActivity s = Robolectric.buildActivity(SelectGroupActivity.class, pick).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.group_list);
		// 2 rows, with the group created above, 同事, at position 1.
		BackendRule.await(() -> lv.getCount() == 2);
		assertEquals("同事", lv.getItemAtPosition(1));
		Shadows.shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
		// Robolectric does not pass results between activities, so the picker's result is handed
		// to the profile by hand.
		Shadows.shadowOf(f).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(s).getResultIntent());
		// The backend group then holds exactly mv_b.
		BackendRule.await(() -> "[\"mv_b\"]".equals(TeamData.groupUsers("mv_a", "同事")));

		// leaving the profile, its result goes past the search to the team tab, whose friends page reloads
		f.finish();
		// The flag means the profile answers the team tab's request to open search, so its result
		// is delivered with searchIntent.
		assertTrue((profile.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		Shadows.shadowOf(home).receiveResult(searchIntent, Shadows.shadowOf(f).getResultCode(), Shadows.shadowOf(f).getResultIntent());
		// The reload moves mv_b out of group 0 and into 同事 at position 1.
		BackendRule.await(() -> friends.getExpandableListAdapter().getChildrenCount(0) == 0);
		assertEquals("同事", friends.getExpandableListAdapter().getGroup(1));
		assertEquals(1, friends.getExpandableListAdapter().getChildrenCount(1));
	}
}
