/*
 * Offers a choice between logging in and registering, opening LoginActivity or RegisterActivity
 * with request code 100. When either returns RESULT_OK for that code, this screen passes RESULT_OK
 * to its own caller and closes. A successful login or registration therefore unwinds both screens.
 */
package com.melraria.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseActivity;
import com.util.ToastUtil;
import com.zenrovex.football.R;

public class LoginGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_guide);
		initView();
	}
	
	private void initView(){
		ToastUtil.back(LoginGuideActivity.this, findViewById(R.id.btn_back));
		
		((TextView)findViewById(R.id.activity_title)).setText("登录/注册");
		
		Button btnLogin=(Button)findViewById(R.id.btn_for_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginGuideActivity.this, LoginActivity.class);
				// The caller's "from" value is forwarded, defaulting to 0. RegisterActivity gets
				// none, so its own default of -1 applies there.
				intent.putExtra("from",  getIntent().getIntExtra("from", 0));
				startActivityForResult(intent, 100);
			}
		});
		
		Button btnReg=(Button)findViewById(R.id.btn_for_reg);
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginGuideActivity.this, RegisterActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&requestCode==100){
            setResult(RESULT_OK);
			finish();
        }
    }

}
