/*
 * Checks the feedback screen with a logged-in user: an empty text sends nothing, and a filled text
 * disables the send button, closes the screen and shows a thanks toast.
 */
package com.melraria.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.BackendRule;

import com.taldelor.api.TaldelorAPI;
import com.zenrovex.football.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {
	@After
	public void tearDown() {
		// The login made by the test is undone, so the next test starts logged out.
		TaldelorAPI.getInstance().logout();
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() throws Exception {
		BackendRule.start(null);
		TaldelorAPI.getInstance().login("feedback1");
		ActivityFeedback a = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		// empty text sends nothing
		a.findViewById(R.id.ok).performClick();
		// The button stays enabled only because nothing was sent.
		assertTrue(a.findViewById(R.id.ok).isEnabled());

		((EditText) a.findViewById(R.id.txt_content)).setText("希望增加球场预订");
		a.findViewById(R.id.ok).performClick();
		// The button is disabled once a send starts, so a second click can't send twice while the
		// screen is still closing.
		assertFalse(a.findViewById(R.id.ok).isEnabled());
		BackendRule.await(a::isFinishing);
		assertEquals("感谢您的宝贵意见,我们一定不负您的期望!", ShadowToast.getTextOfLatestToast());
	}
}
