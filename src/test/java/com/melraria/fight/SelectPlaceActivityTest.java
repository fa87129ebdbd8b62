/*
 * Checks the place picker, which starts from a location fix the app gets before the screen opens.
 * The first test picks a city, then a zone, then a place, opens a place's detail and returns the
 * chosen place as the activity result. The second test serves a city with no zones, matches it to
 * the current city and checks that the screen stays open. The province, city and zone statics of
 * MyApplication are saved before each test and put back after it.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.BackendRule;

import com.melraria.team.NearActivityTest;
import com.taldelor.MyApplication;
import com.zenrovex.football.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SelectPlaceActivityTest {
	/**
	 * The area statics of MyApplication as they stood before the test, put back in restoreArea.
	 */
	String[] area;

	@Before
	public void keepArea() {
		// Taken before each test, because fix() and the second test overwrite these statics.
		area = new String[] { MyApplication.myCurrentProv, MyApplication.myCurrentCity, MyApplication.myCurrentZone };
	}

	@After
	public void restoreArea() {
		// The location is cleared as well, so a fix from one test is not seen by the next.
		MyApplication.location = null;
		MyApplication.myCurrentProv = area[0];
		MyApplication.myCurrentCity = area[1];
		MyApplication.myCurrentZone = area[2];
	}

	static void tapRow(ListView lv, int position) {
		// A real row view is built and passed, with the position used as both position and row id,
		// so the list's item click listener gets the same arguments as on a tap.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The app gets its fix (without an address) before the screen opens. */
	static void fix() throws Exception {
		// Clearing the location first makes the wait below pass only once this fix has arrived.
		MyApplication.location = null;
		NearActivityTest.lastKnown();
		((MyApplication) RuntimeEnvironment.getApplication()).start();
		BackendRule.await(() -> MyApplication.location != null);
	}

	@Test
	public void afterAFixTheUserPicksCityThenZoneThenPlace() throws Exception {
		FightData.start();
		fix();
		final SelectPlaceActivity a = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
		// the fix has no address here, so no city is matched and the user starts from the cities
		BackendRule.await(() -> a.mCity != null && a.mCity.size() == 1);
		a.txt_top_place.performClick();
		assertTrue(a.tools.isShowing());
		tapRow(a.lv_City, 0);
		BackendRule.await(() -> a.lv_Zone.getAdapter().getCount() == 2 && a.lv_place.getAdapter().getCount() == 1);
		// The zone's position is looked up among the map's values rather than assumed, since the
		// list rows follow that order.
		int baohe = new ArrayList<String>(a.mZone.values()).indexOf("包河区");
		tapRow(a.lv_Zone, baohe);
		assertEquals("合肥市 包河区", a.txt_top_place.getText().toString());
		// The places of the chosen zone replace mData, keyed by place id, so only place 2 is left.
		BackendRule.await(() -> a.mData.containsKey(2) && a.mData.size() == 1);

		// The detail button sends the place id as an int extra, while the row tap below returns it
		// as a string in the result.
		a.lv_place.getAdapter().getView(0, null, a.lv_place).findViewById(R.id.btn_detail).performClick();
		Intent detail = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", -1));

		tapRow(a.lv_place, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals("2", r.getStringExtra("id"));
		assertEquals("滨湖球场", r.getStringExtra("text"));
	}

	@Test
	public void theCityOfTheFixWithoutZonesLeavesTheScreenAsItIs() throws Exception {
		// A temporary data file that serves one city and no zones; BackendRule.start is given its
		// path.
		File data = File.createTempFile("zones", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"city\": [{\"keyid\": 1, \"name\": \"六安市\"}]}");
		BackendRule.start(data.getPath());
		fix();
		// Set after the fix, so the screen matches the fix to the served city.
		MyApplication.myCurrentCity = "六安市";
		final SelectPlaceActivity a = Robolectric.buildActivity(SelectPlaceActivity.class).setup().get();
		BackendRule.await(() -> a.mZone != null);
		// The zone map exists but is empty, and the screen neither finishes nor fails.
		assertEquals(0, a.mZone.size());
		assertFalse(a.isFinishing());
	}
}
