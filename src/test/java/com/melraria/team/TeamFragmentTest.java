/*
 * Tests the team tab fragment hosted in a plain FragmentActivity. openTeamPage adds the fragment,
 * brings the host up to visible, picks the team page and advances the clock past the page's
 * delayed request; the tests then await the list. The backend starts once for the whole class, so
 * each test uses user names of its own. @After destroys the host and logs out. Covered are the
 * order of the list, the empty tip as the user joins and leaves, and a logout while another screen
 * is in front.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.zenrovex.football.R;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TeamFragmentTest {
	TaldelorAPI api = TaldelorAPI.getInstance();
	ActivityController<FragmentActivity> host;

	@BeforeClass
	public static void backend() throws Exception {
		BackendRule.start(null);
	}

	@After
	public void close() {
		// destroyed, so that the fragments' IM listeners hear no later test
		host.destroy();
		api.logout();
	}

	/** The team tab (TeamMainActivity, as the home screen shows it) with its team page chosen. */
	FragmentActivity openTeamPage() {
		// added while the host is being created, then shown
		host = Robolectric.buildActivity(FragmentActivity.class).create();
		FragmentActivity a = host.get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TeamMainActivity()).commit();
		// executePendingTransactions runs the add at once, between create and start, so the
		// fragment exists before the remaining lifecycle steps run.
		a.getSupportFragmentManager().executePendingTransactions();
		host.start().resume().visible();
		// Runs whatever the resume posted to the main looper before the tab is clicked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.rbTeamList).performClick();
		// the team page asks for its list 100 ms after it shows
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	@Test
	public void listsTheUsersTeamsOwnFirstAndOpensTheChatOfOne() throws Exception {
		// tf_me is a member of one team and owns another made after it; his own must still be
		// listed first.
		TeamSeed.team("tf_other", "客队", false, "tf_me");
		TaldelorGroup own = TeamSeed.team("tf_me", "主队", false);
		FragmentActivity a = openTeamPage();
		final ListView lv = (ListView) a.findViewById(R.id.team_listview);
		BackendRule.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("主队", ((TaldelorGroup) lv.getAdapter().getItem(0)).getGroupName());
		assertEquals("客队", ((TaldelorGroup) lv.getAdapter().getItem(1)).getGroupName());

		lv.performItemClick(null, 0, 0);
		Intent chat = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened for the clicked team, whose id travels as a long extra.
		assertEquals(own.getGroupID(), chat.getLongExtra("group_id", 0));
	}

	/** Shows the team page again, which asks for the list anew. */
	static void reselect(FragmentActivity a) {
		// Switching to the message tab and back shows the team page again, and the 300 ms idle
		// lets its delayed request run.
		a.findViewById(R.id.rbMsg).performClick();
		a.findViewById(R.id.rbTeamList).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void aUserWithoutTeamsIsToldSoAndTheListFollowsJoiningAndLeaving() throws Exception {
		// The team belongs to tf_host, so tf_alone starts with no team and the tip shows.
		TaldelorGroup g = TeamSeed.team("tf_host", "新队", false);
		api.login("tf_alone");
		FragmentActivity a = openTeamPage();
		final TextView tip = (TextView) a.findViewById(R.id.no_data);
		BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("您还没加入任何球队", tip.getText().toString());

		final ListView lv = (ListView) a.findViewById(R.id.team_listview);
		// Joining and leaving go through the API and not the screen, so the list only changes
		// after reselect.
		api.joinGroup(g);
		reselect(a);
		BackendRule.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, tip.getVisibility());
		api.leaveGroup(g);
		reselect(a);
		// The adapter stays in place and only empties, so the tip comes back.
		BackendRule.await(() -> lv.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, tip.getVisibility());
	}

	@Test
	public void aLogoutWhileAnotherScreenIsInFrontLeavesOnlyTheLoginGuide() throws Exception {
		api.login("tf_out");
		FragmentActivity a = openTeamPage();
		a.findViewById(R.id.chatoption).performClick();
		// The menu opens as a popup; its create-team item starts the create screen for a result,
		// and that Intent is kept to deliver the result later.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tools_create_team).performClick();
		Intent create = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
		// Pausing first puts the host in the state of an activity with another screen in front of
		// it.
		host.pause();
		api.logout();
		// Idling lets the work the logout posted reach the paused fragment before the host
		// resumes.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		host.resume();
		ViewPager pages = (ViewPager) a.findViewById(R.id.msg_guidePages);
		// A single page is left in the guide pager.
		assertEquals(1, pages.getAdapter().getCount());
		// the create screen's OK then finds no team page to reload
		Shadows.shadowOf(a).receiveResult(create, Activity.RESULT_OK, null);
		assertEquals(1, pages.getAdapter().getCount());
	}
}
