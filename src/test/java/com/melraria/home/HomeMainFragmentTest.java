/*
 * Checks the home page inside IndexActivity. Banners served from a data file are shown with one
 * dot each and open their news in WebActivity. Each tile opens the fight page whose tab carries
 * the tile's label. A home fragment made through its no-argument constructor opens the fight tab
 * as well. Each test destroys its activity controller at the end.
 */
package com.melraria.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.base.WebActivity;
import com.bean.News;
import com.melraria.login.IndexActivity;
import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentTest {
	@Test
	public void theHomePageShowsTheBackendsBannersAndOpensTheirNews() throws Exception {
		// The data file serves two banners, so two dots appear once they have loaded.
		BackendRule.start("src/test/resources/home/banners.json");
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity a = c.get();
		final ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
		BackendRule.await(() -> dots.getChildCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout2).getVisibility());

		ViewPager pager = (ViewPager) a.findViewById(R.id.msg_guidePages);
		// Jumping without animation lays the first page out at once, so its child views can be
		// read right away.
		pager.setCurrentItem(0, false);
		View first = pager.getChildAt(0);
		assertEquals("春季联赛开幕", ((TextView) first.findViewById(R.id.text)).getText().toString());
		assertEquals(0x80000000, ((ColorDrawable) first.findViewById(R.id.main).getBackground()).getColor());

		// the banner carries news 1: its page opens in WebActivity
		first.findViewById(R.id.banner_image).performClick();
		// The click starts the next activity asynchronously, so the test waits for it before
		// taking it.
		BackendRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(1, ((News) web.getSerializableExtra("data")).getId());
		c.destroy();
	}

	@Test
	public void eachTileOpensTheFightPageItIsLabelledWith() throws Exception {
		BackendRule.start(null);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity a = c.get();
		for (int tile : new int[] { R.id.ll_1, R.id.ll_2 }) {
			// Each pass first returns to the home tab and runs the pending fragment transactions,
			// so the tile found next belongs to the home page just shown.
			a.select(R.id.rdbZhuYe, -1);
			a.getSupportFragmentManager().executePendingTransactions();
			// The tile's label is its first child's text and must equal the text of the tab that
			// is checked after the click.
			String label = ((TextView) ((ViewGroup) a.findViewById(tile)).getChildAt(0)).getText().toString();
			a.findViewById(tile).performClick();
			// The click only schedules a fragment change, and running the pending transactions
			// applies it before the tabs are read.
			a.getSupportFragmentManager().executePendingTransactions();
			RadioGroup tabs = (RadioGroup) a.findViewById(R.id.fightmenu);
			assertEquals(label, ((RadioButton) tabs.findViewById(tabs.getCheckedRadioButtonId())).getText().toString());
		}
		c.destroy();
	}

	@Test
	public void aTileOfAHomePageTheSystemRecreatedOpensItsPage() throws Exception {
		BackendRule.start(null);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity a = c.get();
		// the system builds a recreated fragment through its no-argument constructor
		a.getSupportFragmentManager().beginTransaction().replace(R.id.content, new HomeMainFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.findViewById(R.id.ll_2).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.fightmenu);
		assertEquals(R.id.rbFight, tabs.getCheckedRadioButtonId());
		c.destroy();
	}
}
