/*
 * Tests the screen that picks friends to add to a team. The Intent's "members" list holds users
 * already in the team, who are left out of the list. Its "member" list holds users who start
 * checked. Item clicks toggle the checks, and OK finishes with the checked names joined by commas
 * in the result's "member" extra.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectUserToTeamActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();

	@After
	public void logout() {
		api.logout();
	}

	/**
	 * A fresh view is drawn each time, so the checkbox shows the adapter's state rather than a
	 * recycled view's.
	 */
	static boolean checked(ListView lv, int i) {
		return ((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.check)).isChecked();
	}

	@Test
	public void picksFriendsOutsideTheTeamAndReturnsThemCommaJoined() {
		api.login("su_me");
		// Four friends; su_c is in "members" and dropped, leaving su_a, su_b and su_d as rows 0 to
		// 2.
		for (String f : new String[] { "su_a", "su_b", "su_c", "su_d" })
			api.reqAddFriend(new TaldelorUser(f));
		Intent i = new Intent().putStringArrayListExtra("member", new ArrayList<String>(Arrays.asList("su_b")))
				.putStringArrayListExtra("members", new ArrayList<String>(Arrays.asList("su_me", "su_c")));
		Activity a = Robolectric.buildActivity(SelectUserToTeamActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("su_d", ((TaldelorUser) lv.getAdapter().getItem(2)).getName());
		// Row 1 is su_b, checked because the "member" list names him.
		assertTrue(checked(lv, 1));

		// These clicks check su_a (row 0) and su_d (row 2) and uncheck su_b (row 1), which gives
		// the result "su_a,su_d".
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 0);
		lv.performItemClick(null, 1, 0);
		assertFalse(checked(lv, 1));
		a.findViewById(R.id.ok).performClick();
		ShadowActivity s = Shadows.shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals("su_a,su_d", s.getResultIntent().getStringExtra("member"));
	}
}
