/*
 * Tests the album list screen for its owner and for a visitor. The owner reaches it from his own
 * profile's photo row, and the list is built from the Intent the profile recorded. He creates an
 * album through the name dialog and is refused a duplicate name by toast. A long press on the
 * album shows a menu, and a click opens the photo screen for it. A photo is then uploaded straight
 * to the server, and the profile's photo count must show it once both screens' results are passed
 * back in order.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendRule;

import com.bean.Folder;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.util.UploadFileUtil;
import com.zenrovex.football.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {

	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void theOwnerCreatesAnAlbumAndOpensIt() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_owner");
		// the own profile's 相册
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("user", TaldelorAPI.getInstance().getLoginUser())).setup().get();
		// The click only records the start; Robolectric launches nothing, so the list screen is
		// built from that recorded Intent.
		profile.findViewById(R.id.ll_photo).performClick();
		Intent start = Shadows.shadowOf(profile).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(ImageListActivity.class, start).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btn_create).getVisibility());

		a.findViewById(R.id.btn_create).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.adu_edit)).setText("联赛");
		d.findViewById(R.id.adu_confirm).performClick();
		final GridView gv = (GridView) a.findViewById(R.id.id_gridView);
		// The album shows only after the create request returns, hence the await; a count of 1
		// means the new album is the fresh user's only one.
		BackendRule.await(() -> gv.getAdapter().getCount() == 1);
		View cell = gv.getAdapter().getView(0, null, gv);
		assertEquals("联赛", ((TextView) cell.findViewById(R.id.txt_name)).getText().toString());
		// The expected count text keeps its two trailing spaces, exactly as the cell is compared.
		assertEquals("0张  ", ((TextView) cell.findViewById(R.id.txt_count)).getText().toString());

		// a second album of the same name is refused
		a.findViewById(R.id.btn_create).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.adu_edit)).setText("联赛");
		d.findViewById(R.id.adu_confirm).performClick();
		// The second create with the same name gets only a toast, and the latest toast's whole
		// text is compared.
		assertEquals("创建失败,相册名称已经存在了!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// a long press offers the album's menu and takes the press, so the album does not open
		assertTrue(gv.getOnItemLongClickListener().onItemLongClick(gv, cell, 0, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The click is made on its own to show the album still opens normally: the Intent names
		// PhotoImagesActivity and carries the Folder's id as a string extra.
		gv.performItemClick(cell, 0, 0);
		Intent open = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoImagesActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(((Folder) gv.getAdapter().getItem(0)).getId()), open.getStringExtra("id"));

		// a photo added in the album: back on the profile, it is counted
		UploadFileUtil.sendDataByHttpClientPost(MyApplication.path, "d_owner", "", ((Folder) gv.getAdapter().getItem(0)).getId(),
				Arrays.asList(PhotoImagesActivityTest.file()));
		// Results go innermost first: the photo screen's OK to the album list, then whatever code
		// and Intent the album list set go to the profile, whose count is then awaited.
		Shadows.shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		Shadows.shadowOf(profile).receiveResult(start, Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
		final TextView photos = (TextView) profile.findViewById(R.id.txt_photo_count);
		BackendRule.await(() -> "1张照片".equals(photos.getText().toString()));
	}

	@Test
	public void anotherUsersAlbumsOfferNoCreate() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_other");
		// d_other is logged in first, then d_visitor, who views the albums of the user named in
		// the Intent.
		TaldelorAPI.getInstance().login("d_visitor");
		Intent start = new Intent().putExtra("type", "0").putExtra("name", "d_other");
		Activity a = Robolectric.buildActivity(ImageListActivity.class, start).setup().get();
		// GONE rather than INVISIBLE is expected, so the create bar takes no space for a visitor.
		assertEquals(View.GONE, a.findViewById(R.id.ll_btn_create).getVisibility());
	}
}
