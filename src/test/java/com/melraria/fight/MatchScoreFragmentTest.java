/*
 * Checks that the match score fragment for competition "1" shows one standings table for the
 * current season and, after a click on its next label, the table of the following season. The data
 * comes from the backend that CompetitionData.start sets up. Each step waits until the outer list
 * is visible before reading it.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchScoreFragmentTest {
	@Test
	public void showsTheStandingsOfTheFirstSeasonAndOfTheNextOne() throws Exception {
		CompetitionData.start();
		MatchScoreFragment f = new MatchScoreFragment("1");
		CompetitionData.host(f);
		final ListView lv = (ListView) f.getView().findViewById(R.id.lv_match);
		TextView curr = (TextView) f.getView().findViewById(R.id.txt_curr);
		// The fragment loads its data off the main thread, so the outer list is read only once it
		// has turned visible.
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("2024赛季", curr.getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		// The outer list's single row is itself a ListView with one row per team, so getView
		// builds it with no recycled view and its team rows are read through CompetitionData.cell.
		ListView table = (ListView) lv.getAdapter().getView(0, null, lv);
		assertEquals(2, table.getAdapter().getCount());
		assertEquals("蓝鹰队", CompetitionData.cell(table, 0, R.id.td_9));
		assertEquals("2/1", CompetitionData.cell(table, 0, R.id.td_2));
		assertEquals("3", CompetitionData.cell(table, 0, R.id.td_1));
		assertEquals("2", CompetitionData.cell(table, 1, R.id.td_7));

		// The same outer list and season label are used for the next season, so the adapter must
		// be read again after the wait and not kept from before the click.
		f.getView().findViewById(R.id.txt_next).performClick();
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("2025赛季", curr.getText().toString());
		table = (ListView) lv.getAdapter().getView(0, null, lv);
		assertEquals("飞虎队", CompetitionData.cell(table, 0, R.id.td_9));
	}
}
