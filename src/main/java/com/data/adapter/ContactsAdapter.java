/*
 * Feeds an ExpandableListView with friend groups from two parallel lists owned by the caller.
 * groups gives the group names and children gives the friends of each group at the same index, so
 * both lists must always have the same length. Each group row shows its name and friend count;
 * each friend row shows a display name and an icon through ImageCache.
 */
package com.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.bean.TaldelorUserProxy;
import com.taldelor.api.TaldelorUser;
import com.util.ImageCache;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * Friend groups: group i is named groups.get(i) and holds the friends in children.get(i). Both
 * lists are kept by reference, so the caller refills them and calls notifyDataSetChanged.
 */
public class ContactsAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ArrayList<TaldelorUserProxy>> children;
	private ArrayList<String> groups;

	public ContactsAdapter(Context context, ArrayList<ArrayList<TaldelorUserProxy>> children,
			ArrayList<String> groups) {
		mInflater = LayoutInflater.from(context);
		this.children = children;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Indexes children by group position, so a children list shorter than groups throws here.
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public TaldelorUserProxy getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Every group row has id 0, so a long press on a group reaches the list with id 0 and only
	 * friend rows have a non-zero id.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids only count within a group, so the same id repeats across groups, and
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Rows are reused when convertView is given. Both texts are overwritten each time, so no
		// old group data shows through.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.contacts_group_item, parent, false);
		((TextView) convertView.findViewById(R.id.group_name)).setText(getGroup(groupPosition));
		((TextView) convertView.findViewById(R.id.group_count)).setText(String.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	/**
	 * The name row shows the remark name (else the nickname, else the account name) and keeps
	 * the account name as its hint, which the friends list reads as the friend's key.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.contacts_child_item, parent, false);
		TaldelorUser user = getChild(groupPosition, childPosition).taldelorUser;
		// When ReNameHelper.get gives back the account name itself, the friend is treated as
		// having no remark, and the nickname is tried next.
		String title = ReNameHelper.get(user.getName());
		// Example: account u1 with remark 老王 shows 老王. With no remark and nickname Wang it shows
		// Wang. With no remark and an empty or null nickname it shows u1.
		if (title.equals(user.getName()) && user.getNickname() != null && !user.getNickname().equals(""))
			title = user.getNickname();
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setHint(user.getName());
		name.setText(title);
		ImageCache.getInstance().setIcom((ImageView) convertView.findViewById(R.id.icon), user);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
