package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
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
public class FriendInfoActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();

	@After
	public void logout() {
		api.logout();
	}

	static FriendInfoActivity open(String name) {
		Intent i = new Intent().putExtra("user", new TaldelorUser(name));
		return Robolectric.buildActivity(FriendInfoActivity.class, i).setup().get();
	}

	@Test
	public void aSearchedPlayerIsAddedAsFriendFromHisProfileAndRemovedThroughTheMenu() throws Exception {
		BackendRule.start(null);
		api.login("fi_a");
		SearchFriendActivity s = Robolectric.buildActivity(SearchFriendActivity.class,
				new Intent().putExtra("search_type", 0)).setup().get();
		((EditText) s.findViewById(R.id.et_search)).setText("fi_b");
		s.findViewById(R.id.btn_search).performClick();
		Intent next = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());

		final FriendInfoActivity f = Robolectric.buildActivity(FriendInfoActivity.class, next).setup().get();
		assertEquals(View.GONE, f.findViewById(R.id.menu_option).getVisibility());
		f.findViewById(R.id.ll_addfriend).performClick();
		BackendRule.await(() -> f.findViewById(R.id.ll_addfriend).getVisibility() == View.GONE);
		assertEquals("fi_b", api.getLocalFriendList().get(0).getName());

		f.findViewById(R.id.menu_option).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.await(() -> f.isFinishing());
		assertTrue(api.getLocalFriendList().isEmpty());
	}

	@Test
	public void ownProfileHidesTheActionsAndAFriendIsMovedToTheGroupChosen() throws Exception {
		BackendRule.start(null);
		BackendRule.route("group", "create", "n", "mv_a", "gn", "同事");
		api.login("mv_a");
		assertEquals(View.GONE, open("mv_a").findViewById(R.id.ll_function).getVisibility());
		api.reqAddFriend(new TaldelorUser("mv_b"));

		FriendInfoActivity f = open("mv_b");
		f.findViewById(R.id.menu_option).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.btn_group).performClick();
		Intent pick = Shadows.shadowOf(f).getNextStartedActivityForResult().intent;
		final SelectGroupActivity s = Robolectric.buildActivity(SelectGroupActivity.class, pick).setup().get();
		final ListView lv = (ListView) s.findViewById(R.id.group_list);
		BackendRule.await(() -> lv.getCount() == 2);
		assertEquals("同事", lv.getItemAtPosition(1));
		Shadows.shadowOf(lv).performItemClick(1);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
		Shadows.shadowOf(f).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(s).getResultIntent());
		BackendRule.await(() -> "[\"mv_b\"]".equals(TeamData.groupUsers("mv_a", "同事")));
	}
}
