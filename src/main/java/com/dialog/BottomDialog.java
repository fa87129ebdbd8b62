/*
 * Shows an action-sheet style AlertDialog: a column of buttons built from the string list passed
 * to the constructor, with a separate cancel button below. Each button's index is kept in its tag
 * and handed to the OnButtonClickListener on tap. The cancel button runs the optional cancel
 * callback and then always dismisses. The button listener is read while onCreate builds the views,
 * so it must be set before the dialog is first shown, while the cancel callback is looked up at
 * click time.
 */
package com.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.DensityHelper;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class BottomDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener, DialogInterface {

	Context mContext;
	private OnButtonClickListener mButtonClickListener;
	LinearLayout layout;
	private View.OnClickListener mCancelClick;

	private ArrayList<String> mData;

	public BottomDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only this constructor supplies buttons; with the other one mData stays null and only the
	 * cancel button is shown.
	 */
	public BottomDialog(Context context,ArrayList<String> buttonList) {
		super(context);
		mContext = context;
		mData = buttonList;
	}

	public interface OnButtonClickListener {
		public void onClick(View v, int i);
	}

	public void setCancelListener(View.OnClickListener m) {
		mCancelClick = m;
	}

	public void setButtonClickListener(OnButtonClickListener mListener) {
		mButtonClickListener = mListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom);
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		layout = (LinearLayout) findViewById(R.id.btn_list);

		Button cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCancelClick != null) {
					mCancelClick.onClick(v);
				}
				dismiss();
			}
		});

		// There is nothing to build for a null or empty list.
		if (mData == null || mData.size() < 1)
			return;
		for (int i = 0; i < mData.size(); i++) {
			Button btn = new Button(mContext);
			btn.setHeight(DensityHelper.dip2Px(mContext, 45));
			btn.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			btn.setAlpha((float) 0.8);
			btn.setTextColor(mContext.getResources().getColor(R.color.blue));
			// Picks rounded corners by position: three items get top, center and bottom
			// backgrounds. A single item gets the top background because the first branch wins.
			if (i == 0) {
				btn.setBackgroundResource(R.drawable.corners_bg_white_top);
			} else if (i == mData.size() - 1) {
				btn.setBackgroundResource(R.drawable.corners_bg_white_bottom);
			} else {
				btn.setBackgroundResource(R.drawable.corners_bg_white_center);
			}
			
			btn.setText(mData.get(i));
			// the tag carries the button index for the click callback
			btn.setTag(i);
			layout.addView(btn);
			// Dividers go only between buttons, so n buttons get n - 1 lines, each 0.5 dp high.
			if (i < mData.size()-1) {
				layout.addView(LayoutInflater.from(mContext).inflate(
						R.layout.dividing_line, null),
						ViewGroup.LayoutParams.MATCH_PARENT,
						DensityHelper.dip2Px(mContext, (float) 0.5));
			}
			// Tapping an item calls the listener but does not dismiss the dialog; the caller
			// decides.
			if (mButtonClickListener != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mButtonClickListener.onClick(v,
								Integer.parseInt(v.getTag().toString()));
					}
				});
			}
		}
	}
}
