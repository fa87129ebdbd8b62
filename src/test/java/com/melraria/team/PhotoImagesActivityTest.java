/*
 * Tests an album's image grid and the full-screen browser over it. The album and its images are
 * made directly on the backend: a folder-create route returns the new folder id, and an upload of
 * two tiny temp files fills the folder. For the owner, the grid shows its bottom bar and a long
 * press offers a delete. The upload button starts CreateSituationActivity with the folder id, and
 * an item click opens ImageBrowseActivity, whose counter follows the pager. The second test
 * browses the three images of a feed post.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendRule;

import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.util.UploadFileUtil;
import com.zenrovex.football.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The images of an album and the full-screen browser over them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoImagesActivityTest {

	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	/**
	 * Three bytes are enough because only the number of uploaded files is checked; createTempFile
	 * gives each call its own name. ImageListActivityTest uses it too.
	 */
	static File file() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		return f;
	}

	@Test
	public void theOwnerSeesTheAlbumsImagesBrowsesThemAndMayUpload() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_album");
		JSONObject r = CreateSituationActivityTest.get("route", "folder", "action", "create", "type", "0", "username", "d_album", "name", "相册");
		// The route answers with a list whose first entry is the new folder. Its id is a string:
		// it is parsed to int for the upload and passed as it is in the Intent extras.
		String fid = r.getJSONArray("list").getJSONObject(0).getString("id");
		// A folder upload has an empty situation id and a real folder id; the feed upload below
		// does the reverse, with folder 0.
		UploadFileUtil.sendDataByHttpClientPost(MyApplication.path, "d_album", "", Integer.parseInt(fid), Arrays.asList(file(), file()));

		Intent start = new Intent().putExtra("id", fid).putExtra("type", "0")
				.putExtra("user", TaldelorAPI.getInstance().getLoginUser());
		Activity a = Robolectric.buildActivity(PhotoImagesActivity.class, start).setup().get();
		final GridView gv = (GridView) a.findViewById(R.id.gv_images);
		// Two grid cells, one per uploaded file.
		BackendRule.await(() -> gv.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_bottom_ly).getVisibility());
		// a long press on an own image offers its delete and takes the press, so no browser opens
		assertTrue(gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		a.findViewById(R.id.btn_upload).performClick();
		Intent upload = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(CreateSituationActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(fid, upload.getStringExtra("fid"));

		// Position 1 is the second image; the browser's Intent is marked with type "folder".
		gv.performItemClick(null, 1, 1);
		Intent browse = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("folder", browse.getStringExtra("type"));
		Activity b = Robolectric.buildActivity(ImageBrowseActivity.class, browse).setup().get();
		final TextView count = (TextView) b.findViewById(R.id.txt_count);
		// The counter reads position over total, counting from 1. Moving the pager to index 1
		// turns it into 2/2 with no await needed.
		BackendRule.await(() -> count.getText().toString().equals("1/2"));
		((ViewPager) b.findViewById(R.id.view_pager)).setCurrentItem(1);
		assertEquals("2/2", count.getText().toString());
	}

	@Test
	public void theBrowserShowsTheImagesOfAFeedPost() throws Exception {
		BackendRule.start(null);
		JSONObject s = CreateSituationActivityTest.get("route", "situation", "action", "save", "name", "d_feed", "content", "看图");
		// The save route puts the post under "list" as an object, unlike the folder route's array.
		String sid = s.getJSONObject("list").getString("id");
		UploadFileUtil.sendDataByHttpClientPost(MyApplication.path, "d_feed", sid, 0, Arrays.asList(file(), file(), file()));
		Intent start = new Intent().putExtra("type", "situation").putExtra("id", sid);
		Activity b = Robolectric.buildActivity(ImageBrowseActivity.class, start).setup().get();
		final TextView count = (TextView) b.findViewById(R.id.txt_count);
		BackendRule.await(() -> count.getText().toString().equals("1/3"));
	}
}
