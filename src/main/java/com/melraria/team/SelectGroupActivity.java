/*
 * Lets the user pick one of the logged-in user's server groups for another user passed in as
 * "user". That user is refreshed with getUserDetail when a copy is available. The group list loads
 * asynchronously into OnGetServerGroup. The group that already contains the user becomes the
 * adapter default. Tapping an entry returns its name.
 */
package com.melraria.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasatro.api.ServerGroup;
import com.quasatro.api.ServerGroupListener;
import com.base.BaseActivity;
import com.bean.TaldelorUserProxy;
import com.bean.Group;
import com.data.adapter.DropListAdapter;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class SelectGroupActivity extends BaseActivity implements ServerGroupListener{
	DropListAdapter adapater;
	ArrayList<String> groupList;
	private TaldelorUserProxy user;
	private TaldelorUser currUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_group);
		user = new TaldelorUserProxy((TaldelorUser) getIntent().getSerializableExtra("user"));
        currUser=api.getLoginUser();
		// If no detailed copy comes back, the wrapper built from the intent extra is kept.
		TaldelorUser tempUser = api.getUserDetail(new TaldelorUser(user.taldelorUser.getName()), true);
		if (tempUser != null) {
			user = new TaldelorUserProxy(tempUser);
		}
		initView();
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.btn_back));
		ListView listView = (ListView) findViewById(R.id.group_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
              Intent intent=new Intent();
              String move=adapater.getItem(position).toString();
              intent.putExtra("groupname",move);
              // Picking the current default sets no result, so the caller gets Android's default
              // RESULT_CANCELED. The activity finishes in either case.
              if(!move.equals(adapater.getDefault()))
            	setResult(RESULT_OK, intent);
              finish();
			}
		});
		
		ServerGroup sgApi = new ServerGroup(this);
		sgApi.addServerGroupListener(this);
		groupList = new ArrayList<String>();
		// The adapter wraps groupList, which OnGetServerGroup fills in place.
		adapater = new DropListAdapter(this, groupList);
		listView.setAdapter(adapater);
		sgApi.GetServerGroup(currUser.getName());
	}
	@Override
	public void OnServerCreateGroup(int code, Group data) {

	}

	@Override
	public void OnValidGroupName(int code, boolean exist) {

	}

	@Override
	public void OnGetServerGroup(int code, Group data) {
		if (code == ServerGroup.State.SUCCESS.getValue()) {
			groupList.clear();
			// A fixed first entry that is also the default when no group contains the user.
			groupList.add("我的好友");

			boolean isGroup = false;
			for (int i = 0; i < data.getList().size(); i++) {
					groupList.add(data.getList().get(i).getName());
				// If the user is in several groups, the last match becomes the default, because
				// setDefault runs for each match.
				if (data.getList().get(i).getUsers().contains(user.taldelorUser.getName())) {
					isGroup = true;
					adapater.setDefault(data.getList().get(i).getName());
				}
			}
			if (!isGroup)
				adapater.setDefault("我的好友");
			adapater.notifyDataSetChanged();
		}
	}

	@Override
	public void OnServerDeleteGroup(int code, Group data) {

	}

	@Override
	public void OnMoveServerGroup(int code) {

	}

	@Override
	public void OnEditServerGroup(int code, Group data) {

	}



}
