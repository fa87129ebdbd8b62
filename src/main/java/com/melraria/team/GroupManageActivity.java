/*
 * Lets the user create, rename and delete their server-side friend groups. Every server call is
 * posted to mHandler with a code: 1 fetches, 2 deletes, 3 renames and 4 creates, with names passed
 * in the message Bundle. Before each call a progress dialog is shown and kept in the shared dialog
 * field; each server callback dismisses it and, on success, rebuilds groupList through initGroup.
 * Delete and Edit are public entry points that confirm through a dialog before posting.
 */
package com.melraria.team;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatro.api.ServerGroup;
import com.quasatro.api.ServerGroupListener;
import com.base.BaseActivity;
import com.bean.Group;
import com.data.adapter.GroupManageAdapter;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class GroupManageActivity extends BaseActivity implements ServerGroupListener {

	GroupManageAdapter adapater;
	ProgressDialog dialog;
	ServerGroup serverApi;
	/**
	 * Index 0 is an empty placeholder standing for the "create group" row, and the group names
	 * follow from index 1.
	 */
	ArrayList<String> groupList;
	private TaldelorUser user;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				serverApi.GetServerGroup(user.getName());
				break;
			case 2:
				serverApi.DeleteGroup(msg.getData().getString("name"),
						user.getName());
				break;
			case 3:
				serverApi.EditGroup(msg.getData().getString("name"), msg
						.getData().getString("newname"), user.getName());
				break;
			case 4:
				serverApi.CreateGroup(msg.getData().getString("name"),
						user.getName());
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_group);
		initView();
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.btn_back));
		serverApi = new ServerGroup(this);
		serverApi.addServerGroupListener(this);
		// This dialog covers the initial fetch posted at the end of initView and is dismissed in
		// OnGetServerGroup.
		dialog = ProgressDialog.show(GroupManageActivity.this, null, null);
		user = api.getLoginUser();
		((TextView) findViewById(R.id.info)).setText("分组管理");
		ListView listView = (ListView) findViewById(R.id.group_list);
		groupList = new ArrayList<String>();
		adapater = new GroupManageAdapter(this, groupList);
		listView.setAdapter(adapater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only row 0, the placeholder, reacts to clicks; the size checked below includes
				// that placeholder.
				if (position == 0) {
					if (groupList.size() >= 10) {
						ToastUtil.show(GroupManageActivity.this,"分组太多了!最对可以建立10个朋友组!");
					} else {
						final AlertDialogUtil nameDialog = new AlertDialogUtil(GroupManageActivity.this);
						nameDialog.setTitle("创建分组");
						nameDialog.setEditContent("");
						nameDialog.setConfirmClickListener("确定",new android.view.View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String newName = nameDialog
												.getEditContent().trim();
										// A name that is empty after trimming is silently ignored.
										// The 10-character limit is checked on the untrimmed text,
										// while the duplicate check uses the trimmed name.
										if (!newName.equals("")) {
											if (nameDialog
													.getEditContent().length() > 10) {
												ToastUtil.show(GroupManageActivity.this, "最长为10个字!");
											}else{
												// The dialog closes before the duplicate check, so a
												// duplicate name ends the flow with only a toast.
												nameDialog.cancel();
												if (groupList.contains(newName)) {
													ToastUtil.show(GroupManageActivity.this, "组名已经存在!");
												} else {
													dialog = ProgressDialog.show(GroupManageActivity.this, null, null);
													Message msg = new Message();
													Bundle data = new Bundle();
													data.putString("name", nameDialog
															.getEditContent());
													msg.setData(data);
													msg.what = 4;
													mHandler.sendMessage(msg);
												}
											}
										}
									}
								});
						nameDialog.setCancelClickListener("取消", null);
						nameDialog.show();
					}
				}
			}
		});
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Rebuilds the list from the server's Group with the placeholder first. For example, groups
	 * [A, B] become ["", A, B]. It also sets RESULT_OK for the caller.
	 */
	private void initGroup(Group myGroupList) {
		groupList.clear();
		groupList.add("");
		for (int i = 0; i < myGroupList.getList().size(); i++) {
			groupList.add(myGroupList.getList().get(i).getName());
		}
		adapater.notifyDataSetChanged();
		setResult(RESULT_OK);
	}

	// 1.创建分组 OnServerCreateGroup
	@Override
	public void OnServerCreateGroup(int result, Group myGroupList) {
		// Dismissed before the result check so that a failed call does not leave the spinner
		// showing.
		dialog.dismiss();
		if (result == ServerGroup.State.SUCCESS.getValue()) {
			initGroup(myGroupList);
		}
	}

	// 2.验证分组名称 OnValidGroupName
	@Override
	public void OnValidGroupName(int result, boolean message) {

	}

	// 3.删除分组 OnServerDeleteGroup
	@Override
	public void OnServerDeleteGroup(int result, Group myGroupList) {
		dialog.dismiss();
		if (result == ServerGroup.State.SUCCESS.getValue()) {
			initGroup(myGroupList);
		}
	}

	// 4.查询所有分组 OnGetServerGroup
	@Override
	public void OnGetServerGroup(int result, Group group) {
		dialog.dismiss();
		if (result == ServerGroup.State.SUCCESS.getValue()) {
			initGroup(group);
		}
	}

	// 5.移动GotyeUser对象到指定的分组 OnMoveServerGroup
	@Override
	public void OnMoveServerGroup(int result) {

	}

	// 6.修改分组名称 OnEditServerGroup
	@Override
	public void OnEditServerGroup(int result, Group group) {
		dialog.dismiss();
		if (result == ServerGroup.State.SUCCESS.getValue()) {
			initGroup(group);
		}
	}

	/**
	 * Asks for confirmation first; only the positive button shows the progress dialog and posts
	 * code 2 with the group name.
	 */
	public void Delete(final String name) {
		new AlertDialog.Builder(this).setMessage("确定删除分组吗？\n删除后分组内的好友将分配到默认组内!")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						d.dismiss();
						dialog = ProgressDialog.show(GroupManageActivity.this, null, null);
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("name", name);
						msg.setData(data);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	public void Edit(final String name) {

		final AlertDialogUtil nameDialog = new AlertDialogUtil(
				GroupManageActivity.this);
		nameDialog.setTitle("修改分组名称");
		nameDialog.setEditContent(name);
		nameDialog.setConfirmClickListener(
				"确定",
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newName = nameDialog.getEditContent().trim();
						if (!newName.equals("")) {
							if (nameDialog.getEditContent().length() > 10) {
								ToastUtil.show(GroupManageActivity.this, "组名不能为空,最长为10个字!");
							}else{
								nameDialog.cancel();
								// Keeping the same name closes the dialog without any server call.
								// A new name that matches an existing group only shows a toast;
								// otherwise code 3 is posted with the old and new names.
								if (!newName.equals(name)) {
									if (groupList.contains(newName)) {
										ToastUtil.show(GroupManageActivity.this, "组名已经存在!");
									} else {
										dialog = ProgressDialog.show(
												GroupManageActivity.this, null,
												null);
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putString("name", name);
										data.putString("newname",
												nameDialog.getEditContent());
										msg.setData(data);
										msg.what = 3;
										mHandler.sendMessage(msg);
									}
								}
							}
						}
					}
				});
		nameDialog.setCancelClickListener("取消", null);
		nameDialog.show();
	}
}
