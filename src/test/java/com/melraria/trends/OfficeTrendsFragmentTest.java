/*
 * Tests of ServerTrends, which fetches trends from the backend into a local table, and of
 * OfficeTrendsFragment, which lists that table. The first test checks that two getLast() calls
 * lead to one poll, and the second that reads of the table from a second thread and the screen's
 * get() don't throw. The third checks that stored trends render with day headers and open their
 * url in IEActivity. Private ServerTrends methods are called through reflection, so single steps
 * run without the background polling.
 */
package com.melraria.trends;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.base.IEActivity;
import com.quasatro.api.ServerTrends;
import com.zenrovex.football.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfficeTrendsFragmentTest {

	/**
	 * Commits and runs the pending transaction at once, so the fragment's view exists when this
	 * returns.
	 */
	static OfficeTrendsFragment show(FragmentActivity host) {
		OfficeTrendsFragment f = new OfficeTrendsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	@Test
	public void aSecondGetLastStartsNoSecondPoll() throws Exception {
		BackendRule.start(getClass().getResource("/trends/trends.json").getPath());
		// Counts listener calls; the lambda can only update it through an array.
		final int[] polls = { 0 };
		ServerTrends trends = new ServerTrends(RuntimeEnvironment.getApplication());
		trends.addListener(count -> polls[0]++);
		// Two calls in a row; the test expects the second to start no poll of its own.
		trends.getLast();
		trends.getLast();
		BackendRule.await(() -> polls[0] > 0);
		// After the first callback, a one-second wait and a main-looper drain give any second poll
		// time to report before the count is checked.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, polls[0]);
	}

	@Test
	public void thePollAndTheScreenReadTheTableAtOnce() throws Exception {
		final ServerTrends poll = new ServerTrends(RuntimeEnvironment.getApplication());
		// GetMaxId is private; reflection lets another thread call it 300 times while this thread
		// calls get() 300 times.
		final Method maxId = ServerTrends.class.getDeclaredMethod("GetMaxId");
		maxId.setAccessible(true);
		final Exception[] failed = { null };
		Thread poller = new Thread(() -> {
			try {
				for (int i = 0; i < 300; i++)
					maxId.invoke(poll);
			} catch (Exception e) {
				// The first failure ends the loop and is kept for the assert below.
				failed[0] = e;
			}
		});
		poller.start();
		ServerTrends screen = new ServerTrends(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 300; i++)
			screen.get();
		// join() also makes the poller's write to failed visible to this thread before the assert.
		poller.join();
		assertEquals(null, failed[0]);
	}

	@Test
	public void showsTheTrendsFetchedAndStoredByServerTrends() throws Exception {
		BackendRule.start(getClass().getResource("/trends/trends.json").getPath());
		// one poll of ServerTrends (getLast() would keep polling on a pool thread for good)
		Method poll = ServerTrends.class.getDeclaredMethod("runGetNewTrends");
		poll.setAccessible(true);
		// Invoking the private method runs one poll on this thread, so the table is filled before
		// the fragment reads it.
		poll.invoke(new ServerTrends(RuntimeEnvironment.getApplication()));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		OfficeTrendsFragment f = show(host);
		ListView lv = (ListView) f.getView().findViewById(R.id.lv_trends);
		assertEquals(View.VISIBLE, lv.getVisibility());
		// the local table may hold older trends of other screens' runs: ours are the newest three
		int n = lv.getAdapter().getCount() - 3;
		View first = lv.getAdapter().getView(n, null, lv);
		assertEquals("联赛第1轮结束", ((TextView) first.findViewById(R.id.txt_top)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.rl_center).getVisibility());
		assertEquals("2024-05-04 18:00", ((TextView) first.findViewById(R.id.txt_timer)).getText().toString());
		// the second of the same day shows no day header, the third starts a new one
		View second = lv.getAdapter().getView(n + 1, null, lv);
		assertEquals(View.GONE, second.findViewById(R.id.line).getVisibility());
		assertEquals("射手榜更新", ((TextView) second.findViewById(R.id.txt_center)).getText().toString());
		View third = lv.getAdapter().getView(n + 2, null, lv);
		assertEquals("2024-05-05 09:00", ((TextView) third.findViewById(R.id.txt_timer)).getText().toString());

		lv.performItemClick(third, n + 2, n + 2);
		// The shadow records the started intent instead of launching the activity, so the test can
		// read its target and extras.
		Intent open = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(IEActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/t3", open.getStringExtra("url"));
	}
}
