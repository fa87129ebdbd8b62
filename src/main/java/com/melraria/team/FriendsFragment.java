/*
 * Shows the logged-in user's friends in an expandable list whose sections are the user's
 * server-side groups, plus a leading default section. onActivityCreated registers this fragment as
 * the ServerGroup listener and the chat delegate, then asks the server for groups.
 * OnGetServerGroup stores those groups, builds the sections from the local friend list, asks for a
 * fresh friend list and attaches the adapter. Later friend-list or add-friend callbacks rebuild
 * the same proxyFrinds lists and notify the adapter. A long press starts the remark rename
 * dialogs, and tapping a friend opens ChatActivity.
 */
package com.melraria.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerGroup;
import com.quasatro.api.ServerGroupListener;
import com.quasatro.api.ServerReName;
import com.base.BaseChatFragment;
import com.bean.TaldelorUserProxy;
import com.bean.Group;
import com.data.adapter.ContactsAdapter;
import com.dialog.BottomDialog;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.CharacterParser;
import com.util.ProgressDialogUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends BaseChatFragment implements View.OnClickListener, ServerGroupListener {

	Activity mActivity;
	private ContactsAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * One inner list per section, indexed by section position: 0 is the default section and i+1
	 * holds server group i, matching the positions the ExpandableListView reports.
	 */
	private ArrayList<ArrayList<TaldelorUserProxy>> proxyFrinds = new ArrayList<ArrayList<TaldelorUserProxy>>();
	// 我的自定义好友列表
	ExpandableListView expandablelistview;
	private List<TaldelorUser> friends = new ArrayList<TaldelorUser>();
	TaldelorUser user;
	ServerGroup serverApi;
	/**
	 * Null until the first successful OnGetServerGroup; handleUser does nothing while it is null.
	 */
	private Group groupList;
	private ArrayList<String> group;
	public static final String CONFIG = "group_config";
	public String currentLoginName;
	ServerReName srnApi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_team_friends, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		serverApi = new ServerGroup(getActivity());
		serverApi.addServerGroupListener(FriendsFragment.this);
		// Paired with removeListener in onDestroy so the delegate stops receiving events after the
		// fragment is destroyed.
		api.addListener(mDelegate);
		srnApi = new ServerReName();
		characterParser = CharacterParser.getInstance();
		user = api.getLoginUser();
		currentLoginName = user.getName();
		mActivity = getActivity();

		initView();
		// The group result comes back through OnGetServerGroup, which is what fills and attaches
		// the list.
		initGroup();
	}

	public void initGroup() {
		serverApi.GetServerGroup(user.getName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Groups are fetched again only when the returned intent carries reload=true; any other
		// result leaves the list as it is.
		if (requestCode == 100 && data != null) {
			if (data.getBooleanExtra("reload", false)) {
				serverApi.GetServerGroup(user.getName());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	private void getGroup() {
	}

	public void loadData() {
	}

	private void loadLocalFriends() {
		friends = api.getLocalFriendList();
		handleUser(friends);
	}

	public void initView() {
		expandablelistview = (ExpandableListView) getView().findViewById(R.id.explistview);

	}

	/**
	 * Rebuilds every section from scratch: the outer list is cleared and refilled in place, one
	 * empty list per section, then each friend is placed. For example, with server groups A and B,
	 * a friend named in both lands only in A (index 1) because the scan stops at the first match,
	 * and a friend named in neither goes to index 0.
	 */
	private void handleUser(List<TaldelorUser> userList) {
		if (groupList == null)
			return;
		proxyFrinds.clear();
		group = new ArrayList<String>();
		group.clear();
		group.add("我的好友");
		ArrayList<TaldelorUserProxy> defaultFriends = new ArrayList<TaldelorUserProxy>();
		proxyFrinds.add(defaultFriends);
		for (int i = 0; i < groupList.getList().size(); i++) {
			group.add(groupList.getList().get(i).getName());
			ArrayList<TaldelorUserProxy> groupFriends = new ArrayList<TaldelorUserProxy>();
			proxyFrinds.add(groupFriends);
		}

		if (userList != null) {
			// Place each friend into the first server group listing them, otherwise into the default group
			for (TaldelorUser user : userList) {
				// Takes the first character of the spelling CharacterParser returns for the name;
				// a letter A to Z becomes firstChar, anything else is filed under "#".
				String sortString = characterParser.getSelling(user.getName()).substring(0, 1).toUpperCase();
				TaldelorUserProxy userProxy = new TaldelorUserProxy(user);
				if (sortString.matches("[A-Z]")) {
					userProxy.firstChar = sortString.toUpperCase();
				} else {
					userProxy.firstChar = "#";
				}
				boolean isGroup = false;
				for (int i = 0; i < groupList.getList().size(); i++) {
					// The friend matches if the group's user list holds their name.
					if (groupList.getList().get(i).getUsers().contains(user.getName())) {
						isGroup = true;
						proxyFrinds.get(i + 1).add(userProxy);
						break;
					}
				}
				if (!isGroup) {
					proxyFrinds.get(0).add(userProxy);
				}
			}
		}
		// Null on the first call from OnGetServerGroup, because setAdapter runs after
		// loadLocalFriends there.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on each successful group fetch, creating a new adapter over the current lists and
	 * re-attaching all listeners.
	 */
	private void setAdapter() {
		// 设置适配器
		adapter = new ContactsAdapter(this.getActivity(), proxyFrinds, group);
		expandablelistview.setAdapter(adapter);

		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		});
		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		expandablelistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a nonzero id open the menu, and every long press is consumed by
				// returning true.
				if (id != 0) {
					final TextView name = (TextView) view.findViewById(R.id.name);
					ArrayList<String> fun = new ArrayList<String>();
					fun.add("修改备注");
					final BottomDialog dailog = new BottomDialog(mActivity,
							fun);
					dailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {

						@Override
						public void onClick(View v, int which) {
							dailog.dismiss();
							final AlertDialogUtil remarkDialog = new AlertDialogUtil(mActivity);
							remarkDialog.setTitle("修改备注");
							remarkDialog.setEditContent(name.getText().toString(), "修改备注");
							remarkDialog.setConfirmClickListener("修改", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									remarkDialog.cancel();
									// The row's TextView hint is passed as the friend's key to
									// both the server rename and ReNameHelper, and the visible
									// text is then replaced with the new remark without rebuilding
									// the list.
									srnApi.Rename(user.getName(), name.getHint().toString(),remarkDialog.getEditContent());
									ReNameHelper.setRename(name.getHint()
											.toString(), remarkDialog
											.getEditContent());
									name.setText(remarkDialog.getEditContent());
								}
							});
							remarkDialog.setCancelClickListener("取消", null);
							remarkDialog.show();
						}
					});
					dailog.show();
				}
				return true;
			}
		});
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Section and child positions index proxyFrinds directly, which holds because the
				// adapter was built over the same lists.
				TaldelorUserProxy userProxy = proxyFrinds.get(groupPosition).get(childPosition);
				Intent toChat = new Intent(getActivity(), ChatActivity.class);
				toChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toChat.putExtra("user", userProxy.taldelorUser);
				startActivity(toChat);
				return false;
			}
		});
	}

	public void refresh() {
		loadLocalFriends();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	private void setErrorTip(int state) {
	}

	/**
	 * onGetFriendList ignores the list it is handed and rebuilds from the local friend list.
	 * onAddFriend reloads only on code 0. onDownloadMedia redraws only when the host activity is
	 * the task root.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onGetFriendList(int code, List<TaldelorUser> mList) {
			refresh();
		}

		@Override
		public void onAddFriend(int code, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
			switch (code) {
			case 0:
				loadLocalFriends();
				break;
			default:
				break;
			}
		}

		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			if (getActivity().isTaskRoot()) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onLogin(int code, TaldelorUser currentLoginUser) {
			setErrorTip(1);
		}

		@Override
		public void onLogout(int code) {
			setErrorTip(0);
		}

		@Override
		public void onReconnecting(int code, TaldelorUser currentLoginUser) {
			setErrorTip(-1);
		}
	};

	// 1.创建分组 OnServerCreateGroup
	@Override
	public void OnServerCreateGroup(int code, Group group) {

	}

	// 2.验证分组名称 OnValidGroupName
	@Override
	public void OnValidGroupName(int result, boolean message) {
		
	}

	// 3.删除分组 OnServerDeleteGroup
	@Override
	public void OnServerDeleteGroup(int result, Group group) {

	}

	// 4.查询所有分组 OnGetServerGroup
	@Override
	public void OnGetServerGroup(int result, Group group) {
		// Order matters: groupList must be set before loadLocalFriends or handleUser returns
		// early. The fresh friend list requested next arrives later through onGetFriendList. An
		// isOnline value of 1 maps to setErrorTip(1), and any other value maps to 0.
		if (result == ServerGroup.State.SUCCESS.getValue()) {
			groupList = group;
			loadLocalFriends();
			api.reqFriendList();
			setAdapter();
			int state = api.isOnline();
			switch (state) {
			case 1:
				setErrorTip(1);
				break;
			default:
				setErrorTip(0);
				break;
			}
		}
	}

	// 5.移动GotyeUser对象到指定的分组 OnMoveServerGroup
	@Override
	public void OnMoveServerGroup(int result) {

	}

	// 6.修改分组名称 OnEditServerGroup
	@Override
	public void OnEditServerGroup(int result, Group group) {

	}
}
