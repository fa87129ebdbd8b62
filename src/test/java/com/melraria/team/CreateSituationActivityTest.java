/*
 * Tests the post-creating screen against a backend started by BackendRule and reached through
 * HttpHelper GET calls. The first test creates two folders and opens the screen on the second one.
 * It adds an image through the picker's result, saves, and reads back both the folder and the feed
 * to check the post and its link to the image. The other two check that a failed save is reported
 * and re-enables the button, and that an empty post is refused at once.
 */
package com.melraria.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;
import com.zhy.imageloader.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateSituationActivityTest {

	/**
	 * Pairs the arguments as name then value, so get("route","folder","action","create") sends
	 * route=folder and action=create; an odd count throws on the last name.
	 */
	static JSONObject get(String... kv) throws Exception {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return HttpHelper.httpGet(p);
	}

	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void postsTextAndPickedImagesIntoTheFolderAsked() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_poster");
		get("route", "folder", "action", "create", "type", "0", "username", "d_poster", "name", "默认");
		JSONObject folders = get("route", "folder", "action", "create", "type", "0", "username", "d_poster", "name", "比赛");
		// The returned "list" holds every folder of the user; index 1 is the second one made, 比赛.
		String fid = folders.getJSONArray("list").getJSONObject(1).getString("id");

		Intent start = new Intent().putExtra("type", "0").putExtra("fid", fid);
		final Activity a = Robolectric.buildActivity(CreateSituationActivity.class, start).setup().get();
		final Spinner folderlist = (Spinner) a.findViewById(R.id.folderlist);
		// The spinner gets its adapter only after the folders load, hence the poll.
		BackendRule.await(() -> folderlist.getAdapter() != null);
		assertEquals("比赛", folderlist.getSelectedItem());

		// the "add" cell opens the picker; its answer adds the chosen file before the "add" cell
		GridView gv = (GridView) a.findViewById(R.id.gv_images);
		// With nothing picked, position 0 is the "add" cell.
		gv.performItemClick(null, 0, 0);
		Intent picker = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), picker.getComponent().getClassName());
		// A real file with three bytes, so the path handed back points at something that exists.
		File img = File.createTempFile("pic", ".jpg");
		Files.write(img.toPath(), new byte[] { 1, 2, 3 });
		Shadows.shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(img.getPath()))));
		// 2 cells: the picked image and the "add" cell after it.
		assertEquals(2, gv.getAdapter().getCount());

		((EditText) a.findViewById(R.id.txt_content)).setText("今天踢球了");
		a.findViewById(R.id.ok).performClick();
		// the screen closes a second after the save
		BackendRule.await(() -> {
			// Each poll moves the main looper clock on by 200 ms, so the finish delayed by a
			// second runs after about five polls.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return a.isFinishing();
		});
		// A one-slot array lets the lambda hand its result out, since captured locals must be
		// effectively final.
		final JSONObject[] folder = new JSONObject[1];
		BackendRule.await(() -> {
			try {
				folder[0] = get("route", "folder", "action", "getimg", "id", fid).getJSONObject("list");
				// Any error while the save is still in flight counts as not yet, so polling goes
				// on.
				return folder[0].getInt("count") == 1;
			} catch (Exception e) {
				return false;
			}
		});
		// The user name is sent in single quotes and mid is -1; the first item is this test's only
		// post.
		JSONObject feed = get("route", "situation", "action", "get", "list", "'d_poster'", "mid", "-1");
		JSONObject s = feed.getJSONArray("list").getJSONObject(0);
		assertEquals("今天踢球了", s.getString("content"));
		// The folder's image item carries the post id as sid, which ties the saved image to the
		// post.
		assertEquals(s.getString("id"), folder[0].getJSONArray("items").getJSONObject(0).getString("sid"));
	}

	@Test
	public void aSaveThatFailsMayBeTriedAgain() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_retry");
		final Activity a = Robolectric.buildActivity(CreateSituationActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.txt_content)).setText("再试一次");
		// the backend is out of reach
		HttpHelper.url = "http://127.0.0.1:1/api";
		a.findViewById(R.id.ok).performClick();
		// The button comes back enabled once the failure has been handled.
		BackendRule.await(() -> a.findViewById(R.id.ok).isEnabled());
		assertEquals("保存动态失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesAnEmptyPost() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("d_silent");
		Activity a = Robolectric.buildActivity(CreateSituationActivity.class, new Intent()).setup().get();
		// With no text and no image, the refusal happens synchronously: the toast is there at once
		// and the button was never disabled.
		a.findViewById(R.id.ok).performClick();
		assertEquals("至少说句话或是上传一张照片吧!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.ok).isEnabled());
	}
}
