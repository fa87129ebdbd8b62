/*
 * Walks the launch path without asserting anything. It builds SplashActivity, then
 * LoginBannerActivity only if the splash chose it, then IndexActivity, each from the intent the
 * previous screen started. Every screen is printed through show, which gathers texts with the
 * recursive collect.
 */
package com.melraria.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher against the backend stand-in with
 * stubs/server/sample-data.json (or the file named by -Ddata=...), and prints each screen that
 * shows and its visible texts. Run with
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (no surefire include matches the name, so a plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The data file comes from -Ddata and defaults to the sample file; start returns the port
		// that is printed.
		int port = BackendRule.start(System.getProperty("data", "stubs/server/sample-data.json"));
		System.out.println("backend on http://127.0.0.1:" + port + "/api");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		// Three seconds of looper time is enough for the splash delay on either path.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Whichever path the splash took, next ends up as the intent for IndexActivity, because
		// the guide's start button replaces it.
		if (next.getComponent().getClassName().equals(LoginBannerActivity.class.getName())) {
			Activity guide = Robolectric.buildActivity(LoginBannerActivity.class, next).setup().get();
			show(guide);
			guide.findViewById(R.id.btn_start).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		final Activity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		// the home page's banners come from the backend
		long end = System.currentTimeMillis() + 5000;
		// Each pass calls await with an always-true condition and then rechecks the progress bar.
		// The loop stops once the bar is hidden or five wall-clock seconds have passed, and the
		// screen is printed in either case.
		while (index.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end)
			BackendRule.await(() -> true);
		show(index);
	}

	static void show(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		// Prints one line per screen: the simple class name followed by the texts in depth-first
		// view order, joined with " | ".
		System.out.println("== " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	static void collect(View v, List<String> texts) {
		// shown and at least partly on the screen (a pager's other pages are not)
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		// Empty texts are skipped, and line breaks become spaces so that each text stays on one
		// printed line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString().replace('\n', ' '));
		// The recursion reaches only children of groups that passed the visibility check, so a
		// hidden subtree is pruned as a whole.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
