/*
 * Tests QuanZiMainFragment's pager and its radio-group tabs. The fragment is hosted in a bare
 * FragmentActivity from creation, and the test checks that tabs and pages follow each other in
 * both directions. It also checks that the players' page (1) and teams' page (2) each load the one
 * info seeded for them.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuanZiMainFragmentTest {
	@Test
	public void circlesPageOpensOnTheBoardsAndItsTabsShowThePlayersAndTeamsInfo() throws Exception {
		QuanziData.start();
		QuanziData.info("qz_a", "找球队", "");
		// An empty gid puts the info on the players' board and "601" puts it on the teams' board,
		// so each page lists exactly one.
		QuanziData.info("qz_b", "招队员", "601");
		// hosted from the activity's creation: switched to later (IndexActivity's tab), building its pager
		// inside the running transaction throws (FragmentViewPagerAdapter's executePendingTransactions)
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).create();
		final QuanZiMainFragment f = new QuanZiMainFragment();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// The transaction is run before start, so the fragment's views and pager exist when the
		// activity starts and resumes.
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.start().resume().visible();
		assertEquals(0, f.viewPager.getCurrentItem());
		assertEquals(View.GONE, f.img_search1.getVisibility());

		// Checking rbPeople moves the pager to page 1 and shows img_search1. setCurrentItem(2)
		// below checks rbZP, so the tabs and the pager stay in step both ways.
		f.fightmenu.check(R.id.rbPeople);
		assertEquals(1, f.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, f.img_search1.getVisibility());
		// Index i of pageViews is the fragment on pager page i.
		final UserListFragment users = (UserListFragment) f.pageViews.get(1);
		BackendRule.await(() -> users.mData != null && users.mData.size() == 1);
		assertEquals("找球队", users.mData.get(0).getContent());

		f.viewPager.setCurrentItem(2);
		assertEquals(R.id.rbZP, f.fightmenu.getCheckedRadioButtonId());
		final TeamListFragment teams = (TeamListFragment) f.pageViews.get(2);
		BackendRule.await(() -> teams.mData != null && teams.mData.size() == 1);
		assertEquals("招队员", teams.mData.get(0).getContent());
	}
}
