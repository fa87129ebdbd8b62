/*
 * Opens on the post-creation layout with a ServerDiscuss client that reports to this screen, and
 * reads the "id" extra. initView and every listener callback have empty bodies, so no server
 * answer changes what is shown.
 */
package com.melraria.quanzi;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.quasatro.api.ServerDiscuss;
import com.base.BaseActivity;
import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * 详情页面
 *
 */
public class DiscussContentActivity extends BaseActivity implements ServerDiscuss.OnRequestDiscussListener{

	ListView lv_list;
	ServerDiscuss sdApi;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_discuss);
		id = getIntent().getStringExtra("id");
		sdApi = new ServerDiscuss();
		sdApi.addListener(this);
		initView();

	}

	private void initView() {
	
	}


	@Override
	public void OnGetDiscussGroup(int code, ArrayList<DiscussGroup> data) {
		
	}

	@Override
	public void OnGetDiscussTitle(int code, DiscussTitle data) {
		
		
	}

	@Override
	public void OnGetDiscussList(int code, int max, int min,
			ArrayList<DiscussList> data, ArrayList<DiscussList> dataCount) {
	}

	@Override
	public void OnGetDiscussList(int code, DiscussList data) {
		
		
	}

	@Override
	public void OnDelete(int code, int id) {

		
	}

	@Override
	public void OnCreateDiscuss(int code, int id) {

		
	}

}
