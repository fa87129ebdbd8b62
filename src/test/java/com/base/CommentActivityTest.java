/*
 * Robolectric tests of the news comment screen against the local backend. open seeds one comment
 * by another account, logs in and waits for the screen to load that comment. comment plays the
 * comment dialog by answering the activity's last started intent with a text. click and tool open
 * a row's popup menu. Each test logs out afterwards so its user does not carry into the next test.
 */
package com.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Replay;
import com.dialog.CommentDialog;
import com.melraria.quanzi.QuanziData;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	static CommentActivity open(String user, String comment) throws Exception {
		QuanziData.start();
		// The seeded comment is posted under user + "_x" with a fixed nick. The logged-in user is
		// therefore never its author, and its menu offers reporting.
		BackendRule.route("news_replay", "replay", "nid", 1, "pid", "", "text", comment, "name", user + "_x", "nick", "阿X");
		TaldelorAPI.getInstance().login(user);
		final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", 1)).setup().get();
		// Waits for the screen's own load of news 1 to deliver the seeded comment.
		BackendRule.await(() -> a.mData.size() == 1);
		return a;
	}

	static Intent comment(Activity a, String text) {
		// Checks that the last started activity is the comment dialog, and returns its intent so
		// callers can inspect the extras it was given.
		Intent c = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(CommentDialog.class.getName(), c.getComponent().getClassName());
		Bundle b = new Bundle();
		b.putString("text", text);
		// The text goes back inside a Bundle under "data", which is the shape CommentDialog
		// returns.
		Shadows.shadowOf(a).receiveResult(c, Activity.RESULT_OK, new Intent().putExtra("data", b));
		return c;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsCommentsAreListedAndANewOneGoesOnTop() throws Exception {
		final CommentActivity a = open("ca_a", "好球");
		View row = a.adapter.getView(0, null, a.lv_list);
		assertEquals("阿X", text(row, R.id.txt_name));
		assertEquals("全部评论1", text(row, R.id.txt_count));

		a.txt_bottom.performClick();
		Intent c = comment(a, "精彩");
		// The bottom bar comments on the news itself: type 0 and an empty name mean no one is
		// answered.
		assertEquals(0, c.getIntExtra("type", -1));
		assertEquals("", c.getStringExtra("name"));
		// Two entries, with the new one at index 0, show that the list is reloaded newest first.
		BackendRule.await(() -> a.mData.size() == 2);
		assertEquals("精彩", a.mData.get(0).getText());
	}

	/** Taps the list's row at position (0 is the pull header). */
	static void click(ListView lv, int position) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the list lay out its rows. The child index is taken relative to the
		// first visible position, so the header-shifted position reaches the right row.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	View tool(CommentActivity a, int position, int id) {
		click(a.lv_list, position);
		// Which popup opens depends on isTop, so the lookup follows whichever one was shown.
		PopupWindow p = a.isTop ? a.toolsTop : a.toolsBottom;
		return p.getContentView().findViewById(id);
	}

	@Test
	public void aCommentsMenuRepliesWithAQuoteLikesAndReports() throws Exception {
		final CommentActivity a = open("ca_b", "传得好");
		assertEquals("举报", ((TextView) tool(a, 1, R.id.txt_bad)).getText().toString());
		tool(a, 1, R.id.tools_comment).performClick();
		// Replying from the menu passes the quoted comment's author name to the dialog.
		assertEquals("ca_b_x", comment(a, "同意").getStringExtra("name"));
		BackendRule.await(() -> a.mData.size() == 2);
		View row = a.adapter.getView(0, null, a.lv_list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_replay).getVisibility());
		assertEquals("传得好", text(row, R.id.txt_re_text));

		// After the reply, the seeded comment moves to index 1, which is list position 2 behind
		// the header.
		final Replay quoted = a.mData.get(1);
		tool(a, 2, R.id.tools_good).performClick();
		BackendRule.await(() -> quoted.getGoodcount() == 1);

		tool(a, 2, R.id.tools_bad).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.adu_edit)).setText("广告");
		d.findViewById(R.id.adu_confirm).performClick();
		BackendRule.await(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerCommentsComeOnTopInTheirOrder() throws Exception {
		final CommentActivity a = open("ca_c", "一");
		// Posted by another user after the screen loaded. It appears only with the reload after
		// sending, so it lands between the newer own comment and the seeded one.
		BackendRule.route("news_replay", "replay", "nid", 1, "pid", "", "text", "二", "name", "ca_c_y", "nick", "阿Y");
		a.txt_bottom.performClick();
		comment(a, "三");
		BackendRule.await(() -> a.mData.size() == 3);
		assertEquals("三", a.mData.get(0).getText());
		assertEquals("二", a.mData.get(1).getText());
	}
}
