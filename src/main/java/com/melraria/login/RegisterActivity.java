/*
 * Creates an account and then logs the new user in. The register button runs checkData and, if it
 * passes, posts a message to mHandler, which submits a ServerUser registration whose code reaches
 * OnRegister. On code 0 the screen saves the name without a password, adds mDelegate to
 * TaldelorAPI and starts TaldelorService with a login action. mDelegate.onLogin then sets
 * RESULT_OK and leaves, either to IndexActivity or back to the caller depending on from. mDelegate
 * is added only after a successful registration and removed in onDestroy.
 */
package com.melraria.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerUser;
import com.quasatro.api.ServerUserListener;
import com.base.BaseActivity;
import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;
import com.taldelor.TaldelorService;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements ServerUserListener{
	
	EditText txtName;
	EditText txtPwd;
	EditText txtPwd2;
	Button btn_reg;
	
	/**
	 * Read from the "from" extra. The value 1 sends a successful login to IndexActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP; anything else just finishes.
	 */
	int from=-1;//1-index
	
	ServerUser serverApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		serverApi=new ServerUser(this);
		serverApi.addOnServerUserListener(this);
		from=getIntent().getIntExtra("from", -1);
		intiView();
	}
	/**
	 * For what == 1, the name and password are read from the fields when the message is handled
	 * and submitted through MyService. The result comes back in OnRegister.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				serverApi.Register(txtName.getText().toString(),txtPwd.getText().toString());
				MyService.getInstance().submit(serverApi);
				break;
			default:
				break;
			}
		}
	};
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onLogin(int code, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
			// Codes 0 and 5 count as success, as on the login screen. saveUser is passed the
			// password but stores none.
			if (code != 0 && code!=5) {
				Toast.makeText(RegisterActivity.this, "登录失败 code=" + code, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				saveUser(txtName.getText().toString(), txtPwd.getText().toString());
				if (code == 2) {
					Toast.makeText(RegisterActivity.this, "您当前处于离线状态", Toast.LENGTH_SHORT).show();
				} else if(code == 0||code == 5){
					Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				}
				setResult(RESULT_OK);
				if(from==1){
					Intent i=new Intent(RegisterActivity.this,IndexActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}else{
					finish();
				}
			}
		}
		@Override
		public void onLogout(int code) {
		}
		@Override
		public void onReconnecting(int code, TaldelorUser currentLoginUser) {
		}
	};
	
	private void intiView() {
		ToastUtil.back(RegisterActivity.this, findViewById(R.id.btn_back));
		((TextView)findViewById(R.id.activity_title)).setText("用户注册");
		
		btn_reg = (Button) findViewById(R.id.btn_reg);
		txtName = (EditText) findViewById(R.id.txt_username);
		txtPwd = (EditText) findViewById(R.id.txt_userpsd);
		txtPwd2 = (EditText) findViewById(R.id.txt_userpsd2);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkData()){
					ProgressDialogUtil.show(RegisterActivity.this);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Checks stop at the first failure, so only one message shows: name 5-15 characters, password
	 * 6-18, a matching confirmation, then the mix rule. For example "abc" fails the name length,
	 * while "abc123" with a matching confirmation passes.
	 */
	private boolean checkData(){
		boolean valid=false;
		if(txtName.getText().toString().equals("")){
			ToastUtil.show(this, "请输入用户名!");
		}else if((txtName.getText().length()<5)||(txtName.getText().length()>15)){
			ToastUtil.show(this, "用户名5-15个字符!");
		}else{
			if(txtPwd.getText().toString().equals("")){
				ToastUtil.show(this, "请输入密码!");
			}else if((txtPwd.getText().length()<6)||(txtPwd.getText().length()>18)){
				ToastUtil.show(this, "密码6-18个字符!");
			}else{
				if(txtPwd2.getText().toString().equals("")){
					ToastUtil.show(this, "请输入确认密码!");
				}else if(!txtPwd2.getText().toString().equals(txtPwd.getText().toString())){
					ToastUtil.show(this, "两次密码输入不相同!");
				}else{
					int complexity=0;
					// The lookahead rejects a password made only of digits, only of letters or
					// only of the listed symbols. The main part allows only word characters and
					// those symbols, so a space also fails. "123456" and "abcdef" fail; "abc123"
					// passes.
					Pattern p = Pattern.compile("(?!^(\\d+|[a-zA-Z]+|[~!@#$%^_.&*?]+)$)^[\\w~!@#$%\\^_.&*?]+$");
					Matcher m = p.matcher(txtPwd.getText().toString());
					if(m.matches()){
						 complexity++;
					}
					if(complexity>0){
						valid=true;
					}else{
						ToastUtil.show(this, "密码过于简单,必须包含数字、字母或特殊字符中的两种!");
					}
				}
			}
		}
		return valid;
	}
	
	
	

    @Override
    protected void onDestroy() {
        TaldelorAPI.getInstance().removeListener(mDelegate);
        super.onDestroy();
    }
    /**
     * An OK result for request code 100 is passed up to this screen's caller, and this screen
     * closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&requestCode==100){
            setResult(RESULT_OK);
			finish();
        }
    }
    /**
     * Writes into the same "login_config" file and keys that LoginActivity.getUser reads. An empty
     * name writes nothing.
     */
    public void saveUser(String mUsername, String mPassword) {
		if (TextUtils.isEmpty(mUsername))
			return;
		SharedPreferences sp = getSharedPreferences("login_config", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("username", mUsername);
		// No password is kept: only the login screen's remember box asks for that
		edit.putString("password", null);

			// With the password cleared, LoginActivity.initView finds a null password and skips
			// its automatic login.
			edit.commit();
	}

	/**
	 * This and the remaining ServerUserListener callbacks are empty; the screen reacts only to
	 * OnRegister.
	 */
	@Override
	public void OnServerLogin() {
		
	}

	@Override
	public void OnRegister(int code) {
        // The progress dialog from the register tap is dismissed before either branch.
        ProgressDialogUtil.dismiss();
		if (code == 0) {
			// mDelegate is added before the service is started, so it is already registered when
			// the login begins.
			TaldelorAPI.getInstance().addListener(mDelegate);
			saveUser(txtName.getText().toString(), txtPwd.getText().toString());
			Intent toService = new Intent(getBaseContext(), TaldelorService.class);
			toService.setAction("gotyeim.login");
			toService.putExtra("name", txtName.getText().toString());
			startService(toService);
		}
		// 注册失败，显示错误信息
		else
		{
			ToastUtil.show(RegisterActivity.this,serverApi.getMessage());
		}
	}

	@Override
	public void OnGetNear(int code, ArrayList<TaldelorUserProxy> users,
			ArrayList<TaldelorGroupProxy> groups) {
		
	}

	@Override
	public void OnGetCount(int code, int count) {
		
	}
	
}
