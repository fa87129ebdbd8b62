/*
 * Shows the same login/register choice as LoginGuideActivity inside TeamMainActivity, reusing the
 * login_guide layout with the back button hidden. Views are wired in onActivityCreated, once
 * getView() is available. A RESULT_OK for request code 100 calls father.initView(), so the host
 * must set father before a result can arrive.
 */
package com.melraria.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.melraria.team.TeamMainActivity;
import com.zenrovex.football.R;

public class LoginGuideFragment extends BaseFragment {
	
	public TeamMainActivity father;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_guide, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK&&requestCode==100){
			father.initView();
		}
	}
	
	private void initView(){
		((TextView)getView().findViewById(R.id.activity_title)).setText("登录/注册");
		((ImageView)getView().findViewById(R.id.btn_back)).setVisibility(View.GONE);
		
		Button btnLogin=(Button)getView().findViewById(R.id.btn_for_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				// Login gets from 0, so LoginActivity just finishes on success. Register gets from
				// 1, so RegisterActivity opens IndexActivity over a cleared stack instead.
				intent.putExtra("from",  0);
				startActivityForResult(intent, 100);
			}
		});
		
		Button btnReg=(Button)getView().findViewById(R.id.btn_for_reg);
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), RegisterActivity.class);
				intent.putExtra("from",  1);
				startActivityForResult(intent, 100);
			}
		});
		
		
	}
	
	
}
