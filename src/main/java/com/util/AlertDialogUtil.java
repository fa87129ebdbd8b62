/*
 * Wraps a Dialog built from alert_dialog_util. The constructor looks up the title, content, input
 * box and two buttons, the setters fill them, and show or cancel controls the dialog. The setters
 * only change views, so they work before or after show.
 */
package com.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrovex.football.R;

/**
 * A dialog with a title, a message or an input box, and two buttons. The confirm listener decides
 * itself when to cancel(); the cancel button always closes the dialog.
 */
public class AlertDialogUtil {
	private Dialog dialog;
	private TextView title, content;
	private EditText edit;
	private Button confirm, cancel;

	public AlertDialogUtil(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_util);
		title = (TextView) dialog.findViewById(R.id.adu_title);
		content = (TextView) dialog.findViewById(R.id.adu_content);
		edit = (EditText) dialog.findViewById(R.id.adu_edit);
		confirm = (Button) dialog.findViewById(R.id.adu_confirm);
		cancel = (Button) dialog.findViewById(R.id.adu_cancel);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
		// Setting the content also makes its view visible.
		content.setVisibility(View.VISIBLE);
	}

	//显示输入框
	public void setEditContent(String text) {
		edit.setText(text);
		// Puts the cursor after the given text before showing the box.
		edit.setSelection(edit.getText().length());
		edit.setVisibility(View.VISIBLE);
	}

	public void setEditContent(String text, String hint) {
		setEditContent(text);
		edit.setHint(hint);
	}

	public void setEditContent(String text, String hint, int lines) {
		setEditContent(text, hint);
		edit.setMinLines(lines);
	}

	//输入的最大长度
	public void setLength(int length) {
		// Replaces every other input filter on the box with this single length cap.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public String getEditContent() {
		return edit.getText().toString();
	}

	public void setConfirmClickListener(String text, OnClickListener listener) {
		confirm.setText(text);
		// The listener is set as given, so the dialog stays open until it calls cancel() itself.
		confirm.setOnClickListener(listener);
	}

	public void setCancelClickListener(String text, final OnClickListener listener) {
		cancel.setText(text);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the listener runs, and a null listener is
				// allowed.
				dialog.cancel();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}
}
