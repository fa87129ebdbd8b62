/*
 * Checks the player screen for player "1": the header texts, and one pager page per kind of data,
 * each selected by a radio button. A kind with no data shows a tip instead of a list. A second
 * test hosts one data page, built through CompetitionData.remade, and checks that it still loads
 * the same player's cup data.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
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
public class PlayerActivityTest {
	/**
	 * The activity under test, kept in a field so that page() can reach its pages.
	 */
	PlayerActivity a;

	View page(int i) {
		// The main looper is idled first so that pending pager and fragment work has run and the
		// page's view exists before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return a.pageViews.get(i).getView();
	}

	@Test
	public void showsThePlayerAndHisDataOfEachKind() throws Exception {
		CompetitionData.start();
		a = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("id", "1")).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.txt_name);
		BackendRule.await(() -> name.getText().length() > 0);
		assertEquals("张伟", name.getText().toString());
		assertEquals("蓝鹰队/前锋/9", ((TextView) a.findViewById(R.id.txt_team_name)).getText().toString());
		assertEquals("右脚/178cm/70kg", ((TextView) a.findViewById(R.id.txt_wh)).getText().toString());

		// one page per kind of data
		final ListView lv = (ListView) page(0).findViewById(R.id.lv_match);
		// Each page loads its list on its own, so every page is awaited separately after it is
		// selected.
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("城市联赛", CompetitionData.cell(lv, 0, R.id.txt_leag));
		assertEquals("2", CompetitionData.cell(lv, 0, R.id.td_3));
		assertEquals("1", CompetitionData.cell(lv, 0, R.id.td_7));

		// The rb2 button selects pager page 1, whose rows are cup data.
		a.findViewById(R.id.rb2).performClick();
		final ListView cup = (ListView) page(1).findViewById(R.id.lv_match);
		BackendRule.await(() -> cup.getVisibility() == View.VISIBLE);
		assertEquals("足协杯", CompetitionData.cell(cup, 0, R.id.txt_leag));

		// a kind without data shows the tip
		a.findViewById(R.id.rb3).performClick();
		final TextView tip = (TextView) page(2).findViewById(R.id.tip);
		BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", tip.getText().toString());
	}

	@Test
	public void aPageMadeAgainShowsTheSamePlayersData() throws Exception {
		CompetitionData.start();
		// The data page for player "1" and kind "1", passed through CompetitionData.remade, must
		// load the same cup row as the live pager shows on page 1.
		Fragment f = CompetitionData.remade(new PlayerDataFragment("1", "1"));
		CompetitionData.host(f);
		final ListView lv = (ListView) f.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals("足协杯", CompetitionData.cell(lv, 0, R.id.txt_leag));
	}
}
