/*
 * Signs a user in and remembers the credentials. A tap on login, or an automatic attempt when
 * saved credentials exist, validates the fields and posts a message to mHandler, which submits a
 * ServerUser login. OnServerLogin then saves the user and starts TaldelorService with a login
 * action, whose outcome arrives at mDelegate.onLogin. A successful onLogin asks for the friend
 * list, and onGetFriendList finally leaves the screen. Credentials live in the private preferences
 * file named by CONFIG, written by saveUser and read by getUser.
 */
package com.melraria.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasatro.api.MyService;
import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerUser;
import com.quasatro.api.ServerUserListener;
import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;
import com.taldelor.TaldelorService;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements ServerUserListener{
	
	/**
	 * 用来存储账号密码的文件
	 */
	public final static String CONFIG = "login_config";
	
	
	/**
	 * Read from the "from" extra in onCreate, with -1 when it is absent. Only the value 1 changes
	 * behaviour: onGetFriendList then opens IndexActivity over a cleared stack instead of
	 * finishing.
	 */
	int from=-1;//1-index
	
	EditText mEdtName;
	EditText mEdtPsd;
	Button mButLogin;
	Button mButLogout;
	
	CheckBox btn_reb;
	
	/**
	 * Credentials of the current attempt. initView seeds them from preferences and checkUser
	 * overwrites them from the fields. mHandler reads them to build the request, and onLogin reads
	 * them to save the user.
	 */
	String mUsername;
	String mPassword;
	
	ImageButton btn_clear1,btn_clear2;
	
	/**
	 * Created in onCreate with this activity as its listener, so server results come back through
	 * OnServerLogin.
	 */
	ServerUser serverApi;
	
	/**
	 * Added to TaldelorAPI in onCreate and again after a server login succeeds; removed in
	 * onDestroy.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onLogin(int code, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
			// Codes 0 and 5 both count as success. Any other code only shows the failure toast and
			// leaves the form open. The progress dialog shown by LoginSys is dismissed first
			// either way.
			if (code != 0 && code!=5) {
				Toast.makeText(LoginActivity.this, "登录失败 code=" + code, Toast.LENGTH_SHORT).show();
			} else{
				ReNameHelper.setNick(user.getName(), user.getNickname());
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				saveUser(mUsername, mPassword);
			
				if (code == 2) {
					Toast.makeText(LoginActivity.this, "您当前处于离线状态", Toast.LENGTH_SHORT).show();
				} else if(code == 0||code == 5){
					ReNameHelper.setNick(user.getName(), user.getNickname());
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				}
				// The result is set here, but the activity only closes in onGetFriendList, after
				// the friend list requested below arrives.
				setResult(RESULT_OK);
				ReNameHelper.setNick(user.getName(), user.getNickname());
				TaldelorAPI.getInstance().reqFriendList();
			}
		}
		
		@Override
		public void onLogout(int code) {
			Log.d("taldelor", "onLogout");
		}

		@Override
		public void onReconnecting(int code, TaldelorUser currentLoginUser) {
			Log.d("taldelor", "onReconnecting");
		}

		@Override
		public void onGetFriendList(int code, List<TaldelorUser> mList) {
			// Each friend's nick goes to ReNameHelper. A null list skips this but still leaves the
			// screen.
			if(mList!=null){
				for(int i=0;i<mList.size();i++){
					ReNameHelper.setNick(mList.get(i).getName(), mList.get(i).getNickname());
				}
			}
			if(from==1){
				Intent i=new Intent(LoginActivity.this,IndexActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else{
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaldelorAPI.getInstance().addListener(mDelegate);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
	
		serverApi=new ServerUser(this);
		serverApi.addOnServerUserListener(this);
		
		from=getIntent().getIntExtra("from", -1);
		
		// Any non-zero state counts as already logged in: the service is started and the screen
		// closes without showing the form.
		int state = TaldelorAPI.getInstance().isOnline();
		Log.d("login", "state=" + state);
		if (state != 0) {
			Intent toService = new Intent(this, TaldelorService.class);
			startService(toService);
			finish();
		} else
			initView();
		
	}
	
	public void initView(){
		ToastUtil.back(LoginActivity.this, findViewById(R.id.btn_back));
		
		((TextView)findViewById(R.id.activity_title)).setText("用户登录");
		
		mButLogin=(Button)findViewById(R.id.btn_login);
		btn_clear1=(ImageButton)findViewById(R.id.btn_clear1);
		btn_clear2=(ImageButton)findViewById(R.id.btn_clear2);
		btn_reb=(CheckBox)findViewById(R.id.btn_reb);
		
		mEdtName=(EditText)findViewById(R.id.txt_username);
		mEdtPsd=(EditText)findViewById(R.id.txt_userpsd);
		
		// Elements 0 and 1 are the saved name and password; either is null if it was never stored.
		String[] user = getUser(this);
		
		
		String hasUserName = user[0];
		String hasPassWord = user[1];
	
		mUsername=hasUserName;
		mPassword=hasPassWord;
		
		// The watchers are attached before the saved values are set below, so that setText also
		// fires them and shows the clear buttons for prefilled fields.
		mEdtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(!mEdtName.getText().toString().equals("")){
					btn_clear1.setVisibility(View.VISIBLE);
				}
				else{
					btn_clear1.setVisibility(View.GONE);
				}
			}
		});
		
		mEdtPsd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(!mEdtPsd.getText().toString().equals("")){
					btn_clear2.setVisibility(View.VISIBLE);
				}
				else{
					btn_clear2.setVisibility(View.GONE);
				}
			}
		});
		
		btn_clear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtName.setText("");
				v.setVisibility(View.GONE);
			}
		});
		
		btn_clear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdtPsd.setText("");
				v.setVisibility(View.GONE);
			}
		});
		
		if(mUsername!=null){
			mEdtName.setText(hasUserName);
		}
		if(mPassword!=null){
			mEdtPsd.setText(hasPassWord);
		}
		
		mButLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginSys(); 
			}
		});
		
		// Auto-login: a saved name "player1" and password "secret12" (lengths 7 and 8, both over
		// 5) start LoginSys at once. A password saved as null because the remember box was off
		// stops it.
		if (hasUserName != null && hasPassWord != null && hasUserName.length()>5 && hasPassWord.length()>5) {
			LoginSys();
		}
		
	}
	
	/**
	 * checkUser copies the fields into mUsername and mPassword first. When it fails, it has
	 * already shown its toasts and nothing is sent.
	 */
	public void LoginSys(){
		if (checkUser()) {
			View view = getWindow().peekDecorView();
			if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputmanger != null)
				inputmanger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
			ProgressDialogUtil.show(this);
			// The request itself is built in mHandler once this message is processed.
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Only what == 1 is handled. It wraps mUsername and mPassword in a TaldelorUserProxy, loads it
	 * into serverApi and hands serverApi to MyService; the result arrives through OnServerLogin.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TaldelorUserProxy u = new TaldelorUserProxy();
				u.setName(mUsername);
				u.setPwd(mPassword);
				serverApi.Login(u);
				MyService.getInstance().submit(serverApi);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Both fields are checked even when the first fails, so two toasts can appear together.
	 */
	private boolean checkUser() {
		mUsername = mEdtName.getText().toString();
		mPassword = mEdtPsd.getText().toString();
		boolean valid = true;
		if (mUsername == null || mUsername.length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		if (mPassword == null || mPassword.length() == 0) {
			Toast.makeText(this, "请输入登陆密码", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}
	
	/**
	 * An empty name returns without writing anything. The "reb" flag and the commit run after
	 * either password branch, so the checkbox state is stored whenever a name is.
	 */
	public void saveUser(String mUsername, String mPassword) {
		if (TextUtils.isEmpty(mUsername))
			return;
		SharedPreferences sp = getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("username", mUsername);
		// The password is kept (for the next start's login) only when the remember box is ticked
		if (TextUtils.isEmpty(mPassword) || !btn_reb.isChecked()) {
			edit.putString("password", null);
		} else
			edit.putString("password", mPassword.trim());
			edit.putString("reb", btn_reb.isChecked() ? "1" : "0");
			edit.commit();
	}
	
	/**
	 * Takes a Context so it works without an instance of this activity. Returns name, password and
	 * reb in that order, with null for unsaved values and "1" as the default reb.
	 */
	public static String[] getUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG, Activity.MODE_PRIVATE);
		String name = sp.getString("username", null);
		String password = sp.getString("password", null);
		String reb = sp.getString("reb", "1");
		return new String[] { name, password, reb };
	}
	
	@Override
	protected void onDestroy() {
		// Removes the delegate added in onCreate, including when onCreate closed the screen at
		// once.
		TaldelorAPI.getInstance().removeListener(mDelegate);
		super.onDestroy();
	}
	
	// MARK: ServerUserListener
	@Override
	public void OnServerLogin() {
		// State code 1 means the server login succeeded; the progress dialog then stays up until
		// mDelegate.onLogin dismisses it. Any other code clears the password field and shows
		// serverApi.getCodeMessage().
		if(serverApi.getLoginStateCode()==1){
			// 保存地址
			serverApi.saveLocation(mUsername, MyApplication.location);
			TaldelorAPI.getInstance().addListener(mDelegate);
			// The password saved here is the trimmed field text, not mPassword.
			saveUser(mUsername, mEdtPsd.getText().toString().trim());
			Intent toService = new Intent(getBaseContext(), TaldelorService.class);
			toService.setAction("gotyeim.login");
			toService.putExtra("name", mUsername);
			startService(toService);
		}else{
			ProgressDialogUtil.dismiss();
			mEdtPsd.setText("");
			ToastUtil.show(this,serverApi.getCodeMessage());
		}
	}
	/**
	 * Required by ServerUserListener; these callbacks do nothing on this screen.
	 */
	@Override
	public void OnRegister(int code) {
		
	}

	@Override
	public void OnGetNear(int code, ArrayList<TaldelorUserProxy> users,
			ArrayList<TaldelorGroupProxy> groups) {
		
	}

	@Override
	public void OnGetCount(int code, int count) {
		
	}
}
