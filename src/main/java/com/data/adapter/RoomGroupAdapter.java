/*
 * Shows the caller's list of chat targets as team rows. It builds a TaldelorGroupProxy for each
 * row to read the area, and uses the login user from TaldelorAPI to decide whether the 队长 mark is
 * shown.
 */
package com.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.TaldelorGroupProxy;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorGroup;
import com.util.ImageCache;
import com.zenrovex.football.R;

import java.util.List;

/**
 * 我的球队列表 adapter: icon, name and area of each team; the teams the logged-in user owns are
 * marked "队长". Keeps the caller's list by reference.
 */
public class RoomGroupAdapter extends BaseAdapter {
	private List<TaldelorChatTarget> groups;
	private LayoutInflater mInflater;
	private TaldelorAPI api;

	public RoomGroupAdapter(Context context, List<TaldelorChatTarget> groups) {
		super();
		this.groups = groups;
		this.api = TaldelorAPI.getInstance();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so item ids cannot tell teams apart; listeners must use the
		// position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ViewHolder is stored as the view's tag on first inflate, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_team_team_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.owner = (TextView) convertView.findViewById(R.id.owner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every element of the list must be a TaldelorGroup; any other chat target fails this
		// cast.
		TaldelorGroup group = (TaldelorGroup) getItem(position);
		TaldelorGroupProxy proxy = new TaldelorGroupProxy(group);
		// A recycled row keeps the last icon unless it is reset first.
		holder.icon.setImageResource(R.drawable.contact_group);
		ImageCache.getInstance().setIcom(holder.icon, group);
		holder.name.setText(group.getGroupName());
		// The area reads as province, a space, then city: province P and city C give "P C".
		holder.info.setText(new StringBuilder().append(proxy.getProv()).append(" ")
				.append(proxy.getCity()).toString());
		// With no logged-in user the mark is hidden. The visibility is set in both cases, so a
		// recycled row never keeps an old mark.
		boolean isOwner = api.getLoginUser() != null
				&& api.getLoginUser().getName().equals(group.getOwnerAccount());
		holder.owner.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView info;
		TextView owner;
	}
}
