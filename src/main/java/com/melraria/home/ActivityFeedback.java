/*
 * Collects feedback text and sends it, with the logged-in user's name, through ServerFeedback,
 * then closes once the save callback arrives.
 */
package com.melraria.home;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatro.api.ServerFeedback;
import com.quasatro.api.ServerFeedback.OnRequestFeedback;
import com.base.BaseActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

	/**
	 * 用户反馈
	 */
	public class ActivityFeedback extends BaseActivity  implements OnRequestFeedback{

		ImageView back;
		TextView tx_content;//输入内容
		Button ok;
		ServerFeedback sfApi;
		TaldelorUser user;//账号

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_feedback);
			sfApi=new ServerFeedback ();
			sfApi.addListener(this);
			// The login user is read once here; its name is sent with each feedback submission.
			user=TaldelorAPI.getInstance().getLoginUser();
			initView();
			
		}

		private void initView() {
			ToastUtil.back(ActivityFeedback.this, findViewById(R.id.back)); 

			tx_content=(TextView) findViewById(R.id.txt_content);
			ok=(Button) findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty text sends nothing. The button is disabled before the request, so
					// repeated taps cannot submit the same text again.
					if(!tx_content.getText().toString().equals("")){
						v.setEnabled(false);
						sfApi.save(tx_content.getText().toString(),user.getName());
						
					}
				}
			});
		}
 
		@Override
		public void OnSave(int code) {
			// The thank-you message and finish happen for any result code.
			ToastUtil.show(this, "感谢您的宝贵意见,我们一定不负您的期望!");
			finish();
		}
		
	}
