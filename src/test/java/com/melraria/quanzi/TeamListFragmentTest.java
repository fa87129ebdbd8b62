/*
 * Tests TeamListFragment when posting a team info. The user has one team, so the create button
 * asks which team the info is for before opening CreateInfoActivity. Its result is fed to
 * onActivityResult and the board reloads. The stored info must point to the chosen team.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeamListFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void postingATeamInfoAsksWhichOfTheUsersTeamsItIsFor() throws Exception {
		QuanziData.start();
		// The team is created with gid 701 before login, so it is already there when the fragment
		// asks for the user's teams.
		BackendRule.route("team", "create", "gid", 701, "name", "飞鹰队", "username", "tl_a");
		TaldelorAPI.getInstance().login("tl_a");
		final TeamListFragment f = QuanziData.show(new TeamListFragment());
		// The visible tip shows the empty board has finished loading.
		BackendRule.await(() -> f.tip.getVisibility() == android.view.View.VISIBLE);

		f.ll_btn_create.performClick();
		BackendRule.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		Button team = (Button) ((LinearLayout) d.findViewById(R.id.btn_list)).getChildAt(0);
		assertEquals("飞鹰队", team.getText().toString());
		team.performClick();
		Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(CreateInfoActivity.class.getName(), next.getComponent().getClassName());

		// Request code 200 with an empty images list stands for CreateInfoActivity's result, so
		// nothing is uploaded.
		f.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("text", "招两名后卫").putExtra("prov", "安徽省")
				.putExtra("city", "合肥市").putExtra("zone", "蜀山区").putStringArrayListExtra("imgs", new ArrayList<String>()));
		BackendRule.await(() -> {
			// Calling later inside the condition lets the delayed reload run on every poll.
			QuanziData.later();
			return f.mData.size() == 1;
		});
		assertEquals("飞鹰队", f.mData.get(0).getTname());
		JSONArray stored = QuanziData.infos("tl_a", 1);
		// gotyeid 701 ties the stored info to the gid of the team chosen in the dialog.
		assertEquals(701, stored.getJSONObject(0).getInt("gotyeid"));
	}
}
