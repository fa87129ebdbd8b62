/*
 * Tests the nearby-players screen, which starts from the device's last known location and then
 * searches the server. One test points HttpHelper at a port where nothing listens, so the search
 * gets no answer and the screen must show its tip with the progress bar hidden. The other test
 * stores coordinates for three users and expects only the near one, never the current user. Both
 * tests change static fields of MyApplication and HttpHelper.url. The area fields are put back in
 * @After and the URL in a finally block.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NearActivityTest {
	String[] area = { MyApplication.myCurrentProv, MyApplication.myCurrentCity, MyApplication.myCurrentZone };

	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
		// Cleared so a location left by one test cannot take the place of the last known fix in
		// the next.
		MyApplication.location = null;
		MyApplication.myCurrentProv = area[0];
		MyApplication.myCurrentCity = area[1];
		MyApplication.myCurrentZone = area[2];
	}

	@Test
	public void aSearchThatGetsNoAnswerEndsWithTheTip() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("nr_alone");
		lastKnown();
		// no server answers there
		String url = HttpHelper.url;
		// Port 1 on loopback normally has no listener, so the request fails at once instead of
		// waiting for a timeout.
		HttpHelper.url = "http://127.0.0.1:1/api";
		try {
			NearActivity a = Robolectric.buildActivity(NearActivity.class).setup().get();
			final TextView tip = (TextView) a.findViewById(R.id.tip);
			BackendRule.await(() -> tip.getVisibility() == View.VISIBLE);
			assertEquals("没有数据.", tip.getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
		} finally {
			// The finally block restores the shared URL even when an assertion fails; otherwise
			// every later test would search the dead address.
			HttpHelper.url = url;
		}
	}

	@Test
	public void playersNearTheFixAreListedWithoutTheUserHimself() throws Exception {
		BackendRule.start(null);
		for (String n : new String[] { "nr_me", "nr_near", "nr_far" })
			BackendRule.route("user", "reg", "n", n, "p", "1");
		// nr_near is 0.0001 degrees off the fix on each axis (117.2301 against 117.23, 31.8201
		// against 31.82); nr_far is 4.24 degrees further east and must be left out.
		BackendRule.route("user", "location", "n", "nr_near", "x", 117.2301, "y", 31.8201);
		BackendRule.route("user", "location", "n", "nr_far", "x", 121.47, "y", 31.23);
		TaldelorAPI.getInstance().login("nr_me");
		// The x/y pair matches lastKnown's longitude 117.23 and latitude 31.82, so the user's own
		// stored location equals the device fix.
		BackendRule.route("user", "location", "n", "nr_me", "x", 117.23, "y", 31.82);
		MyApplication.location = null;
		lastKnown();

		NearActivity a = Robolectric.buildActivity(NearActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_match);
		BackendRule.await(() -> lv.getVisibility() == View.VISIBLE);
		// A single row: nr_far is too far away, and nr_me is excluded even though his stored
		// location sits exactly on the fix.
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("nr_near", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	/** The device's last known fix, in Hefei. */
	public static void lastKnown() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(31.82);
		l.setLongitude(117.23);
		// The fix is stamped with the current time rather than left at zero.
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow sets what getLastKnownLocation returns for the network provider when the
		// screen asks for it.
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}
}
