/*
 * Tests the friends' feed screen, with posts, comments and likes seeded through backend routes.
 * One test checks that a reader sees his own and his friend's posts but not a stranger's, with
 * comments, likers and a delete button only on his own post. The others like and unlike a post,
 * comment through CommentDialog's result, reply to a comment keeping its sort, and delete several
 * posts at once. Each test waits in open() for the first load before reading the adapter.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.dialog.CommentDialog;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FriendSituationActivityTest {

	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	/**
	 * Saves a post through the backend and returns its "list" object, whose "id" identifies the
	 * post.
	 */
	static JSONObject post(String name, String content) throws Exception {
		return CreateSituationActivityTest.get("route", "situation", "action", "save", "name", name, "content", content, "type", "0").getJSONObject("list");
	}

	/**
	 * The list view turns visible once the first load is done, so the wait marks the end of
	 * loading.
	 */
	static FriendSituationActivity open() throws Exception {
		final FriendSituationActivity a = Robolectric.buildActivity(FriendSituationActivity.class, new Intent()).setup().get();
		BackendRule.await(() -> a.listView.getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void showsTheFriendsAndOwnPostsWithTheirCommentsAndLikes() throws Exception {
		BackendRule.start(null);
		String sid = post("d_friend", "周末约球").getString("id");
		// Posted by a user the reader never befriends, so it must not appear.
		post("d_stranger", "看不到");
		post("d_reader", "我的");
		CreateSituationActivityTest.get("route", "situation", "action", "comment", "id", sid, "fromname", "d_x", "content", "算我一个");
		CreateSituationActivityTest.get("route", "situation", "action", "inet", "id", sid, "name", "d_y", "add", "1");
		TaldelorAPI.getInstance().login("d_reader");
		TaldelorAPI.getInstance().reqAddFriend(new TaldelorUser("d_friend"));

		FriendSituationActivity a = open();
		assertEquals("好友动态", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		// 2 rows: the reader's own post and his friend's. The own post, saved last, sits at 0, so
		// the list runs newest first.
		assertEquals(2, a.adapter.getCount());
		View row = a.adapter.getView(1, null, a.listView);
		assertEquals("周末约球", ((TextView) row.findViewById(R.id.content)).getText().toString());
		ListView comments = (ListView) row.findViewById(R.id.comment_list);
		assertEquals(1, comments.getAdapter().getCount());
		TextView comment = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment);
		// A comment row shows the writer and text joined by a colon.
		assertEquals("d_x:算我一个", comment.getText().toString());
		// Likers' names go in txt_zan_l.
		assertEquals("d_y", ((TextView) row.findViewById(R.id.txt_zan_l)).getText().toString());
		// only one's own post may be deleted
		assertEquals(View.GONE, row.findViewById(R.id.btn_del).getVisibility());
		View own = a.adapter.getView(0, null, a.listView);
		assertEquals(View.VISIBLE, own.findViewById(R.id.btn_del).getVisibility());

		// after a one-row refresh the other rows still show their own posts, in new or reused views
		a.adapter.notifyDataSetChanged(0);
		assertEquals("周末约球", ((TextView) a.adapter.getView(1, null, a.listView).findViewById(R.id.content)).getText().toString());
		// Passing row 0's view as convertView for row 1 checks that a reused view is bound again
		// to row 1's post.
		assertEquals("周末约球", ((TextView) a.adapter.getView(1, own, a.listView).findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void likesAndCommentsAPost() throws Exception {
		BackendRule.start(null);
		// The liker reads his own post, so it is row 0.
		final String sid = post("d_liker", "进球了").getString("id");
		TaldelorAPI.getInstance().login("d_liker");
		final FriendSituationActivity a = open();
		View row = a.adapter.getView(0, null, a.listView);

		TextView zan = (TextView) row.findViewById(R.id.btn_zan);
		zan.performClick();
		// The label flips at once, while the backend is polled until it catches up.
		assertEquals("取消赞", zan.getText().toString());
		BackendRule.await(() -> likers(sid).equals("[\"d_liker\"]"));
		zan.performClick();
		assertEquals("赞", zan.getText().toString());
		BackendRule.await(() -> likers(sid).equals("[]"));

		row.findViewById(R.id.btn_pl).performClick();
		// The comment dialog may be started later, so the test polls with peek, which leaves the
		// intent in place.
		BackendRule.await(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		Intent dialog = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(CommentDialog.class.getName(), dialog.getComponent().getClassName());
		Bundle text = new Bundle();
		text.putString("text", "漂亮");
		// The comment text comes back as "text" inside a Bundle under "data".
		Shadows.shadowOf(a).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("data", text));
		BackendRule.await(() -> a.mData.get(0).getComment() != null && a.mData.get(0).getComment().size() == 1);
		ListView comments = (ListView) a.adapter.getView(0, null, a.listView).findViewById(R.id.comment_list);
		TextView comment = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment);
		assertEquals("d_liker:漂亮", comment.getText().toString());
	}

	@Test
	public void aReplyToACommentKeepsItsSort() throws Exception {
		BackendRule.start(null);
		String sid = post("d_asker", "谁守门").getString("id");
		// Seeds a comment with sort 2 to be replied to.
		CreateSituationActivityTest.get("route", "situation", "action", "comment", "id", sid, "fromname", "d_keeper", "content", "我来", "sort", "2");
		TaldelorAPI.getInstance().login("d_asker");
		final FriendSituationActivity a = open();
		ListView comments = (ListView) a.adapter.getView(0, null, a.listView).findViewById(R.id.comment_list);
		// Tapping comment 0 starts a reply to it rather than a new comment.
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		BackendRule.await(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		Bundle text = new Bundle();
		text.putString("text", "好");
		Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", text));
		BackendRule.await(() -> a.mData.get(0).getComment().size() == 2);
		assertEquals("d_keeper", a.mData.get(0).getComment().get(1).getToname());
		// The reply is addressed to d_keeper and keeps sort 2, the replied comment's sort.
		assertEquals(2, a.mData.get(0).getComment().get(1).getSort());
	}

	@Test
	public void postsDeletedAtOnceAreAllGone() throws Exception {
		BackendRule.start(null);
		String[] ids = new String[4];
		for (int i = 0; i < ids.length; i++)
			ids[i] = post("d_many", "第" + i + "条").getString("id");
		TaldelorAPI.getInstance().login("d_many");
		final FriendSituationActivity a = open();
		assertEquals(4, a.mData.size());
		// Four deletes go out back to back; the list must end empty, not just lose some.
		for (String id : ids)
			a.ssApi.Delete(id);
		BackendRule.await(() -> a.mData.isEmpty());
	}

	/** The names of those who like the post, as the backend holds them. */
	static String likers(String sid) {
		try {
			JSONObject feed = CreateSituationActivityTest.get("route", "situation", "action", "get", "who", "d_liker", "mid", "-1");
			org.json.JSONArray ints = feed.getJSONArray("list").getJSONObject(0).getJSONArray("Ints");
			org.json.JSONArray names = new org.json.JSONArray();
			for (int i = 0; i < ints.length(); i++)
				names.put(ints.getJSONObject(i).getString("name"));
			return names.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
