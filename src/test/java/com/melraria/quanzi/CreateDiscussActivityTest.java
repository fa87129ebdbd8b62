/*
 * Tests CreateDiscussActivity on board 1 as seeded by QuanziData.start. Before any interaction,
 * each test waits for the type label to read "属于：约球", since the board's types arrive from the
 * backend. The tests cover the empty-text toast, choosing a type and posting, a failed post that
 * leaves the form usable, and an image upload that fails. Logging out afterwards keeps the shared
 * API's login from leaking between tests.
 */
package com.melraria.quanzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateDiscussActivityTest {
	@After
	public void logout() {
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void discussionIsStartedOnTheBoardUnderTheChosenType() throws Exception {
		QuanziData.start();
		TaldelorAPI.getInstance().login("cd_a");
		final CreateDiscussActivity a = Robolectric.buildActivity(CreateDiscussActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.txt_type.getText().toString().equals("属于：约球"));
		a.ok.performClick();
		// Sending with no text only shows the toast; the activity stays open.
		assertEquals("亲,至少说一句吧.", ShadowToast.getTextOfLatestToast());

		a.txt_type.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((LinearLayout) d.findViewById(R.id.btn_list)).getChildAt(2).performClick();
		assertEquals("属于：装备", a.txt_type.getText().toString());
		a.txt_content.setText("新球鞋怎么样");
		a.ok.performClick();
		BackendRule.await(() -> a.isFinishing());
		// Reading type 2 of board 1 with mid 0 lists the new post first, which shows the third
		// button maps to tid 2 and that the post carries the logged-in author.
		JSONObject d1 = BackendRule.route("discuss", "getlast", "id", 1, "tid", 2, "mid", 0).getJSONArray("list").getJSONObject(0);
		assertEquals("新球鞋怎么样", d1.getString("text"));
		assertEquals("cd_a", d1.getString("username"));
	}

	/**
	 * Setup shared by the remaining tests: seed the board, log in as user and wait for the default
	 * type label.
	 */
	static CreateDiscussActivity open(String user) throws Exception {
		QuanziData.start();
		TaldelorAPI.getInstance().login(user);
		final CreateDiscussActivity a = Robolectric.buildActivity(CreateDiscussActivity.class, new Intent().putExtra("id", "1")).setup().get();
		BackendRule.await(() -> a.txt_type.getText().toString().equals("属于：约球"));
		return a;
	}

	@Test
	public void aPostThatFailsLeavesTheFormToSendAgain() throws Exception {
		final CreateDiscussActivity a = open("cd_b");
		String url = HttpHelper.url;
		// Nothing answers on loopback port 1, so the post fails. HttpHelper.url is static, so it
		// is restored in finally to keep a failed await from leaving later tests on the dead
		// address.
		HttpHelper.url = "http://127.0.0.1:1/api";
		a.txt_content.setText("周日约球");
		a.ok.performClick();
		try {
			BackendRule.await(() -> a.ok.isEnabled());
		} finally {
			HttpHelper.url = url;
		}
		// After the failure the progress dialog is closed and the screen stays open, so the text
		// can be sent again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void imagesThatFailToUploadAreReported() throws Exception {
		final CreateDiscussActivity a = open("cd_c");
		File gone = new File(System.getProperty("java.io.tmpdir"), "cd_gone.jpg");
		// The file is deleted first, so the picked path names nothing and its upload must fail.
		gone.delete();
		// Calls onActivityResult directly with request code 100, as though the image picker had
		// returned this one path.
		a.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(gone.getPath()))));
		a.txt_content.setText("新球鞋");
		a.ok.performClick();
		BackendRule.await(() -> "图片上传失败!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
