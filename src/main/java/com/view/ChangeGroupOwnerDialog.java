package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members who can take over a group. Tapping one hands the group to that member; the
 * screen hears the result through TaldelorDelegate.onChangeGroupOwner.
 */
public class ChangeGroupOwnerDialog extends Dialog {
	private Context mContext;
	private TaldelorGroup group;
	private List<TaldelorUser> members = new ArrayList<TaldelorUser>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public ChangeGroupOwnerDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("转让群主");
		setContentView(R.layout.dialog_change_group_owner);
		ListView lv = (ListView) findViewById(R.id.lv_members);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				ProgressDialogUtil.showProgress(mContext, "正在转让群...");
				TaldelorAPI.getInstance().changeGroupOwner(group, members.get(position));
			}
		});
	}

	/** Called after show(); fills the list with the candidates, by nickname or else by name. */
	public void setMembers(TaldelorGroup group, List<TaldelorUser> members) {
		this.group = group;
		this.members = members;
		names.clear();
		for (TaldelorUser user : members)
			names.add(TextUtils.isEmpty(user.getNickname()) ? user.getName() : user.getNickname());
		adapter.notifyDataSetChanged();
	}
}
