/*
 * Lets the user compose a post from text, emoticons and images, and choose an image folder for it.
 * onCreate registers the activity with a ServerSituation and a ServerImage, reads the "type" and
 * "fid" extras, and asks for the folder list of either the group or the logged-in user;
 * OnGetImageFolder then fills the spinner. Pressing OK posts message 1 to myHandler, which calls
 * Save. OnSaveSituation uploads the chosen images on a background thread and posts message 999 a
 * second later, which closes the dialog and finishes the activity.
 */
package com.melraria.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasatro.api.ServerImage;
import com.quasatro.api.ServerSituation;
import com.quasatro.api.ServerSituationListener;
import com.base.BaseActivity;
import com.bean.Folder;
import com.bean.ImagePath;
import com.bean.Situation;
import com.data.adapter.SelectImageAdapter;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.util.UploadFileUtil;
import com.view.ExpressionRelativeLayout;
import com.zenrovex.football.R;
import com.zhy.imageloader.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateSituationActivity extends BaseActivity implements
		ServerSituationListener, ServerImage.OnServerImageListenter {

	Activity ac;
	SelectImageAdapter adapter;
	TaldelorUser user;
	TaldelorGroup group;

	ProgressDialogUtil dialog;
	Spinner folderlist;
	EditText input_text;
	LinearLayout ll_expression;
	/**
	 * Image paths shown in the grid. The list always ends with one "" entry that acts as the
	 * add-images tile: it is created in initView, picked images are inserted before it, and
	 * clicking it opens the picker instead of removing it. So a size of 1 means that no image has
	 * been chosen.
	 */
	ArrayList<String> mData;
	ImageView iv_pictrue;
	TextView txt_title;
	/**
	 * Parallel lists filled together in OnGetImageFolder, so index i of each describes the same
	 * folder. Spinner positions index into both lists.
	 */
	ArrayList<String> mFolder = new ArrayList<String>();
	ArrayList<Integer> mFolderId = new ArrayList<Integer>();
	/**
	 * Holds a folder id, not a spinner position. It is the value passed to the image upload.
	 */
	int selected = 0;

	ServerSituation ssApi;
	ServerImage siApi = new ServerImage();

	/**
	 * Overwritten from the intent in onCreate. Only "1" switches to group mode; "fid" names the
	 * folder to preselect and is compared as text with each folder id.
	 */
	String type = "0";
	String folderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_situation);

		ssApi = new ServerSituation(this);
		ssApi.addListener(this);

		siApi.addListener(this);

		ac = this;
		user = TaldelorAPI.getInstance().getLoginUser();
		type = getIntent().getStringExtra("type");
		folderId = getIntent().getStringExtra("fid");
		initView();
	}

	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));

		txt_title = (TextView) findViewById(R.id.txt_title);
		// Only an empty type changes the title. A null type keeps the title from the layout.
		if (type != null && type.equals("")) {
			txt_title.setText("上传照片");
		}

		// group is read only in this branch, so in user mode it stays null and Save receives a
		// null group.
		if (type != null && type.equals("1")) {
			group = (TaldelorGroup) getIntent().getSerializableExtra("group");

			siApi.GetImageFolder(group);
		} else {
			siApi.GetImageFolder(user);
		}

		folderlist = (Spinner) findViewById(R.id.folderlist);
		ll_expression = (LinearLayout) findViewById(R.id.ll_expression);
		iv_pictrue = (ImageView) findViewById(R.id.iv_pictrue);
		iv_pictrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExpressionLayout();
			}
		});

		input_text = (EditText) findViewById(R.id.txt_content);
		input_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_expression.setVisibility(View.GONE);
			}
		});
		ExpressionRelativeLayout expressionLayout = (ExpressionRelativeLayout) findViewById(R.id.erl_expression);
		expressionLayout.addEditText(input_text);

		GridView gv = (GridView) findViewById(R.id.gv_images);
		if (mData == null) {
			mData = new ArrayList<String>();
			mData.add("");
		}
		if (adapter == null) {
			adapter = new SelectImageAdapter(this, mData);
		}
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "" tile opens the picker with request 100, whose result arrives in
				// onActivityResult. Any other tile is removed at once.
				if (mData.get(position).equals("")) {
					Intent intent = new Intent(CreateSituationActivity.this,
							MainActivity.class);
					startActivityForResult(intent, 100);
				} else {
					mData.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The post is rejected only when both the text is empty and the list holds nothing
				// but the add tile.
				if (input_text.getText().toString().equals("")
						&& mData.size() <= 1) {
					ToastUtil.show(CreateSituationActivity.this,
							"至少说句话或是上传一张照片吧!");
					return;
				} else {
					// The save is sent through myHandler with what = 1 instead of being called
					// directly. OK stays disabled until the save fails.
					v.setEnabled(false);
					ProgressDialogUtil.showProgress(ac, "正在保存动态.");
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			}
		});

	}

	private void showExpressionLayout() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Toggles between the emoticon panel and the soft keyboard so that only one of them is
		// shown at a time.
		if (ll_expression.getVisibility() == View.VISIBLE) {
			imm.showSoftInput(input_text, 0);
			ll_expression.setVisibility(View.GONE);
		} else {
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			ll_expression.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles message 1, which sends the save, and message 999, which closes the dialog and the
	 * screen after a successful save.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				ProgressDialogUtil.dismiss();
				ac.finish();
				break;
			case 1:
				ssApi.Save(user, group, input_text.getText().toString());
				break;

			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null
				&& data.getStringArrayListExtra("list") != null) {
			// Inserts at size() - 1 so the "" add tile stays last. For example, ["a", ""] plus
			// ["b", "c"] gives ["a", "b", "c", ""].
			mData.addAll(mData.size() - 1, data.getStringArrayListExtra("list"));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetSituation(int code, int MaxId, int MinId,
			ArrayList<Situation> data, ArrayList<Situation> update) {

	}

	@Override
	public void OnDeleteSituation(int code, ArrayList<String> deletedIDList) {
	}

	@Override
	public void OnEditSituation(int code, Situation data) {
	}

	@Override
	public void OnCommentSituation(int code, Situation data) {
	}

	@Override
	public void OnSaveSituation(int code, final Situation data) {
		ProgressDialogUtil.dismiss();
		if (code == ServerSituation.State.SUCCESS.getValue()) {
			// size() > 1 means that at least one real path exists besides the add tile.
			if (mData != null && mData.size() > 1) {
				ProgressDialogUtil.showProgress(ac, "正在准备后台上传照片.");
				new Thread(){
					public void run() {
						try {
							List<File> fileList=new ArrayList<File>();
							// Skips the "" tile and turns every other entry into a File.
							for (int index = 0; index < mData.size(); index++) {
								if (!mData.get(index).equals("")) {
									fileList.add(new File(mData.get(index)));
								}
							}
							// Sends the files together with the user name, the new situation's id
							// and the folder id currently in selected. Failures are only printed,
							// so the screen closes either way.
							UploadFileUtil.sendDataByHttpClientPost(MyApplication.path,
									user.getName(),
									String.valueOf(data.getId()), selected, fileList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

			}
			setResult(RESULT_OK);
			Message msg = new Message();
			msg.what = 999;
			// Delaying by 1000 ms lets the upload thread start before message 999 dismisses the
			// progress dialog and finishes the activity.
			myHandler.sendMessageDelayed(msg, 1000);

		} else {
			// OK was disabled when the save was sent; it is enabled again so the post can be retried.
			findViewById(R.id.ok).setEnabled(true);
			ToastUtil.show(this, "保存动态失败!");
		}
	}

	@Override
	public void OnCreateFolder(int code, ArrayList<Folder> data) {
	}

	@Override
	public void OnModify(int code, int folderId) {
	}

	@Override
	public void OnGetImageFolder(int code, ArrayList<Folder> data) {

		if (data != null) {
			mFolder.clear();
			mFolderId.clear();
			int sindex = 0;
			for (int index = 0; index < data.size(); index++) {
				mFolder.add(data.get(index).getName());
				mFolderId.add(data.get(index).getId());
				// Index 0 sets the default, and a later id equal to folderId overrides it. With
				// ids [5, 8, 9] and fid "8", selected becomes 8 and sindex becomes 1. With a null
				// or unmatched fid, the first folder is used.
				if (index == 0 || mFolderId.get(index).toString().equals(folderId)) {
					selected = mFolderId.get(index);
					sindex = index;
				}
			}
			ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_listview_item, R.id.item_text, mFolder);
			folderlist.setAdapter(folderAdapter);
			folderlist
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selected = mFolderId.get(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			// Moves the spinner to the preselected folder. The listener above keeps selected in
			// step with later user choices.
			folderlist.setSelection(sindex, true);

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

	@Override
	public void OnRequestDelete(int code, int id) {
	}
}
