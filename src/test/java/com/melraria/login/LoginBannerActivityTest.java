/*
 * Checks that the guide pager's button reads skip on the first page and start on the last, and
 * that a click opens IndexActivity and finishes the guide.
 */
package com.melraria.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBannerActivityTest {
	@Test
	public void theLastGuidePageLeadsIntoTheIndex() {
		LoginBannerActivity a = Robolectric.buildActivity(LoginBannerActivity.class).setup().get();
		Button start = (Button) a.findViewById(R.id.btn_start);
		assertEquals("跳过", start.getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_banner);
		// Jumping to the last page alone changes the button text, without any click.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals("立即体验", start.getText().toString());
		start.performClick();
		assertEquals(IndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
