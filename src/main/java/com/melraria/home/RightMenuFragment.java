/*
 * Runs the slide-out side panel, which shows the current user's name and avatar and sends taps to
 * the about, feedback, login or profile screens. The hosting activity calls initLoginView with the
 * current user, or null. That call fills the name and avatar and remembers the user. The delegate
 * is registered in onActivityCreated and removed in onDestroy, and it redraws that avatar whenever
 * a media download finishes. Views are looked up on the activity rather than on the fragment's own
 * view, so initLoginView must not run before onActivityCreated has filled those fields.
 */
package com.melraria.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseFragment;
import com.bean.TaldelorUserProxy;
import com.melraria.login.LoginGuideActivity;
import com.melraria.login.SelfInfoActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.util.ImageCache;
import com.zenrovex.football.R;

public class RightMenuFragment extends BaseFragment implements View.OnClickListener {

	TaldelorAPI api = TaldelorAPI.getInstance();

	TextView my_name;
	ImageView right_btn_login;

	/**
	 * Last user handed to initLoginView, possibly null; the download callback reads it to know
	 * whose avatar to redraw.
	 */
	TaldelorUserProxy currUser;

	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onLogin(int code, TaldelorUser loginUser) {
		}

		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			// When a media download finishes, this reapplies the avatar of the user last passed to
			// initLoginView, if one was.
			if (getActivity().isTaskRoot() && currUser != null) {
				ImageCache.getInstance().setIcom(right_btn_login,
						currUser.taldelorUser);
			}
		}

	};



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the framework adds the returned view to
		// container itself.
		return inflater.inflate(R.layout.home_right_sil,
				container, false);
	}

	@Override
	public void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Registered here and removed in onDestroy, so download callbacks reach this fragment from
		// activity creation until the fragment is destroyed.
		api.addListener(mDelegate);
		my_name = (TextView) getActivity().findViewById(R.id.my_name);
		right_btn_login = (ImageView) getActivity().findViewById(
				R.id.right_btn_login);

		getActivity().findViewById(R.id.ll_about).setOnClickListener(this);
		getActivity().findViewById(R.id.ll_feedback).setOnClickListener(this);
		right_btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any code other than 1 from isOnline counts as logged out and goes to the login
				// guide; a logged-in tap opens the profile screen with the current login user and
				// the extras that screen reads.
				if (api.isOnline() != 1) {
					Intent intent = new Intent(getActivity(),
							LoginGuideActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SelfInfoActivity.class);
					intent.putExtra("from", 0);
					intent.putExtra("loginout", 1);
					intent.putExtra("user", api.getLoginUser());
					startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void initLoginView(TaldelorUserProxy user) {
		currUser=user;
		if (user != null) {
			// Name fallback order is the wrapped user's nickname, then the proxy's own nick, then
			// the account name; an empty nickname with nick "Ace" shows "Ace".
			if (user.taldelorUser.getNickname() != null
					&& !user.taldelorUser.getNickname().isEmpty()) {
				my_name.setText(user.taldelorUser.getNickname());
			} else if (user.getNick() != null && !user.getNick().isEmpty()) {
				my_name.setText(user.getNick());
			} else {
				my_name.setText(user.taldelorUser.getName());
			}
			// Resets to the default head icon before ImageCache is asked for this user's avatar,
			// so a previous user's picture is replaced.
			right_btn_login.setImageResource(R.drawable.head_icon_user);
			ImageCache.getInstance().setIcom(right_btn_login, user.taldelorUser);
		} else {
			my_name.setText(R.string.no_login);
			right_btn_login.setImageResource(R.drawable.head_icon_user);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_about:
			Intent about = new Intent(getActivity(), ActivityAbout.class);
			startActivity(about);
			break;
		case R.id.ll_feedback:
			// Feedback needs a login: logged-out users go to the login guide, without the "from"
			// extra that the avatar tap adds.
			if (api.isOnline() != 1) {
				Intent intent = new Intent(getActivity(),
						LoginGuideActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						ActivityFeedback.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

}
