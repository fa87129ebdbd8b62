/*
 * Tests DiscussListActivity on board 1 as seeded by QuanziData: loading by type through rg_type,
 * the edit menu's add and about-me entries, opening a post and removing it when the opened post
 * reports a delete, and pull-to-refresh with load-more paging. It also parses one DiscussList row
 * directly. pull is public so that other list tests can drag a list the same way.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendRule;

import com.base.CommentForDiscussActivity;
import com.bean.DiscussList;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DiscussListActivityTest {
	@Test
	public void boardListsItsDiscussionsByTypeAndOpensOne() throws Exception {
		QuanziData.start();
		QuanziData.discuss("dl_a", "周六约球", 1);
		// The id of the type 2 post is kept so that it can be matched once that type is selected.
		int id = QuanziData.discuss("dl_b", "求推荐球鞋", 2);
		final DiscussListActivity a = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.mData.size() == 2);
		assertEquals("业余足球", a.activity_name.getText().toString());
		// The first load lists both posts. Child 1 of rg_type later shows only the type 1 post and
		// child 2 only the type 2 post.
		assertEquals(3, a.rg_type.getChildCount());
		// The post created last is listed first.
		assertEquals("求推荐球鞋", a.mData.get(0).getText());

		// the menu's first entry starts a discussion on this board
		TaldelorAPI.getInstance().login("dl_c");
		a.btn_edit.performClick();
		Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tools_add).performClick();
		Intent start = Shadows.shadowOf(a).getNextStartedActivity();
		// Logging out right after taking the intent means the rest of the test runs with no user
		// logged in.
		TaldelorAPI.getInstance().logout();
		assertEquals(CreateDiscussActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("1", start.getStringExtra("id"));

		((RadioButton) a.rg_type.getChildAt(1)).setChecked(true);
		BackendRule.await(() -> a.mData.size() == 1);
		assertEquals("周六约球", a.mData.get(0).getText());

		((RadioButton) a.rg_type.getChildAt(2)).setChecked(true);
		BackendRule.await(() -> a.mData.size() == 1 && a.mData.get(0).getId() == id);
		// List position 1 opens the single post in mData, so list positions run one ahead of mData
		// indexes.
		a.lv_list.performItemClick(null, 1, 0);
		ShadowActivity sa = Shadows.shadowOf(a);
		Intent open = sa.getNextStartedActivity();
		assertEquals(CommentForDiscussActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("id", -1));

		// the discussion was deleted there: it leaves the list
		sa.receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("type", "delete").putExtra("id", id));
		// A delete result with the post's id removes it from mData at once, with no wait.
		assertEquals(0, a.mData.size());
	}

	@Test
	public void aPostWithoutAnIconIsReadToTheEndWithItsShareCount() {
		DiscussList d = new DiscussList();
		// The row has no icon field, yet parsing must still reach sharecount, istop and the imgs
		// array at the end.
		d.initData("{\"id\":1,\"pid\":1,\"text\":\"周六约球\",\"username\":\"a\",\"usernick\":\"a\",\"createtime\":\"\","
				+ "\"clickcount\":0,\"replaycount\":0,\"collectcount\":0,\"goodcount\":1,\"sharecount\":2,\"goodnamelist\":\"b\","
				+ "\"sharenamelist\":\"b,c\",\"state\":1,\"istop\":1,\"imgs\":[{\"id\":1,\"path\":\"p.png\"}]}");
		assertEquals(2, d.getSharecount());
		assertEquals(1, d.getIstop());
		assertEquals(1, d.getItems().size());
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	public static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// After the down event at y 10, fifteen moves drag from y 110 to 1510 in steps of 100.
		// Each move is stamped t plus its y, so the drag looks like one steady 1.5-second pull.
		for (int y = 110; y <= 1510; y += 100)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 50, 1510, 0));
	}

	@Test
	public void aPullThatBringsNothingLeavesLoadMoreGoingAndTheHeaderCountsTopicsAndPosters() throws Exception {
		QuanziData.start();
		// Eleven type 1 posts and one type 2 post make 12 in all, and the first load shows 10 of
		// them.
		for (int i = 0; i < 11; i++)
			QuanziData.discuss("dl_p", "话题" + i, 1);
		QuanziData.discuss("dl_q", "求推荐球鞋", 2);
		final DiscussListActivity a = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.mData.size() == 10);
		// The header counts 2 posters (dl_p and dl_q) and 12 posts.
		assertEquals("圈子人数:2 帖子数:12", a.activity_remark.getText().toString());

		pull(a.lv_list);
		// The pull brings nothing new. Once the list's state has left 2, load() fetches the
		// remaining two posts.
		BackendRule.await(() -> a.lv_list.state != 2);
		a.lv_list.load();
		BackendRule.await(() -> a.mData.size() == 12);

		// on a short list, a pull fetches the topic posted since, and starts no load-more
		((RadioButton) a.rg_type.getChildAt(2)).setChecked(true);
		BackendRule.await(() -> a.mData.size() == 1);
		QuanziData.discuss("dl_q", "新球衣", 2);
		pull(a.lv_list);
		ListView lv = a.lv_list;
		// Straight after the pull on the one-item list, the footer still reads "加载更多", so no
		// load-more has begun.
		assertEquals("加载更多", ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.foot_text)).getText().toString());
		BackendRule.await(() -> a.mData.size() == 2);
		assertEquals("新球衣", a.mData.get(0).getText());
	}

	@Test
	public void aboutMeFromAnotherTabListsOnesTopicsOnce() throws Exception {
		QuanziData.start();
		QuanziData.discuss("dl_m", "我的话题", 2);
		QuanziData.discuss("dl_n", "别人的", 1);
		TaldelorAPI.getInstance().login("dl_m");
		final DiscussListActivity a = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.mData.size() == 2);
		((RadioButton) a.rg_type.getChildAt(1)).setChecked(true);
		BackendRule.await(() -> a.mData.size() == 1 && a.mData.get(0).getText().equals("别人的"));
		a.btn_edit.performClick();
		Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tools_aboutme).performClick();
		BackendRule.await(() -> a.mData.size() == 1 && a.mData.get(0).getText().equals("我的话题"));
		// The sleep and then later() let any delayed reload run. One entry afterwards shows that
		// switching to about-me from another tab does not list the topic twice.
		Thread.sleep(500);
		QuanziData.later();
		assertEquals(1, a.mData.size());
		TaldelorAPI.getInstance().logout();
	}
}
