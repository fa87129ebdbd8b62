/*
 * Builds a form for a new post in the group whose id arrives in the "id" extra. initView asks
 * ServerDiscuss for the group's post types, and OnGetDiscussTitle fills the type lists and
 * preselects the first. The image grid is backed by mData, whose "" entry is the add cell: tapping
 * it opens a bottom dialog, then the multi-picker for result 100. Tapping an image removes it. OK
 * sends Create with the text, group id and chosen type id. OnCreateDiscuss then uploads the images
 * on a worker thread under the new post id and closes the screen.
 */
package com.melraria.quanzi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quasatro.api.ServerDiscuss;
import com.base.BaseActivity;
import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.bean.DiscussType;
import com.data.adapter.SelectImageAdapter;
import com.dialog.BottomDialog;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.util.UploadFileUtil;
import com.zenrovex.football.R;
import com.zhy.imageloader.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateDiscussActivity extends BaseActivity implements ServerDiscuss.OnRequestDiscussListener{

	TextView txt_content;
	TextView txt_type;
	Button ok;
	ServerDiscuss sdApi;
	GridView gv_images;
	BottomDialog selectDailog;
	SelectImageAdapter adapter;
	private String id;
	/**
	 * Index into both mTypeModelData and mTypeData; -1 means no type, and then Create receives ""
	 * as the type id.
	 */
	private int typeIndex = -1;
	String fixStart = "属于：";
	private int type = 0;
	/**
	 * Counts images only; mData holds them plus the "" cell, so the held image count is
	 * mData.size() - 1.
	 */
	private int maxCount = 8;
	TaldelorUser user;
	/**
	 * mData holds picked paths plus the "" add cell; mTipData holds the bottom-dialog choices;
	 * mTypeData holds type names in the same order as mTypeModelData.
	 */
	ArrayList<String> mData,mTipData,mTypeData;
	ArrayList<DiscussType> mTypeModelData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_discuss);
		id = getIntent().getStringExtra("id");
		user = api.getLoginUser();
		sdApi = new ServerDiscuss();
		// The listener is registered before initView because initView requests the type list,
		// whose answer comes back through OnGetDiscussTitle.
		sdApi.addListener(this);
		initView();

	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		
		mTipData = new ArrayList<String>();
		mTipData.add("选择相册");
		
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_type = (TextView) findViewById(R.id.txt_type);	
		gv_images = (GridView) findViewById(R.id.gv_images);
		//添加默认第一张的空标识图片
		if(mData==null){
			mData = new ArrayList<String>();
			mData.add("");
		}
		if(adapter==null){
			adapter = new SelectImageAdapter(this, mData);
		}
		gv_images.setAdapter(adapter);

		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "" cell opens the picker; any other cell is an image path and is removed at
				// once without confirmation.
				if (mData.get(position).equals(""))
					// 选择图片或者视频
					openPicOrMoive();
				else {
					mData.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		//获取主题列表
		sdApi.getDiscussTitle(id);
		txt_type.setOnClickListener(this);
	}

	
	/**
	 * 选择图片或者视频
	 */
	private void openPicOrMoive() {
		selectDailog = new BottomDialog(this,mTipData);
		selectDailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
			@Override
			public void onClick(View v, int which) {
				selectDailog.dismiss();
				
				//更改类型，类型发生了变化，重置所有内容
				if(type!=which){
					mData.clear();
					adapter.notifyDataSetChanged();
					type = which;
				}
				
				if(type==0){
					
					// Example: with 8 images mData has 9 entries, 9 - 1 == 8, so only the toast
					// shows; with 3 images the picker gets max 8 and count 3.
					if(mData.size()-1==maxCount){
						ToastUtil.show(CreateDiscussActivity.this, "最多上传"+maxCount+"张图片.");
					}else{
						//多选支持上传最多maxCount张图片
						Intent intent = new Intent(CreateDiscussActivity.this, MainActivity.class);
						intent.putExtra("max", maxCount);
						intent.putExtra("count", mData.size()-1);
						startActivityForResult(intent, 100);
					}
				}
			}
		});
		selectDailog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// An empty text is accepted only when at least one image is held; size 1 means only
			// the "" cell is present.
			if(txt_content.getText().toString().equals("")&&mData.size()==1){
				ToastUtil.show(this, "亲,至少说一句吧.");
			}else{
				// The button stays disabled until OnCreateDiscuss answers, so one tap makes at
				// most one Create request.
				v.setEnabled(false);
				ProgressDialogUtil.show(this);
				sdApi.Create(txt_content.getText().toString(),id,
						typeIndex == -1 ? "" : mTypeModelData.get(typeIndex).getId() + "",user);
			}
			break;
		case R.id.txt_type:
			//选择帖子分类
			selectDailog = new BottomDialog(this, mTypeData);
			selectDailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {
				@Override
				public void onClick(View v, int which) {
					typeIndex = which;
					txt_type.setText(fixStart + mTypeData.get(which));
					selectDailog.dismiss();
				}
			});
			selectDailog.show();

			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&data!=null&&data.getStringArrayListExtra("list")!=null){
			// Inserting at size() - 1 keeps the "" cell last: ["a",""] plus ["b","c"] gives
			// ["a","b","c",""]. The request code is not checked.
			mData.addAll(mData.size()-1, data.getStringArrayListExtra("list"));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetDiscussGroup(int code, ArrayList<DiscussGroup> data) {
		
	}

	@Override
	public void OnGetDiscussTitle(int code, DiscussTitle data) {
		// Only code 0 rebuilds the lists; any other code leaves the previous types and typeIndex
		// in place.
		if (code == 0) {
			if (mTypeData == null) {
				mTypeData = new ArrayList<String>();
				mTypeModelData = new ArrayList<DiscussType>();
			}
			// Both lists are cleared and refilled together so one index names the same type in
			// each.
			typeIndex = -1;
			mTypeData.clear();
			mTypeModelData.clear();

			if (data != null && data.getItems() != null) {
				for (int i = 0; i < data.getItems().size(); i++) {
					mTypeModelData.add(data.getItems().get(i));
					mTypeData.add(data.getItems().get(i).getName());
				}
			}
			// The first type is preselected, so a post has a type whenever the server returned at
			// least one.
			if(mTypeData.size()>0){
				typeIndex = 0;
				txt_type.setText(fixStart+mTypeData.get(0));
			}
		}
	}

	@Override
	public void OnGetDiscussList(int code, int max, int min,
			ArrayList<DiscussList> data, ArrayList<DiscussList> dataCount) {

	}

	@Override
	public void OnGetDiscussList(int code, DiscussList data) {
		
	}

	@Override
	public void OnDelete(int code, final int id) {

		
	}

	@Override
	public void OnCreateDiscuss(int code, final int id) {

		if(code==0){
			// Images are uploaded only after the server returns the new post id. The "" cell is
			// skipped, and the screen closes after the upload attempt; a failed upload is told to
			// the user, as the post stands without its images.
			new Thread() {
				public void run() {
					try {
						List<File> fileList = new ArrayList<File>();
						for (int i = 0; i < mData.size(); i++) {
							if (!mData.get(i).equals("")) {
								fileList.add(new File(mData.get(i)));
							}
						}
						// The new post id from the Create answer goes with the files as a string,
						// together with the user name and the upload path.
						UploadFileUtil.sendDataByHttpClientPost(
								MyApplication.path, user.getName(), id + "",
								-10, fileList);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(CreateDiscussActivity.this, "图片上传失败!");
							}
						});
					}
					// This runs after the upload whether it threw or not, so the screen closes in
					// both cases.
					ProgressDialogUtil.dismiss();
					CreateDiscussActivity.this.finish();
				};
			}.start();
			// The result is set before the worker thread finishes the activity, so the caller
			// receives RESULT_OK.
			setResult(RESULT_OK);
		}else{
			// the post was not made: the form may be sent again
			ok.setEnabled(true);
			ProgressDialogUtil.dismiss();
			ToastUtil.show(this, sdApi.getMessage());
		}
	}

}
