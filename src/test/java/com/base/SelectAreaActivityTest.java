/*
 * Checks that the area picker starts on its default location, that picking the first row of the
 * province, city and district lists updates the title, and that the menu button returns the
 * choice.
 */
package com.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {
	@Test
	public void chosenZoneIsShownAndReturned() {
		SelectAreaActivity a = Robolectric.buildActivity(SelectAreaActivity.class).setup().get();
		assertEquals("当前位置:安徽省 , 合肥市 , 蜀山区", a.txt_title.getText().toString());
		// The lists are clicked in province, city, district order, taking row 0 of each.
		for (int list : new int[] { R.id.lv_prov, R.id.lv_city, R.id.lv_zone })
			((ListView) a.findViewById(list)).performItemClick(null, 0, 0);
		assertEquals("当前位置:北京市 , 北京市 , 东城区", a.txt_title.getText().toString());

		// The menu button sets the result; prov and zone carry the picked names.
		a.menu_option.performClick();
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals("北京市", r.getStringExtra("prov"));
		assertEquals("东城区", r.getStringExtra("zone"));
	}
}
