/*
 * Checks registration against the test backend. A new name registers, runs the IM login that
 * LoginActivityTest.runImLogin performs, closes the screen, and stores the name but no password.
 * Registering the same name again shows the server's message and leaves the screen open. A
 * password with only one kind of character is refused on the device before anything is sent.
 */
package com.melraria.login;

import static com.melraria.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	@Before
	public void setUp() throws Exception {
		BackendRule.start(null);
	}

	@After
	public void tearDown() {
		TaldelorAPI.getInstance().logout();
	}

	ActivityController<RegisterActivity> register(String name, String pwd) {
		// A helper that fills the password and its confirmation with the same text and clicks
		// register.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(c.get(), R.id.txt_username, name);
		type(c.get(), R.id.txt_userpsd, pwd);
		type(c.get(), R.id.txt_userpsd2, pwd);
		c.get().findViewById(R.id.btn_reg).performClick();
		return c;
	}

	@Test
	public void registeringLogsTheNewAccountIntoTheIm() throws Exception {
		ActivityController<RegisterActivity> c = register("newplayer1", "abc12345");
		LoginActivityTest.runImLogin();
		BackendRule.await(() -> c.get().isFinishing());
		assertEquals("newplayer1", TaldelorAPI.getInstance().getLoginUser().getName());
		assertEquals("newplayer1", LoginActivity.getUser(c.get())[0]);
		// Registration stores the name but leaves the password slot empty.
		assertNull(LoginActivity.getUser(c.get())[1]);
		c.destroy();

		// the name is taken now
		ActivityController<RegisterActivity> again = register("newplayer1", "abc12345");
		BackendRule.await(() -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!again.get().isFinishing());
		again.destroy();
	}

	@Test
	public void aPasswordOfOneKindOfCharacterIsRefused() {
		ActivityController<RegisterActivity> c = register("newplayer2", "12345678");
		assertEquals("密码过于简单,必须包含数字、字母或特殊字符中的两种!", ShadowToast.getTextOfLatestToast());
		// No IM login service was started, so the refusal happened before any request was made.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		c.destroy();
	}
}
