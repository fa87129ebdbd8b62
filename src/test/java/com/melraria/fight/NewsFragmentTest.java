/*
 * Checks that the news fragment lists the news of the selected league, pages to the end of the
 * list, switches league when a radio button is clicked, and opens a tapped item in WebActivity. It
 * then points HttpHelper.url at an unreachable address for one pull to refresh, and checks that
 * the league switch still lists the news newest first. All data comes from the backend that
 * CompetitionData.start sets up.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import backend.BackendRule;

import com.base.WebActivity;
import com.bean.News;
import com.melraria.quanzi.DiscussListActivityTest;
import com.quasatro.api.HttpHelper;
import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
	@Test
	public void listsTheNewsOfEachLeagueAndOpensOne() throws Exception {
		CompetitionData.start();
		NewsFragment f = new NewsFragment();
		FragmentActivity a = CompetitionData.host(f);
		final RadioGroup leagues = (RadioGroup) a.findViewById(R.id.rg_league);
		final ListView lv = (ListView) a.findViewById(R.id.lv_list);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		// There is one radio button per league the backend returns, here two.
		assertEquals(2, leagues.getChildCount());
		// newest first; row 0 of the list is its pull header
		assertEquals(2, f.mNewsData.size());
		assertEquals("第2轮前瞻", CompetitionData.cell(lv, 1, R.id.txt_title));
		assertEquals("浏览(4)  回复(0)", CompetitionData.cell(lv, 2, R.id.txt_count));
		// load more ends, here with nothing more to show
		f.lv_list.load();
		BackendRule.await(() -> "没有更多了".equals(CompetitionData.cell(lv, lv.getAdapter().getCount() - 1, R.id.foot_text)));

		leagues.getChildAt(1).performClick();
		BackendRule.await(() -> f.mNewsData.size() == 1);
		assertEquals("足协杯抽签", CompetitionData.cell(lv, 1, R.id.txt_title));

		// Position 1 is the first news item, because row 0 is the pull header.
		lv.performItemClick(null, 1, 0);
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("news", next.getStringExtra("type"));
		assertEquals(3, ((News) next.getSerializableExtra("data")).getId());

		// a pull while the board can't be reached fails; the next league is still listed newest first
		String url = HttpHelper.url;
		// Nothing listens on port 1 of the local host, so the pull fails. The saved url is put
		// back only after the wait, so the failing request never reaches the working backend.
		HttpHelper.url = "http://127.0.0.1:1/api";
		DiscussListActivityTest.pull(lv);
		// The test polls the list's state field until it is no longer 2, and only then goes on.
		BackendRule.await(() -> f.lv_list.state != 2);
		HttpHelper.url = url;
		// Clicking the first league again must reload its two items even though the pull before it
		// failed.
		leagues.getChildAt(0).performClick();
		BackendRule.await(() -> f.mNewsData.size() == 2);
		assertEquals("第2轮前瞻", CompetitionData.cell(lv, 1, R.id.txt_title));
	}
}
