/*
 * Drives the friend-group management screen against the test backend. A user logs in and the list
 * is awaited. A group is then added through the first row's name dialog and removed through its
 * own row's delete icon and a confirming alert. After each step TeamData.groupUsers checks the
 * group on the backend, and the activity's result code is read at the end. The @After logout
 * matters because TaldelorAPI is reached through a single shared instance, so a login would
 * otherwise carry into the next test.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupManageActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void aGroupIsCreatedFromTheFirstRowAndDeletedFromItsOwn() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("gm_a");
		GroupManageActivity a = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.group_list);
		// the add row alone: the default group is the app's own
		BackendRule.await(() -> lv.getCount() == 1);

		// Position 0 is the add row, so clicking it opens the name dialog; the new group is listed
		// after it at position 1, which takes the count from 1 to 2.
		Shadows.shadowOf(lv).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.adu_edit)).setText("同学");
		d.findViewById(R.id.adu_confirm).performClick();
		BackendRule.await(() -> lv.getCount() == 2);
		assertEquals("同学", lv.getItemAtPosition(1));
		// A new group has no users, so its users array serializes to "[]"; a null here would mean
		// the backend has no group of that name.
		assertEquals("[]", TeamData.groupUsers("gm_a", "同学"));

		// the add row drawn on a named row's recycled view does not delete that group
		View named = lv.getAdapter().getView(1, null, lv);
		// performClick returns false when the view has no click listener, so this proves that
		// drawing the add row on row 1's view dropped the delete listener that view carried.
		assertFalse(lv.getAdapter().getView(0, named, lv).findViewById(R.id.img_delete).performClick());

		// A fresh view for row 1 carries the delete listener; the alert's positive button
		// confirms, and the list shrinks back to the add row alone.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.await(() -> lv.getCount() == 1);
		// groupUsers returns null only when no group has that name, so the group is gone on the
		// backend and not only from the list.
		assertNull(TeamData.groupUsers("gm_a", "同学"));
		// the team screen reloads the friend groups on this result
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
	}
}
