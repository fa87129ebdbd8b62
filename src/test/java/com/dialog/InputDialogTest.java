/*
 * Tests the text input activity. Its counter shows the length over the limit given by "len". With
 * "empty" false, OK is refused on empty text. Input past the limit is cut to the limit.
 */
package com.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrovex.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
	@Test
	public void textIsCountedAgainstItsLimitAndReturnedUnlessEmptyIsRefused() {
		InputDialog a = Robolectric.buildActivity(InputDialog.class, new Intent().putExtra("title", "发布内容").putExtra("len", 10)
				.putExtra("empty", false).putExtra("text", "")).setup().get();
		assertEquals("发布内容", ((TextView) a.findViewById(R.id.activity_title)).getText().toString());
		assertEquals("0/10", a.text_len.getText().toString());
		// Empty text with empty false keeps the dialog open.
		a.findViewById(R.id.btn_ok).performClick();
		assertFalse(a.isFinishing());

		a.txt_content.setText("周末约球，欢迎报名参加");
		// The 11-character input is cut to 10, so the counter reads 10/10 and the result lacks the
		// last character.
		assertEquals("10/10", a.text_len.getText().toString());
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals("周末约球，欢迎报名参", Shadows.shadowOf(a).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void aNewValueStartsFromAnEmptyCount() {
		InputDialog a = Robolectric.buildActivity(InputDialog.class, new Intent().putExtra("title", "球队名称")).setup().get();
		// Without len or text extras, the limit shown is 156 and the count starts at 0.
		assertEquals("0/156", a.text_len.getText().toString());
	}
}
