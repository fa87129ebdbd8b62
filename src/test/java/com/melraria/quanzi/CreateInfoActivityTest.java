/*
 * Tests CreateInfoActivity on its own, with no backend call. It checks the default area label, the
 * limits passed to the image picker, the area chosen through the three-list dialog, and the text,
 * zone and images handed back in the result intent when OK is pressed.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;
import com.zhy.imageloader.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateInfoActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void infoReturnsItsTextChosenAreaAndPickedImages() throws Exception {
		TaldelorAPI.getInstance().login("ci_a");
		CreateInfoActivity a = Robolectric.buildActivity(CreateInfoActivity.class, new Intent()).setup().get();
		// A new info starts in this default area, the same one QuanziData.info posts under.
		assertEquals("位置：安徽省 , 合肥市 , 蜀山区", a.txt_type.getText().toString());

		a.gv_images.performItemClick(null, 0, 0);
		ShadowActivity sa = Shadows.shadowOf(a);
		Intent pick = sa.getNextStartedActivity();
		// Tapping the first grid cell opens the image picker with a maximum of 6 and nothing
		// selected yet.
		assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(6, pick.getIntExtra("max", 0));
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList("/sd/a.jpg"))));
		// a second visit: the whole maximum and the one image held
		a.gv_images.performItemClick(null, 1, 1);
		// After one image has been picked, the next picker request still passes max 6 and now
		// passes count 1.
		Intent again = sa.getNextStartedActivity();
		assertEquals(6, again.getIntExtra("max", 0));
		assertEquals(1, again.getIntExtra("count", 0));

		a.txt_type.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The first entry of the province, city and zone lists is tapped in turn.
		for (int list : new int[] { R.id.lv_prov, R.id.lv_city, R.id.lv_zone })
			((ListView) d.findViewById(list)).performItemClick(null, 0, 0);
		// province and city alike (北京市) are shown once
		assertEquals("北京市 , 东城区", a.txt_type.getText().toString());

		a.txt_content.setText("周末约球");
		a.ok.performClick();
		assertTrue(a.isFinishing());
		Intent r = sa.getResultIntent();
		assertEquals("周末约球", r.getStringExtra("text"));
		assertEquals("东城区", r.getStringExtra("zone"));
		// The returned imgs list holds the picked path followed by an empty entry.
		// UserListFragmentTest passes a list of the same shape back to onActivityResult.
		assertEquals(Arrays.asList("/sd/a.jpg", ""), r.getStringArrayListExtra("imgs"));
	}
}
