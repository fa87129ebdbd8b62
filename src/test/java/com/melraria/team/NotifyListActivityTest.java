/*
 * Walks a join request through the message list. The captain creates a team and waits for the
 * onCreateGroup callback, and the player asks to join it. The captain then sees the pending count
 * on the message list's fixed first row, opens the notice list and agrees in the alert. Finally
 * the player's notices must hold an agreeing reply whose sender is the team. Each phase starts
 * with a login on the shared api and ends with a logout, so the calls act as the right user.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.zenrovex.football.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifyListActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();

	@After
	public void logout() {
		api.logout();
	}

	@Test
	public void theCaptainSeesAJoinRequestFromTheMessageListAndAgrees() throws Exception {
		api.login("nt_cap");
		// A one-element array, because the anonymous listener may only write through an
		// effectively final variable.
		final TaldelorGroup[] made = { null };
		TaldelorDelegate d = new TaldelorDelegate() {
			public void onCreateGroup(int code, TaldelorGroup g) {
				made[0] = g;
			}
		};
		// The listener is registered only around the creation and removed right after, so it hears
		// no later callbacks in this or any other test.
		api.addListener(d);
		TaldelorGroup g = new TaldelorGroup();
		g.setGroupName("雄鹰队");
		// The new group arrives through onCreateGroup and not as a return value, so the await
		// holds the test until made[0] is set.
		api.createGroup(g, null);
		BackendRule.await(() -> made[0] != null);
		api.removeListener(d);
		api.logout();
		api.login("nt_pl");
		api.reqJoinGroup(made[0], "我想加入");
		api.logout();

		api.login("nt_cap");
		MessageListFragment f = TeamData.show(new MessageListFragment());
		// Row 0 is the fixed notices row; its count reads "1" for the single pending request.
		View fixed = f.listview.getAdapter().getView(0, null, f.listview);
		assertEquals("1", ((TextView) fixed.findViewById(R.id.count_tx)).getText().toString());
		Shadows.shadowOf(f.listview).performItemClick(0);
		// The row click only records the start; the notice screen is then built from that recorded
		// Intent.
		Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(NotifyListActivity.class.getName(), next.getComponent().getClassName());

		NotifyListActivity n = Robolectric.buildActivity(NotifyListActivity.class, next).setup().get();
		ListView lv = (ListView) n.findViewById(R.id.lv_notify);
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("入队请求", ((TextView) row.findViewById(R.id.title_tx)).getText().toString());
		assertEquals("我想加入", ((TextView) row.findViewById(R.id.content_tx)).getText().toString());
		Shadows.shadowOf(lv).performItemClick(0);
		// The positive button is the agree answer, and the reply asserted below depends on it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands the click on through the main looper
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		api.logout();

		api.login("nt_pl");
		List<TaldelorNotify> got = api.getNotifyList();
		// The first notice must be the reply, and its sender is the team rather than the captain.
		assertEquals(TaldelorNotifyType.JoinGroupReply, got.get(0).getType());
		assertTrue(got.get(0).isAgree());
		assertEquals("雄鹰队", got.get(0).getFrom().getName());
	}
}
