/*
 * Lists the login user's notifies and acts on taps. The adapter starts from api.getNotifyList()
 * and is refilled from it whenever mDelegate hears onReceiveNotify. A tapped join request or
 * invite opens a dialog whose buttons call api.replyJoinGroup or api.joinGroup. The outcome comes
 * back later through onSendNotify or onJoinGroup, shown as a toast. mDelegate is registered in
 * onCreate and removed in onDestroy.
 */
package com.melraria.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.BaseActivity;
import com.data.adapter.NotifyListAdapter;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.util.ToastUtil;
import com.zenrovex.football.R;

/**
 * The logged-in user's notifies (team invites, join requests, join replies), newest first. A join
 * request is agreed or refused here; an invite is accepted by joining the team.
 */
public class NotifyListActivity extends BaseActivity {
	private NotifyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_list);
		ToastUtil.back(this, findViewById(R.id.back));
		api.addListener(mDelegate);
		ListView lv = (ListView) findViewById(R.id.lv_notify);
		adapter = new NotifyListAdapter(this, api.getNotifyList());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TaldelorNotify notify = adapter.getItem(position);
				// The cast runs before the type is checked, so every notify in the list must come
				// from a TaldelorGroup, whatever its type.
				final TaldelorGroup group = (TaldelorGroup) notify.getFrom();
				// Other notify types, such as join replies, open nothing when tapped.
				if (notify.getType() == TaldelorNotifyType.JoinGroupRequest) {
					new AlertDialog.Builder(NotifyListActivity.this).setTitle("入队请求")
							.setMessage(notify.getText())
							.setPositiveButton("同意", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The reply text is built from the group's name and sent with
									// the agree flag; the list itself is not refreshed here.
									api.replyJoinGroup(notify, "同意您加入球队" + group.getName(), true);
								}
							}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									api.replyJoinGroup(notify, "拒绝您加入球队" + group.getName(), false);
								}
							}).create().show();
				} else if (notify.getType() == TaldelorNotifyType.GroupInvite) {
					// The negative button has a null listener, so it only closes the dialog and
					// sends nothing.
					new AlertDialog.Builder(NotifyListActivity.this).setTitle("球队邀请")
							.setMessage(notify.getText())
							.setPositiveButton("加入", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									api.joinGroup(group);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onSendNotify(int code, TaldelorNotify notify) {
			// Only code 0 gets a toast; any other code passes silently.
			if (code == 0)
				ToastUtil.show(NotifyListActivity.this, "已回复");
		}

		@Override
		public void onReceiveNotify(TaldelorNotify notify) {
			// The adapter gets a fresh full list from api rather than having the single notify
			// added.
			adapter.refreshData(api.getNotifyList());
		}

		@Override
		public void onJoinGroup(int code, TaldelorGroup group) {
			if (code == 0)
				ToastUtil.show(NotifyListActivity.this, "成功加入球队" + group.getName());
		}
	};
}
