/*
 * Drives the one-to-one chat screen and the message list fragment under Robolectric against the
 * shared TaldelorAPI singleton. The first test sends a message as one user and then logs in as the
 * peer. It checks the unread session row, opens the chat from that row, and checks the unread
 * count drops to zero and stays there when another message arrives. The second test rebuilds the
 * list fragment's view from the back stack and deletes a session through the long-press menu while
 * a newer session arrives.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	TaldelorAPI api = TaldelorAPI.getInstance();

	@After
	public void logout() {
		api.logout();
	}

	/**
	 * Builds ChatActivity up to resumed, with the peer passed as a TaldelorUser under the extra
	 * "user".
	 */
	static ChatActivity chat(String with) {
		Intent i = new Intent().putExtra("user", new TaldelorUser(with));
		return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
	}

	/**
	 * Reads a row's text by id; the cast needs that id to be a TextView inside the row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aSentMessageShowsUnreadInThePeersMessageListUntilHeOpensTheChat() throws Exception {
		api.login("ch_a");
		ChatActivity a = chat("ch_b");
		((EditText) a.findViewById(R.id.et_msg)).setText("周六踢球吗");
		a.findViewById(R.id.btn_send).performClick();
		// The sender's own list shows the message at once, without waiting.
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_chat)).getCount());
		// Logged out before switching, so the fragment below is built from ch_b's sessions.
		api.logout();

		api.login("ch_b");
		final MessageListFragment f = TeamData.show(new MessageListFragment());
		// the fixed notify entry, then the session with ch_a
		assertEquals(2, f.listview.getCount());
		// A null convertView makes the adapter inflate a fresh row, so the test reads what the
		// adapter binds rather than a reused view.
		View row = f.listview.getAdapter().getView(1, null, f.listview);
		assertEquals("ch_a", text(row, R.id.title_tx));
		assertEquals("周六踢球吗", text(row, R.id.content_tx));
		// One unread message from ch_a gives the badge "1".
		assertEquals("1", text(row, R.id.count_tx));

		Shadows.shadowOf(f.listview).performItemClick(1);
		Intent open = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		// The chat is built from the intent the fragment started, so these checks also prove that
		// intent names ch_a as the peer.
		ChatActivity b = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final ListView lv = (ListView) b.findViewById(R.id.lv_chat);
		assertEquals("周六踢球吗", text(lv.getAdapter().getView(0, null, lv), R.id.txt_content));
		// Opening the chat marks ch_a's messages as read.
		assertEquals(0, api.getUnreadMessageCount(new TaldelorUser("ch_a")));

		// a message arriving while the chat is open is shown and stays read
		api.sendMessage(TaldelorMessage.createTextMessage(new TaldelorUser("ch_a"), new TaldelorUser("ch_b"), "来吧"));
		// Delivery is asynchronous, so the test polls until the list grows from 1 row to 2.
		BackendRule.await(() -> lv.getCount() == 2);
		assertEquals("ch_a", text(lv.getAdapter().getView(1, null, lv), R.id.txt_name));
		assertEquals(0, api.getUnreadMessageCount(new TaldelorUser("ch_a")));
	}

	@Test
	public void theMessageListComesBackFromTheBackStackAndDeletesTheSessionLongPressed() throws Exception {
		api.login("ch_c");
		// Seeds a session with ch_d before the fragment exists.
		api.sendMessage(TaldelorMessage.createTextMessage(new TaldelorUser("ch_d"), new TaldelorUser("ch_c"), "在吗"));
		final MessageListFragment f = TeamData.show(new MessageListFragment());
		FragmentManager fm = f.getActivity().getSupportFragmentManager();
		// Swapping in an empty Fragment on the back stack tears down the list's view, and popping
		// it makes the fragment create its view again.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
		// the view made again shows the list
		assertEquals(2, f.listview.getCount());

		// Runs pending main-thread work so the rebuilt list has its children before one is
		// long-pressed.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Long-presses position 1, which is ch_d's session, behind the fixed entry.
		f.listview.getOnItemLongClickListener().onItemLongClick(f.listview, f.listview.getChildAt(1), 1, 0);
		// a newer session comes in while the menu is open and goes first
		long now = System.currentTimeMillis() / 1000;
		// Waits for the whole-second clock to tick so ch_e's message cannot share a second with
		// ch_d's, which makes the newer-first order certain.
		while (System.currentTimeMillis() / 1000 == now)
			Thread.sleep(20);
		api.sendMessage(TaldelorMessage.createTextMessage(new TaldelorUser("ch_e"), new TaldelorUser("ch_c"), "踢球"));
		// 3 rows: the fixed entry plus the ch_d and ch_e sessions, with ch_e now first.
		BackendRule.await(() -> f.listview.getCount() == 3);
		// The menu must delete the session that was pressed (ch_d), not whatever now sits at
		// position 1; only ch_e may remain.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tools_good).performClick();
		List<TaldelorChatTarget> left = api.getSessionList();
		assertEquals(1, left.size());
		assertEquals("ch_e", left.get(0).getName());
	}
}
