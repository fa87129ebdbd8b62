/*
 * Shows another user's profile: display name, motto, a one-line summary with computed age, avatar
 * and thumbnails of their photo folders, with actions to chat, add or remove them as a friend,
 * move them to a group and report them. Data enters from the "user" intent extra and is then
 * refreshed through the shared chat API, whose delegate callbacks replace the wrapped user and
 * redraw the screen. Network requests are not sent from click handlers directly but posted to
 * mHandler as message codes 1 (move group), 3 (remove friend) and 4 (add friend). The result
 * intent always carries a "reload" flag, which flips to true once a group move succeeds or a
 * removal happens when the caller passed from 100.
 */
package com.melraria.team;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatro.api.ServerGroup;
import com.quasatro.api.ServerGroup.State;
import com.quasatro.api.ServerGroupListener;
import com.quasatro.api.ServerImage;
import com.quasatro.api.ServerImage.OnServerImageListenter;
import com.base.BaseChatActivity;
import com.bean.Folder;
import com.bean.TaldelorUserProxy;
import com.bean.Group;
import com.bean.ImagePath;
import com.data.adapter.ImageListViewAdapter;
import com.melraria.login.SelfInfoActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.ImageHelper;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendInfoActivity extends BaseChatActivity implements
		OnClickListener, ServerGroupListener, OnServerImageListenter {

	private ImageView userIconView;
	private EditText report;
	AlertDialog dialog;
	/**
	 * Wraps the viewed user; it is replaced with a new proxy whenever a fresher copy arrives from
	 * the API, so views must read it at use time rather than cache it.
	 */
	private TaldelorUserProxy user;
	TextView userInfoView;
	TextView userHuitieView;
	TextView userFenxiangView;
	TextView userDongtaiView;
	TextView userFatieView;
	/**
	 * Caller-supplied mode, -1 when absent; only the value 100 changes what happens after a
	 * successful friend removal.
	 */
	private int from;
	/**
	 * Returned to the caller on every finish; "reload" starts false and is set to true only after
	 * a change the caller's list must reflect.
	 */
	Intent retIntent = new Intent();

	ServerGroup serverApi;
	/**
	 * Progress dialog opened when a group choice comes back and dismissed in OnMoveServerGroup.
	 */
	ProgressDialog tipDialog;
	private TaldelorUser currUser; //登陆用户
	private GridView gv_photo;
	TextView txt_photo_count;
	private ImageListViewAdapter imageAdapter;
	/**
	 * Thumbnail paths shared with imageAdapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list.
	 */
	ArrayList<String> mImageData;
	ServerImage siApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the result up front means a plain back press still reports RESULT_OK with reload
		// false.
		retIntent.putExtra("reload", false);
		setResult(RESULT_OK, retIntent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_info);
		TaldelorUser temp = (TaldelorUser) getIntent().getSerializableExtra("user");
		this.user = new TaldelorUserProxy(temp);
		siApi = new ServerImage();
		siApi.addListener(this);

		api.addListener(mDelegate);

		serverApi = new ServerGroup(this);
		serverApi.addServerGroupListener(this);

		from = getIntent().getIntExtra("from", -1);

		// Asks for fresh details by name; if a user comes back it supersedes the intent copy,
		// otherwise the intent copy is shown until onGetUserDetail delivers one.
		TaldelorUser tempUser = api.getUserDetail(new TaldelorUser(user.taldelorUser
				.getName()), true);
		currUser = api.getLoginUser();
		if (tempUser != null) {
			this.user = new TaldelorUserProxy(tempUser);
		}
		// Viewing one's own profile hides the whole friend-action bar.
		if (currUser.getName().equals(user.taldelorUser.getName())) {
			findViewById(R.id.ll_function).setVisibility(View.GONE);
		}
		initView();

		setValue();
	}

	/**
	 * Binds views and listeners and sets every visibility that depends on friendship; it is re-run
	 * after add-friend or blocklist changes so those buttons match the new state, and each run
	 * also re-requests the photo folders.
	 */
	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		txt_photo_count = (TextView) findViewById(R.id.txt_photo_count);

		findViewById(R.id.ll_photo)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FriendInfoActivity.this,
								ImageListActivity.class);
						intent.putExtra("name", user.taldelorUser.getName());
						intent.putExtra("type", "0");
						startActivityForResult(intent, 200);
					}
				});
		// The null checks keep the same list and adapter across repeated initView calls, so a
		// re-run only rebinds rather than losing loaded thumbnails.
		if (mImageData == null) {
			mImageData = new ArrayList<String>();
		}
		if (imageAdapter == null) {
			imageAdapter = new ImageListViewAdapter(this, mImageData, 0);
		}
		gv_photo.setAdapter(imageAdapter);
		// Asynchronous; the answer arrives in OnGetImageFolder.
		siApi.GetImageFolder(user.taldelorUser);
		findViewById(R.id.back).setOnClickListener(this);
		userInfoView = (TextView) findViewById(R.id.user_info);
		userInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendInfoActivity.this,
						SelfInfoActivity.class);
				// from 1 is sent only when the profile belongs to someone other than the logged-in
				// user.
				if (!currUser.getName().equals(user.taldelorUser.getName())) {
					intent.putExtra("from", 1);
				}
				intent.putExtra("type", "0");
				intent.putExtra("user", user.taldelorUser);
				startActivity(intent);
			}
		});

		userDongtaiView = (TextView) findViewById(R.id.user_dongtai);
		userDongtaiView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(FriendInfoActivity.this,
						FriendSituationActivity.class);
				intent.putExtra("from",
						currUser.getName().equals(user.taldelorUser.getName()) ? 1
								: 0);
				intent.putExtra("user", user.taldelorUser);
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});

		userFatieView = (TextView) findViewById(R.id.count_fatie);
		userHuitieView = (TextView) findViewById(R.id.count_huitie);
		userFenxiangView = (TextView) findViewById(R.id.count_fenxiang);

		LinearLayout ll_addfriend = (LinearLayout) findViewById(R.id.ll_addfriend);
		if (user.taldelorUser.isFriend()) {
			ll_addfriend.setVisibility(View.GONE);
		} else {
			ll_addfriend.setVisibility(View.VISIBLE);
		}
		ll_addfriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFriend();
			}
		});

		LinearLayout ll_chart = (LinearLayout) findViewById(R.id.ll_chart);
		ll_chart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转到个性化聊天
				Intent intent = new Intent(FriendInfoActivity.this,
						ChatActivity.class);
				intent.putExtra("user", user.taldelorUser);
				// CLEAR_TOP brings an existing chat screen forward instead of stacking a second
				// one, and this profile closes behind it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Button menu_option = (Button) findViewById(R.id.menu_option);
		if (user.taldelorUser.isFriend()) {
			menu_option.setVisibility(View.VISIBLE);
			menu_option.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Built fresh on each press; the field is kept so onMenuClick and
					// onActivityResult can dismiss it later.
					dialog = new AlertDialog.Builder(FriendInfoActivity.this)
							.create();
					dialog.show();
					dialog.getWindow().setContentView(R.layout.dialog_friends_info_opr);
					dialog.getWindow().findViewById(R.id.btn_group).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											onMenuClick(v);
										}
									});
					dialog.getWindow().findViewById(R.id.btn_fuck).setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											onMenuClick(v);
										}
									});
					dialog.getWindow().findViewById(R.id.btn_delete).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									onMenuClick(v);
								}
							});
					dialog.getWindow().findViewById(R.id.dialog_cancel)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			});
		} else {
			menu_option.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the three buttons of the friend options dialog, closing that dialog first in every
	 * case.
	 */
	public void onMenuClick(View v) {
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.btn_delete:
			new AlertDialog.Builder(FriendInfoActivity.this)
					.setTitle("提示")
					.setMessage("确定删除好友吗？")
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ProgressDialogUtil.showProgress(
											FriendInfoActivity.this, "正在删除好友.");
									// Removal goes through mHandler code 3; the progress dialog
									// shown here is dismissed in onRemoveFriend.
									Message msg = new Message();
									msg.what = 3;
									mHandler.sendMessage(msg);

								}
							}).setNegativeButton("取消", null).create().show();
			break;
		case R.id.btn_group:
			dialog.dismiss();
			Intent iGroup = new Intent(this, SelectGroupActivity.class);
			iGroup.putExtra("user", user.taldelorUser);
			// The chosen group comes back in onActivityResult under request code 100.
			startActivityForResult(iGroup, 100);
			break;
		case R.id.btn_fuck:
			final AlertDialogUtil dialogFuck = new AlertDialogUtil(this);
			dialogFuck.setTitle("举报好友");
			dialogFuck.setEditContent("", "描述一下原因.", 4);
			dialogFuck.setConfirmClickListener("举报", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogFuck.cancel();
					ToastUtil.show(FriendInfoActivity.this, "举报成功!");
				}
			});
			dialogFuck.setCancelClickListener("取消", null);
			dialogFuck.show();
			break;
		}
	}

	/**
	 * Callbacks from the chat API; a code of 0 means success, and each success replaces the
	 * wrapped user with the one returned.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onGetUserDetail(int code, TaldelorUser user) {
			if (code == 0) {
				FriendInfoActivity.this.user = new TaldelorUserProxy(user);
				setValue();
			}
		}

		@Override
		public void onAddFriend(int code, TaldelorUser user) {
			// Dismissed before checking the code so the progress from addFriend closes on both
			// success and failure.
			ProgressDialogUtil.dismiss();
			if (code == 0) {
				FriendInfoActivity.this.user = new TaldelorUserProxy(user);
				ToastUtil.show(FriendInfoActivity.this, "添加好友成功!");
				// Re-running initView hides the add button and shows the options menu now that
				// isFriend has changed.
				initView();
				
			} else {
				ToastUtil.show(FriendInfoActivity.this, "添加好友失败!");
			}
		}

		@Override
		public void onAddBlocked(int code, TaldelorUser user) {
			if (code == 0) {
				FriendInfoActivity.this.user = new TaldelorUserProxy(user);
				ToastUtil.show(FriendInfoActivity.this.getBaseContext(), "成功把"
						+ user.getName() + "加入黑名单");
				ProgressDialogUtil.dismiss();
				initView();
			} else {
				ToastUtil.show(FriendInfoActivity.this.getBaseContext(), "抱歉，没能把"
						+ user.getName() + "加入黑名单");
				ProgressDialogUtil.dismiss();
			}
		}

		@Override
		public void onRemoveFriend(int code, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
			if (code != 0) {
				ToastUtil.show(FriendInfoActivity.this, "删除好友失败!");
				return;
			}
			// For caller mode 100 the removed user is moved into the fixed default group and the
			// caller is told to reload; any other caller just gets the screen closed with reload
			// left as it was.
			if (from == 100) {
				serverApi.MoveGroup(FriendInfoActivity.this.user.taldelorUser
						.getName(), "我的好友", currUser.getName());

				retIntent.removeExtra("reload");
				retIntent.putExtra("reload", true);
				setResult(RESULT_OK, retIntent);
				finish();
				ToastUtil.show(FriendInfoActivity.this, "删除成功!");
			} else {
				finish();
			}
		}

		@Override
		public void onRemoveBlocked(int code, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
			if (code == 0) {
				FriendInfoActivity.this.user = new TaldelorUserProxy(user);
				ToastUtil.show(FriendInfoActivity.this.getBaseContext(), "成功把"
						+ user.getName() + "移除黑名单");
				initView();
			} else {
				ToastUtil.show(FriendInfoActivity.this.getBaseContext(), "抱歉，没能把"
						+ user.getName() + "移除黑名单");
			}
		}
	};

	/**
	 * Fills the header: nickname, or login name when the nickname is null or empty, then motto,
	 * then a space-joined summary of gender, age, province, city and position in that order,
	 * leaving out empty parts and the city when it equals the province.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void setValue() {
		((TextView) findViewById(R.id.name)).setText((user.taldelorUser
				.getNickname() == null || user.taldelorUser.getNickname().equals(
				"")) ? user.taldelorUser.getName() : user.taldelorUser.getNickname());

		if (user.getMotto() != null && !user.getMotto().equals("")) {
			((TextView) findViewById(R.id.user_motto)).setText(user.getMotto());
		} else {
			((TextView) findViewById(R.id.user_motto)).setText("");
		}

		String text = "";
		if (user.getGender() != null && !user.getGender().equals("")) {
			text += user.getGender() + " ";
		}
		if (user.getBirthday() != null && !user.getBirthday().equals("")) {
			String age = "";
			if (!user.getBirthday().equals("")) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				Date now = new Date();
				// If parsing fails, date keeps the current time, so the computed age comes out as
				// 0.
				try {
					date = format.parse(user.getBirthday());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Year difference, lowered by one when this year's birthday is still ahead; e.g.
				// years 34 apart with today's month earlier than the birth month gives 33.
				int tempAge = now.getYear() - date.getYear();
				// not yet had this year's birthday
				if (now.getMonth() < date.getMonth()
						|| (now.getMonth() == date.getMonth() && now.getDate() < date.getDate())) {
					tempAge = tempAge - 1;
				}
				age = String.valueOf(tempAge) + "岁";
			}
			text += age + " ";
		}
		if (user.getProvincename() != null && !user.getProvincename().equals("")) {
			text += user.getProvincename() + " ";
		}
		if (user.getCityname() != null && !user.getCityname().equals("")
				&& !user.getCityname().equals(user.getProvincename())) {
			text += user.getCityname() + " ";
		}
		if (user.getPlayposition() != null && !user.getPlayposition().equals("")) {
			text += user.getPlayposition() + " ";
		}
		((TextView) findViewById(R.id.id)).setText(text);

		this.userIconView = (ImageView) findViewById(R.id.user_icon);
		ImageHelper.setIcon(userIconView, user.taldelorUser);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops API callbacks from reaching a destroyed activity and its views.
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_icon:
		case R.id.btn_text:

			// A friend opens the chat and closes this screen; anyone else gets an add-friend
			// attempt instead.
			if (user.taldelorUser.isFriend()) {

				// 跳转到个性化聊天
				Intent intent = new Intent(FriendInfoActivity.this,
						ChatActivity.class);
				intent.putExtra("user", user.taldelorUser);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				addFriend();
			}
			break;
		default:
			break;
		}
	}

	// 添加好友
	private void addFriend() {
		TaldelorUser userLogin = TaldelorAPI.getInstance().getLoginUser();
		if (user.taldelorUser.getName().equals(userLogin.getName())) {
			Toast.makeText(this, "不能添加自己", Toast.LENGTH_SHORT).show();
		} else if (api.isOnline() != 1) {
			ToastUtil.show(this, "您还没有登录,请先登录!");
		} else {
			ProgressDialogUtil.showProgress(this, "正在加为好友...");
			try {
				mHandler.sendEmptyMessage(4);

			} catch (Exception ex) {
				ToastUtil.show(FriendInfoActivity.this.getApplicationContext(),
						ex.getMessage());
			}

		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(report.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an intent, such as backing out of a picker, are ignored.
		if (data != null) {
			switch (requestCode) {
			case 100:
				// Progress stays up until OnMoveServerGroup reports the move; the group name is
				// carried to mHandler in the message bundle.
				tipDialog = ProgressDialog.show(this, null, null);
				dialog.dismiss();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("groupname", data.getStringExtra("groupname"));
				msg.setData(bundle);
				msg.what = 1;
				mHandler.sendMessage(msg);
				break;
			case 200:
				// The image list screen may have changed photos, so the folder summary is fetched
				// again.
				siApi.GetImageFolder(user.taldelorUser);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the API requests for codes 1, 3 and 4 on the main thread's queue after the triggering
	 * click or result handler has returned.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				serverApi.MoveGroup(user.taldelorUser.getName(), msg.getData()
						.getString("groupname"), currUser.getName());
				break;
			case 3:
				api.reqRemoveFriend(user.taldelorUser);
				break;
			case 4:
				try {
				api.reqAddFriend(user.taldelorUser);
				} catch(Exception ex) {
					ToastUtil.show(FriendInfoActivity.this.getApplicationContext(), ex.getMessage());
				}
				break;
			}
		};
	};

	@Override
	public void OnGetServerGroup(int stateCode, Group gp) {
	}

	@Override
	public void OnServerCreateGroup(int stateCode, Group gp) {
	}

	@Override
	public void OnServerDeleteGroup(int code, Group gp) {
	}

	@Override
	public void OnMoveServerGroup(int stateCode) {
		// Null check covers moves started from onRemoveFriend, where no tip dialog was shown.
		if (tipDialog != null)
			tipDialog.dismiss();
		// Only a successful move marks the result for reload; failures leave the flag as it was.
		if (stateCode == State.SUCCESS.getValue()) {
			retIntent.removeExtra("reload");
			retIntent.putExtra("reload", true);
			setResult(RESULT_OK, retIntent);
		}
	}

	@Override
	public void OnEditServerGroup(int stateCode, Group gp) {
	}

	@Override
	public void OnValidGroupName(int stateCode, boolean valid) {

	}

	@Override
	public void OnCreateFolder(int stateCode, ArrayList<Folder> folderList) {

	}

	@Override
	public void OnDeleteFolder(int stateCode) {

	}

	@Override
	public void OnModify(int stateCode, int folderId) {

	}

	/**
	 * Sums the image counts of all folders and uses the first image of each non-empty folder as
	 * its thumbnail; e.g. counts 3, 0 and 2 give a total of 5 and two thumbnails.
	 */
	@Override
	public void OnGetImageFolder(int stateCode, ArrayList<Folder> folderList) {
		int nCount = 0;
		// On a failed call or null list the thumbnails stay as they were, but the count shows 0
		// and the grid is hidden.
		if (stateCode == 0 && folderList != null) {
			if (mImageData == null) {
				mImageData = new ArrayList<String>();
			}
			mImageData.clear();
			for (int i = 0; i < folderList.size(); i++) {
				if (folderList.get(i).getCount() > 0) {
					nCount += folderList.get(i).getCount();
					mImageData.add(folderList.get(i).getImageList().get(0)
							.getPath());
				}
			}
			imageAdapter.notifyDataSetChanged();
		}
		txt_photo_count.setText(String.valueOf(nCount) + "张照片");
		if (nCount == 0) {
			gv_photo.setVisibility(View.GONE);
		} else {
			gv_photo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnCreateImage(int stateCode, int id) {

	}

	@Override
	public void OnGetImages(int stateCode, ArrayList<ImagePath> imageList) {

	}

	@Override
	public void OnDeleteImage(int stateCode) {

	}
}
