/*
 * Lets the user tick friends for a team invite and returns the ticks. onCreate builds friends from
 * api.getLocalFriendList() minus the names in "members", and takes selected from "member". Each
 * row tap toggles a name in selected and redraws; the adapter draws each check box from selected.
 * The ok button joins selected into one string and finishes with RESULT_OK.
 */
package com.melraria.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseChatActivity;
import com.taldelor.api.TaldelorUser;
import com.util.ImageCache;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends to invite into a team. "member" holds the names picked before, which start checked;
 * "members" holds the names already in the team, which are left out. The result carries the picked
 * names comma-joined under "member".
 */
public class SelectUserToTeamActivity extends BaseChatActivity implements View.OnClickListener {
	private List<TaldelorUser> friends = new ArrayList<TaldelorUser>();
	/**
	 * Names are kept in the order picked. Names passed in through "member" that are not among
	 * friends stay here and are returned too, since nothing filters them.
	 */
	private ArrayList<String> selected;
	private SelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_user_to_team);
		selected = getIntent().getStringArrayListExtra("member");
		if (selected == null) {
			selected = new ArrayList<String>();
		}
		ArrayList<String> inTeam = getIntent().getStringArrayListExtra("members");
		for (TaldelorUser user : api.getLocalFriendList()) {
			// With no "members" extra every local friend is listed.
			if (inTeam == null || !inTeam.contains(user.getName())) {
				friends.add(user);
			}
		}
		initView();
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		findViewById(R.id.ok).setOnClickListener(this);
		TextView noData = (TextView) findViewById(R.id.no_data);
		// Set once here; friends does not change afterwards.
		noData.setVisibility(friends.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new SelectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap toggles the friend in the picked list.
				String name = friends.get(position).getName();
				// remove returns false when the name is absent, so one call decides whether to
				// add. A name passed in twice takes two taps to uncheck.
				if (!selected.remove(name)) {
					selected.add(name);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Example: selected ["a", "b"] gives "a,b". Nothing picked gives an empty string,
			// still sent with RESULT_OK.
			StringBuilder member = new StringBuilder();
			for (String name : selected) {
				if (member.length() > 0) {
					member.append(",");
				}
				member.append(name);
			}
			Intent data = new Intent();
			data.putExtra("member", member.toString());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * One row per friend: icon, nickname (or account name) and a check mark.
	 */
	class SelectAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		SelectAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so the layout params on the item layout's root are
				// not applied.
				convertView = mInflater.inflate(R.layout.select_user_to_team_item, null);
			}
			// The check box is set from selected on every bind, so it follows each toggle after
			// notifyDataSetChanged. The default icon is set before ImageCache.setIcom, so a reused
			// row starts from it rather than from the previous friend's picture.
			TaldelorUser user = friends.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.head_icon_user);
			ImageCache.getInstance().setIcom(icon, user);
			String nick = user.getNickname();
			((TextView) convertView.findViewById(R.id.name))
					.setText(nick != null && !nick.equals("") ? nick : user.getName());
			((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(user.getName()));
			return convertView;
		}
	}
}
