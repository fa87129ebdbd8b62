/*
 * Checks where SplashActivity sends the user. The static isRun flag marks a process that has
 * already passed the splash: a fresh process goes to LoginBannerActivity the first time and to
 * IndexActivity after a delay on later launches, and a launch with isRun still set moves on at
 * once. setUp and tearDown clear the flag because static state outlives a single test.
 */
package com.melraria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import backend.BackendRule;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void setUp() throws Exception {
		BackendRule.start(null);
		// a new process
		SplashActivity.isRun = false;
	}

	@After
	public void tearDown() {
		SplashActivity.isRun = false;
	}

	static String next(Activity a) {
		// Takes the next started intent off the queue and returns its target class. This throws a
		// NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms, so messages posted with a delay up to that point
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void theFirstLaunchOpensTheGuideAndLaterLaunchesTheIndex() {
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1500);
		assertEquals(LoginBannerActivity.class.getName(), next(first));
		assertTrue(first.isFinishing());

		// Clearing the flag makes the second build behave like a launch in a new process.
		SplashActivity.isRun = false;
		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1500);
		// Nothing has started at 1500 ms and IndexActivity has started by 3000 ms, so the delay on
		// a later launch falls between the two.
		assertNull(shadowOf(later).getNextStartedActivity());
		idle(1500);
		assertEquals(IndexActivity.class.getName(), next(later));
		// By now guide_activity in my_pref reads "false", the value under which a launch goes past
		// the guide.
		assertEquals("false", later.getSharedPreferences("my_pref", Context.MODE_PRIVATE).getString("guide_activity", ""));

		// again in the same process: no delay
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// isRun is still set by the launch above, so the intent is already there without any
		// idling.
		assertEquals(IndexActivity.class.getName(), next(again));
	}
}
