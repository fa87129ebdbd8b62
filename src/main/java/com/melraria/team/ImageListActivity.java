/*
 * Lists photo albums in a grid, and lets the user create, rename, delete, open and upload into
 * them. The albums belong either to a user (type "0") or to a group (any other type), and getData
 * fetches them through ServerImage.GetImageFolder. onCreate sets isCanModify when the user views
 * their own albums or owns the group. That flag gates the create button and the long-press menu. A
 * menu choice is posted to mHandler, which opens the rename or delete dialog. Server callbacks
 * then refill mData or call getData again. Group member lists arrive through mDelegate, which
 * re-runs setBtnVisiable.
 */
package com.melraria.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatro.api.ServerImage;
import com.base.BaseChatActivity;
import com.bean.Folder;
import com.bean.TaldelorGroupProxy;
import com.bean.ImagePath;
import com.data.adapter.PhotoFolderListAdapter;
import com.dialog.BottomDialog;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListActivity extends BaseChatActivity implements ServerImage.OnServerImageListenter, View.OnClickListener{
	GridView gridView; 
	private PhotoFolderListAdapter adapter; 

	TextView btn_create,btn_upload;
	LinearLayout ll_btn_create,ll_btn_upload;
	/**
	 * The adapter holds this same list, so callbacks clear and refill it in place rather than
	 * replacing it.
	 */
	ArrayList<Folder> mData;
	ServerImage siApi;
	String selectId;
	AlertDialogUtil dialog;
	private TaldelorGroupProxy group;
	String type="0";

	BottomDialog selectDialog;
	boolean isCanModify=false;
	/**
	 * Menu entries: index 0 renames and index 1 deletes, matching the "sid" values mHandler
	 * checks.
	 */
	ArrayList<String> selectList=new ArrayList<String>();
	
	TaldelorUser user;
	TaldelorUser localUser;
	List<TaldelorUser> groupMembers;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_folder_list); 
		selectList.add("编辑");
		selectList.add("删除");

		// mDelegate stays registered until onDestroy removes it.
		api.addListener(mDelegate);
		
		type=getIntent().getStringExtra("type");
		localUser=api.getLoginUser();
		
		siApi=new ServerImage();
		siApi.addListener(this);

		if(type.equals("0")){
			// For user albums, the owner is the user named by the "name" extra, and only that same
			// user may modify.
			user=api.getUserDetail(new TaldelorUser(getIntent().getStringExtra("name")), true);
			if(user.getName().equals(localUser.getName())){
				isCanModify=true;
			}else{
				isCanModify=false;
			}
		}else{
			TaldelorGroup g=(TaldelorGroup) getIntent().getSerializableExtra("group");
			if(g==null){
				// Without a group extra, onCreate returns before initView, so no views or
				// listeners are bound.
				return;
			}
			group =new TaldelorGroupProxy(api.getGroupDetail(new TaldelorGroup(g.getGroupID()), true));
			// The member list reply comes back through mDelegate.onGetGroupMemberList.
			api.reqGroupMemberList(g, 0);
			
			if(g.getOwnerAccount().equals(localUser.getName())){
				isCanModify=true;
			}else{
				isCanModify=false;
			}
		}
 	
		initView();
	}

	@Override
	protected void onDestroy() {
		this.api.removeListener(mDelegate);
		super.onDestroy();
	}
	/**
	 * Shows the create row only when isCanModify is set. It runs from initView for user albums,
	 * and from mDelegate once the member list arrives for groups.
	 */
	private void setBtnVisiable(){
		if(isCanModify){
			ll_btn_create.setVisibility(View.VISIBLE);
		}else {
			if(groupMembers!=null){
				for (TaldelorUser u : groupMembers) {
					if(u.getName().equals(localUser.getName())){
					}
				}
			}
		}
	}
	private void initView(){  
		ToastUtil.back(ImageListActivity.this, this.findViewById(R.id.btn_back));
		btn_create=(TextView) findViewById(R.id.btn_create);
		btn_create.setOnClickListener(this);
		ll_btn_create=(LinearLayout) findViewById(R.id.ll_btn_create);
		ll_btn_upload=(LinearLayout) findViewById(R.id.ll_btn_upload);
		if(type.equals("1")){
			// For groups, button visibility is settled when this member-list reply reaches
			// mDelegate.
			api.reqGroupMemberList(group.taldelorGroup, 0);
		}else{
			setBtnVisiable();
		}
		btn_upload=(TextView) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.id_gridView); 
		if (mData == null) { 
			mData = new ArrayList<Folder>();  
		}  
		if (adapter == null) {  
			adapter = new PhotoFolderListAdapter(ImageListActivity.this, mData);  
		}  
		gridView.setAdapter(adapter);  
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) { 
				Intent intent = new Intent(ImageListActivity.this, PhotoImagesActivity.class);  
				// The album id is passed as a string, together with the owner and type, and the
				// album screen is opened with request code 200.
				intent.putExtra("id", String.valueOf(mData.get(position).getId()));
				intent.putExtra("user", user);
				intent.putExtra("group", group==null?null:group.taldelorGroup);
				intent.putExtra("type", type);
				startActivityForResult(intent,200);
			}  
		}); 
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
				if(isCanModify){
					selectDialog=new BottomDialog(ImageListActivity.this, selectList);
					selectDialog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
						@Override
						public void onClick(View v, int which) {
							// Carries the grid position ("id") and the chosen menu index ("sid")
							// to mHandler.
							Message msg = new Message();
							msg.what=1;
								Bundle b=new Bundle();
								b.putInt("id", position);
								b.putInt("sid", which);
								msg.setData(b);
							mHandler.sendMessage(msg);
						}});
					selectDialog.show();
				}
				// Consumed when the menu shows, so the item click does not also open the album.
				return isCanModify;
			}
		});
		getData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The child's result code is passed on to this screen's caller, with an intent so that the
	    // profile reloads its albums, before any reload.
	    setResult(resultCode, new Intent());
	    super.onActivityResult(requestCode, resultCode, data);
	    // Both request codes, 100 and 200, reload the albums on RESULT_OK, because requestCode is
	    // not checked.
	    if(resultCode==RESULT_OK){
	    	getData();
	    }
	}
	private void getData(){
		if(type.equals("0")){
			// The owner used for the query follows type: the user for "0", otherwise the group.
			siApi.GetImageFolder(user);
		}else{
			siApi.GetImageFolder(group.taldelorGroup);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			dialog=new AlertDialogUtil(ImageListActivity.this);
			dialog.setTitle("创建相册");
			dialog.setCancelClickListener("取消", null);
			dialog.setEditContent("");
			dialog.setConfirmClickListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name leaves the dialog open. A name equal to a loaded album, such
					// as "Trip" when "Trip" already exists, closes the dialog, shows a toast and
					// sends no request.
					if(!dialog.getEditContent().equals("")){
						dialog.cancel();
						for (int i = 0; i < mData.size(); i++) {
							if(mData.get(i).getName().equals(dialog.getEditContent())){
								ToastUtil.show(ImageListActivity.this, "创建失败,相册名称已经存在了!");
								return;
							}
						}
						// User albums pass a null group. Group albums pass the group together with
						// the creator.
						siApi.CreateFolder(localUser,type.equals("0")?null:group.taldelorGroup, dialog.getEditContent());
					}
				}
			});
			dialog.show();
			break;
		case R.id.btn_upload:
			Intent i = new Intent(ImageListActivity.this, CreateSituationActivity.class);
			i.putExtra("type", type);
			if(type.equals("0")){
				i.putExtra("user", user);
			}else{
				i.putExtra("group", group.taldelorGroup);
			}
			startActivityForResult(i,100);
			break;
		default:
			break;
		}
	}

	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final int selectItem=msg.getData().getInt("sid");
				final int id=msg.getData().getInt("id");
				// The position maps to its Folder through the adapter, which reads the same mData
				// list.
				final Folder folder=(Folder) adapter.getItem(id);
				if(selectItem==0){
					dialog=new AlertDialogUtil(ImageListActivity.this);
					dialog.setTitle("编辑");
					dialog.setCancelClickListener("取消", null);
					dialog.setEditContent(folder.getName());
					dialog.setConfirmClickListener("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends a rename only when the trimmed name is non-empty and differs
							// from the current name. For example, "Trip " against "Trip" is
							// ignored.
							if(!dialog.getEditContent().equals("")&&!dialog.getEditContent().trim().equals(folder.getName())){
								dialog.cancel();
								siApi.Modify(folder.getId(), dialog.getEditContent().trim());
							}
						}
					});
					dialog.show();
				}
				if(selectItem==1){
					dialog=new AlertDialogUtil(ImageListActivity.this);
					dialog.setTitle("删除");
					dialog.setCancelClickListener("取消", null);
					dialog.setContent("确定删除相册吗?\r\n删除后相册内的照片将转移到默认相册!");
					dialog.setConfirmClickListener("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							siApi.DeleteFolder(String.valueOf(folder.getId()));
						}
					});
					dialog.show();
				}
				// Closes the bottom menu after either choice has opened its dialog.
				selectDialog.cancel();
				break;
			}
			
		}
	};
	@Override
	public void OnCreateFolder(int code, ArrayList<Folder> data) {
		// Code 0 counts as success. The reply's full album list replaces what is shown, so a new
		// album appears without another fetch.
		if(code==0){
			if(mData==null){

				mData = new ArrayList<Folder>(); 
			}
			mData.clear();
			if(data!=null){
				for (int i = 0; i < data.size(); i++) {
					mData.add(data.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetImageFolder(int code, ArrayList<Folder> data) {
		if(code==0){
			if(mData==null){
				mData = new ArrayList<Folder>(); 
			}
			mData.clear();
			if(data!=null){
				for (int i = 0; i < data.size(); i++) {
					mData.add(data.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetImages(int code, ArrayList<ImagePath> data) {
	}

	@Override
	public void OnCreateImage(int code, int id) {
	}

	@Override
	public void OnDeleteFolder(int code) {
		if(code==0){
			ToastUtil.show(ImageListActivity.this, "删除成功");
			// After a successful delete, the album list is fetched again to reflect the change.
			getData();
		}else{
			ToastUtil.show(ImageListActivity.this, "删除失败");
		}
	}

	@Override
	public void OnDeleteImage(int code) {
	}

	@Override
	public void OnModify(int code, int id) {
		if(code==0){
			ToastUtil.show(ImageListActivity.this, "修改成功");
			getData();
		}else{
			ToastUtil.show(ImageListActivity.this, "修改失败");
		}
		
	}
	
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onGetGroupMemberList(int code, TaldelorGroup group, int pagerIndex,
				List<TaldelorUser> curList, List<TaldelorUser> allList) {
			// Keeps the whole member list for setBtnVisiable to scan.
			groupMembers=allList;
			setBtnVisiable();
		}
	
		
	};
}
