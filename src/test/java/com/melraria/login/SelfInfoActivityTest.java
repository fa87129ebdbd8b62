/*
 * Exercises SelfInfoActivity under Robolectric against the backend that BackendRule starts. Each
 * test logs a user in through the shared TaldelorAPI instance, opens the screen with that user as
 * the "user" extra, drives its views, and polls with BackendRule.await because saves and reloads
 * finish asynchronously. Results are checked on the screen and also on the backend, either through
 * getUserDetail or through the raw user routes in backendNick. The logout in tearDown matters
 * because every test receives the same TaldelorAPI object.
 */
package com.melraria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {
	@After
	public void tearDown() {
		// Without this logout, the user logged in by one test would still be logged in when the
		// next test starts.
		TaldelorAPI.getInstance().logout();
	}

	/** The nickname the backend keeps in the profile of name, as user/rename records it. */
	static String backendNick(String name) throws Exception {
		// The rename request for the fixed username "friend" is sent before the get_rename read.
		// The nick is taken from the first entry of the returned list: optString gives an empty
		// string if that entry has no nick, while an absent or empty list throws.
		HttpHelper.httpGet(Arrays.asList(new BasicNameValuePair("route", "user"), new BasicNameValuePair("action", "rename"),
				new BasicNameValuePair("username", "friend"), new BasicNameValuePair("name", name),
				new BasicNameValuePair("rename", "")));
		JSONObject r = HttpHelper.httpGet(Arrays.asList(new BasicNameValuePair("route", "user"),
				new BasicNameValuePair("action", "get_rename"), new BasicNameValuePair("username", "friend")));
		return r.getJSONArray("list").getJSONObject(0).optString("nick");
	}

	@Test
	public void aNewNicknameIsSavedAndShownBack() throws Exception {
		BackendRule.start(null);
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login("selfinfo1");
		// setup() runs create, start and resume, so the profile taken from the "user" extra is
		// already on screen when the placeholder is asserted.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelfInfoActivity.class).putExtra("user", api.getLoginUser());
		ActivityController<SelfInfoActivity> c = Robolectric.buildActivity(SelfInfoActivity.class, i).setup();
		SelfInfoActivity a = c.get();
		assertEquals("您还没有设置昵称", ((TextView) a.findViewById(R.id.name)).getText().toString());

		a.findViewById(R.id.ll_txt_nick).performClick();
		// The nick row starts an input activity. Taking its intent off the queue lets
		// receiveResult answer it as though the text "飞翔的球" had been entered and confirmed in the
		// "text" extra.
		Intent input = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("text", "飞翔的球"));
		// The name view changes only after the backend call returns, so the test polls instead of
		// asserting at once.
		BackendRule.await(() -> "飞翔的球".equals(((TextView) a.findViewById(R.id.name)).getText().toString()));
		assertEquals("飞翔的球", ((TextView) a.findViewById(R.id.txt_nick)).getText().toString());
		assertEquals("飞翔的球", api.getUserDetail(new TaldelorUser("selfinfo1"), false).getNickname());

		// leaving the screen saves the profile through ServerUser.saveInfo
		c.pause().stop();
		// The background save is observed through backendNick, whose checked exceptions are
		// wrapped because the await condition cannot throw them.
		BackendRule.await(() -> {
			try {
				return "飞翔的球".equals(backendNick("selfinfo1"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		c.destroy();
	}

	@Test
	public void okOnTheSpinnerDialogsOfANewProfileKeepsItsUnsetValues() throws Exception {
		BackendRule.start(null);
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login("selfinfo3");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelfInfoActivity.class).putExtra("user", api.getLoginUser());
		ActivityController<SelfInfoActivity> c = Robolectric.buildActivity(SelfInfoActivity.class, i).setup();
		// The height row and the blood-type row each open a spinner dialog, and OK is pressed
		// without turning either spinner. The empty views below show that no spinner default was
		// written into the profile.
		for (int id : new int[] { R.id.ll_txt_height, R.id.ll_txt_btype }) {
			c.get().findViewById(id).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok).performClick();
		}
		// Waiting for a non-null info ensures the save has gone through before the text views are
		// read.
		BackendRule.await(() -> api.getUserDetail(new TaldelorUser("selfinfo3"), false).getInfo() != null);
		assertEquals("", ((TextView) c.get().findViewById(R.id.txt_position)).getText().toString());
		assertEquals("", ((TextView) c.get().findViewById(R.id.txt_height)).getText().toString());
		assertEquals("", ((TextView) c.get().findViewById(R.id.txt_profession)).getText().toString());
		c.destroy();
	}

	@Test
	public void loggingOutStaysLoggedOutOnTheNextStart() throws Exception {
		BackendRule.start(null);
		Context app = RuntimeEnvironment.getApplication();
		// The credentials stored under IndexActivity.CONFIG are the ones IndexActivity could use
		// to log in again on its own, which this test must rule out.
		app.getSharedPreferences(IndexActivity.CONFIG, Context.MODE_PRIVATE).edit().putString("username", "selfinfo2")
				.putString("password", "abc12345").commit();
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.login("selfinfo2");
		Intent i = new Intent(app, SelfInfoActivity.class).putExtra("user", api.getLoginUser()).putExtra("loginout", 1);
		ActivityController<SelfInfoActivity> c = Robolectric.buildActivity(SelfInfoActivity.class, i).setup();
		c.get().findViewById(R.id.btn_loginout).performClick();
		// The logout goes ahead only after the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent in the queue, so getNextStartedActivity below can still hand it
		// to IndexActivity.
		BackendRule.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// Services started earlier are cleared, so the null check below sees only what
		// IndexActivity starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		// onLogout opens the index, which must not log the name in again without a password
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class,
				shadowOf(c.get()).getNextStartedActivity()).setup();
		// Idling lets the work IndexActivity posts during startup run before anything is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// An isOnline of 0 and the "未登录" label both show that the stored name and password did not
		// log the user back in.
		assertEquals(0, api.isOnline());
		assertEquals("未登录", ((TextView) index.get().findViewById(R.id.my_name)).getText().toString());
		index.destroy();
		c.destroy();
	}
}
