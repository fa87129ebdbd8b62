/*
 * Exercises the fight screen in both of its uses: posting a new challenge when it is started with
 * no extras, and answering a challenge when it is started from the list with a from extra of 1 and
 * a Fight. Each test seeds teams and challenges through FightData, drives the screen's pickers and
 * dialogs by tapping text inside the latest dialog, and checks the stored fight through the
 * backend's list route. The IM user is logged out after every test, because team seeding logs a
 * user in on a singleton that lasts across tests.
 */
package com.melraria.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Fight;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FightCreateActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	/** Taps the view showing text in the dialog shown last. */
	static void tap(String text) {
		// Only the most recent dialog is searched, so each tap must come right after the click
		// that opened that dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(text, tap(d.getWindow().getDecorView(), text));
	}

	/**
	 * Walks the view tree depth first and clicks the first TextView whose text equals the string
	 * exactly. It returns false when nothing matches, and the caller turns that into a failed
	 * assert labelled with the text.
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

	/** The fight screen opened from the list on fight id of creator. */
	static FightCreateActivity open(String creator, int id) {
		Fight f = new Fight();
		// The Fight is filled from the same JSON the backend stores, so the screen receives what
		// the list would pass it.
		f.initData(FightData.fight(creator, id).toString());
		Intent i = new Intent().putExtra("from", 1).putExtra("fight", f);
		// setup runs create, start and resume, so by the time this returns the screen is shown and
		// its loads have started.
		return Robolectric.buildActivity(FightCreateActivity.class, i).setup().get();
	}

	@Test
	public void postingAChallengeStoresTheChosenTeamClassPlaceDateSlotAndRemark() throws Exception {
		FightData.start();
		long gid = FightData.team("post_a", "猛虎队");
		final FightCreateActivity a = Robolectric.buildActivity(FightCreateActivity.class).setup().get();
		// The team picker offers the IM groups of the logged-in user. Waiting until there is one
		// group keeps the tap below from searching an empty list.
		BackendRule.await(() -> a.taldelorGroup.size() == 1);

		a.findViewById(R.id.ll_team).performClick();
		tap("猛虎队");
		a.findViewById(R.id.ll_class).performClick();
		tap("7人制");
		a.findViewById(R.id.ll_place).performClick();
		// Choosing a place opens another activity. Its answer is handed back by hand with place id
		// 1, and the screen then loads that place's time slots; the places data has two of them.
		Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPlaceActivity.class.getName(), pick.getComponent().getClassName());
		Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "1").putExtra("text", "体育中心球场"));
		BackendRule.await(() -> a.mPlaceTimeList.size() == 2);
		a.findViewById(R.id.ll_date).performClick();
		// Two days ahead keeps the chosen date in the future.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the date choice posted run before the slot picker
		// is opened.
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.ll_placetime).performClick();
		tap("19:00-21:00");
		a.findViewById(R.id.ll_remark).performClick();
		Intent input = Shadows.shadowOf(a).getNextStartedActivity();
		Shadows.shadowOf(a).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("text", "周末来战"));

		a.findViewById(R.id.btn_create).performClick();
		BackendRule.await(() -> a.isFinishing());
		assertEquals("创建成功!", ShadowToast.getTextOfLatestToast());
		JSONObject f = FightData.fights("post_a").getJSONObject(0);
		assertEquals(gid, f.getLong("gotyeid1"));
		assertEquals("猛虎队", f.getString("name1"));
		assertEquals("7人制", f.getString("tclass"));
		assertEquals(1, f.getInt("placeid"));
		// timeid comes back as the slot id in string form, while placeid comes back as a number.
		assertEquals("2", f.getString("timeid"));
		assertEquals("19:00-21:00", f.getString("fighttime"));
		assertEquals("周末来战", f.getString("remark"));
		// Calendar months are zero-based, hence the +1, and the stored date has no zero padding:
		// month 3, day 2 is stored as Y-3-2.
		assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), f.getString("starttime"));
		// A new challenge is stored with state 0.
		assertEquals(0, f.getInt("state"));
	}

	@Test
	public void savingWithNothingChosenAsksForTheTeam() throws Exception {
		FightData.start();
		FightData.team("post_b", "白队");
		FightCreateActivity a = Robolectric.buildActivity(FightCreateActivity.class).setup().get();
		// With no team chosen the save is refused on the screen itself: a toast appears, the
		// button stays enabled and no fight reaches the backend.
		a.findViewById(R.id.btn_create).performClick();
		assertEquals("选择比赛球队!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.btn_create.isEnabled());
		assertEquals(0, FightData.fights("post_b").length());
	}

	@Test
	public void acceptingAChallengeWithOwnTeamAgreesTheFightAndTellsTheCreator() throws Exception {
		FightData.start();
		// A day offset of 1 puts the fight tomorrow, which the accept path allows.
		int id = FightData.challenge("yz_a", FightData.team("yz_a", "蓝队"), 1);
		long g2 = FightData.team("yz_b", "飞鹰队");
		final FightCreateActivity a = open("yz_a", id);
		// Seeding yz_b's team logged yz_b in last, so the viewer is not the creator. The accept
		// bar is shown and the cancel button is hidden, the reverse of
		// theCreatorCancelsOwnChallenge.
		assertEquals(View.VISIBLE, a.ll_bottom.getVisibility());
		assertEquals(View.GONE, a.btn_cancel.getVisibility());
		BackendRule.await(() -> a.taldelorGroup.size() == 1);

		a.ll_bottom.performClick();
		tap("飞鹰队");
		a.btn_yz.performClick();
		BackendRule.await(() -> a.isFinishing());
		JSONObject f = FightData.fight("yz_a", id);
		// Accepting moves the state from 0 to 1 and fills in the second team's group id and name.
		assertEquals(1, f.getInt("state"));
		assertEquals(g2, f.getLong("gotyeid2"));
		assertEquals("飞鹰队", f.getString("name2"));
		// The creator is told through an IM message, which is read back as the IM API's last
		// message to that user.
		String sent = TaldelorAPI.getInstance().getLastMessage(new TaldelorUser("yz_a")).getText();
		assertTrue(sent, sent.startsWith("我应战了您发布的比赛!"));
		// the list that opened it gets the creator back, to chat with him
		assertEquals("yz_a", ((TaldelorUser) Shadows.shadowOf(a).getResultIntent().getSerializableExtra("o_user")).getName());
	}

	@Test
	public void anAcceptTheBoardRefusesIsShownAndCanBeTriedAgain() throws Exception {
		FightData.start();
		int id = FightData.challenge("yz_e", FightData.team("yz_e", "白队"), 1);
		long g = FightData.team("yz_g", "灰队");
		FightData.team("yz_f", "紫队");
		final FightCreateActivity a = open("yz_e", id);
		BackendRule.await(() -> a.taldelorGroup.size() == 1);
		// another team accepts first
		BackendRule.route("fight", "yz", "id", id, "name", "yz_g", "gid", g);
		a.ll_bottom.performClick();
		tap("紫队");
		a.btn_yz.performClick();
		BackendRule.await(() -> "该约战已不能应战".equals(ShadowToast.getTextOfLatestToast()));
		// A refused accept re-enables the button and keeps the screen open, so the user can try
		// again.
		assertTrue(a.btn_yz.isEnabled());
		assertFalse(a.isFinishing());
	}

	@Test
	public void acceptingAFightOfTodayIsRefused() throws Exception {
		FightData.start();
		// A day offset of 0 puts the fight today.
		int id = FightData.challenge("yz_c", FightData.team("yz_c", "黄队"), 0);
		FightData.team("yz_d", "黑队");
		final FightCreateActivity a = open("yz_c", id);
		BackendRule.await(() -> a.taldelorGroup.size() == 1);
		a.ll_bottom.performClick();
		tap("黑队");
		a.btn_yz.performClick();
		// The refusal is asserted with no waiting, and the stored fight keeps state 0.
		assertEquals("比赛时间出错!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, FightData.fight("yz_c", id).getInt("state"));
	}

	@Test
	public void theCreatorCancelsOwnChallenge() throws Exception {
		FightData.start();
		int id = FightData.challenge("cc_a", FightData.team("cc_a", "绿队"), 1);
		// Seeding cc_a's team left cc_a logged in, so the viewer is the creator.
		FightCreateActivity a = open("cc_a", id);
		assertEquals(View.VISIBLE, a.btn_cancel.getVisibility());
		assertEquals(View.GONE, a.ll_bottom.getVisibility());

		a.btn_cancel.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes the screen at once, but the cancel reaches the backend later, so the
		// test polls for state -1.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		BackendRule.await(() -> FightData.fight("cc_a", id).optInt("state") == -1);
	}
}
