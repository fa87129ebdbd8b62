/*
 * Checks the name shown in the right menu of IndexActivity. With no one logged in it shows the
 * logged-out text and its login button opens LoginGuideActivity; after a login it shows the user's
 * name and the button opens SelfInfoActivity. A second test calls the menu's download callback
 * directly while logged out and checks that the name is left unchanged.
 */
package com.melraria.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import backend.BackendRule;

import com.melraria.login.IndexActivity;
import com.melraria.login.LoginGuideActivity;
import com.melraria.login.SelfInfoActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorMedia;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {
	@After
	public void tearDown() {
		// The login made by a test is undone, so the next one starts logged out.
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void theMenuShowsTheLoggedInUsersName() throws Exception {
		BackendRule.start(null);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity a = c.get();
		TextView name = (TextView) a.findViewById(R.id.my_name);
		assertEquals("未登录", name.getText().toString());
		a.findViewById(R.id.right_btn_login).performClick();
		assertEquals(LoginGuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TaldelorAPI.getInstance().login("menuuser1");
		// The menu's name changes only after the login is processed, so the test polls the text
		// until it shows the user.
		BackendRule.await(() -> "menuuser1".equals(name.getText().toString()));
		a.findViewById(R.id.right_btn_login).performClick();
		assertEquals(SelfInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.destroy();
	}

	@Test
	public void aDownloadWithNoOneLoggedInLeavesTheMenuAsItIs() throws Exception {
		BackendRule.start(null);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		// The menu fragment is found by its container id, so its delegate can be called directly.
		RightMenuFragment menu = (RightMenuFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.right_content);
		// An empty media object arrives while no one is logged in; the name must stay as it was.
		menu.mDelegate.onDownloadMedia(0, new TaldelorMedia());
		assertEquals("未登录", ((TextView) c.get().findViewById(R.id.my_name)).getText().toString());
		c.destroy();
	}
}
