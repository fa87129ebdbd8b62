/*
 * Tests the fight list fragment in its two types, each hosted alone in a bare activity: type 1
 * lists challenges and type 0 lists the agreed fights of a week. Data comes either from FightData
 * seeding or, for the row reuse checks, from a temporary JSON file loaded as the whole backend
 * dataset. Rows are read by calling the adapter's getView directly. Passing an existing row as
 * convertView checks that a reused row drops what the previous fight showed.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Fight;
import com.melraria.team.ChatActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FightListFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	/** Hosts the fight list of the given type, as FightMainFragment's pages do. */
	static FightListFragment show(int type) {
		// setup brings the activity to resumed, so after executePendingTransactions the fragment's
		// view is built immediately.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FightListFragment f = new FightListFragment(type);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void challengeListShowsTheWeeksChallengesAndTheUsersOwnOnTheSecondButton() throws Exception {
		FightData.start();
		long g1 = FightData.team("list_a", "猛虎队");
		FightData.challenge("list_a", g1, 0);
		long g2 = FightData.team("list_b", "飞鹰队");
		// posted this week for a match next week: listed in the week it was posted
		FightData.challenge("list_b", g2, 8);
		// Seeding list_b left list_b logged in; logging list_a in again makes list_a the viewer,
		// and the row labels depend on who is viewing.
		TaldelorAPI.getInstance().login("list_a");

		final FightListFragment f = show(1);
		final ListView lv = f.fight_listview;
		BackendRule.await(() -> lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("猛虎队", text(row, R.id.txt_name));
		// The viewer's own challenge offers to cancel, while another team's challenge offers to
		// challenge it.
		assertEquals("撤销", text(row, R.id.btn_state));
		assertEquals("挑战", text(lv.getAdapter().getView(1, null, lv), R.id.btn_state));
		// a row opens the challenge, where it is accepted or cancelled: cancelling reloads the list
		lv.performItemClick(row, 0, 0);
		Intent mine = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		// The cancel is made on the backend directly, and then RESULT_OK is handed back. That
		// result makes the list reload and show the cancelled label.
		BackendRule.route("fight", "cancel", "id", ((Fight) mine.getSerializableExtra("fight")).getId());
		Shadows.shadowOf(f.getActivity()).receiveResult(mine, Activity.RESULT_OK, null);
		BackendRule.await(() -> "已撤销".equals(text(lv.getAdapter().getView(0, null, lv), R.id.btn_state)));
		// accepting reloads it too and opens a chat with the challenge's creator
		lv.performItemClick(row, 1, 1);
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FightCreateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("from", 0));
		assertEquals("飞鹰队", ((Fight) open.getSerializableExtra("fight")).getName1());
		// The result carries the creator as o_user, and the list opens a chat with that user.
		Shadows.shadowOf(f.getActivity()).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("o_user", new TaldelorUser("list_b")));
		assertEquals(ChatActivity.class.getName(), Shadows.shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		// btn_2 switches to the viewer's own challenges, and its label changes to the
		// all-challenges text.
		f.btn_2.performClick();
		BackendRule.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("所有挑战", f.btn_2.getText().toString());
		assertEquals("猛虎队", text(lv.getAdapter().getView(0, null, lv), R.id.txt_name));
	}

	@Test
	public void supportingASideOfAnAgreedFightRaisesItsCount() throws Exception {
		FightData.start();
		long g1 = FightData.team("spt_a", "蓝队");
		// Today's fight, accepted at once by the second team through the backend, becomes state 1
		// and so enters this week's list.
		int id = FightData.challenge("spt_a", g1, 0);
		long g2 = FightData.team("spt_b", "红队");
		BackendRule.route("fight", "yz", "id", id, "name", "spt_b", "gid", g2);
		// a challenge still open is not in the weekly list
		FightData.challenge("spt_b", g2, 0);

		final FightListFragment f = show(0);
		final ListView lv = f.fight_listview;
		BackendRule.await(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("红队", text(row, R.id.txt_name2));
		assertEquals("未开始", text(row, R.id.txt_state));

		// txt_spt2 backs the second team, and both the row and the backend show a count of 1.
		row.findViewById(R.id.txt_spt2).performClick();
		BackendRule.await(() -> FightData.fight("spt_a", id).optInt("support2") == 1);
		assertEquals("1", text(lv.getAdapter().getView(0, null, lv), R.id.txt_spt2));
		assertEquals("0", text(lv.getAdapter().getView(0, null, lv), R.id.txt_spt1));

		// supports sent in quick turns: each is counted once
		for (int i = 0; i < 5; i++) {
			// Calls the fragment's support API directly, ten calls alternating between sides.
			// Counting the earlier click, support2 ends at 6 and support1 at 5.
			f.sfApi.setSupport(id + "", "1");
			f.sfApi.setSupport(id + "", "2");
		}
		// The test polls until all 11 supports are counted and then checks each side, which shows
		// that none was lost or counted twice.
		BackendRule.await(() -> FightData.fight("spt_a", id).optInt("support1") + FightData.fight("spt_a", id).optInt("support2") >= 11);
		assertEquals(5, FightData.fight("spt_a", id).optInt("support1"));
		assertEquals(6, FightData.fight("spt_a", id).optInt("support2"));

		// next week has no fights: the list empties
		f.btn_2.performClick();
		// With no fights the tip is shown and the adapter is emptied, instead of keeping the
		// previous week's rows.
		BackendRule.await(() -> f.tip.getVisibility() == View.VISIBLE);
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void aChallengeListRecreatedByTheSystemStaysAChallengeList() throws Exception {
		FightData.start();
		// The ActivityController is kept so that recreate can destroy and rebuild the activity,
		// which restores the fragment from its saved state.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FightListFragment(1)).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.recreate();
		// The restored fragment is a new instance, and btn_1's label shows that its type came back
		// as 1.
		FightListFragment f = (FightListFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("发起挑战", f.btn_1.getText().toString());
	}

	/** A fight row as the backend stores it: posted on createtime, played on today. */
	static String fight(int id, int state, String name, String icon, String created) {
		// The JSON is built by string concatenation. The id doubles as gotyeid1, gotyeid2 is
		// always 9, and score is 2:1 only when the state is 3.
		return "{\"id\":" + id + ",\"gotyeid1\":" + id + ",\"creator\":\"rr_a\",\"tclass\":\"5人制\",\"placeid\":1,\"placename\":\"体育中心球场\","
				+ "\"starttime\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\",\"fighttime\":\"19:00-21:00\",\"remark\":\"\","
				+ "\"state\":" + state + ",\"support1\":0,\"support2\":0,\"createtime\":\"" + created + "\",\"name1\":\"" + name + "\",\"icon1\":\"" + icon
				+ "\",\"gotyeid2\":9,\"name2\":\"红队\",\"icon2\":\"\",\"score\":\"" + (state == 3 ? "2:1" : "") + "\"}";
	}

	@Test
	public void aRowReusedForAnotherFightShowsThatFightsIconAndVotesForIt() throws Exception {
		// A real drawable file path is used as the team icon so the image loader has something to
		// show; an empty icon leaves the app icon in place.
		String icon = new File("src/main/res/drawable/add_member.png").getAbsolutePath();
		// Fights 3 and 4 are posted now, so they fall in this week's challenge list. Fights 1 and
		// 2 were posted long ago but are played today, so they are this week's agreed and finished
		// fights.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		File data = File.createTempFile("fights", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), "{\"fight\":[" + fight(1, 1, "蓝队", icon, "2020-01-01 10:00:00") + "," + fight(2, 3, "黄队", "", "2020-01-01 10:00:00")
				+ "," + fight(3, 0, "猛虎队", icon, now) + "," + fight(4, 0, "飞鹰队", "", now) + "]}");
		// The temporary file replaces the whole backend dataset for this test.
		BackendRule.start(data.getPath());

		// the weekly list: an open fight's row reused for a finished one
		final ListView lv = show(0).fight_listview;
		BackendRule.await(() -> lv.getAdapter().getCount() == 2);
		final View row = lv.getAdapter().getView(0, null, lv);
		// Icons load asynchronously. Waiting for the first fight's icon means the reuse below
		// overwrites an image that has already loaded.
		BackendRule.await(() -> !showsNoIcon((ImageView) row.findViewById(R.id.img_left)));
		// Passing row as convertView makes the adapter bind fight 2 into the same view, as a
		// scrolling ListView would.
		lv.getAdapter().getView(1, row, lv);
		assertEquals("2:1", text(row, R.id.txt_state));
		assertTrue(showsNoIcon((ImageView) row.findViewById(R.id.img_left)));
		// Tapping support on the reused row must not reach fight 1, so fight 1's count stays 0.
		row.findViewById(R.id.txt_spt1).performClick();
		assertEquals(0, ((Fight) lv.getAdapter().getItem(0)).getSupport1());

		// the challenge list: a team's icon row reused for a team without one
		final ListView tz = show(1).fight_listview;
		BackendRule.await(() -> tz.getAdapter().getCount() == 2);
		final View tzRow = tz.getAdapter().getView(0, null, tz);
		BackendRule.await(() -> !showsNoIcon((ImageView) tzRow.findViewById(R.id.img_left)));
		tz.getAdapter().getView(1, tzRow, tz);
		assertEquals("飞鹰队", text(tzRow, R.id.txt_name));
		assertTrue(showsNoIcon((ImageView) tzRow.findViewById(R.id.img_left)));
	}

	/** Whether the view shows the app icon, which stands for a team without one. */
	static boolean showsNoIcon(ImageView v) {
		// Compares constant states, which drawables loaded from the same resource share. This is a
		// check for the app icon itself, not a pixel comparison.
		return v.getDrawable().getConstantState() == v.getResources().getDrawable(R.drawable.ic_launcher).getConstantState();
	}
}
