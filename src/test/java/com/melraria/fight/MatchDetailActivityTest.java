/*
 * Opens one finished match from the competition dataset and walks through its tabs: events,
 * lineup, news and live links. Each tab's page is a fragment found by its tag once the tab has
 * been clicked. The second test rebuilds each page from its class and arguments alone, as on
 * restore, and checks that it still loads match 1. The field a is shared so that page can look
 * fragments up in the activity under test.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Match;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {
	MatchDetailActivity a;

	View page(String tag) {
		// Idling runs the fragment transactions a tab click leaves pending, so the tagged fragment
		// and its view exist before the lookup; tags must match exactly as spelled.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void showsTheMatchWithItsEventsLineupNewsAndLiveLinks() throws Exception {
		CompetitionData.start();
		a = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		final TextView team1 = (TextView) a.findViewById(R.id.txt_team1);
		// The header fills in once the match loads, so non-empty team text marks it as loaded.
		BackendRule.await(() -> team1.getText().length() > 0);
		assertEquals("蓝鹰队", team1.getText().toString());
		assertEquals("2:1", ((TextView) a.findViewById(R.id.txt_score)).getText().toString());
		assertEquals("已结束", ((TextView) a.findViewById(R.id.txt_state)).getText().toString());

		// events: one minute, the home side's goal on the left, the visitors' card on the right
		final ListView events = (ListView) page("MatchDetialEventFragment").findViewById(R.id.lv_match);
		BackendRule.await(() -> events.getVisibility() == View.VISIBLE);
		// One event row holds both sides at minute 23: the home team's event is the first child of
		// ll_left and the visitors' is the first child of ll_right.
		View row = events.getAdapter().getView(0, null, events);
		assertEquals("23", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
		assertEquals("张伟", ((TextView) ((ViewGroup) row.findViewById(R.id.ll_left)).getChildAt(0)).getText().toString());
		assertEquals("王强", ((TextView) ((ViewGroup) row.findViewById(R.id.ll_right)).getChildAt(0)).getText().toString());

		a.findViewById(R.id.rbLineup).performClick();
		final ListView lineup = (ListView) page("MatchDetailLiveupFragment").findViewById(R.id.lv_match);
		BackendRule.await(() -> lineup.getVisibility() == View.VISIBLE);
		assertEquals(2, lineup.getAdapter().getCount());
		assertEquals("王强", CompetitionData.cell(lineup, 1, R.id.txt_name));

		a.findViewById(R.id.rbNews).performClick();
		final WebView web = (WebView) page("MatchDetailNewsFragment").findViewById(R.id.wv_view);
		BackendRule.await(() -> web.getVisibility() == View.VISIBLE);
		// The page loads the article address with an empty noreplay query parameter appended.
		assertEquals("http://127.0.0.1/n1.html?noreplay=", Shadows.shadowOf(web).getLastLoadedUrl());

		a.findViewById(R.id.rbLive).performClick();
		final ListView live = (ListView) page("MatchDetailLiveFragment").findViewById(R.id.lv_match);
		BackendRule.await(() -> live.getVisibility() == View.VISIBLE);
		assertEquals("比赛直播", CompetitionData.cell(live, 0, R.id.txt_address));
		// No row view is given; the listener opens the link using position 0 alone.
		live.performItemClick(null, 0, 0);
		Intent view = Shadows.shadowOf(a).getNextStartedActivity();
		// A live link is opened outside the app through ACTION_VIEW, with the link as the intent's
		// data.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/live", view.getDataString());

		// a team's badge opens the club
		a.findViewById(R.id.img_team2).performClick();
		Intent club = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PlayTeamActivity.class.getName(), club.getComponent().getClassName());
		// The extra carries the second team's id as a string.
		assertEquals("2", club.getStringExtra("id"));
	}

	@Test
	public void pagesMadeAgainShowTheSameMatch() throws Exception {
		CompetitionData.start();
		// The fragment is built with a match id and then rebuilt through Fragment.instantiate, so
		// only its arguments carry the id.
		Fragment event = CompetitionData.remade(new MatchDetialEventFragment("1"));
		FragmentActivity h = CompetitionData.host(event);
		final ListView events = (ListView) event.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> events.getVisibility() == View.VISIBLE);
		// its view made again, the events kept
		CompetitionData.remakeView(h, event);
		final ListView again = (ListView) event.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> again.getVisibility() == View.VISIBLE);
		// There is still one event after the view is rebuilt, so the reload does not duplicate
		// rows.
		assertEquals(1, again.getAdapter().getCount());

		// The lineup page takes a Match, and setting only its id is enough for the page to load.
		Match m = new Match();
		m.setId(1);
		Fragment lineup = CompetitionData.remade(new MatchDetailLiveupFragment(m));
		CompetitionData.host(lineup);
		final ListView players = (ListView) lineup.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> players.getVisibility() == View.VISIBLE);
		assertEquals(2, players.getAdapter().getCount());

		Fragment news = CompetitionData.remade(new MatchDetailNewsFragment("1"));
		CompetitionData.host(news);
		final WebView web = (WebView) news.getView().findViewById(R.id.wv_view);
		BackendRule.await(() -> web.getVisibility() == View.VISIBLE);

		Fragment live = CompetitionData.remade(new MatchDetailLiveFragment("1"));
		CompetitionData.host(live);
		final ListView links = (ListView) live.getView().findViewById(R.id.lv_match);
		BackendRule.await(() -> links.getVisibility() == View.VISIBLE);
		assertEquals("比赛直播", CompetitionData.cell(links, 0, R.id.txt_address));
	}
}
