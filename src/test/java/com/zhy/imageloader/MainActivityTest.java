/*
 * Robolectric test of the image picker MainActivity. A fake MediaStore provider supplies three
 * paths, and the activity is started with the caller's limit and the count already held. The test
 * checks that only the difference may be picked and that an extra pick shows a toast. It also
 * checks that tapping a picked image frees its place and that OK returns the picked paths.
 */
package com.zhy.imageloader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.zenrovex.football.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The device's image store, with three images. */
	public static class Images extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// MatrixCursor rows must match the projection's width, so this works only for a query
			// of exactly one column.
			MatrixCursor c = new MatrixCursor(cols);
			for (String p : new String[] { "/sdcard/c.jpg", "/sdcard/b.jpg", "/sdcard/a.jpg" })
				c.addRow(new Object[] { p });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void picksNoMoreThanTheCallerHasRoomForAndReturnsThePaths() {
		// Registered under the MediaStore authority, so the activity's media queries reach Images.
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		// room for 4 in all, 2 already held: two may be picked
		Intent start = new Intent().putExtra("max", 4).putExtra("count", 2);
		Activity a = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gv_images);
		// Three cells, one per path the provider returned.
		assertEquals(3, gv.getAdapter().getCount());
		// c.jpg (0) and a.jpg (2) fill the two places, so the next pick, b.jpg, is refused with
		// the toast.
		gv.performItemClick(null, 0, 0);
		gv.performItemClick(null, 2, 2);
		gv.performItemClick(null, 1, 1);
		assertEquals("最多选择2张图片.", ShadowToast.getTextOfLatestToast());
		// Tapping c.jpg again frees its place, so b.jpg can now be picked, leaving a.jpg then
		// b.jpg.
		gv.performItemClick(null, 0, 0);
		gv.performItemClick(null, 1, 1);

		a.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		// The paths come back in the order they were picked, not in grid order.
		assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"),
				Shadows.shadowOf(a).getResultIntent().getStringArrayListExtra("list"));
	}
}
