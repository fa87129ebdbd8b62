/*
 * Tests the team member list: parsing and serializing a Team, role and position changes, ordering,
 * kicking and player rights. Each test seeds a team, may log in a member, and opens the screen
 * until its progress bar hides. Rows are found by member name through row(), because the order
 * follows first letters. The backend state is read through the team route with item() and at().
 * Fresh views are drawn inside each await, so every poll sees the adapter's current data.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.TaldelorUserProxy;
import com.bean.Team;
import com.melraria.login.IndexActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.zenrovex.football.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamMemberListActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Stays null in the test that builds a Team without opening the screen, hence the null check
	 * in close.
	 */
	ActivityController<TeamMemberListActivity> screen;

	@BeforeClass
	public static void backend() throws Exception {
		BackendRule.start(null);
	}

	@After
	public void close() {
		// destroyed, so that its IM listener hears no later test
		if (screen != null)
			screen.destroy();
		api.logout();
	}

	/** The member list of g, loaded (team fetched). */
	ListView open(TaldelorGroup g) throws Exception {
		screen = Robolectric.buildActivity(TeamMemberListActivity.class, new Intent().putExtra("group", g)).setup();
		final TeamMemberListActivity a = screen.get();
		// The progress bar hides once the team is fetched, which marks the list as filled.
		BackendRule.await(() -> a.findViewById(R.id.ll_prog).getVisibility() == View.GONE);
		return (ListView) a.findViewById(R.id.listview);
	}

	/** A freshly drawn row of the member name. */
	static View row(ListView lv, String name) {
		return row(lv, name, null);
	}

	/** The row of the member name, drawn on recycled (or a new view when null). */
	static View row(ListView lv, String name, View recycled) {
		// Looks members up by name, since their position depends on the sort and not on the order
		// they were seeded.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((TaldelorUserProxy) lv.getAdapter().getItem(i)).taldelorUser.getName().equals(name))
				return lv.getAdapter().getView(i, recycled, lv);
		// The error's message is the missing name, so a failure says which member was absent.
		throw new AssertionError(name);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static JSONObject item(long gid, String user) throws Exception {
		// Reads the team's items straight from the backend; null means the user has no item in
		// that team.
		JSONArray items = BackendRule.route("team", "get", "id", gid).getJSONObject("list").getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("username").equals(user))
				return items.getJSONObject(i);
		return null;
	}

	@Test
	public void aTeamWithAMemberWithoutANameIsSearchedAndSerialized() throws Exception {
		Team t = new Team();
		// The first item has no username; get("a") must still find the second one, whose username
		// is "a" and whose job is asserted.
		t.init("{\"id\":1,\"gotyeid\":2,\"createtime\":\"\",\"name\":\"蓝鲸队\",\"items\":["
				+ "{\"id\":1,\"tid\":1,\"info\":\"\",\"job\":\"\",\"position\":\"\",\"teamusername\":\"a\"},"
				+ "{\"id\":2,\"tid\":1,\"info\":\"\",\"job\":\"队长\",\"position\":\"\",\"teamusername\":\"a\",\"username\":\"a\"}]}");
		assertEquals("队长", t.get("a").getJob());
		// writeObject throws NotSerializableException if anything reachable from the Team cannot
		// be serialized; the bytes themselves are discarded.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(t);
	}

	@Test
	public void theCaptainMakesAMemberViceCaptain() throws Exception {
		TaldelorGroup g = TeamSeed.team("tm_owner", "蓝鲸队", false, "tm_zhang");
		final ListView lv = open(g);
		// Two rows: the owner and tm_zhang.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("队长", text(row(lv, "tm_owner"), R.id.manager));
		View zhang = row(lv, "tm_zhang");
		// The captain sees a delete button on another member's row.
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.btn_delete).getVisibility());

		zhang.findViewById(R.id.btn_give).performClick();
		// The choice dialog may only show after a round trip, so it is awaited and also checked to
		// be showing.
		BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		CreateTeamActivityTest.tapInDialog("副队长");
		BackendRule.await(() -> text(row(lv, "tm_zhang"), R.id.manager).equals("副队长"));
		// The new job must also be stored on the backend, not only shown in the row.
		assertEquals("副队长", item(g.getGroupID(), "tm_zhang").getString("job"));
	}

	@Test
	public void membersAreListedInTheOrderOfTheirFirstLetters() throws Exception {
		// zm_cap is the captain, but am_ma comes first because "a" sorts before "z"; the order
		// goes by first letter, not by role.
		TaldelorGroup g = TeamSeed.team("zm_cap", "斑马队", false, "am_ma");
		ListView lv = open(g);
		assertEquals("am_ma", ((TaldelorUserProxy) lv.getAdapter().getItem(0)).taldelorUser.getName());
		assertEquals("zm_cap", ((TaldelorUserProxy) lv.getAdapter().getItem(1)).taldelorUser.getName());
	}

	@Test
	public void changesSentAtOnceAreAllStored() throws Exception {
		final TaldelorGroup g = TeamSeed.team("tm_two", "白鹭队", false, "tm_sun", "tm_zhou");
		open(g);
		// Four changes are sent without waiting, two fields for each of two members; all four must
		// land, so none may overwrite another.
		screen.get().stApi.setManager(g.getGroupID(), "tm_sun", "副队长");
		screen.get().stApi.setPosition(g.getGroupID(), "tm_zhou", "后卫");
		screen.get().stApi.setPosition(g.getGroupID(), "tm_sun", "前锋");
		screen.get().stApi.setManager(g.getGroupID(), "tm_zhou", "副队长");
		BackendRule.await(() -> at(g, "tm_sun", "job").equals("副队长") && at(g, "tm_zhou", "position").equals("后卫")
				&& at(g, "tm_sun", "position").equals("前锋") && at(g, "tm_zhou", "job").equals("副队长"));
	}

	/**
	 * Returns "" for a member with no item, so the await compares false instead of failing on
	 * null; checked exceptions are wrapped so the lambda can call it.
	 */
	static String at(TaldelorGroup g, String user, String key) {
		try {
			JSONObject item = item(g.getGroupID(), user);
			return item == null ? "" : item.optString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theCaptainKicksAMemberWhoIsToldSo() throws Exception {
		TaldelorGroup g = TeamSeed.team("tm_cap", "海豚队", false, "tm_li");
		final ListView lv = open(g);
		row(lv, "tm_li").findViewById(R.id.btn_delete).performClick();
		// The confirm alert appears asynchronously, so it is awaited before its positive button is
		// pressed.
		BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.await(() -> ShadowToast.showedToast("踢出成功!") && lv.getAdapter().getCount() == 1);
		assertEquals("tm_cap", ((TaldelorUserProxy) lv.getAdapter().getItem(0)).taldelorUser.getName());

		// at his next login the home screen does not take the notice for a refused join request
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
		api.login("tm_li");
		ShadowLooper.idleMainLooper();
		// The latest toast's text is the failure message; the toast must not read as the refusal
		// of a join request.
		assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("没有同意"));
		index.destroy();
		List<TaldelorNotify> notes = api.getNotifyList();
		// Exactly one notice is left, and it is the kick notice.
		assertEquals(1, notes.size());
		assertTrue(notes.get(0).getText(), notes.get(0).getText().contains("踢出了球队"));
	}

	@Test
	public void aPlayerSetsOwnPositionButMayNotKick() throws Exception {
		TaldelorGroup g = TeamSeed.team("tm_boss", "红雀队", false, "tm_wang", "tm_zhao");
		// tm_wang is a plain player, so he may not kick but may set his own position.
		api.login("tm_wang");
		final ListView lv = open(g);
		assertEquals(View.GONE, row(lv, "tm_zhao").findViewById(R.id.btn_delete).getVisibility());
		View own = row(lv, "tm_wang");
		// Only his own row shows the set-position label.
		assertEquals("设置位置", text(own, R.id.position));
		// his row's view recycled for another member keeps neither its click nor its blue
		TextView other = (TextView) row(lv, "tm_zhao", row(lv, "tm_wang")).findViewById(R.id.position);
		assertFalse(other.performClick());
		// performClick returning false means the recycled view lost its listener, and the text is
		// back to opaque 0x666666.
		assertEquals(0xFF666666, other.getCurrentTextColor());

		own.findViewById(R.id.position).performClick();
		BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		CreateTeamActivityTest.tapInDialog("前锋");
		// The row is redrawn on each poll until the chosen position shows, and the backend item is
		// then checked for the same value.
		BackendRule.await(() -> text(row(lv, "tm_wang"), R.id.position).equals("前锋"));
		assertEquals("前锋", item(g.getGroupID(), "tm_wang").getString("position"));
	}
}
