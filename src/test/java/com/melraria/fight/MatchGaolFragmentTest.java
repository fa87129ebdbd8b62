/*
 * Covers the season statistics pages against the competition dataset, which is loaded once for the
 * whole class. The scorers and assists pages list a season's players in table cells that are read
 * through the adapter, and txt_next steps to a season with no data. The last test rebuilds the
 * scorers, assists and MatchScoreFragment pages from arguments for league 2. It shows that
 * rebuilding their views asks for the seasons again without adding any season twice.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scorers and assists: the two lists of a season's player data. */
@RunWith(RobolectricTestRunner.class)
public class MatchGaolFragmentTest {
	@BeforeClass
	public static void data() throws Exception {
		// The tests only read this data, so all of them share one backend load.
		CompetitionData.start();
	}

	@Test
	public void listsTheScorersAndShowsATipForASeasonWithoutData() throws Exception {
		MatchGaolFragment f = new MatchGaolFragment("1");
		CompetitionData.host(f);
		final ListView lv = (ListView) f.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 is the first listed player: th_1 holds the column label, td_4 the player's name
		// and td_1 the count.
		assertEquals("进球", CompetitionData.cell(lv, 0, R.id.th_1));
		assertEquals("张伟", CompetitionData.cell(lv, 0, R.id.td_4));
		assertEquals("2", CompetitionData.cell(lv, 0, R.id.td_1));
		assertEquals("1", CompetitionData.cell(lv, 0, R.id.td_0));

		// txt_next moves to the following season, which has no data, so the tip is shown instead
		// of the list.
		f.getView().findViewById(R.id.txt_next).performClick();
		final TextView tip = (TextView) f.getView().findViewById(R.id.tip);
		BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("没有数据.", tip.getText().toString());
	}

	@Test
	public void listsTheAssists() throws Exception {
		MatchAssistFragment f = new MatchAssistFragment("1");
		CompetitionData.host(f);
		final ListView lv = (ListView) f.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("助攻", CompetitionData.cell(lv, 0, R.id.th_1));
		assertEquals("王强", CompetitionData.cell(lv, 0, R.id.td_4));
		assertEquals("2", CompetitionData.cell(lv, 0, R.id.td_1));
	}

	@Test
	public void pagesMadeAgainKeepTheirLeagueAndListEachSeasonOnce() throws Exception {
		// Each page is made for league 2 and rebuilt from its arguments, the way the system would
		// rebuild it.
		MatchGaolFragment gaol = (MatchGaolFragment) CompetitionData.remade(new MatchGaolFragment("2"));
		MatchAssistFragment assist = (MatchAssistFragment) CompetitionData.remade(new MatchAssistFragment("2"));
		MatchScoreFragment score = (MatchScoreFragment) CompetitionData.remade(new MatchScoreFragment("2"));
		for (Fragment f : new Fragment[] { gaol, assist, score }) {
			FragmentActivity a = CompetitionData.host(f);
			// the cup's season has no data yet
			final TextView tip = (TextView) f.getView().findViewById(R.id.tip);
			BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
			// The season label still names league 2's season, which shows the league id survived
			// the rebuild.
			assertEquals("2024足协杯", ((TextView) f.getView().findViewById(R.id.txt_curr)).getText().toString());
			// its view made again asks for the seasons again
			CompetitionData.remakeView(a, f);
			final TextView again = (TextView) f.getView().findViewById(R.id.tip);
			BackendRule.await(() -> again.getVisibility() == View.VISIBLE);
		}
		// mSeasonData holds the seasons the page knows. After two loads each page still has one,
		// so a reload replaces the seasons instead of appending them.
		assertEquals(1, gaol.mSeasonData.size());
		assertEquals(1, assist.mSeasonData.size());
		assertEquals(1, score.mSeasonData.size());
	}
}
