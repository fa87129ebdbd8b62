/*
 * Robolectric tests of the discussion detail screen, opened with type 1 and a discussion id
 * created through the test fixture. They cover replying, deleting one's own reply and then the
 * discussion, reporting another user's reply, counting views, and logging in from the bottom bar.
 * The screen loads asynchronously, so each check first waits with BackendRule.await. As in the
 * news tests, position 0 of the list is the header, so click uses position 1 for the first reply.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.melraria.quanzi.QuanziData;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentForDiscussActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void authorRepliesUnderTheDiscussionThenDeletesTheReplyAndTheDiscussion() throws Exception {
		QuanziData.start();
		int id = QuanziData.discuss("cf_a", "周六约球", 1);
		TaldelorAPI.getInstance().login("cf_a");
		final CommentForDiscussActivity a = Robolectric.buildActivity(CommentForDiscussActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", id)).setup().get();
		// adapter is set once the discussion has arrived. Only then are its text and the author
		// check ready.
		BackendRule.await(() -> a.adapter != null);
		assertEquals("周六约球", a.txt_text.getText().toString());

		a.txt_bottom.performClick();
		// The comment dialog gets the discussion id as a String extra, so it is compared through
		// String.valueOf.
		assertEquals(String.valueOf(id), CommentActivityTest.comment(a, "算我一个").getStringExtra("id"));
		BackendRule.await(() -> a.mData.size() == 1);
		View row = a.adapter.getView(0, null, a.lv_list);
		// The reply's row shows its floor number, 1 for the first reply.
		assertEquals("1楼", CommentActivityTest.text(row, R.id.tv_count));
		assertEquals("算我一个", CommentActivityTest.text(row, R.id.txt_text));

		CommentActivityTest.click(a.lv_list, 1);
		View menu = (a.isTop ? a.toolsTop : a.toolsBottom).getContentView();
		assertEquals("删除", ((TextView) menu.findViewById(R.id.txt_bad)).getText().toString());
		// On one's own reply, the menu's last action deletes instead of reporting, and confirming
		// needs no reason text.
		menu.findViewById(R.id.tools_bad).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.adu_confirm).performClick();
		// A deleted reply stays in the list with state -1 and replacement text; it is not removed.
		BackendRule.await(() -> a.mData.get(0).getState() == -1);
		assertEquals("[用户删除了留言]", a.mData.get(0).getText());

		// the author's own discussion offers its deletion
		assertEquals(View.VISIBLE, a.delete.getVisibility());
		a.delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.adu_confirm).performClick();
		// Deleting the discussion finishes the screen with RESULT_OK and the id, and the backend
		// then lists no discussions.
		BackendRule.await(() -> a.isFinishing());
		ShadowActivity sa = Shadows.shadowOf(a);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertEquals(id, sa.getResultIntent().getIntExtra("id", -1));
		assertEquals(0, BackendRule.route("discuss", "getlast", "id", 1, "mid", 0).getJSONArray("list").length());
	}

	@Test
	public void anotherUsersReplyIsReported() throws Exception {
		QuanziData.start();
		int id = QuanziData.discuss("cf_b", "周日踢球", 1);
		// The reply is by the discussion's author. The viewer is a different account, so the menu
		// offers reporting.
		BackendRule.route("discuss_replay", "replay", "nid", id, "pid", "", "text", "加微信", "name", "cf_b", "nick", "阿B");
		TaldelorAPI.getInstance().login("cf_c");
		final CommentForDiscussActivity a = Robolectric.buildActivity(CommentForDiscussActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", id)).setup().get();
		BackendRule.await(() -> a.mData.size() == 1);
		CommentActivityTest.click(a.lv_list, 1);
		View menu = (a.isTop ? a.toolsTop : a.toolsBottom).getContentView();
		assertEquals("举报", ((TextView) menu.findViewById(R.id.txt_bad)).getText().toString());
		menu.findViewById(R.id.tools_bad).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.adu_edit)).setText("广告");
		// The reason dialog's confirm button is labelled for reporting as well.
		assertEquals("举报", ((TextView) d.findViewById(R.id.adu_confirm)).getText().toString());
		d.findViewById(R.id.adu_confirm).performClick();
		BackendRule.await(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Once the report succeeds, neither the reason dialog nor any later dialog is left
		// showing.
		assertFalse(d.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachOpeningOfADiscussionCountsOneView() throws Exception {
		QuanziData.start();
		int id = QuanziData.discuss("cf_d", "看球", 1);
		for (int i = 0; i < 8; i++)
			Robolectric.buildActivity(CommentForDiscussActivity.class, new Intent().putExtra("type", 1).putExtra("id", id)).setup().destroy();
		// BooleanSupplier cannot throw checked exceptions, so the route call's exception is
		// rethrown unchecked. Polling repeats until the backend's count reaches 8, one per
		// opening.
		BackendRule.await(() -> {
			try {
				return BackendRule.route("discuss", "get_discuss", "id", id).getJSONObject("list").getInt("clickcount") == 8;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void theAuthorWhoLogsInFromTheBottomBarMayDeleteThePost() throws Exception {
		QuanziData.start();
		int id = QuanziData.discuss("cf_e", "周五夜场", 1);
		final CommentForDiscussActivity a = Robolectric.buildActivity(CommentForDiscussActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", id)).setup().get();
		BackendRule.await(() -> a.adapter != null);
		// With no one logged in, the delete button is hidden even on the author's post.
		assertEquals(View.GONE, a.delete.getVisibility());
		a.txt_bottom.performClick();
		Intent login = Shadows.shadowOf(a).getNextStartedActivity();
		TaldelorAPI.getInstance().login("cf_e");
		// The login screen returns RESULT_OK with no data. The screen then checks the user again
		// and shows delete once the author is logged in.
		Shadows.shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, a.delete.getVisibility());
	}

	@Test
	public void loggingInFromTheBottomBarBeforeThePostHasComeKeepsTheScreen() throws Exception {
		QuanziData.start();
		final CommentForDiscussActivity a = Robolectric.buildActivity(CommentForDiscussActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", 99)).setup().get();
		a.txt_bottom.performClick();
		Intent login = Shadows.shadowOf(a).getNextStartedActivity();
		TaldelorAPI.getInstance().login("cf_f");
		Shadows.shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		// Returning from login must not close the screen, even though no discussion has loaded.
		assertFalse(a.isFinishing());
	}
}
