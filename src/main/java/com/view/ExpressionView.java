/*
 * Pops up a window with a grid of 91 face icons from an inflated layout and, when built with an
 * EditText, inserts the tapped face into that field. Construction fills the keys "001" to "091"
 * before inflating, because the adapter is created over that list. Each cell shows the drawable
 * named "f" plus its key. The click handler is attached only when the field was passed to the
 * constructor, so with the one-argument form the icons ignore taps.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenrovex.football.R;

import java.util.ArrayList;

public class ExpressionView extends PopupWindow {

	ArrayList<String> mData;
	ExpressionAdapter adapter;
	EditText mEdit;

	Bundle faceCompare;

	public ExpressionView(Activity context) {
		super(context);
		// Wrap-content size in both directions lets the popup take the inflated layout's own size.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		initData();
		initView(context);
	}

	public ExpressionView(Activity context, EditText edit) {
		super(context);
		mEdit = edit;
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		initData();
		initView(context);
	}

	private void initData() {
		faceCompare = new Bundle();
		mData = new ArrayList<String>();
		// Uses the same two-step zero padding to get a three-digit key: 7 becomes "007" and 91
		// becomes "091".
		for (int i = 1; i <= 91; i++) {
			String key = String.valueOf(i);
			if (i < 10) {
				key = "0" + key;
			}
			if (i < 100) {
				key = "0" + key;
			}
			faceCompare.putString("[f" + key + "]", "f" + key);
			mData.add(key);
		}
	}

	public void initView(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain a GridView with id gv_exp, which receives the adapter.
		View v = inflater.inflate(R.layout.dialog_expression, null);
		GridView gv = (GridView) v.findViewById(R.id.gv_exp);
		adapter = new ExpressionAdapter(context, mData);
		gv.setAdapter(adapter);

		setContentView(v);
	}

	class ExpressionAdapter extends BaseAdapter {

		ArrayList<String> mData;
		Context mContext;

		public ExpressionAdapter(Context ctx, ArrayList<String> data) {
			mData = data;
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareLayout layout = new SquareLayout(mContext);
			ImageView icon = new ImageView(mContext);

			layout.setPadding(1, 1, 1, 1);
			icon.setScaleType(ImageView.ScaleType.CENTER);
			icon.setId(position + 1);

			icon.setTag(getItem(position));

			// Both are final so the click handler can reuse the name and id found here instead of
			// looking them up again.
			final String name = "f" + getItem(position).toString();
			final int resId = mContext.getResources().getIdentifier(name, "drawable",
					mContext.getPackageName());

			icon.setImageResource(resId);
			// mEdit is checked when each cell is built, and only the two-argument constructor sets
			// it.
			if (mEdit != null) {
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The face goes into the field as its marker "[f005]", drawn as the icon.
						Drawable drawable = mContext.getResources().getDrawable(resId);
						// Unlike the grid in ExpressionRelativeLayout, the span here keeps the
						// drawable's own intrinsic size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						SpannableString face = new SpannableString("[" + name + "]");
						face.setSpan(new ImageSpan(drawable), 0, face.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mEdit.getText().insert(mEdit.getSelectionStart(), face);
					}
				});
			}
			layout.addView(icon);

			return layout;
		}
	}

}
