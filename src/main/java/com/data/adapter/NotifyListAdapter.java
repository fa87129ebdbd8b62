/*
 * Lists notifications for NotifyListActivity, using the activity as the inflation context. Each
 * row shows a title chosen from the type and text, the text with information_notify: removed, a
 * fixed group icon, and a badge visible only while the notification is unread. refreshData swaps
 * in a new list. clear empties the current list in place, which also empties the caller's list
 * because it is held by reference.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraria.team.NotifyListActivity;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.zenrovex.football.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotifyListAdapter extends BaseAdapter {

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private List<TaldelorNotify> notifies;
	private NotifyListActivity notifyListActivity;

	public NotifyListAdapter(NotifyListActivity notifyListActivity,
			List<TaldelorNotify> notifies) {
		super();
		this.notifyListActivity = notifyListActivity;
		this.notifies = notifies;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Six types from three kinds times read state, read first: GroupInvite gives 0 or 1,
	 * JoinGroupReply gives 2 or 3, and every other type gives 4 or 5. An unread JoinGroupReply,
	 * for example, gives 3. Values must stay below getViewTypeCount's 6.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		TaldelorNotify notify = getItem(position);
		if (notify.getType() == TaldelorNotifyType.GroupInvite) {
			type = notify.isRead() ? 0 : 1;
		} else if (notify.getType() == TaldelorNotifyType.JoinGroupReply) {
			type = notify.isRead() ? 2 : 3;
		} else {
			type = notify.isRead() ? 4 : 5;
		}
		return type;
	}

	@Override
	public int getCount() {
		return notifies.size();
	}

	@Override
	public TaldelorNotify getItem(int position) {
		return notifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		// Inflate and look up the views only when no recycled row is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(notifyListActivity).inflate(
					R.layout.item_delete, null);
			viewholder = new ViewHolder();
			viewholder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.title_tx);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.content_tx);
			viewholder.time = (TextView) convertView.findViewById(R.id.time_tx);
			viewholder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		TaldelorNotify notify = getItem(position);
		viewholder.title.setText(getTitle(notify));
		// String.replace removes every occurrence, not only a leading one: information_notify:hi
		// becomes hi.
		viewholder.content.setText(notify.getText().replace(
				"information_notify:", ""));
		viewholder.icon.setImageResource(R.drawable.contact_group);
		// The badge is set on every bind, so a recycled row never keeps an earlier read state.
		viewholder.count.setVisibility(notify.isRead() ? View.GONE
				: View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView time;
		TextView count;
	}

	/**
	 * Holds the new list by reference and redraws.
	 */
	public void refreshData(List<TaldelorNotify> notifies) {
		this.notifies = notifies;
		notifyDataSetChanged();
	}

	/**
	 * Clears the same list object the adapter was given, then redraws with zero rows.
	 */
	public void clear() {
		notifies.clear();
		notifyDataSetChanged();
	}

	/**
	 * GroupInvite and JoinGroupReply texts that start with information_notify: get the title 消息;
	 * otherwise they get 球队邀请 or 申请回复. Every other type gets 入队请求 whatever its text.
	 */
	private String getTitle(TaldelorNotify notify) {
		return notify.getType() == TaldelorNotifyType.GroupInvite ? (notify
				.getText().startsWith("information_notify:") ? "消息" : "球队邀请")
				: notify.getType() == TaldelorNotifyType.JoinGroupReply ? (notify
						.getText().startsWith("information_notify:") ? "消息" : "申请回复")
						: "入队请求";

	}

}
