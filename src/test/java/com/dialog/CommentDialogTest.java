/*
 * Tests the result of the comment dialog activity. It holds the entered text and, for feed
 * comments, the chosen action words, in a Bundle under "data". open always adds id "1". send types
 * the text, taps OK and asserts RESULT_OK before returning the bundle.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
	static CommentDialog open(Intent i) {
		return Robolectric.buildActivity(CommentDialog.class, i.putExtra("id", "1")).setup().get();
	}

	static Bundle send(CommentDialog a, String text) {
		((EditText) a.findViewById(R.id.txt_content)).setText(text);
		a.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		return Shadows.shadowOf(a).getResultIntent().getBundleExtra("data");
	}

	@Test
	public void commentReturnsItsTextAndNamesWhomItAnswers() {
		CommentDialog a = open(new Intent().putExtra("type", 0).putExtra("name", "cd_x").putExtra("nick", "小明"));
		// Type 0 hides the action row, and the hint names the nick of the one being answered.
		assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("@小明", ((EditText) a.findViewById(R.id.txt_content)).getHint().toString());
		// OK with empty text is refused and leaves the dialog open.
		a.findViewById(R.id.ok).performClick();
		assertFalse(a.isFinishing());

		Bundle b = send(a, "说得对");
		assertEquals("说得对", b.getString("text"));
		// With no action chosen, daction is an empty String rather than missing.
		assertEquals("", b.getString("daction"));
	}

	@Test
	public void feedCommentCarriesTheChosenActionAndPart() {
		CommentDialog a = open(new Intent().putExtra("name", "").putExtra("nick", ""));
		// Without a type, the action icon opens the panel, where one action and one body part are
		// chosen.
		a.findViewById(R.id.iv_action).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_action).getVisibility());
		a.findViewById(R.id.action_d1).performClick();
		a.findViewById(R.id.action_p2).performClick();
		Bundle b = send(a, "哈哈");
		assertEquals("拍了拍", b.getString("daction"));
		assertEquals("脸", b.getString("paction"));
	}

	@Test
	public void aCommentToNoOneWithoutANickHasNoHint() {
		CommentDialog a = open(new Intent().putExtra("type", 0).putExtra("name", ""));
		// With an empty name and no nick, there is no "@" hint at all.
		assertEquals(null, ((EditText) a.findViewById(R.id.txt_content)).getHint());
	}
}
