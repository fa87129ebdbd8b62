/*
 * Tests the team info screen as seen by the owner, by outsiders of an open and a closed team, and
 * by a member. The backend starts once for the class. Each test seeds its own team with
 * TeamSeed.team, logs in a user if needed and opens the screen with the group in the Intent,
 * waiting until the member count shows. The tests then check the button label and the edit
 * button's visibility, and after each action they check the backend through TeamSeed.members or
 * the notice list. @After destroys the screen and logs out.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.zenrovex.football.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamInfoActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();
	ActivityController<TeamInfoActivity> screen;

	@BeforeClass
	public static void backend() throws Exception {
		BackendRule.start(null);
	}

	@After
	public void close() {
		// destroyed, so that its IM listener hears no later test
		screen.destroy();
		api.logout();
	}

	/** The info screen of g, with its member list loaded. */
	TeamInfoActivity open(TaldelorGroup g) throws Exception {
		screen = Robolectric.buildActivity(TeamInfoActivity.class, new Intent().putExtra("group", g)).setup();
		final TeamInfoActivity a = screen.get();
		// The member count stays empty until the members arrive, so a non-empty text marks the
		// screen as loaded.
		BackendRule.await(() -> text(a, R.id.txt_member_count).length() > 0);
		return a;
	}

	static String text(TeamInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTeamToItsOwner() throws Exception {
		// The trailing name is an extra member, so the count below is 2: the owner and ti_a.
		TaldelorGroup g = TeamSeed.team("ti_owner", "猎豹队", false, "ti_a");
		TeamInfoActivity a = open(g);
		assertEquals("猎豹队", text(a, R.id.txt_name));
		// The area, motto and frequency are the values the seeded team carries.
		assertEquals("广东省 广州市 天河区", text(a, R.id.txt_prov));
		assertEquals("一起踢球", text(a, R.id.txt_motto));
		assertEquals("一周一次", text(a, R.id.txt_pl));
		assertEquals("2", text(a, R.id.txt_member_count));
		assertEquals("发送消息", text(a, R.id.btn_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_edit).getVisibility());
	}

	@Test
	public void anOutsiderJoinsAnOpenTeam() throws Exception {
		TaldelorGroup g = TeamSeed.team("ti_open", "野马队", false);
		api.login("ti_b");
		final TeamInfoActivity a = open(g);
		// An outsider gets the apply label and no edit button.
		assertEquals("申请入队", text(a, R.id.btn_text));
		assertEquals(View.GONE, a.findViewById(R.id.btn_edit).getVisibility());
		a.findViewById(R.id.ll_button).performClick();
		// An open team takes him in at once: a toast, the button turning into the message label,
		// and the members listed owner first.
		BackendRule.await(() -> ShadowToast.showedToast("成功加入球队"));
		assertEquals("发送消息", text(a, R.id.btn_text));
		assertEquals(Arrays.asList("ti_open", "ti_b"), TeamSeed.members(g));
	}

	@Test
	public void anOutsiderAsksTheCaptainOfAClosedTeam() throws Exception {
		// The true flag makes the team closed, so the button opens a dialog and only sends a
		// request; the member list stays the owner alone.
		TaldelorGroup g = TeamSeed.team("ti_closed", "雄鹰队", true);
		api.login("ti_c");
		TeamInfoActivity a = open(g);
		a.findViewById(R.id.ll_button).performClick();
		CreateTeamActivityTest.tapInDialog("申请");
		BackendRule.await(() -> ShadowToast.showedToast("消息已发出."));
		assertEquals(Arrays.asList("ti_closed"), TeamSeed.members(g));

		// Logged in as the captain to read the notice the request left him.
		api.login("ti_closed");
		List<TaldelorNotify> notes = api.getNotifyList();
		assertEquals(1, notes.size());
		assertEquals(TaldelorNotifyType.JoinGroupRequest, notes.get(0).getType());
		// The notice's text is the failure message, so a mismatch shows what was actually
		// received.
		assertTrue(notes.get(0).getText(), notes.get(0).getText().contains("申请加入球队"));
	}

	@Test
	public void aMemberLeaves() throws Exception {
		TaldelorGroup g = TeamSeed.team("ti_keep", "松鼠队", false, "ti_d");
		api.login("ti_d");
		final TeamInfoActivity a = open(g);
		a.findViewById(R.id.btn_leave).performClick();
		// The screen finishes only after the backend answers, so finishing is awaited before the
		// toast is checked.
		BackendRule.await(a::isFinishing);
		assertTrue(ShadowToast.showedToast("您成功离开了该群"));
		assertEquals(Arrays.asList("ti_keep"), TeamSeed.members(g));
	}

	@Test
	public void theOwnerDismissesTheTeam() throws Exception {
		TaldelorGroup g = TeamSeed.team("ti_end", "麻雀队", false, "ti_e");
		final TeamInfoActivity a = open(g);
		a.findViewById(R.id.btn_dismiss).performClick();
		// Dismissing needs the alert's confirmation; afterwards the team has no members at all.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BackendRule.await(a::isFinishing);
		assertTrue(ShadowToast.showedToast("您成功解散了该群"));
		assertTrue(TeamSeed.members(g).isEmpty());
	}

	@Test
	public void anotherTeamsDetailLeavesTheScreenAsItIs() throws Exception {
		TaldelorGroup other = TeamSeed.team("ti_else", "灰熊队", false);
		TaldelorGroup g = TeamSeed.team("ti_own", "白马队", false);
		TeamInfoActivity a = open(g);
		// Details are fetched for another team and the looper idled so any callback runs; the
		// screen must still show its own team's name.
		api.getGroupDetail(other, true);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("白马队", text(a, R.id.txt_name));
	}
}
