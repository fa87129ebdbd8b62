/*
 * Lists group names for GroupManageActivity. An empty string marks the row for adding a new group,
 * and each other name gets delete and edit icons that call the activity's Delete or Edit with that
 * name.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.team.GroupManageActivity;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class GroupManageAdapter extends BaseAdapter {
	/**
	 * Held by reference and may be null, which getCount and getItem treat as an empty list.
	 */
	List<String> mData;
	GroupManageActivity mActivity;

	public GroupManageAdapter(GroupManageActivity activity,
			ArrayList<String> data) {
		mActivity = activity;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler hodler = null;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.group_manage_item, null);
			hodler = new ViewHodler();
			hodler.text = (TextView) view.findViewById(R.id.txt);
			hodler.img_del = (ImageView) view.findViewById(R.id.img_delete);
			hodler.img_edit = (ImageView) view.findViewById(R.id.img_edit);
			view.setTag(hodler);
		} else
			hodler = (ViewHodler) view.getTag();

		// Items must be non-null, since toString is called on each.
		final String text = getItem(position).toString();
		// an empty entry is the "add new group" row
		if (text.equals("")) {
			// On this row the delete icon shows the add-member image instead.
			hodler.img_del.setImageResource(R.drawable.add_member);
			hodler.text.setText("添加新分组");
			hodler.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			hodler.text.setTextColor(R.color.gray);
			hodler.img_edit.setVisibility(View.GONE);
			// A recycled view keeps a named row's delete handler: drop it, so a tap on the icon
			// reaches the row and creates a group.
			hodler.img_del.setOnClickListener(null);
			hodler.img_del.setClickable(false);
		} else {
			hodler.img_del.setImageResource(R.drawable.del_flag);
			// Named rows get delete and edit actions keyed by the group name.
			hodler.img_edit.setVisibility(View.VISIBLE);
			hodler.text.setText(text);
			// Both handlers capture the final text, so a tap reports the name the row was last
			// bound to; each rebind replaces them.
			hodler.img_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.Delete(text);
				}
			});
			hodler.img_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.Edit(text);
				}
			});
		}
		return view;
	}

	/**
	 * Row views found once at inflation and stored as the view's tag.
	 */
	class ViewHodler {
		public TextView text;
		public ImageView img_del;
		public ImageView img_edit;
	}

}
