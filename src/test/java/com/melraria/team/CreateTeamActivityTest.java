/*
 * Tests the team create and edit screen, with one backend started for the whole class. Creating
 * fills in name, motto and area and picks a friend through SelectUserToTeamActivity's result. It
 * then checks the group in IM through TaldelorGroupProxy, the team record in the backend, and the
 * invite the friend receives. Other tests cover a missing area, a name already taken, an
 * unreachable server, an edit that is saved, and an edit of a group dismissed meanwhile. Every
 * test stores its controller in screen, which @After destroys before logging out.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.TaldelorGroupProxy;
import com.quasatro.api.HttpHelper;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Each test must set this, since close() calls destroy on it; if it is still null there, that
	 * call throws.
	 */
	ActivityController<CreateTeamActivity> screen;

	@BeforeClass
	public static void backend() throws Exception {
		// Started once for all tests, so each test uses its own user and team names to keep their
		// records apart.
		BackendRule.start(null);
	}

	@After
	public void close() {
		// destroyed, so that its IM listener hears no later test
		screen.destroy();
		api.logout();
	}

	/**
	 * Reads a label by id; the cast needs that view to be a Button.
	 */
	static String text(Activity a, int id) {
		return ((Button) a.findViewById(id)).getText().toString();
	}

	/** Taps the view showing text in the dialog shown last. */
	static void tapInDialog(String text) {
		// Fails with the sought text as the message when no view in the last dialog's decor view
		// matched and clicked.
		assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/**
	 * Searches depth-first and clicks the first TextView, Buttons included, whose text equals the
	 * given text exactly. It returns performClick's result, so a match with no click listener
	 * gives false and the search moves on to later siblings.
	 */
	static boolean tap(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Picks the first province, city and zone in the area dialog. */
	static void pickArea(Activity a) {
		// Opens the area dialog, then picks position 0 in the province, city and zone lists, in
		// that order, within the same dialog.
		a.findViewById(R.id.btn_prov).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.lv_prov, R.id.lv_city, R.id.lv_zone })
			((ListView) d.findViewById(id)).performItemClick(null, 0, 0);
	}

	@Test
	public void createsTheTeamInImAndBackendAndInvitesThePickedFriend() throws Exception {
		api.login("ct_owner");
		api.reqAddFriend(new TaldelorUser("ct_friend"));
		// A one-slot holder the listener fills from its callback thread.
		final TaldelorGroup[] made = { null };
		TaldelorDelegate d = new TaldelorDelegate() {
			public void onCreateGroup(int code, TaldelorGroup g) {
				made[0] = g;
			}
		};
		// Added before the screen is built so no creation callback is missed.
		api.addListener(d);
		screen = Robolectric.buildActivity(CreateTeamActivity.class).setup();
		final CreateTeamActivity a = screen.get();
		((EditText) a.findViewById(R.id.input_group_name)).setText("飞虎队");
		((EditText) a.findViewById(R.id.input_group_info)).setText("永不言败");
		pickArea(a);
		String prov = text(a, R.id.btn_prov);
		// Only checked as non-empty here, then compared with the province the group stores.
		assertTrue(prov.length() > 0);
		a.findViewById(R.id.btn_select).performClick();
		Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(SelectUserToTeamActivity.class.getName(), pick.getComponent().getClassName());
		// Hands back one name under "member", so the button counts 1.
		Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("member", "ct_friend"));
		assertEquals("邀请球员(1)", text(a, R.id.btn_select));

		a.findViewById(R.id.btn_create).performClick();
		// Waits for both the closing screen and the IM callback, since either may come first.
		BackendRule.await(() -> a.isFinishing() && made[0] != null);
		// Removed so the listener hears no later test.
		api.removeListener(d);
		assertTrue(ShadowToast.showedToast("球队创建成功!"));
		TaldelorGroupProxy g = new TaldelorGroupProxy(api.getGroupDetail(made[0], false));
		assertEquals("飞虎队", g.taldelorGroup.getGroupName());
		assertEquals("ct_owner", g.taldelorGroup.getOwnerAccount());
		assertEquals("永不言败", g.getMotto());
		assertEquals(prov, g.getProv());
		BackendRule.await(() -> {
			try {
				// Polls until the backend record shows state 1; errors are rethrown rather than
				// read as not yet.
				return BackendRule.route("team", "get", "id", made[0].getGroupID()).getInt("state") == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		JSONObject team = BackendRule.route("team", "get", "id", made[0].getGroupID()).getJSONObject("list");
		assertEquals("飞虎队", team.getString("name"));
		assertEquals("ct_owner", team.getString("username"));

		// Switching the login reads the friend's notices: exactly one group invite, from the new
		// group's id.
		api.login("ct_friend");
		List<TaldelorNotify> notes = api.getNotifyList();
		assertEquals(1, notes.size());
		assertEquals(TaldelorNotifyType.GroupInvite, notes.get(0).getType());
		assertEquals(made[0].getGroupID(), notes.get(0).getFrom().getId());
	}

	@Test
	public void refusesATeamWithoutAreaOrWithATakenName() throws Exception {
		// Seeds a backend team named 老虎队, owned by another user, so the name is already taken.
		BackendRule.route("team", "create", "gid", 999, "name", "老虎队", "username", "ct_other");
		api.login("ct_second");
		screen = Robolectric.buildActivity(CreateTeamActivity.class).setup();
		CreateTeamActivity a = screen.get();
		((EditText) a.findViewById(R.id.input_group_name)).setText("老虎队");
		a.findViewById(R.id.btn_create).performClick();
		// The area is checked before the name, so this refusal comes without any server call.
		assertTrue(ShadowToast.showedToast("请选择活动地区!"));

		pickArea(a);
		a.findViewById(R.id.btn_create).performClick();
		BackendRule.await(() -> ShadowToast.showedToast("该球队已经存在了."));
		// After a refusal the button is enabled again and the screen stays open.
		assertTrue(a.findViewById(R.id.btn_create).isEnabled());
		assertTrue(!a.isFinishing());

		// with the server out of reach the name check fails, which is told, and the button works again
		String url = HttpHelper.url;
		HttpHelper.url = "http://127.0.0.1:1/api";
		try {
			((EditText) a.findViewById(R.id.input_group_name)).setText("狮子队");
			a.findViewById(R.id.btn_create).performClick();
			BackendRule.await(() -> ShadowToast.showedToast("球队创建失败!"));
		} finally {
			HttpHelper.url = url;
		}
		assertTrue(a.findViewById(R.id.btn_create).isEnabled());
	}

	@Test
	public void editingATeamStoresTheNewNameAndMotto() throws Exception {
		// Seeds an existing team; the province and zone checked below are the ones this seed
		// stores.
		TaldelorGroup g = TeamSeed.team("ct_editor", "白鹭队", false);
		Intent i = new Intent().putExtra("team", g);
		screen = Robolectric.buildActivity(CreateTeamActivity.class, i).setup();
		final CreateTeamActivity a = screen.get();
		// With a "team" extra the screen is in edit mode and the button reads 修改.
		assertEquals("修改", text(a, R.id.btn_create));
		assertEquals("广东省", text(a, R.id.btn_prov));
		EditText name = (EditText) a.findViewById(R.id.input_group_name);
		assertEquals("白鹭队", name.getText().toString());
		name.setText("白鹭联队");
		((EditText) a.findViewById(R.id.input_group_info)).setText("越踢越好");
		a.findViewById(R.id.btn_create).performClick();
		BackendRule.await(a::isFinishing);
		assertTrue(ShadowToast.showedToast("修改成功."));
		TaldelorGroupProxy now = new TaldelorGroupProxy(api.getGroupDetail(g, false));
		assertEquals("白鹭联队", now.taldelorGroup.getGroupName());
		assertEquals("越踢越好", now.getMotto());
		// The zone was not touched, so the edit keeps the seeded value.
		assertEquals("天河区", now.getZone());
		BackendRule.await(() -> {
			try {
				return "白鹭联队".equals(BackendRule.route("team", "get", "id", g.getGroupID()).getJSONObject("list").getString("name"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void editingATeamDismissedMeanwhileFails() throws Exception {
		TaldelorGroup g = TeamSeed.team("ct_gone", "灰狼队", false);
		screen = Robolectric.buildActivity(CreateTeamActivity.class, new Intent().putExtra("team", g)).setup();
		CreateTeamActivity a = screen.get();
		// Dismissed after the screen opened, so the screen edits a group that no longer exists.
		api.dismissGroup(g);
		a.findViewById(R.id.btn_create).performClick();
		BackendRule.await(() -> ShadowToast.showedToast("修改失败!"));
		// A failed edit keeps the screen open and re-enables the button.
		assertTrue(!a.isFinishing());
		assertTrue(a.findViewById(R.id.btn_create).isEnabled());
	}
}
