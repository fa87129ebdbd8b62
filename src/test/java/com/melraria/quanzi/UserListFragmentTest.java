/*
 * Tests UserListFragment on the players' board. The first test posts an info with an image through
 * the result path and waits for the reload. The second covers adding another author as a friend,
 * filtering to one's own infos, and cancelling one of them. Both read the backend through
 * QuanziData.infos to confirm what was stored.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserListFragmentTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void postingAnInfoStoresItWithItsImageAndReloadsTheBoard() throws Exception {
		QuanziData.start();
		TaldelorAPI.getInstance().login("ul_a");
		final UserListFragment f = QuanziData.show(new UserListFragment());
		// On an empty board the tip becomes visible with the no-data text.
		BackendRule.await(() -> f.tip.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", f.tip.getText().toString());

		f.ll_btn_create.performClick();
		Intent next = Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(CreateInfoActivity.class.getName(), next.getComponent().getClassName());
		File img = File.createTempFile("qzimg", ".jpg");
		img.deleteOnExit();
		// A real three-byte file gives the upload something to send; deleteOnExit removes it after
		// the run.
		Files.write(img.toPath(), new byte[] { 1, 2, 3 });
		Intent data = new Intent().putExtra("text", "找队踢球").putExtra("prov", "安徽省").putExtra("city", "合肥市")
				.putExtra("zone", "蜀山区").putStringArrayListExtra("imgs", new ArrayList<String>(Arrays.asList(img.getPath(), "")));
		f.onActivityResult(200, Activity.RESULT_OK, data);
		BackendRule.await(() -> {
			QuanziData.later();
			return f.mData.size() == 1;
		});
		assertEquals("找队踢球", f.mData.get(0).getContent());
		assertEquals(View.VISIBLE, f.lv_list.getVisibility());
		// A non-empty images field on the stored info shows the file was uploaded along with the
		// text.
		assertFalse(QuanziData.infos("ul_a", 0).getJSONObject(0).getString("images").isEmpty());
	}

	@Test
	public void myInfoButtonFiltersToMinesAndCancellingOneDeletesIt() throws Exception {
		QuanziData.start();
		QuanziData.info("ul_c", "别人的", "");
		QuanziData.info("ul_b", "我的", "");
		TaldelorAPI.getInstance().login("ul_b");
		final UserListFragment f = QuanziData.show(new UserListFragment());
		BackendRule.await(() -> f.mData.size() == 2);

		// the other author is added as a friend, and the progress closes
		int other = f.mData.get(0).getCreator().equals("ul_c") ? 0 : 1;
		// a row that showed one's own info offers the add button again for another's
		View own = f.adapter.getView(1 - other, null, f.lv_list);
		// Reusing the view of the user's own row as convertView must still show btn_addf when the
		// row is bound to the other user's info.
		assertEquals(View.VISIBLE, f.adapter.getView(other, own, f.lv_list).findViewById(R.id.btn_addf).getVisibility());
		f.adapter.getView(other, null, f.lv_list).findViewById(R.id.btn_addf).performClick();
		// The wait lasts until a dialog has appeared and closed again, so the friend request has
		// finished before the friend list is read.
		BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("ul_c", TaldelorAPI.getInstance().getLocalFriendList().get(0).getName());

		f.ll_btn_my.performClick();
		BackendRule.await(() -> f.mData.size() == 1);
		// Once filtered to the user's own infos, the button's text switches to "所有信息".
		assertEquals("所有信息", f.btn_my.getText().toString());
		View row = f.adapter.getView(0, null, f.lv_list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_cancel).getVisibility());

		row.findViewById(R.id.btn_cancel).performClick();
		// Cancel asks for confirmation first, so the test waits for the alert to show before
		// pressing its positive button.
		BackendRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		BackendRule.await(() -> f.mData.isEmpty());
		// Only the other user's info remains stored, and the emptied board shows the no-data tip
		// again.
		assertEquals(1, QuanziData.infos("", 0).length());
		assertEquals("暂无数据！", f.tip.getText().toString());
	}
}
