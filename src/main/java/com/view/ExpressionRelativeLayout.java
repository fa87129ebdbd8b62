/*
 * Shows a grid of face icons in a RelativeLayout, and each tap inserts that face into an attached
 * EditText as text like "[f005]" drawn by an ImageSpan. Both constructors fill the keys before
 * building the grid, because the adapter wraps the list that initData fills. The click handlers
 * read mEdit at tap time, so addEditText may be called after construction.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ExpressionRelativeLayout extends RelativeLayout {
	ArrayList<String> mData;
	ExpressionAdapter adapter;
	EditText mEdit;
	float scale;
	Bundle faceCompare;

	/**
	 * Clicks do nothing until this is set, and the latest field set here receives later inserts.
	 */
	public void addEditText(EditText edit){
		mEdit=edit;
	}

	public ExpressionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		init(context);
	}

	public ExpressionRelativeLayout(Context context) {
		super(context);
		initData();
		init(context);
	}

	private void initData() {
		faceCompare = new Bundle();
		mData = new ArrayList<String>();
		// Padding runs in two steps: i=5 gets both zeros to become "005", i=42 gets only the
		// second to become "042", and 106 stays as it is.
		for (int i = 1; i <= 106; i++) {
			String key = String.valueOf(i);
			if (i < 10) {
				key = "0" + key;
			}
			if (i < 100) {
				key = "0" + key;
			}
			// Maps each marker such as "[f005]" to its drawable name "f005".
			faceCompare.putString("[f" + key + "]", "f" + key);
			mData.add(key);
		}
	}

	private void init(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
		GridView gv = new GridView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		gv.setLayoutParams(params);
		adapter = new ExpressionAdapter(context, mData);
		// Rounds 30 dp to pixels: at density 2.0 this gives 60.5, cast to 60, and AUTO_FIT fits as
		// many such columns as the width allows.
		gv.setColumnWidth((int) (30 * scale + 0.5f));
		gv.setNumColumns(GridView.AUTO_FIT);
		gv.setAdapter(adapter);
		addView(gv);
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
			
			RelativeLayout.LayoutParams iparams =
	                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			
			icon.setLayoutParams(iparams);
			icon.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if(mEdit == null )return ;
					// The tag holds the key set in getView, so key "005" looks up the drawable
					// named "f005".
					String iname = "f"+ v.getTag().toString();
					int resId = mContext.getResources().getIdentifier(iname, "drawable",mContext.getPackageName());
					Drawable drawable = mContext.getResources().getDrawable(resId);
					// Sizes the span to 25 dp, truncated, so at density 2.0 it is 50 by 50 pixels.
					drawable.setBounds(0, 0, (int)(25 * scale), (int)(25 * scale));
					ImageSpan imageSpan = new ImageSpan(drawable);
					String content = "[" + iname + "]";
					SpannableString spannableString = new SpannableString(content);
					spannableString.setSpan(imageSpan, 0, content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Inserts at the selection start, so any selected text stays and the face goes
					// before it.
					mEdit.getText().insert(mEdit.getSelectionStart(), spannableString);
				}
			});
			layout.setPadding(1, 1, 1, 1);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setId(position + 1);
			icon.setTag(getItem(position));
			String name = "f" + getItem(position).toString();
			int resId = mContext.getResources().getIdentifier(name, "drawable",mContext.getPackageName());
			icon.setImageResource(resId);
			layout.addView(icon);
			return layout;
		}
	}

}
