/*
 * Shows a team's profile screen, built from a chat group's detail, its member list, its top five
 * photo folders and its five most recent matches. onCreate registers the activity with the image
 * and fight services and mDelegate with the chat api. If the group detail is incomplete, it shows
 * a progress dialog and waits for onGetGroupDetail to build the views. The group proxy is rebuilt
 * whenever a fresh detail arrives, and members, contacts, imageData and data are the lists the
 * adapters and buttons read. Buttons lead to the member list, the album, chat, joining or leaving,
 * and results for request codes 100 and 200 return through onActivityResult.
 */
package com.melraria.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatro.api.ServerFight;
import com.quasatro.api.ServerImage;
import com.base.BaseChatActivity;
import com.bean.Fight;
import com.bean.Folder;
import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;
import com.bean.ImagePath;
import com.data.adapter.ImageListViewAdapter;
import com.data.adapter.TeamMemberAdapter;
import com.melraria.login.LoginGuideActivity;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.PreferenceUitl;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.view.ChangeGroupOwnerDialog;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamInfoActivity extends BaseChatActivity
		implements ServerImage.OnServerImageListenter, OnClickListener, ServerFight.OnRequestFightListener {

	/**
	 * Fight service whose replies arrive through the ServerFight callbacks below; only GetList
	 * acts on them.
	 */
	ServerFight sfApi = new ServerFight();
	private GridView memberView;
	private GridView imageView;

	/**
	 * Replaced in onGetGroupDetail, onModifyGroupInfo and onActivityResult, so listeners always
	 * read the latest detail through this field.
	 */
	private TaldelorGroupProxy group;
	LinearLayout ll_members, ll_photo, ll_teamor, ll_button;
	ListView lv_match;
	private TextView name, txt_prov, txt_pl, txt_name;
	ImageView team_icon, btn_icon;
	TextView btn_text;
	private TextView txt_member_count, txt_team_info, txt_motto, txt_photo_count;

	private String currentLoginName;
	private static final int REQUEST_PIC = 1;
	ServerImage siApi = new ServerImage();

	private TeamMemberAdapter adapter;
	private ImageListViewAdapter imageAdapter;
	/**
	 * Proxies wrapping each entry of members; this is the list the member grid adapter displays,
	 * rebuilt by setGroupMember.
	 */
	ArrayList<TaldelorUserProxy> contacts = new ArrayList<>();
	/**
	 * The first image path of each non-empty photo folder, shown in the photo grid.
	 */
	ArrayList<String> imageData = new ArrayList<>();
	int step = 0;

	/**
	 * Last full member list received, or an empty list created by initView; used to tell a member
	 * from a visitor and to pick new owners.
	 */
	private List<TaldelorUser> members;
	Button menu_option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The login name is compared with the owner account and with kicked users' names further
		// on.
		currentLoginName = api.getLoginUser().getName();
		// Only the group ID of this serialized extra is used; onGetGroupDetail reads the extra
		// again to filter replies.
		TaldelorGroup fromData = (TaldelorGroup) getIntent().getSerializableExtra("group");

		group = new TaldelorGroupProxy(api.getGroupDetail(new TaldelorGroup(fromData.getGroupID()), true));

		setContentView(R.layout.activity_team_info);
		// Listeners are attached before any request below is issued, so the replies have a
		// receiver.
		sfApi.addListener(this);
		api.addListener(mDelegate);
		siApi.addListener(this);

		api.getUserDetail(new TaldelorUser(group.taldelorGroup.getOwnerAccount()), true);

		// A missing name or an ID of zero or less means the detail is not loaded yet; the dialog
		// stays up until onGetGroupDetail calls initView, which dismisses it.
		if (group.taldelorGroup == null || group.taldelorGroup.getGroupID() <= 0 || group.taldelorGroup.getGroupName() == null) {
			ProgressDialogUtil.show(this);
		} else {
			initView();
			siApi.GetImageFolderTop5(group.taldelorGroup);
			sfApi.getListTop5(group.taldelorGroup.getGroupID());

		}
	}

	/**
	 * Can run from onCreate or from onGetGroupDetail, so the member and photo adapters are reused
	 * when present; the match list and its adapter are rebuilt on each call. Ends by requesting
	 * member page 0, whose reply reaches onGetGroupMemberList.
	 */
	private void initView() {

		ProgressDialogUtil.dismiss();
		ToastUtil.back(this, findViewById(R.id.back));
		ll_teamor = (LinearLayout) findViewById(R.id.ll_teamor);
		ll_teamor.setOnClickListener(this);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		ll_button.setOnClickListener(this);
		lv_match = (ListView) findViewById(R.id.lv_match);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_photo.setOnClickListener(this);
		ll_members = (LinearLayout) findViewById(R.id.ll_members);
		ll_members.setOnClickListener(this);
		findViewById(R.id.ll_dongtai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamInfoActivity.this, FriendSituationActivity.class);
				intent.putExtra("group", group.taldelorGroup);
				intent.putExtra("type", "1");
				intent.putExtra("from",2);
				startActivity(intent);
			}
		});
		memberView = (GridView) findViewById(R.id.gv_members);
		imageView = (GridView) findViewById(R.id.gv_photo);
		menu_option = (Button) findViewById(R.id.btn_edit);
		menu_option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeamInfoActivity.this, CreateTeamActivity.class);
				intent.putExtra("team", group.taldelorGroup);
				startActivityForResult(intent, 200);
			}
		});

		txt_prov = (TextView) findViewById(R.id.txt_prov);
		txt_pl = (TextView) findViewById(R.id.txt_pl);
		txt_pl.setText(group.getPl());
		txt_member_count = (TextView) findViewById(R.id.txt_member_count);
		txt_photo_count = (TextView) findViewById(R.id.txt_photo_count);

		btn_icon = (ImageView) findViewById(R.id.btn_icon);
		btn_text = (TextView) findViewById(R.id.btn_text);
		team_icon = (ImageView) findViewById(R.id.team_icon);

		// Replaces the listener set on ll_button above, so its clicks never reach onClick(View).
		ll_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Membership is decided with contains, so it depends on TaldelorUser equality. A
				// member opens the group chat and this screen closes; anyone else goes through
				// joinGroup.
				if (members.contains(api.getLoginUser())) {
					Intent intent = new Intent(TeamInfoActivity.this, ChatActivity.class);
					intent.putExtra("group_id", group.taldelorGroup.getGroupID());
					intent.putExtra("group", group.taldelorGroup);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					joinGroup(v);
				}

			}
		});
		ll_teamor.setOnClickListener(this);

		txt_name = (TextView) findViewById(R.id.txt_name);
		name = (TextView) findViewById(R.id.name);
		txt_team_info = (TextView) findViewById(R.id.txt_team_info);
		txt_team_info.setText(txt_prov.getText());
		txt_motto = (TextView) findViewById(R.id.txt_motto);
		txt_motto.setText(group.getMotto());

		ImageCache.getInstance().setIcom(team_icon, group.taldelorGroup);

		final CheckBox set_to_top = (CheckBox) findViewById(R.id.set_to_top);

		set_to_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The pin state is stored per group, e.g. group 42 uses the key "set_top_42", and
				// is also sent to the chat api.
				PreferenceUitl.setBooleanValue(TeamInfoActivity.this, "set_top_" + group.taldelorGroup.getGroupID(), isChecked);
				api.markSessionIsTop(group.taldelorGroup, isChecked);

			}
		});

		if (members == null) {
			members = new ArrayList<TaldelorUser>();
		}
		if (adapter == null) {
			adapter = new TeamMemberAdapter(this, group.taldelorGroup, contacts);
		}
		memberView.setAdapter(adapter);

		if (imageAdapter == null) {
			imageAdapter = new ImageListViewAdapter(this, imageData, 0);
			imageAdapter.setScaleType(ScaleType.FIT_XY);
		}
		imageView.setAdapter(imageAdapter);
		// GetList fills this same list in place, and the adapter holds it by reference.
		data = new ArrayList<Fight>();
		mAdapter = new Match5(TeamInfoActivity.this, data);
		lv_match.setAdapter(mAdapter);

		if (group.taldelorGroup != null && group.taldelorGroup.getGroupName() != null) {
			// The edit button appears only when the logged-in name equals the owner account.
			if (currentLoginName.equals(group.taldelorGroup.getOwnerAccount())) {
				menu_option.setVisibility(View.VISIBLE);
			}

			txt_prov.setText(new StringBuilder().append(group.getProv()).append(" ").append(group.getCity()).append(" ")
					.append(group.getZone()).toString());

			txt_name.setText(group.taldelorGroup.getGroupName());
			name.setText(group.taldelorGroup.getGroupName());

			// The listener is already attached, so if the stored value differs from the box's
			// state, setChecked fires it, which writes the same value back and calls
			// markSessionIsTop again.
			boolean setTop = PreferenceUitl.getBooleanValue(this, "set_top_" + group.taldelorGroup.getGroupID());

			set_to_top.setChecked(setTop);

		}
		setListener();

		api.reqGroupMemberList(group.taldelorGroup, 0);
	}

	/**
	 * Redraws every group field after an edit. The icon is decoded from its local path, and the
	 * previous image stays if decoding yields nothing.
	 */
	private void refreshValue() {
		txt_name.setText(group.taldelorGroup.getGroupName());
		name.setText(group.taldelorGroup.getGroupName());
		txt_prov.setText(new StringBuilder().append(group.getProv()).append(" ").append(group.getCity()).append(" ").append(group.getZone()).toString());
		txt_motto.setText(group.getMotto());
		txt_pl.setText(group.getPl());
		txt_team_info.setText(txt_prov.getText());
		if (group.taldelorGroup.getIcon() != null) {
			Bitmap icon = BitmapUtil.getBitmap(group.taldelorGroup.getIcon().getPath());
			if (icon != null) {
				team_icon.setImageBitmap(icon);
			}
		}
	}

	/**
	 * The do-not-disturb state is kept per group under "set_dontdisturb_<id>". It is restored
	 * before the listener is attached, so restoring it writes nothing; each toggle redraws the
	 * member grid.
	 */
	private void setListener() {

		findViewById(R.id.ll_members_gridview).setOnClickListener(this);
		findViewById(R.id.ll_photo_gridview).setOnClickListener(this);

		CheckBox disturb = (CheckBox) findViewById(R.id.no_disturb);
		boolean setDisturb = PreferenceUitl.getBooleanValue(this, "set_dontdisturb_" + group.taldelorGroup.getGroupID());
		disturb.setChecked(setDisturb);
		disturb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUitl.setBooleanValue(TeamInfoActivity.this,
						"set_dontdisturb_" + group.taldelorGroup.getGroupID(), isChecked);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Only RESULT_OK results are handled; super is called in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The member picker returns comma-separated names, and each gets an invite with a
			// fixed message, e.g. "a,b" sends two invites; a null or empty value sends none.
			case 100: {
				if (data != null) {
					String members = data.getStringExtra("member");
					if (members != null && !"".equals(members)) {
						String[] memberlist = members.split(",");
						for (String member : memberlist) {
							api.inviteUserToGroup(new TaldelorUser(member), group.taldelorGroup, "进来聊聊");
						}
					}
				}
				break;
			}
			// Both the team editor and the album use code 200, and either one triggers a fresh
			// group detail fetch.
			case 200: {
				if (data != null) {
					group = new TaldelorGroupProxy(api.getGroupDetail(group.taldelorGroup, true));
					refreshValue();
				}
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null list is ignored. Otherwise the field takes this list itself, and the join button,
	 * owner-contact row, contacts and member count all follow it.
	 */
	private void setGroupMember(List<TaldelorUser> members) {
		if (members != null) {
			this.members = members;

			if (members.contains(api.getLoginUser())) {
				btn_icon.setImageResource(R.drawable.change_to_text);
				btn_text.setText("发送消息");
				ll_teamor.setVisibility(View.GONE);
			} else {
				btn_icon.setImageResource(R.drawable.more_type);
				btn_text.setText("申请入队");
				ll_teamor.setVisibility(View.VISIBLE);
			}

			contacts.clear();

			for (TaldelorUser user : members) {
				TaldelorUserProxy userProxy = new TaldelorUserProxy(user);
				contacts.add(userProxy);
			}

			txt_member_count.setText(String.valueOf(this.members.size()));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Chat api callbacks. Only some of them compare the group ID with this screen's group before
	 * acting. Owner change, join, kick, notify and modify treat code 0 as success, while dismiss
	 * and leave treat code 1 as success.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onChangeGroupOwner(int code, TaldelorGroup group, TaldelorUser newOwner) {
			// After a successful ownership transfer the old owner leaves; onLeaveGroup closes the
			// screen on success.
			if (group.getGroupID() == TeamInfoActivity.this.group.taldelorGroup.getGroupID()) {
				ProgressDialogUtil.dismiss();
				if (code != 0) {
					ToastUtil.show(TeamInfoActivity.this, "转让群失败");
					return;
				}
				ToastUtil.show(TeamInfoActivity.this, "您成功转让该群");
				ProgressDialogUtil.showProgress(TeamInfoActivity.this, "正在退出群...");
				api.leaveGroup(group);
			}
		}

		@Override
		public void onDismissGroup(int code, TaldelorGroup group) {
			if (code == 1) {
				Toast.makeText(getBaseContext(), "您成功解散了该群", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getBaseContext(), "解散群失败 code=" + code, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			// A download whose URL matches the group icon redraws the team icon; any other
			// download only redraws the member grid.
			if (group.taldelorGroup.getIcon() != null && media.getUrl().equals(group.taldelorGroup.getIcon().getUrl())) {
				Bitmap icon = BitmapUtil.getBitmap(group.taldelorGroup.getIcon().getPath());
				if (icon != null) {
					team_icon.setImageBitmap(icon);
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onGetGroupDetail(int code, TaldelorGroup group) {
			// Replies for other groups reach this delegate too.
			if (group.getGroupID() != ((TaldelorGroup) getIntent().getSerializableExtra("group")).getGroupID())
				return;
			// Builds the screen from the fresh detail and issues the same two top-five requests as
			// onCreate.
			TeamInfoActivity.this.group = new TaldelorGroupProxy(group);
			initView();
			siApi.GetImageFolderTop5(group);
			sfApi.getListTop5(group.getGroupID());
		}

		@Override
		public void onGetUserDetail(int code, TaldelorUser user) {
			// No grid yet while the group detail is awaited.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		public void onGetGroupMemberList(int code, TaldelorGroup group, int pagerIndex, List<TaldelorUser> curList,
				List<TaldelorUser> allList) {
			// allList is passed rather than curList, so the whole member list is replaced on every
			// reply.
			setGroupMember(allList);
		}

		@Override
		public void onModifyGroupInfo(int code, TaldelorGroup taldelorGroup) {
			// On failure the old proxy remains, but the views are still redrawn from it.
			if (code == 0) {
				TeamInfoActivity.this.group = new TaldelorGroupProxy(taldelorGroup);
			}
			refreshValue();
		}

		@Override
		public void onJoinGroup(int code, TaldelorGroup group) {
			ProgressDialogUtil.dismiss();
			if (code == 0) {
				ToastUtil.show(TeamInfoActivity.this, "成功加入球队");
				btn_icon.setImageResource(R.drawable.change_to_text);
				btn_text.setText("发送消息");
				ll_teamor.setVisibility(View.GONE);
				// Adding the user here makes the membership check in the ll_button listener open
				// the chat on the next click.
				if (members == null) {
					members = new ArrayList<TaldelorUser>();
				}
				if (!members.contains(api.getLoginUser()))
					members.add(api.getLoginUser());
				adapter.notifyDataSetChanged();

			} else {
				ToastUtil.show(TeamInfoActivity.this, "加入球队失败");
			}
		}

		@Override
		public void onLeaveGroup(int code, TaldelorGroup group) {
			if (code == 1) {
				ToastUtil.show(TeamInfoActivity.this, "您成功离开了该群");
				finish();
			} else {
				Toast.makeText(getBaseContext(), "离开群失败 code=" + code, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onSendNotify(int code, TaldelorNotify notify) {
			ProgressDialogUtil.dismiss();
			if (code == 0) {
				ToastUtil.show(TeamInfoActivity.this, "消息已发出.");
			}
		}

		@Override
		public void onUserDismissGroup(TaldelorGroup group, TaldelorUser user) {
			if (group.getGroupID() == TeamInfoActivity.this.group.taldelorGroup.getGroupID()) {
				Toast.makeText(getBaseContext(), "群主解散了该群", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void onUserJoinGroup(TaldelorGroup group, TaldelorUser user) {
			if (group.getGroupID() == TeamInfoActivity.this.group.taldelorGroup.getGroupID()) {
				// Outside delete mode a newcomer is inserted before the last entry, so whatever
				// sits last stays last; e.g. with five entries the new user goes to index 4.
				if (adapter.isDeleteFlag()) {
					members.add(user);
				} else {
					members.add(members.size() - 1, user);
				}
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onUserKickedFromGroup(TaldelorGroup group, TaldelorUser kicked, TaldelorUser actor) {

			if (group.getGroupID() == TeamInfoActivity.this.group.taldelorGroup.getGroupID()) {
				if (kicked.getName().equals(currentLoginName)) {
					Toast.makeText(getBaseContext(), "您被" + actor.getName() + "踢出该群了", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

		@Override
		public void onUserLeaveGroup(TaldelorGroup group, TaldelorUser user) {
			if (group.getGroupID() == TeamInfoActivity.this.group.taldelorGroup.getGroupID()) {
				// Removal relies on TaldelorUser equality to find the entry.
				members.remove(user);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onKickoutGroupMember(int code, TaldelorGroup group, TaldelorUser user) {
			if (code == 0) {
				// The list is emptied and page 0 is requested again. Then a user with an empty
				// name is appended, which leaveGroup skips as a placeholder until the member-list
				// reply replaces the list.
				members.clear();
				api.reqGroupMemberList(group, 0);
				adapter.setDeleteFlag(false);
				adapter.notifyDataSetChanged();
				ProgressDialogUtil.dismiss();
				ToastUtil.show(TeamInfoActivity.this, "踢出成功!");

				TaldelorUser blank = new TaldelorUser();
				blank.setName("");
				members.add(blank);
			}
		}

	};

	/**
	 * Only mDelegate is detached here.
	 */
	@Override
	protected void onDestroy() {

		api.removeListener(mDelegate);
		super.onDestroy();
	}

	/**
	 * Groups that need approval get an application dialog; other groups are joined directly, and
	 * onJoinGroup dismisses the progress dialog.
	 */
	public void joinGroup(View view) {
		if (group.taldelorGroup.isNeedAuthentication()) {
			final AlertDialogUtil applyDialog = new AlertDialogUtil(this);
			applyDialog.setTitle("申请入队");
			applyDialog.setEditContent("", "和队长说句话吧.", 4);
			applyDialog.setLength(100);
			applyDialog.setConfirmClickListener("申请", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty note sends a default greeting with the nickname. Otherwise the
					// nickname line comes first, e.g. nickname "A" and note "hi" give
					// "A申请加入球队.\nhi".
					String tip = applyDialog.getEditContent();
					TaldelorUser self_user = api.getLoginUser();
					if (tip.equals("")) {
						tip = "队长您好，" + self_user.getNickname() + "申请加入球队.";
					} else {
						tip = self_user.getNickname() + "申请加入球队.\n" + tip;
					}
					applyDialog.cancel();
					ProgressDialogUtil.showProgress(TeamInfoActivity.this, "正在发送申请信息...");
					api.reqJoinGroup(group.taldelorGroup, tip);
				}
			});
			applyDialog.setCancelClickListener("取消", null);
			applyDialog.show();
		} else {
			ProgressDialogUtil.showProgress(this, "正在加入球队...");
			api.joinGroup(group.taldelorGroup);
		}
	}

	/**
	 * Asks for confirmation first; onDismissGroup closes the screen when the reply code is 1.
	 */
	public void dismissGroup(View view) {
		Dialog d = new AlertDialog.Builder(this).setMessage("确定解散该群?")
				.setPositiveButton("解散", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						api.dismissGroup(group.taldelorGroup);
					}
				}).setNegativeButton("取消", null).create();
		d.show();
	}

	/**
	 * A non-owner leaves at once. An owner also leaves at once when alone, or when the only other
	 * entry is the empty-name placeholder (this check relies on TaldelorUser equality matching
	 * it). Otherwise the owner must hand over ownership.
	 */
	public void leaveGroup(View view) {
		if (!currentLoginName.equals(group.taldelorGroup.getOwnerAccount())) {
			ProgressDialogUtil.showProgress(this, "正在离开群...");
			api.leaveGroup(group.taldelorGroup);
		} else {
			if (members.size() == 1) {
				ProgressDialogUtil.showProgress(this, "正在离开群...");
				api.leaveGroup(group.taldelorGroup);
			} else if (members.size() == 2 && members.contains(new TaldelorUser(""))) {
				ProgressDialogUtil.showProgress(this, "正在离开群...");
				api.leaveGroup(group.taldelorGroup);
			} else {
				// Candidates exclude the owner and placeholders, e.g. [owner, u1, ""] gives [u1]
				// and opens the dialog; an empty result lets the owner leave directly.
				List<TaldelorUser> toSelected = new ArrayList<TaldelorUser>();
				for (TaldelorUser user : members) {
					if (!user.getName().equals(group.taldelorGroup.getOwnerAccount()) && !"".equals(user.getName())) {
						toSelected.add(user);
					}
				}

				if (toSelected.size() == 0) {
					ProgressDialogUtil.showProgress(this, "正在离开群...");
					api.leaveGroup(group.taldelorGroup);
				} else {
					ChangeGroupOwnerDialog change = new ChangeGroupOwnerDialog(this);
					change.show();
					change.setMembers(group.taldelorGroup, toSelected);
				}

			}
		}
	}

	@Override
	public void OnCreateFolder(int code, ArrayList<Folder> data) {

	}

	/**
	 * Sums the counts of non-empty folders and takes each one's first image, e.g. counts 3, 0 and
	 * 2 give "5张照片" and two thumbnails. On an error code the count stays 0, and the grid is
	 * hidden.
	 */
	@Override
	public void OnGetImageFolder(int code, ArrayList<Folder> data) {
		int count = 0;
		if (code == 0 && data != null) {
			if (imageData == null)
				imageData = new ArrayList<String>();
			imageData.clear();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getCount() > 0) {
					count += data.get(i).getCount();
					imageData.add(data.get(i).getImageList().get(0).getPath());
				}
			}

			imageAdapter.notifyDataSetChanged();
		}

		txt_photo_count.setText(new StringBuilder().append(count).append("张照片").toString());

		if (count == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnGetImages(int code, ArrayList<ImagePath> data) {

	}

	@Override
	public void OnCreateImage(int code, int imageId) {

	}

	@Override
	public void OnDeleteFolder(int code) {

	}

	@Override
	public void OnDeleteImage(int code) {

	}

	/**
	 * Handles clicks for the rows and grids that register this activity; the member and photo
	 * screens return results through codes 100 and 200.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_members_gridview:
		case R.id.ll_members: {
			// 成员管理
			Intent intentMember = new Intent(this, TeamMemberListActivity.class);
			intentMember.putExtra("group", group.taldelorGroup);
			// The member screen gets the adapter's current data, or null if the adapter does not
			// exist yet.
			intentMember.putExtra("data", adapter != null ? adapter.getData() : null);
			startActivityForResult(intentMember, 100);
			break;
		}
		case R.id.ll_photo:
		case R.id.ll_photo_gridview: {
			intent = new Intent(this, ImageListActivity.class);
			intent.putExtra("group", group.taldelorGroup);
			intent.putExtra("type", "1");
			startActivityForResult(intent, 200);
			break;
		}
		case R.id.ll_teamor: {
			// Any online state other than 1 sends the user to the login guide instead of opening a
			// chat with the owner.
			if (api.isOnline()!=1) {
				Intent login = new Intent(TeamInfoActivity.this, LoginGuideActivity.class);
				startActivity(login);
				return;
			}
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("user",
					api.getUserDetail(new TaldelorUser(group.taldelorGroup.getOwnerAccount()), true));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	ArrayList<Fight> data;
	Match5 mAdapter;

	@Override
	public void OnModify(int code, int folderId) {

	}

	/**
	 * Copies the reply into the existing list, so the adapter holding it sees the change; a null
	 * list clears the rows. Replies with a nonzero code leave the rows as they are.
	 */
	@Override
	public void GetList(int code, ArrayList<Fight> data) {
		if (code == 0) {
			if (this.data == null)
				this.data = new ArrayList<Fight>();
			this.data.clear();

			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					this.data.add(data.get(i));
				}
			}
			if (mAdapter == null) {
				mAdapter = new Match5(TeamInfoActivity.this, this.data);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void SetSupport(int code, Fight data) {

	}

	@Override
	public void Save(int code) {

	}

	@Override
	public void Cancel(int code) {

	}

	@Override
	public void SetFight(int code) {

	}

	/**
	 * Adapter for the recent-match rows, backed directly by the list it is given.
	 */
	public class Match5 extends BaseAdapter {

		Context mContext;
		ArrayList<Fight> mData;

		public Match5(Context context, ArrayList<Fight> data) {

			mData = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder stored as the view tag.
			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.team_info_match5_item, null);
				convertView.setTag(vHolder);

				vHolder.img1 = (ImageView) convertView.findViewById(R.id.img_1);
				vHolder.img2 = (ImageView) convertView.findViewById(R.id.img_2);

				vHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
				vHolder.txt_place = (TextView) convertView.findViewById(R.id.txt_place);

				vHolder.txt_name1 = (TextView) convertView.findViewById(R.id.txt_name1);
				vHolder.txt_name2 = (TextView) convertView.findViewById(R.id.txt_name2);
				vHolder.txt_score = (TextView) convertView.findViewById(R.id.txt_score);
				vHolder.txt_result = (TextView) convertView.findViewById(R.id.txt_result);
				vHolder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
				convertView.setTag(vHolder);
			} else
				vHolder = (ViewHolder) convertView.getTag();
			// Both badges are reset to the placeholder first, so a recycled row never shows the
			// previous match's icons while an empty icon is skipped or a load is pending.
			vHolder.img1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
			vHolder.img2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
			Fight item = (Fight) getItem(position);
			
			if (item.getIcon1()!=null&&!item.getIcon1().equals("")) ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
			.loadImage(item.getIcon1(), vHolder.img1);
			if (item.getIcon2()!=null&&!item.getIcon2().equals("")) ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
			.loadImage(item.getIcon2(), vHolder.img2);

			vHolder.txt_date.setText(item.getStarttime());
			vHolder.txt_place.setText(item.getPlacename());
			vHolder.txt_name1.setText(item.getName1());
			vHolder.txt_name2.setText(item.getName2());
			String score = item.getScore();

			String result = "-";
			if (score == null || score.equals("")) {
				score = "-";
			} else {
				// A full-width colon is normalised first, e.g. "3：1" becomes "3:1", and the first
				// number is compared with the second. A higher first number gives 胜 on red, equal
				// numbers give 平 on green, and a lower one gives 负 on gray.
				String[] temp = score.replace("：", ":").split(":");
				try {
					int A = Integer.valueOf(temp[0]);
					int B = Integer.valueOf(temp[1]);
					if (A > B) {
						result = "胜";
						vHolder.ll_bg.setBackgroundColor(Color.RED);
					} else if (A == B) {
						result = "平";
						vHolder.ll_bg.setBackgroundColor(Color.GREEN);
					} else {
						result = "负";
						vHolder.ll_bg.setBackgroundColor(Color.GRAY);
					}
				} catch (Exception e) {
					result = "-";
				}
			}

			vHolder.txt_score.setText(score);
			vHolder.txt_result.setText(result);

			return convertView;
		}

		/**
		 * Holds the views of one match row so getView skips repeated lookups.
		 */
		class ViewHolder {
			ImageView img1, img2;
			TextView txt_date, txt_place, txt_name1, txt_name2, txt_score, txt_result;
			LinearLayout ll_bg;
		}
	}
}
