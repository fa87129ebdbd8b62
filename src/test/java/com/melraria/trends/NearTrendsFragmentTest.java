/*
 * Robolectric test of NearTrendsFragment against the test backend. It saves posts at two places
 * through HttpHelper and puts a device fix near one of them into the static
 * MyApplication.location. It then shows the fragment and checks that only the nearby posts appear,
 * newest first, ten on the first page, with load more fetching the rest. noFix clears the static
 * fix after each test so it can't leak into other tests.
 */
package com.melraria.trends;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.baidu.location.BDLocation;
import com.quasatro.api.HttpHelper;
import com.taldelor.MyApplication;
import com.zenrovex.football.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearTrendsFragmentTest {

	@After
	public void noFix() {
		MyApplication.location = null;
	}

	/**
	 * kv holds alternating keys and values, taken two at a time into name-value pairs; every post
	 * is saved with type 0.
	 */
	static void post(String name, String content, String x, String y) throws Exception {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		String[] kv = { "route", "situation", "action", "save", "name", name, "content", content, "x", x, "y", y, "type", "0" };
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		HttpHelper.httpGet(p);
	}

	@Test
	public void showsThePostsMadeNearby() throws Exception {
		BackendRule.start(null);
		// Eleven nearby posts plus the one below make twelve, more than the first page of ten, so
		// load more has two left to bring.
		for (int i = 0; i < 11; i++)
			post("d_near", "附近" + i, "117.2301", "31.8201");
		post("d_near", "楼下球场有人吗", "117.2301", "31.8201");
		// About eight degrees of latitude away from the fix, so this post must not be counted
		// among the twelve.
		post("d_far", "北京见", "116.40", "39.90");
		// the device's fix (the location stand-in builds it from Android's last known location)
		Location loc = new Location("gps");
		loc.setLongitude(117.23);
		loc.setLatitude(31.82);
		// BDLocation's constructor is package-private, so the fix is built through reflection,
		// with a null address.
		Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(Location.class, Address.class);
		fix.setAccessible(true);
		MyApplication.location = fix.newInstance(loc, null);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final NearTrendsFragment f = new NearTrendsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The list becomes visible once the first page has loaded; await polls until then.
		BackendRule.await(() -> f.listView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, f.getView().findViewById(R.id.head).getVisibility());
		assertEquals(10, f.adapter.getCount());
		// Row 0 holds the last post saved, so the list runs newest first.
		View row = f.adapter.getView(0, null, (ListView) f.listView);
		assertEquals("楼下球场有人吗", ((TextView) row.findViewById(R.id.content)).getText().toString());

		// load more brings the older nearby posts
		f.listView.load();
		// 10 shown plus the 2 older nearby posts gives 12; the far post would have made 13.
		BackendRule.await(() -> f.adapter.getCount() == 12);
	}
}
