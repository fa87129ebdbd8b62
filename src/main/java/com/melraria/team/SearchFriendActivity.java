/*
 * Looks up a player or a team by the typed key and opens its page. onCreate picks the mode from
 * "search_type" and labels the title and hint to match. onClick trims the key and asks api for
 * details. An empty result shows a not-found toast instead of opening a page.
 */
package com.melraria.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

/**
 * Search by the extra "search_type": 0 a player by account name, opening his profile (where he is
 * added as a friend); 1 a team by its number, opening the team.
 */
public class SearchFriendActivity extends BaseActivity {
	private int type;
	private EditText et_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_friend);
		// A missing extra means player search; any value other than 0 means team search.
		type = getIntent().getIntExtra("search_type", 0);
		ToastUtil.back(this, findViewById(R.id.back));
		((TextView) findViewById(R.id.txt_title)).setText(type == 0 ? "搜索好友" : "搜索球队");
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(type == 0 ? "请输入对方帐号" : "请输入球队号");
		// onClick overrides BaseActivity's and is hooked only to the search button, so it handles
		// no other view.
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String key = et_search.getText().toString().trim();
		if (key.equals(""))
			return;
		if (type == 0) {
			TaldelorUser user = api.getUserDetail(new TaldelorUser(key), true);
			// An unknown name comes back as the bare user, without an id.
			if (user.getId() == 0) {
				ToastUtil.show(this, "没有找到该用户.");
				return;
			}
			Intent intent = new Intent(this, FriendInfoActivity.class);
			intent.putExtra("user", user);
			// the profile's result (friend removed or moved) goes to the team tab that opened the search
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		} else {
			TaldelorGroup group = null;
			try {
				// A key that is not a number, such as "12a", throws here. The empty catch leaves
				// group null, so the check below reports the team as not found.
				group = api.getGroupDetail(new TaldelorGroup(Long.parseLong(key)), true);
			} catch (NumberFormatException e) {
			}
			// An unknown number comes back as the bare group, without a name.
			if (group == null || group.getGroupName() == null) {
				ToastUtil.show(this, "没有找到该球队.");
				return;
			}
			// Unlike the player search, this opens the team page without forwarding its result.
			Intent intent = new Intent(this, TeamInfoActivity.class);
			intent.putExtra("group", group);
			startActivity(intent);
		}
	}
}
