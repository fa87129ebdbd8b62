/*
 * Friend-notice page. It inflates its layout and, once the activity exists, saves the logged-in
 * user and requests the notification list.
 */
package com.melraria.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseChatFragment;
import com.taldelor.api.TaldelorUser;
import com.zenrovex.football.R;

public class NoticeFriendFragment extends BaseChatFragment {
	TaldelorUser user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_notice_friend, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		user = api.getLoginUser();
		// The request is sent each time onActivityCreated() runs. Its result is not handled in
		// this class.
		api.getNotifyList();
	}
}
