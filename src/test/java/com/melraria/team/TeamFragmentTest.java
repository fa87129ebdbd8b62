package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
		a.getSupportFragmentManager().executePendingTransactions();
		host.start().resume().visible();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.rbTeamList).performClick();
		// the team page asks for its list 100 ms after it shows
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	@Test
	public void listsTheUsersTeamsOwnFirstAndOpensTheChatOfOne() throws Exception {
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
		assertEquals(own.getGroupID(), chat.getLongExtra("group_id", 0));
	}

	@Test
	public void aUserWithoutTeamsIsToldSo() throws Exception {
		api.login("tf_alone");
		FragmentActivity a = openTeamPage();
		final TextView tip = (TextView) a.findViewById(R.id.no_data);
		BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("您还没加入任何球队", tip.getText().toString());
	}
}
