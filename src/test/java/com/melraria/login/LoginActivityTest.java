/*
 * Checks the login screen against the test backend. The account is registered before each test and
 * logged out after it. A successful login asks TaldelorService for the IM login, which runIMLogin
 * runs by hand, and then opens IndexActivity. The tests also check what is stored with the
 * remember box ticked or unticked, that the password goes in a POST body, and that a wrong
 * password shows the server's message.
 */
package com.melraria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;
import com.sun.net.httpserver.HttpServer;
import com.taldelor.TaldelorService;
import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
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
public class LoginActivityTest {
	@Before
	public void setUp() throws Exception {
		BackendRule.start(null);
		// The account is registered over a plain GET before each test, so that every test starts
		// with an existing user.
		HttpHelper.httpGet(Arrays.asList(new BasicNameValuePair("route", "user"), new BasicNameValuePair("action", "reg"),
				new BasicNameValuePair("n", "loginuser1"), new BasicNameValuePair("p", "abc12345")));
	}

	@After
	public void tearDown() {
		TaldelorAPI.getInstance().logout();
	}

	/** Waits for the IM login the screen asks TaldelorService for, and runs it. */
	static void runImLogin() throws Exception {
		// An array lets the polling lambda store the intent it found, since a captured local has
		// to stay final.
		final Intent[] service = new Intent[1];
		BackendRule.await(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		assertEquals("gotyeim.login", service[0].getAction());
		// The shadow application only records started services, so the service is built and its
		// command run by hand for the login to go on.
		Robolectric.buildService(TaldelorService.class, service[0]).create().startCommand(0, 1);
	}

	/**
	 * A helper that types text into a field, also used by RegisterActivityTest.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	ActivityController<LoginActivity> login(String pwd, boolean remember) {
		// The "from" extra of 1 is what these tests open the screen with; the remember box is set
		// before the click, because the login reads it when it runs.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", 1);
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, i).setup();
		((CheckBox) c.get().findViewById(R.id.btn_reb)).setChecked(remember);
		type(c.get(), R.id.txt_username, "loginuser1");
		type(c.get(), R.id.txt_userpsd, pwd);
		c.get().findViewById(R.id.btn_login).performClick();
		return c;
	}

	@Test
	public void loggingInLogsIntoTheImAndOpensTheIndex() throws Exception {
		ActivityController<LoginActivity> c = login("abc12345", true);
		runImLogin();
		BackendRule.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals(IndexActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("loginuser1", TaldelorAPI.getInstance().getLoginUser().getName());
		// getUser returns the stored name at index 0 and the stored password at index 1; with the
		// box ticked the password is kept.
		assertEquals("abc12345", LoginActivity.getUser(c.get())[1]);
		c.destroy();
	}

	@Test
	public void withTheRememberBoxUntickedTheNameIsKeptButNoPassword() throws Exception {
		ActivityController<LoginActivity> c = login("abc12345", false);
		runImLogin();
		BackendRule.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		assertEquals("loginuser1", LoginActivity.getUser(c.get())[0]);
		// With the box unticked, index 1 is null while the name is still kept.
		assertNull(LoginActivity.getUser(c.get())[1]);
		c.destroy();
	}

	@Test
	public void thePasswordGoesInAPostBodyNotInTheUrl() throws Exception {
		final String[] seen = new String[1];
		// Port 0 lets the system pick a free port. The handler records the method, the raw query
		// and the body, then answers with a state of 0 and an error message, so the login does not
		// go on.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] out = "{\"state\":0,\"errorMsg\":\"x\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		s.start();
		// Requests now go to the local server instead of the test backend.
		HttpHelper.url = "http://127.0.0.1:" + s.getAddress().getPort() + "/api";
		ActivityController<LoginActivity> c = login("abc12345", true);
		BackendRule.await(() -> seen[0] != null);
		s.stop(0);
		// A null raw query means the url carried no parameters, so the name and password arrived
		// only in the POST body.
		assertEquals("POST null route=user&action=login&n=loginuser1&p=abc12345", seen[0]);
		c.destroy();
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		ActivityController<LoginActivity> c = login("wrong999", true);
		BackendRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// After the refused login the password field is emptied and isOnline reports 0.
		assertEquals("", ((EditText) c.get().findViewById(R.id.txt_userpsd)).getText().toString());
		assertEquals(0, TaldelorAPI.getInstance().isOnline());
		c.destroy();
	}
}
