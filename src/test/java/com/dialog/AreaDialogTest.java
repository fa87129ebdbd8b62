/*
 * Checks that AreaDialog picks through selection on its one list. Selecting a province switches
 * the list and the title to cities and shows the back-to-province button. Selecting a city then
 * closes the dialog.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AreaDialogTest {
	@Test
	public void aProvinceThenACityIsPicked() {
		AreaDialog d = new AreaDialog(Robolectric.buildActivity(Activity.class).setup().get());
		d.show();
		// Idling after show and after each setSelection runs the queued main-thread work before
		// the asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		d.list.setSelection(2);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("选择城市", ((TextView) d.findViewById(R.id.dp_title)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_select_pro).getVisibility());
		// the city list's first row is not taken as a pick
		assertTrue(d.isShowing());
		// Selecting row 1 of the city list completes the pick and dismisses the dialog.
		d.list.setSelection(1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}
}
