/*
 * Shows a group's members as a list sorted by the pinyin initial of each name, and lets the list's
 * adapter start captain actions on a member. Members come either from the "data" intent extra or
 * from the chat api's member-list callback. In both cases a ServerTeam team request follows, and
 * its reply stores the team, hands it to the adapter and rebuilds the sorted rows. The adapter is
 * given mHandler, whose messages carry a member "name" and open dialogs for role, position or
 * removal. A successful removal notifies the removed member and reloads the list.
 */
package com.melraria.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quasatro.api.ServerTeam;
import com.base.BaseChatActivity;
import com.bean.TaldelorUserProxy;
import com.bean.Team;
import com.data.adapter.TeamMemberListViewAdapter;
import com.dialog.BottomDialog;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;
import com.util.CharacterParser;
import com.util.PinyinComparator;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.view.SideBar;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamMemberListActivity extends BaseChatActivity implements
		View.OnClickListener, ServerTeam.OnServerTeamListener {
	private TeamMemberListViewAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator = new PinyinComparator();
	/**
	 * Wrapped, sorted rows built from members by convert and setGroupMember; each rebuild clears
	 * it first, so rows never pile up across refreshes.
	 */
	private ArrayList<TaldelorUserProxy> contacts = new ArrayList<TaldelorUserProxy>();
	TaldelorGroup group;
	Team mTeam;
	BottomDialog dailog;
	/**
	 * Raw member list. The member-list callback and setGroupMember replace it, and a successful
	 * removal clears it.
	 */
	private List<TaldelorUser> members;
	LinearLayout ll_prog;

	ProgressBar progressBar;
	private ListView userListView;
	private SideBar sideBar;
	private Button sure;
	ServerTeam stApi;

	/**
	 * Each message carries a member name under "name": 200 picks a role, 300 picks a playing
	 * position, and 100 confirms removal.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			// Read for every message and kept in a field, because the dialog listeners below read
			// setUserName only when a choice is clicked.
			setUserName = msg.getData().getString("name");
			switch (msg.what) {
			case 200:
				ArrayList<String> giveList = new ArrayList<String>();
				giveList.add("副队长");
				giveList.add("普通球员");
				dailog = new BottomDialog(TeamMemberListActivity.this, giveList);
				dailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, int position) {
						// The ordinary-player entry sends an empty title and the vice-captain
						// entry sends its own label, so position 0 sends "副队长" and position 1
						// sends "".
						stApi.setManager(
								group.getGroupID(),
								setUserName,
								giveList.get(position).equals("普通球员") ? "" : giveList
										.get(position));

						dailog.dismiss();
					}
				});
				dailog.show();
				break;
			case 300:
				ArrayList<String> pList = new ArrayList<String>();
				// Entries come from the postion string array, and the chosen label is sent
				// unchanged as the member's position.
				String[] positions = getResources().getStringArray(R.array.postion);
				for (int i = 0; i < positions.length; i++)
					pList.add(positions[i]);
				dailog = new BottomDialog(TeamMemberListActivity.this, pList);
				dailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
					@Override
					public void onClick(View v, int position) {

						stApi.setPosition(group.getGroupID(), setUserName,
								pList.get(position));

						dailog.dismiss();
					}
				});
				dailog.show();
				break;
			case 100:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TeamMemberListActivity.this);
				builder.setMessage("确实踢出该球员吗？");
				builder.setPositiveButton("踢出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						ProgressDialogUtil.show(TeamMemberListActivity.this);
						// The full user is kept in currKickOutUser because onKickoutGroupMember
						// uses it as the sender of the removal notice.
						currKickOutUser = api.getUserDetail(new TaldelorUser(setUserName),true);
						api.kickoutGroupMember(group,currKickOutUser);

					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			default:
				break;
			}
		};
	};
	TaldelorUser currKickOutUser;
	String setUserName;
	TaldelorDelegate mDelegate = new TaldelorDelegate(){
		public void onGetGroupMemberList(int code, TaldelorGroup group,
				int pagerIndex, List<TaldelorUser> curList, List<TaldelorUser> allList) {
			members = allList;
			// The callback's parameter named group shadows the field, so the outer instance is
			// named explicitly to reach the activity's group.
			stApi.getTeam(String.valueOf(TeamMemberListActivity.this.group.getGroupID()));
		}
		public void onDownloadMedia(int code, final TaldelorMedia media) {
			if (!isTaskRoot())
				return;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		};
		
		public void onKickoutGroupMember(int code, TaldelorGroup group,
				TaldelorUser kickedMember) {
			ProgressDialogUtil.dismiss();
			if(code == 0){
				// On success, a notice naming the group is sent through replyJoinGroup with false,
				// with the group as its origin and the removed user as its sender.
				String text = "information_notify:" + "您被" + group.getName() + "的队长踢出了球队!";
				TaldelorNotify notify = new TaldelorNotify();
				notify.setFrom(group);
				notify.setSender(currKickOutUser);
				api.replyJoinGroup(notify, text, false);
				
				ToastUtil.show(TeamMemberListActivity.this, "踢出成功!");
				// The list is emptied and requested again. The member-list reply then fetches the
				// team, and that reply rebuilds the sorted rows.
				members.clear();
				api.reqGroupMemberList(group, 0);
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		group = (TaldelorGroup) getIntent().getSerializableExtra("group");
		members = (ArrayList<TaldelorUser>) getIntent().getSerializableExtra(
				"data");

		setContentView(R.layout.activity_team_member_list);
		// An absent "data" extra becomes an empty list, which makes intiView ask the api for
		// members instead of going straight to the team request.
		if (members == null) {
			members = new ArrayList<TaldelorUser>();
		}
		stApi = new ServerTeam();
		stApi.addListener(this);
		// Both listeners are attached before intiView sends the first request.
		api.addListener(mDelegate);
		intiView();
	}

	private void intiView() {
		ToastUtil.back(this, findViewById(R.id.back));
		characterParser = CharacterParser.getInstance();

		ll_prog = (LinearLayout) findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sure = (Button) findViewById(R.id.ok);
		sure.setOnClickListener(this);
		sure.setVisibility(View.GONE);
		userListView = (ListView) findViewById(R.id.listview);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.GONE);

		findViewById(R.id.back).setOnClickListener(this);
		
		// When members are already known, only the team is fetched. Otherwise the member list is
		// requested first, and its callback fetches the team.
		if(members != null && members.size() > 0){
			stApi.getTeam(String.valueOf(group.getGroupID()));
		}else{
			api.reqGroupMemberList(group, 0);
		}

		// Runs before any reply, so the only adapter is built from the intent's members (possibly
		// none) and a null team; later replies refill the rows and set the team on it.
		convert();
	}

	@Override
	protected void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	};

	private void convert() {
		contacts.clear();
		if (members != null)
			for (TaldelorUser user : members) {
				String pinyin = characterParser.getSelling(user.getName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				TaldelorUserProxy userProxy = new TaldelorUserProxy(user);
				// The first pinyin letter groups the row: pinyin starting with "zhang" files under
				// "Z", while a first character outside A-Z, such as a digit, files under "#".
				if (sortString.matches("[A-Z]")) {
					userProxy.firstChar = sortString.toUpperCase();
				} else {
					userProxy.firstChar = "#";
				}
				contacts.add(userProxy);
			}
		// setGroupMember sorts its refill the same way.
		Collections.sort(contacts, pinyinComparator);
		adapter = new TeamMemberListViewAdapter(this, group, contacts, mTeam,
				mHandler);
		userListView.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter, so the list stays where it is.
				if (position != -1) {
					userListView.setSelection(position);
				}
			}
		});

	}

	/**
	 * Builds rows the same way as convert, but keeps the existing adapter and only tells it the
	 * data changed; the given list also becomes members.
	 */
	private void setGroupMember(List<TaldelorUser> members) {
		contacts.clear();
		this.members = members;
		for (TaldelorUser user : members) {
			String pinyin = characterParser.getSelling(user.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			TaldelorUserProxy userProxy = new TaldelorUserProxy(user);
			if (sortString.matches("[A-Z]")) {
				userProxy.firstChar = sortString.toUpperCase();
			} else {
				userProxy.firstChar = "#";
			}
			contacts.add(userProxy);
		}
		Collections.sort(contacts, pinyinComparator);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.ok:
			ArrayList<String> users = new ArrayList<String>();
			// Names of the current members, skipping empty ones, are passed under "members" to the
			// selection screen, which starts with request code 0.
			for (TaldelorUser userInGroup : members) {
				if (!TextUtils.isEmpty(userInGroup.getName()))
					users.add(userInGroup.getName());
			}
			Intent intent = new Intent(TeamMemberListActivity.this,
					SelectUserToTeamActivity.class);
			intent.putStringArrayListExtra("members", users);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	public void OnCreateTeamListener(int code, int teamid) {

	}

	@Override
	public void OnGetTeamListener(int code, Team team) {
		// A non-zero code leaves the progress view showing and the rows unchanged.
		if (code == 0) {
			mTeam = team;
			ll_prog.setVisibility(View.GONE);
			adapter.setTeam(mTeam);
			setGroupMember(members);
		}
	}

	@Override
	public void OnGetTeamList(int code, ArrayList<Team> teams) {
	}

	@Override
	public void OnModifyTeamItemListener(int code, Team team) {
		// After a team edit, the rows are rebuilt from the unchanged members so the adapter
		// reflects the new team.
		if (code == 0) {
			mTeam = team;
			adapter.setTeam(mTeam);
			setGroupMember(members);
		}
	}

	@Override
	public void OnDeleteTeamItemListener(int code, Team team) {
	}

	@Override
	public void OnGetTeamCount(int code, int count) {

	}

}
