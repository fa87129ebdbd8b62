/*
 * Lets the user create a new team, or edit one passed as the "team" extra. create() builds a
 * TaldelorGroup inside a TaldelorGroupProxy from the form fields. When editing, it calls
 * reqModifyGroupInfo, and mDelegate.onModifyGroupInfo then updates ServerTeam, uploads the icon
 * and finishes. When creating, it stores the group in tempGroup and asks ServerTeam.getTeamCount
 * whether the name is taken; OnGetTeamCount then calls createGroup, and mDelegate.onCreateGroup
 * uploads the icon, sends invitations, registers the team with ServerTeam.Create and finishes. A
 * cropped icon is written to tempFile, and isModifyIcon records that one was chosen.
 */
package com.melraria.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasatro.api.ServerTeam;
import com.base.BaseChatActivity;
import com.bean.TaldelorGroupProxy;
import com.bean.Team;
import com.dialog.BottomDialog;
import com.dialog.ProvinceDialog;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorGroupType;
import com.taldelor.api.TaldelorUser;
import com.util.BitmapUtil;
import com.util.PathUtil;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.util.UploadFileUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateTeamActivity extends BaseChatActivity implements
		View.OnClickListener, ServerTeam.OnServerTeamListener {

	private ImageView set_group_head;
	private Button btn_select, btn_prov, btn_city, btn_zone, btn_create, btn_pl;
	private EditText input_group_name, input_group_info;
	private CheckBox need_validate;
	private ArrayList<String> plList;
	ProvinceDialog provDailog;
	BottomDialog dailog;

	ArrayList<String> selectUser;
	TaldelorUser my;

	/**
	 * Target file for the cropped icon. It is named with the creation time and used both for the
	 * group call and for the separate upload.
	 */
	private File tempFile;

	/**
	 * Non-null only when an existing team is being edited. onCreateGroup sets it to the new group
	 * so that updateTeamIcon can read its id.
	 */
	TaldelorGroupProxy team;
	ProgressDialogUtil tipDailog;
	ServerTeam stApi;

	/**
	 * Group built by the latest create() in creation mode. It is cleared first, so OnGetTeamCount
	 * always creates the group from the last submit.
	 */
	TaldelorGroup tempGroup;

	boolean isModifyIcon = false;// 是否修改了球队头像

	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onModifyGroupInfo(int code, TaldelorGroup group) {
			if (tipDailog != null) {
				ProgressDialogUtil.dismiss();
			}
			if (code != 0) {
				btn_create.setEnabled(true);
				ToastUtil.show(CreateTeamActivity.this, "修改失败!");
				return;
			}
			// The server team record is updated only after the group change has succeeded. A
			// failure re-enables the button and stays on the screen.
			stApi.Update(group);
			setResult(RESULT_OK);
			updateTeamIcon();

			Toast.makeText(CreateTeamActivity.this, "修改成功.", Toast.LENGTH_SHORT)
					.show();

			finish();
		}

		@Override
		public void onCreateGroup(int code, TaldelorGroup group) {
			if (tipDailog != null) {
				ProgressDialogUtil.dismiss();
			}
			if (code != 0) {
				btn_create.setEnabled(true);
				ToastUtil.show(CreateTeamActivity.this, "球队创建失败!");
				return;
			}
			team = new TaldelorGroupProxy(group);
			updateTeamIcon();
			// isSave keeps the invitations and ServerTeam.Create to a single run, even if
			// onCreateGroup is called again while the screen is still open.
			if (!isSave) {
				isSave = true;
				if (selectUser != null && selectUser.size() > 0) {
					Iterator<String> itm = selectUser.iterator();
					while (itm.hasNext()) {
						String m = itm.next();
						// Each user picked through request 200 is invited to the new group with a
						// message containing the creator's nickname.
						api.inviteUserToGroup(new TaldelorUser(m), group,
								my.getNickname() + "邀请你加入球队.赶快来一起玩耍吧!");
					}
				}
				stApi.Create(group.getGroupID(), group.getGroupName(),
						my.getName());
			}
			Toast.makeText(CreateTeamActivity.this, "球队创建成功!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	};
	boolean isSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_team);
		tempFile = new File(PathUtil.getAppFIlePath() + System.currentTimeMillis() + ".jpg");
		// Creates the parent directory so the crop activity can write to tempFile.
		tempFile.getParentFile().mkdirs();
		api.addListener(mDelegate);
		stApi = new ServerTeam();
		stApi.addListener(this);

		// Must be read before initView, because initData uses team to decide between edit mode and
		// create mode.
		TaldelorGroup fromTeam = (TaldelorGroup) getIntent().getSerializableExtra("team");
		if (fromTeam != null) {
			team = new TaldelorGroupProxy(fromTeam);
		}

		my = api.getLoginUser();
		initView();

	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		selectUser = new ArrayList<String>();

		// Six fixed labels for the bottom dialog. A choice is copied as text into btn_pl, and
		// create() passes that text to setPl.
		plList = new ArrayList<String>();
		plList.add("一周两次");
		plList.add("一周一次");
		plList.add("两周一次");
		plList.add("一月一次");
		plList.add("偶尔");
		plList.add("其他");

		set_group_head = (ImageView) findViewById(R.id.set_group_head);
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		btn_prov = (Button) findViewById(R.id.btn_prov);
		btn_city = (Button) findViewById(R.id.btn_city);
		btn_zone = (Button) findViewById(R.id.btn_zone);
		btn_create = (Button) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);
		input_group_name = (EditText) (findViewById(R.id.input_group_name));
		input_group_info = (EditText) findViewById(R.id.input_group_info);
		btn_pl = (Button) findViewById(R.id.btn_pl);

		need_validate = (CheckBox) findViewById(R.id.need_validate);

		dailog = new BottomDialog(this, plList);
		dailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {

			@Override
			public void onClick(View v, int which) {
				btn_pl.setText(plList.get(which));
				dailog.dismiss();
			}
		});
		btn_pl.setOnClickListener(this);

		provDailog = new ProvinceDialog(this);
		btn_prov.setOnClickListener(this);
		btn_city.setOnClickListener(this);
		btn_zone.setOnClickListener(this);
		set_group_head.setOnClickListener(this);

		provDailog
				.setOnAreaSelectedListener(new ProvinceDialog.OnAreaSelectedListener() {

					@Override
					public void OnSelected(String data) {
						// The dialog returns "province,city,zone". The three parts fill the three
						// area buttons in that order.
						String[] list = data.split(",");
						btn_prov.setText(list[0]);
						btn_city.setText(list[1]);
						btn_zone.setText(list[2]);
					}
				});

		initData();
	}

	// 初始化资料(有可能是修改资料)
	private void initData() {
		if (team != null) {
			input_group_name.setText(team.taldelorGroup.getGroupName());
			input_group_info.setText(team.getMotto());
			btn_city.setText(team.getCity());
			btn_pl.setText(team.getPl());

			btn_prov.setText(team.getProv());
			btn_zone.setText(team.getZone());
			need_validate.setChecked(team.taldelorGroup.isNeedAuthentication());

			// A team created without an icon has none.
			Bitmap icon = team.taldelorGroup.getIcon() == null ? null : BitmapUtil.getBitmap(team.taldelorGroup.getIcon()
					.getPath());
			if (icon != null) {
				set_group_head.setImageBitmap(icon);
			}

			// In edit mode the button changes its label and invitations are hidden, because only
			// onCreateGroup sends invitations.
			btn_create.setText("修改");

			btn_select.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_group_head:

			// Asks a picker for a 5:5 crop saved as JPEG into tempFile. The result comes back with
			// request code 100.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 5);
			intent.putExtra("aspectY", 5);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_pl:
			dailog.show();
			break;

		case R.id.btn_prov:
		case R.id.btn_city:
		case R.id.btn_zone:
			provDailog.show();
			break;
		case R.id.btn_select:
			Intent intentSelect = new Intent(this, SelectUserToTeamActivity.class);
			intentSelect.putStringArrayListExtra("member", selectUser);
			startActivityForResult(intentSelect, 200);
			break;
		case R.id.btn_create:
			setResult(RESULT_OK);
			if (input_group_name.getText().toString().trim().equals("")) {
				ToastUtil.show(this, "请输入球队名称!");
				return;
			}
			if (btn_prov.getText().toString().trim().equals("")) {
				ToastUtil.show(this, "请选择活动地区!");
				return;
			}
			// Disabled against double submission. It is re-enabled when the name turns out to be
			// taken or the creation fails.
			v.setEnabled(false);
			create();
			break;
		default:
			break;
		}
	}

	private void create() {
		String groupName = input_group_name.getText().toString();
		// When editing, the existing group id is copied onto the new object. The icon path stays
		// empty unless a new icon was picked, in which case tempFile is sent.
		if (groupName != null && !"".equals(groupName)) {
			tipDailog = new ProgressDialogUtil();
			ProgressDialogUtil.showProgress(this, "正在保存球队....");
			boolean needAuth = need_validate.isChecked();


			String info = "";

			TaldelorGroup toCreate = new TaldelorGroup();
			toCreate.setGroupName(groupName);
			toCreate.setOwnerType(TaldelorGroupType.TaldelorGroupTypePublic);
			toCreate.setNeedAuthentication(needAuth);
			toCreate.setInfo(info);

			TaldelorGroupProxy groupProxy = new TaldelorGroupProxy(toCreate);
			groupProxy.setMotto(input_group_info.getText().toString());
			groupProxy.setCity(btn_city.getText().toString());
			groupProxy.setPl(btn_pl.getText().toString());
			groupProxy.setProv(btn_prov.getText().toString());
			groupProxy.setZone(btn_zone.getText().toString());
			// Called after all the setters, once every proxy field is in place, and before the
			// wrapped group is sent.
			groupProxy.initInfo();
			tempGroup = null;
			if (team != null) {
				groupProxy.taldelorGroup.setGroupID(
						team.taldelorGroup.getGroupID());
				String path = "";
				if (isModifyIcon) {
					path = tempFile.getPath();
				}
				api.reqModifyGroupInfo(groupProxy.taldelorGroup,
						path);
			} else {// 创建
				tempGroup = groupProxy.taldelorGroup;
				stApi.getTeamCount(groupName, my.getName());
			}
		} else {
			Toast.makeText(this, "请输入球队名字!", Toast.LENGTH_SHORT).show();
		}

	}

	private void updateTeamIcon() {
		if (isModifyIcon) {
			// Runs only when a new icon was chosen. The upload uses "team_" plus the group id and
			// the constant arguments as given. Errors are only printed.
			new Thread() {
				public void run() {
					try {
						List<File> fileList=new ArrayList<File>();
						fileList.add(tempFile);
						UploadFileUtil.sendDataByHttpClientPost(MyApplication.path,
								"team_" + team.taldelorGroup.getGroupID(),
								"", -8, fileList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Otherwise a closed screen would still answer later group callbacks.
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						tempFile.getPath(), set_group_head);
				isModifyIcon = true;
				break;
			case 200:// 选择邀请成员
				// "member" is a comma-separated list of users, and empty parts are skipped. For
				// example, "a,,b" gives [a, b] and a button label count of 2.
				String mList[] = data.getStringExtra("member").split(",");
				selectUser.clear();
				for (int index = 0; index < mList.length; index++) {
					if (!mList[index].equals("")) {
						selectUser.add(mList[index]);
					}
				}
				btn_select.setText("邀请球员(" + selectUser.size() + ")");
				break;
			}
		}
	}

	@Override
	public void OnGetTeamListener(int code, Team team) {

	}

	@Override
	public void OnGetTeamCount(int code, int id) {
		// code 0 with id 0 means no team has this name yet, so the group is created, with the icon
		// path only if an icon was picked. A nonzero id means the name is taken. A nonzero code
		// means the lookup failed. In both of those cases the dialog is closed and the button
		// re-enabled.
		if (code == 0) {
			if (id == 0) {
				if (isModifyIcon) {
					api.createGroup(tempGroup, tempFile.getPath());
				} else {
					api.createGroup(tempGroup, "");// 没有修改icon,不需要上传路径
				}
			} else {
				if (tipDailog != null) {
					ProgressDialogUtil.dismiss();
				}
				btn_create.setEnabled(true);
				ToastUtil.show(this, "该球队已经存在了.");
			}
		} else {
			if (tipDailog != null) {
				ProgressDialogUtil.dismiss();
			}
			btn_create.setEnabled(true);
			ToastUtil.show(this, "球队创建失败!");
		}
	}

	@Override
	public void OnCreateTeamListener(int code, int tId) {

	}

	@Override
	public void OnModifyTeamItemListener(int code, Team team) {

	}

	@Override
	public void OnDeleteTeamItemListener(int code, Team team) {

	}

	@Override
	public void OnGetTeamList(int code, ArrayList<Team> data) {

	}
}
