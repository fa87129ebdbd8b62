/*
 * Starts the backend with a places data file and opens the place dialog for a city. It picks a
 * district by name and waits for that district's places to load from the backend. It then checks
 * that the listener receives the picked place's id and name.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import backend.BackendRule;

import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceDialogTest {
	@Test
	public void listsTheCitysDistrictsAndReportsThePickedPlace() throws Exception {
		BackendRule.start("src/test/resources/fight/places.json");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> picked = new ArrayList<Object>();
		PlaceDialog d = new PlaceDialog(a, "合肥市");
		d.setOnSelectedListener(new PlaceDialog.OnSelectedListener() {
			public void OnSelected(int id, String place) {
				picked.add(id);
				picked.add(place);
			}
		});
		d.show();
		ListView zones = (ListView) d.findViewById(R.id.lv_zone);
		final ListView places = (ListView) d.findViewById(R.id.lv_place);
		// The district's index is found by its label, so the test does not depend on the list's
		// order. It stays -1 if the label is missing.
		int shushan = -1;
		for (int i = 0; i < zones.getAdapter().getCount(); i++)
			if (zones.getAdapter().getItem(i).equals("蜀山区"))
				shushan = i;
		zones.performItemClick(null, shushan, shushan);
		// Places arrive asynchronously, so await idles the main looper until exactly one place is
		// listed.
		BackendRule.await(() -> places.getAdapter().getCount() == 1);
		places.performItemClick(null, 0, 0);
		assertEquals(1, picked.get(0));
		assertEquals("体育中心球场", picked.get(1));
	}
}
