/*
 * Shows the images of one folder in a grid and lets the viewer upload new ones or delete their
 * own. Images come from ServerImage.GetImages and arrive in OnGetImages, which refills the list
 * that the adapter shows. Uploads go through CreateSituationActivity, and a successful result
 * reloads the folder. A delete also triggers a reload once OnDeleteImage reports success. The
 * upload bar is shown when the viewed user is the logged-in user, or after the group member list,
 * delivered through mDelegate, contains the logged-in user.
 */
package com.melraria.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ServerImage;
import com.base.BaseChatActivity;
import com.bean.Folder;
import com.bean.ImagePath;
import com.data.adapter.PhotoImagesAdapter;
import com.dialog.BottomDialog;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoImagesActivity extends BaseChatActivity implements ServerImage.OnServerImageListenter {
	/**
	 * "0" sends the upload to the user; any other value sends it to the group.
	 */
	String type = "0";
	TaldelorUser accessUser;
	TaldelorUser user;
	TaldelorGroup group;
	String folderId;
	RelativeLayout id_bottom_ly;
	GridView gv_images;
	TextView btn_upload;
	/**
	 * The adapter holds this same list, so OnGetImages refills it in place instead of replacing
	 * it.
	 */
	ArrayList<ImagePath> mData;
	PhotoImagesAdapter adapter;
	/**
	 * Labels for the bottom dialog; index 0 is the only entry and means delete.
	 */
	ArrayList<String> del=new ArrayList<>();
	ServerImage siApi = new ServerImage();

	@Override
	public void onDestroy() {
		// Unregisters the delegate added in onCreate so member-list callbacks stop reaching this
		// activity.
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_images);
		// Listeners are registered before initView, which may request the member list. GetImages
		// runs after initView because OnGetImages calls adapter.notifyDataSetChanged, and the
		// adapter is created there.
		siApi.addListener(this);
		api.addListener(mDelegate);
		folderId = this.getIntent().getStringExtra("id");
		accessUser = (TaldelorUser) this.getIntent().getSerializableExtra("user");
		group = (TaldelorGroup) this.getIntent().getSerializableExtra("group");
		user=TaldelorAPI.getInstance().getLoginUser();
		type=this.getIntent().getStringExtra("type");
		initView();
		siApi.GetImages(folderId, "0");
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.btn_back));
		id_bottom_ly = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		gv_images = (GridView) findViewById(R.id.gv_images);
		btn_upload = (TextView) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoImagesActivity.this,
						CreateSituationActivity.class);
				intent.putExtra("type", type);
				if(type.equals("0"))
				  intent.putExtra("user", user);
				else
					intent.putExtra("group", group);
				intent.putExtra("fid", folderId);
				// Request code 100 is not checked in onActivityResult; any RESULT_OK reloads the
				// grid.
				startActivityForResult(intent, 100);
			}
		});
		if (mData == null)
			mData = new ArrayList<ImagePath>();
		if (adapter == null)
			adapter = new PhotoImagesAdapter(this, mData);
		gv_images.setAdapter(adapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the browser for the whole folder; the tapped position is not passed on.
				Intent intent = new Intent(PhotoImagesActivity.this,
						ImageBrowseActivity.class);
				intent.putExtra("id", folderId);
				intent.putExtra("type", "folder");
				startActivity(intent);
			}
		});
		
		gv_images.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//删除
				if(mData.get(position).getUserName().equals(user.getName()))
				{
					del.clear();
					del.add("删除");
					final BottomDialog deleteDialog = new BottomDialog(
							PhotoImagesActivity.this, del);
					deleteDialog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
						@Override
						public void onClick(View v, int which) {
							switch (which) {
							case 0: {
								new AlertDialog.Builder(PhotoImagesActivity.this)
								.setMessage("确定删除照片吗？")
								.setPositiveButton(
										"删除",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();	
												// The id is read from mData when the user confirms,
												// using the position captured at long-press time.
												siApi.DeleteImage(String.valueOf(mData.get(position).getId()));
												deleteDialog.cancel();
											}
										}).setNegativeButton("取消", null).create().show();
							}
								break;			
							}
						}
					});
					deleteDialog.show();
				}
				else
					ToastUtil.show(PhotoImagesActivity.this, "只能删除自己的照片.");
				// Consumed, so the item click does not also open the browser.
				return true;
			}
			
		});
		// With an accessUser, the upload bar is decided now. Otherwise the decision waits until
		// mDelegate receives the member list.
		if (accessUser != null) {
			initFunction();
		} else 
			api.reqGroupMemberList(group, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the child's result code on to this activity's own caller.
		setResult(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		   siApi.GetImages(folderId, "0");
	}

	private void initFunction() {
		if (accessUser != null&&user.getName().equals(accessUser.getName())) {
			id_bottom_ly.setVisibility(View.VISIBLE);
		}
		// isMember is only set by mDelegate after the member list loads.
		if(group!=null&&isMember)
		{
			id_bottom_ly.setVisibility(View.VISIBLE);
		}
	}

	boolean isMember = false;
	/**
	 * Looks for the logged-in user's name in the current member list, then re-runs initFunction.
	 * The loop variable hides the field, so the field is reached through
	 * PhotoImagesActivity.this.user.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onGetGroupMemberList(int code, TaldelorGroup currentGroup,
				int start, List<TaldelorUser> newMemberList,
				List<TaldelorUser> curMemberList) {
			if (curMemberList != null && user != null) {
				for (TaldelorUser user : curMemberList) {
					if (user.getName().equals(PhotoImagesActivity.this.user.getName())) {
						isMember = true;
						break;
					}
				}
				initFunction();
			}
		};
	};

	@Override
	public void OnCreateFolder(int code, ArrayList<Folder> data) {
		
	}

	@Override
	public void OnDeleteFolder(int code) {
		
	}

	@Override
	public void OnCreateImage(int code, int id) {
		
	}

	@Override
	public void OnGetImages(int code, ArrayList<ImagePath> data) {
		// A non-zero code or a null list leaves the grid showing what it had.
		if (code == 0&&data!=null) {
			if (mData == null)
				mData = new ArrayList<ImagePath>();
			mData.clear();
			for (int i = 0; i < data.size(); i++)
				mData.add(data.get(i));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnModify(int code, int id) {
		
	}

	@Override
	public void OnDeleteImage(int code) {
		// On success the folder is fetched again rather than the item being removed locally.
		if(code==0)
		{
			ToastUtil.show(this,"删除成功!");
			siApi.GetImages(folderId, "0");
		}
	}

	@Override
	public void OnGetImageFolder(int code, ArrayList<Folder> data) {
		
	}

}
