/*
 * Checks the club screen for club "1": the header texts, the schedule page with one row per match
 * grouped by month, and the player page whose rows open PlayerActivity. A second test builds both
 * pages through CompetitionData.remade, hosts each one alone and checks that it still loads the
 * same club. The pages are looked up by fragment tag.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlayTeamActivityTest {
	@Test
	public void showsTheClubWithItsScheduleAndPlayers() throws Exception {
		CompetitionData.start();
		PlayTeamActivity a = Robolectric.buildActivity(PlayTeamActivity.class, new Intent().putExtra("id", "1")).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.txt_name);
		// The name text is filled when the club data arrives, so a non-empty name marks the end of
		// loading.
		BackendRule.await(() -> name.getText().length() > 0);
		assertEquals("蓝鹰队", name.getText().toString());
		assertEquals("城市联赛 / 排名:1 / 积分:3", ((TextView) a.findViewById(R.id.txt_sort)).getText().toString());
		assertEquals("体育中心 / 容量:500", ((TextView) a.findViewById(R.id.txt_cc)).getText().toString());

		// schedule: both matches of the club, each under its month (the first row is on screen)
		final ListView schedule = (ListView) a.getSupportFragmentManager().findFragmentByTag("PlayerTeamScheduleFragment")
				.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> schedule.getVisibility() == View.VISIBLE);
		assertEquals(2, schedule.getAdapter().getCount());
		assertEquals("2024-05", ((TextView) schedule.getChildAt(0).findViewById(R.id.txt_time)).getText().toString());
		assertEquals("红星队", ((TextView) schedule.getChildAt(0).findViewById(R.id.td_4)).getText().toString());
		// the next row, as scrolling brings it in
		assertEquals("2024-06", CompetitionData.cell(schedule, 1, R.id.txt_time));
		// rows made again and recycled: the first row keeps its month, the unplayed match takes
		// no score from the row it reuses
		ListAdapter rows = schedule.getAdapter();
		// Row 0 is built fresh and then handed in as the recycled view for row 1. The unplayed
		// match must show "VS" and not the score left in the reused row.
		View first = rows.getView(0, null, schedule);
		// A second fresh build of row 0 must still show its month label, so each new row keeps its
		// own month.
		assertEquals(View.VISIBLE, rows.getView(0, null, schedule).findViewById(R.id.txt_time).getVisibility());
		assertEquals("VS", ((TextView) rows.getView(1, first, schedule).findViewById(R.id.td_3)).getText().toString());

		// The player page is created only when its radio button is clicked, so the fragment lookup
		// follows the click.
		a.findViewById(R.id.rbPlayer).performClick();
		final ListView players = (ListView) a.getSupportFragmentManager().findFragmentByTag("PlayTeamPlayerFragment")
				.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> players.getVisibility() == View.VISIBLE);
		assertEquals(1, players.getAdapter().getCount());
		assertEquals("张伟", CompetitionData.cell(players, 0, R.id.td_5));
		// The player list has no header row, so position 0 is the first player. Its id travels to
		// PlayerActivity as a string extra.
		players.performItemClick(null, 0, 0);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void pagesMadeAgainShowTheSameClub() throws Exception {
		CompetitionData.start();
		// The schedule fragment passed through CompetitionData.remade must still find club "1" and
		// list its two matches, as the live screen does.
		Fragment schedule = CompetitionData.remade(new PlayerTeamScheduleFragment("1"));
		CompetitionData.host(schedule);
		final ListView matches = (ListView) schedule.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> matches.getVisibility() == View.VISIBLE);
		assertEquals(2, matches.getAdapter().getCount());

		Fragment players = CompetitionData.remade(new PlayTeamPlayerFragment("1", "1"));
		CompetitionData.host(players);
		final ListView lv = (ListView) players.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("张伟", CompetitionData.cell(lv, 0, R.id.td_5));
	}
}
