/*
 * Activity that edits one piece of text and returns it under "text" with RESULT_OK. The launching
 * Intent supplies the title, the starting text, whether the field is single-line, whether empty
 * input is allowed (default yes) and a maximum length (default 156). A counter shows the current
 * length against that maximum as the user types.
 */
package com.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.util.ToastUtil;
import com.zenrovex.football.R;

public class InputDialog extends BaseActivity {

	EditText txt_content;
	TextView text_len;
	/**
	 * Upper bound for the length filter and the right side of the counter; an Intent "len" extra
	 * overrides it.
	 */
	int len = 156;
	boolean isCanEmpty = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_input_text);
		InitView();
	}

	private void InitView() {
		ToastUtil.back(this, findViewById(R.id.btn_back));
		((TextView) findViewById(R.id.activity_title)).setText(getIntent()
				.getStringExtra("title"));
		isCanEmpty = getIntent().getBooleanExtra("empty", isCanEmpty);
		len = getIntent().getIntExtra("len", len);
		txt_content = (EditText) findViewById(R.id.txt_content);
		txt_content.setText(getIntent().getStringExtra("text"));
		txt_content
				.setSingleLine(getIntent().getBooleanExtra("single", true));
		txt_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				len) });
		// Added after setText, so the starting text does not fire this watcher before text_len is
		// looked up below.
		txt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				text_len.setText(new StringBuilder(String
						.valueOf(txt_content.getText().length())).append("/")
						.append(len).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		text_len = (TextView) findViewById(R.id.text_len);
		// Sets the initial counter: a 12-character starting text with the default limit shows
		// 12/156.
		text_len.setText(new StringBuilder(String.valueOf(txt_content
				.getText().length())).append("/").append(len)
				.toString());
		((Button) findViewById(R.id.btn_ok))
				.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// When empty input is disallowed, an empty field makes the tap do nothing.
						if (txt_content.getText().toString().isEmpty()
								&& !isCanEmpty) {
							return;
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Toggles the soft keyboard when the input method is active, before the
						// activity finishes.
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						Intent intent = new Intent();
						intent.putExtra("text", txt_content.getText()
								.toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}

}
