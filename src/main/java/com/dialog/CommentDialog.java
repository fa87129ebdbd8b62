/*
 * Activity that collects a comment text and returns it to its caller through setResult. It reads
 * the target name, nick, id, sort, position and a type from the launching Intent. A type of 0 or
 * more hides the bottom toolbar and the rl_1234 block. A missing or negative type wires up an
 * expression panel and two rows of action radio buttons. The OK button sends back a bundle under
 * "data" holding the text and the chosen action labels, then finishes; single choice within each
 * radio row is tracked by hand in dCurrRadio and pCurrRadio.
 */
package com.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.quasatro.api.ReNameHelper;
import com.base.BaseActivity;
import com.util.ToastUtil;
import com.view.ExpressionRelativeLayout;
import com.zenrovex.football.R;

public class CommentDialog extends BaseActivity {

	/**
	 * Currently chosen radio in the d row. It starts as action_d9, which the OK handler treats as
	 * no choice and sends as an empty string.
	 */
	RadioButton dCurrRadio;
	RadioButton pCurrRadio;
	EditText txt_input;
	int position = 0;
	LinearLayout bottom_layout;
	int type = 0;
	String nick;
	String name;
	String id;
	String sort;
	ImageView iv_action;
	ImageView iv_pictrue;
	LinearLayout comment_action;
	LinearLayout comment_face;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_comment);
		initView();
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		// Defaults to -1 when absent, which selects the full layout with the expression and action
		// panels.
		type = getIntent().getIntExtra("type", -1);
		// The extras bundle must be present, and name is later used with equals, so the caller has
		// to pass a non-null name.
		nick = getIntent().getExtras().getString("nick");
		name = getIntent().getExtras().getString("name");
		id = getIntent().getExtras().getString("id");
		sort = getIntent().getExtras().getString("sort");
		position = getIntent().getExtras().getInt("p");
		txt_input = (EditText) findViewById(R.id.txt_content);
		if (type >= 0) {
			bottom_layout.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.rl_1234))
					.setVisibility(View.GONE);
		} else {
			ExpressionRelativeLayout expressionLayout = (ExpressionRelativeLayout) findViewById(R.id.erl_expression);
			expressionLayout.addEditText(txt_input);
			iv_action = (ImageView) findViewById(R.id.iv_action);
			iv_pictrue = (ImageView) findViewById(R.id.iv_pictrue);
			comment_action = (LinearLayout) findViewById(R.id.comment_action);
			comment_face = (LinearLayout) findViewById(R.id.comment_face);
			// 自己的表情触发事件
			iv_action.setOnClickListener(new View.OnClickListener() {
				// Showing one panel always hides the other first, so at most one of comment_action
				// and comment_face is visible; tapping the same icon again closes its panel.
				public void onClick(View v) {
					comment_face.setVisibility(View.GONE);
					if (comment_action.getVisibility() == View.GONE) {
						// 显示自己的表情键盘
						comment_action.setVisibility(View.VISIBLE);
					} else {
						comment_action.setVisibility(View.GONE);
					}
				}
			});

			// 默认的表情触发事件
			iv_pictrue.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					comment_action.setVisibility(View.GONE);
					if (comment_face.getVisibility() == View.GONE) {
						comment_face.setVisibility(View.VISIBLE);
					} else {
						comment_face.setVisibility(View.GONE);
					}
				}
			});
			// These start as the row defaults. They stay null when type >= 0, which the OK handler
			// checks for.
			dCurrRadio = (RadioButton) findViewById(R.id.action_d9);
			pCurrRadio = (RadioButton) findViewById(R.id.action_p9);
			initRadioButton();
		}
		Button btn_ok = (Button) findViewById(R.id.ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is ignored and the activity stays open.
				if (!txt_input.getText().toString().equals("")) {
					// Disabling the button before finish keeps a quick second tap from sending the
					// result again.
					v.setEnabled(false);
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putString("text", txt_input.getText().toString());
					// An action label is sent only when a row's current radio is other than its
					// default ninth button; picking action_d3 sends its text, while action_d9
					// sends an empty string.
					data.putString("daction", dCurrRadio != null
							&& dCurrRadio.getId() != R.id.action_d9 ? dCurrRadio
							.getText().toString() : "");
					data.putString("paction", pCurrRadio != null
							&& pCurrRadio.getId() != R.id.action_p9 ? pCurrRadio
							.getText().toString() : "");
					intent.putExtra("data", data);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// A hint is set when name or nick is non-empty. ReNameHelper may map name to another
		// display name; if it returns name unchanged and a nick exists, the nick is used instead.
		// The result goes through ReNameHelper once more before the @ is prefixed.
		if (!name.equals("") || nick != null && !nick.equals("")) {
			String newToName = ReNameHelper.get(name);
			if (newToName.equals(name) && nick != null
					&& !nick.equals(""))
				newToName = nick;
			txt_input.setHint("@" + ReNameHelper.get(newToName));
		}
	}

	/**
	 * Every radio in the d row gets a Dz listener and every radio in the p row a Ps listener, so
	 * each row keeps its own single choice.
	 */
	private void initRadioButton() {
		((RadioButton) findViewById(R.id.action_d1))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d1))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d2))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d3))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d4))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d5))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d6))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d7))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d8))
				.setOnClickListener(new OnACtionDzClickListenerImpl());
		((RadioButton) findViewById(R.id.action_d9))
				.setOnClickListener(new OnACtionDzClickListenerImpl());

		((RadioButton) findViewById(R.id.action_p1))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p2))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p3))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p4))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p5))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p6))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p7))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p8))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
		((RadioButton) findViewById(R.id.action_p9))
				.setOnClickListener(new OnACtionPsClickListenerImpl());
	}

	private class OnACtionDzClickListenerImpl implements View.OnClickListener {

		/**
		 * Unchecks the previous choice only when a different button is clicked, then records the
		 * clicked one; clicking the current button again keeps it.
		 */
		public void onClick(View v) {
			if (dCurrRadio != null && dCurrRadio.getId() != v.getId()) {
				dCurrRadio.setChecked(false);
			}
			dCurrRadio = (RadioButton) v;
		}

	}

	private class OnACtionPsClickListenerImpl implements View.OnClickListener {

		/**
		 * Same rule as the d row, applied to pCurrRadio.
		 */
		public void onClick(View v) {
			if (pCurrRadio != null && pCurrRadio.getId() != v.getId()) {
				pCurrRadio.setChecked(false);
			}
			pCurrRadio = (RadioButton) v;
		}

	}

}
