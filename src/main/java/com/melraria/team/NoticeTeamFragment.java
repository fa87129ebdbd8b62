/*
 * Team-notice page of the notice pager; it only inflates its layout and loads no data of its own.
 */
package com.melraria.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseChatFragment;
import com.zenrovex.football.R;

public class NoticeTeamFragment extends BaseChatFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the pager, which is the parent container.
		return inflater.inflate(R.layout.activity_notice_team, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
