/*
 * Tests DiscussMain hosted through QuanziData.show. It waits for the group row, reads the first
 * board's cell in that row's nested grid, and checks that tapping the board starts
 * DiscussListActivity with the board id as a string.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendRule;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DiscussMainTest {
	@Test
	public void boardsAreListedByGroupAndABoardOpensItsList() throws Exception {
		QuanziData.start();
		QuanziData.discuss("dm_a", "周末踢球", 1);
		final DiscussMain f = QuanziData.show(new DiscussMain());
		// The group list fills from the backend, so the test waits for its single row.
		BackendRule.await(() -> f.lv_list.getAdapter().getCount() == 1);
		View row = f.lv_list.getAdapter().getView(0, null, f.lv_list);
		assertEquals("足球话题", ((TextView) row.findViewById(R.id.txt_group)).getText().toString());
		GridView boards = (GridView) row.findViewById(R.id.gv_list);
		View board = boards.getAdapter().getView(0, null, boards);
		assertEquals("业余足球", ((TextView) board.findViewById(R.id.txt_title)).getText().toString());
		// The count for the single post by a single user is shown padded with two leading spaces.
		assertEquals("  1", ((TextView) board.findViewById(R.id.txt_people_count)).getText().toString());

		boards.performItemClick(board, 0, 0);
		// The next screen is started only after a backend step. peek leaves the intent in the
		// queue for the read below.
		BackendRule.await(() -> Shadows.shadowOf(f.getActivity()).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(DiscussListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}
}
