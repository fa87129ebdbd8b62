/*
 * Drives the competition screen against the league dataset. The test waits for the league radio
 * buttons, finds the round page in the activity's fragment manager by its tag, steps back one
 * round and opens a fixture. A second test rebuilds the round page from its class and arguments
 * only, the way the system restores it, and shows that the league id is kept.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CompetitionFragmentTest {
	@Test
	public void showsTheLeaguesAndTheCurrentRoundAndPicksAnotherRound() throws Exception {
		CompetitionData.start();
		FragmentActivity a = CompetitionData.host(new CompetitionFragment());
		final RadioGroup leagues = (RadioGroup) a.findViewById(R.id.rg_league);
		// The leagues arrive from the backend asynchronously, so the test polls until both buttons
		// exist instead of reading them right after hosting.
		BackendRule.await(() -> leagues.getChildCount() == 2);
		assertEquals("城市联赛", ((RadioButton) leagues.getChildAt(0)).getText().toString());
		assertEquals("足协杯", ((RadioButton) leagues.getChildAt(1)).getText().toString());

		// The round page is looked up under this exact tag string, so the tag here must match the
		// one the screen uses.
		final View page = a.getSupportFragmentManager().findFragmentByTag("MatchStageFragement").getView();
		final ListView lv = (ListView) page.findViewById(R.id.lv_match);
		final TextView curr = (TextView) page.findViewById(R.id.txt_curr);
		// The list becomes visible only once the round's fixtures have loaded, so visibility is
		// the signal to wait for.
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		// the round marked current, with its two fixtures
		assertEquals("第2轮", curr.getText().toString());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("飞虎队", CompetitionData.cell(lv, 1, R.id.txt_team1));
		assertEquals("未开始", CompetitionData.cell(lv, 1, R.id.txt_state));

		// txt_last steps one round back, from round 2 to round 1, and round 1's single fixture has
		// a recorded score.
		page.findViewById(R.id.txt_last).performClick();
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("第1轮", curr.getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("2:1", CompetitionData.cell(lv, 0, R.id.txt_score));

		// a fixture opens the match
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Under Robolectric nothing is launched; the shadow records the intent, and the match id
		// travels as a string extra.
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void aRoundsPageMadeAgainKeepsItsLeague() throws Exception {
		CompetitionData.start();
		// the cup has no rounds yet
		MatchStageFragement f = (MatchStageFragement) CompetitionData.remade(new MatchStageFragement("2"));
		CompetitionData.host(f);
		final TextView tip = (TextView) f.getView().findViewById(R.id.tip);
		// When the league has no rounds the tip is shown instead of the list, so the test waits
		// for the tip.
		BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("没有数据.", tip.getText().toString());
	}
}
