/*
 * Checks that the fight main screen's pager and its tab radio group stay in step. The screen opens
 * on page 0, the challenge list; clicking a tab moves the pager, and changing the page checks the
 * matching tab. One seeded challenge gives the first page's list a known count.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FightMainFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void opensOnTheChallengeListAndItsTabsSwitchPages() throws Exception {
		FightData.start();
		FightData.challenge("main_a", FightData.team("main_a", "猛虎队"), 0);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FightMainFragment()).commit();
		// Idling the main looper runs the commit and the pager's page setup, so the views looked
		// up below exist.
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) a.findViewById(R.id.fight_guidePages);
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.fightmenu);
		assertEquals(0, pager.getCurrentItem());
		final ListView challenges = (ListView) pager.getChildAt(0).findViewById(R.id.fight_listview);
		// Page 0's list shows the one challenge seeded above.
		BackendRule.await(() -> challenges.getAdapter().getCount() == 1);

		a.findViewById(R.id.rbFight).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Both directions are checked: a tab click moves the pager, and a page change checks its
		// tab.
		pager.setCurrentItem(1);
		assertEquals(R.id.rbCompetition, tabs.getCheckedRadioButtonId());
		// the league news are the fourth page
		a.findViewById(R.id.rbNews).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.rbNews).getVisibility());
	}
}
