/*
 * Opens the place detail screen for place 1 against the FightData backend and checks that its page
 * is loaded into the web view. It also checks that the select button opens IEActivity with the
 * place's name and a map url ending in the place's coordinates.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import backend.BackendRule;

import com.base.IEActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {
	@Test
	public void showsThePlaceAndOpensItsMap() throws Exception {
		FightData.start();
		// The activity reads the place id as an int extra, whereas the other screens in these
		// tests take string ids.
		final PlaceDetailActivity a = Robolectric.buildActivity(PlaceDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
		// The place arrives asynchronously, so the web view is checked only once the place field
		// is set.
		BackendRule.await(() -> a.place != null);
		assertEquals("about:blank#p1", Shadows.shadowOf(a.wv_view).getLastLoadedUrl());

		a.btn_select.performClick();
		Intent map = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(IEActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("体育中心球场", map.getStringExtra("title"));
		assertEquals(true, map.getStringExtra("url").endsWith("?x=117.23&y=31.82"));
	}
}
