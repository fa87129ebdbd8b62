package com.melraria.fight;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Fight;
import com.melraria.team.ChatActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FightListFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	/** Hosts the fight list of the given type, as FightMainFragment's pages do. */
	static FightListFragment show(int type) {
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
		TaldelorAPI.getInstance().login("list_a");

		final FightListFragment f = show(1);
		final ListView lv = f.fight_listview;
		BackendRule.await(() -> lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("猛虎队", text(row, R.id.txt_name));
		assertEquals("撤销", text(row, R.id.btn_state));
		assertEquals("挑战", text(lv.getAdapter().getView(1, null, lv), R.id.btn_state));
		// a row opens the challenge, where it is accepted or cancelled: cancelling reloads the list
		lv.performItemClick(row, 0, 0);
		Intent mine = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		BackendRule.route("fight", "cancel", "id", ((Fight) mine.getSerializableExtra("fight")).getId());
		Shadows.shadowOf(f.getActivity()).receiveResult(mine, Activity.RESULT_OK, null);
		BackendRule.await(() -> "已撤销".equals(text(lv.getAdapter().getView(0, null, lv), R.id.btn_state)));
		// accepting reloads it too and opens a chat with the challenge's creator
		lv.performItemClick(row, 1, 1);
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(FightCreateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("from", 0));
		assertEquals("飞鹰队", ((Fight) open.getSerializableExtra("fight")).getName1());
		Shadows.shadowOf(f.getActivity()).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("o_user", new TaldelorUser("list_b")));
		assertEquals(ChatActivity.class.getName(), Shadows.shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());

		f.btn_2.performClick();
		BackendRule.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("所有挑战", f.btn_2.getText().toString());
		assertEquals("猛虎队", text(lv.getAdapter().getView(0, null, lv), R.id.txt_name));
	}

	@Test
	public void supportingASideOfAnAgreedFightRaisesItsCount() throws Exception {
		FightData.start();
		long g1 = FightData.team("spt_a", "蓝队");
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

		row.findViewById(R.id.txt_spt2).performClick();
		BackendRule.await(() -> FightData.fight("spt_a", id).optInt("support2") == 1);
		assertEquals("1", text(lv.getAdapter().getView(0, null, lv), R.id.txt_spt2));
		assertEquals("0", text(lv.getAdapter().getView(0, null, lv), R.id.txt_spt1));

		// supports sent in quick turns: each is counted once
		for (int i = 0; i < 5; i++) {
			f.sfApi.setSupport(id + "", "1");
			f.sfApi.setSupport(id + "", "2");
		}
		BackendRule.await(() -> FightData.fight("spt_a", id).optInt("support1") + FightData.fight("spt_a", id).optInt("support2") >= 11);
		assertEquals(5, FightData.fight("spt_a", id).optInt("support1"));
		assertEquals(6, FightData.fight("spt_a", id).optInt("support2"));
	}
}
