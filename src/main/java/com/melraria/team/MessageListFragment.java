/*
 * Shows the current chat sessions from the Taldelor API as a list, with a fixed entry at the top
 * that opens the notification list. A delegate registered with the API rebuilds the list through
 * updateList() when a message or a message list arrives, and redraws rows when a media download
 * finishes. Login, logout and reconnect events go to setErrorTip(). Tapping a session marks it
 * read and opens ChatActivity with the user, room or group as an extra. Long-pressing any row but
 * the first shows a one-button popup whose button deletes the session saved at the long press.
 */
package com.melraria.team;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.BaseChatFragment;
import com.base.DensityHelper;
import com.data.adapter.MessageListAdapter;
import com.melraria.login.IndexActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorChatTargetType;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorRoom;
import com.taldelor.api.TaldelorUser;
import com.util.PreferenceUitl;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

/*
消息列表
 */
public class MessageListFragment extends BaseChatFragment implements View.OnClickListener{
	/**
	 * Shared API singleton, used for the online state, the session list, marking sessions read and
	 * deleting them.
	 */
	private TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Name of the entry placed at index 0 of every list. The click handler matches rows by this
	 * name, so a real session with the same name would also open the notification list.
	 */
	public static final  String fixName = "通知列表";
	private MessageListAdapter adapter;
	ListView listview;
	public static IndexActivity.MyHandler handler;
	TaldelorDelegate mDeltegate = new TaldelorDelegate() {
		@Override
		public void onReceiveMessage(TaldelorMessage message) {
			updateList();
		}

		@Override
		public void onGetMessageList(int code, int total) {
			updateList();
		}

		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			// Rows are redrawn only while the host activity is the root of its task; other
			// download completions are ignored here.
			if (!getActivity().isTaskRoot())
				return;
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		public void onLogout(int error) {
			setErrorTip(0);
		}

		@Override
		public void onLogin(int errorCode, TaldelorUser user) {
			setErrorTip(1);
		}

		@Override
		public void onReconnecting(int errorCode, TaldelorUser user) {
			setErrorTip(-1);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.activity_team_msg_list, container, false);
	}

	/**
	 * 更新消息列表
	 */
	@Override
	public void onStart() {
		// updateList() needs listview, which is assigned in onActivityCreated(); in the fragment
		// lifecycle that callback runs before onStart().
		updateList();
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here, with each new view, and removed in onDestroyView(). Keep the calls
		// paired, or the delegate is registered twice or keeps calling into a destroyed fragment.
		TaldelorAPI.getInstance().addListener(mDeltegate);
		listview = (ListView)getView().findViewById(R.id.lv_msg_list);
		// A view made again for a kept fragment gets the adapter it already has.
		if (adapter != null)
			listview.setAdapter(adapter);
		// Only a value of 1 is treated as online; any other value goes down the offline path.
		int state = api.isOnline();
		if (state != 1) {
			setErrorTip(0);
		} else {
			setErrorTip(1);
		}
		setListener();
	}

	private void setListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TaldelorChatTarget target = adapter.getItem(position);
				if(target.getName().equals(fixName)){
					Intent i = new Intent(getActivity(),NotifyListActivity.class);
					startActivity(i);
				}else{
					// The session is marked read before its chat opens, and refresh() then
					// rebuilds the list. A target whose type is not user, room or group opens
					// nothing but is still marked read and refreshed.
					TaldelorAPI.getInstance().markMessagesAsRead(target, true);
					if (target.getType() == TaldelorChatTargetType.TaldelorChatTargetTypeUser) {
						Intent toChat = new Intent(getActivity(),ChatActivity.class);
						toChat.putExtra("user", (TaldelorUser)target);
						startActivity(toChat);
					} else if (target.getType() == TaldelorChatTargetType.TaldelorChatTargetTypeRoom) {
						Intent toChat = new Intent(getActivity(),ChatActivity.class);
						toChat.putExtra("room", (TaldelorRoom)target);
						startActivity(toChat);
					} else if (target.getType() == TaldelorChatTargetType.TaldelorChatTargetTypeGroup) {
						Intent toChat = new Intent(getActivity(),ChatActivity.class);
						toChat.putExtra("group", (TaldelorGroup)target);
						startActivity(toChat);
					}
					refresh();
				}

			}
			
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The session is kept for onClick(), which deletes it when the popup's button is
				// pressed, even if the list was rebuilt in between.
				pos = position;
				posTarget = adapter.getItem(position);
				// 第一项为固定的通知列表，不可删除
				if(pos != 0){
					PopupWindow tools = initPopupWindow(view);
					int [] location = new int[2];
					view.getLocationOnScreen(location);
					// measure(0, 0) measures with unspecified size, giving the popup's natural
					// height before it is shown, so it can be placed above the row.
					tools.getContentView().measure(0, 0);
					int height = tools.getContentView().getMeasuredHeight();
					// Taking 1 dp off the height makes a popup placed above the row overlap the
					// row by one dp.
					height -= DensityHelper.dip2Px(getActivity(), 1.0F);
					// isTop was just set by initPopupWindow() from the row's screen position. When
					// it is set, the popup sits above the row; otherwise it drops below the row.
					if (isTop) {
						tools.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - height);
					} else {
						tools.showAsDropDown(view);
					}
					tools.update();
					// Returning true consumes the long press, so the row's click handler does not
					// also run.
					return true;
				}

				return false;
			}
		});
	}

	private void updateList() {
		// When this is null, the list holds only the fixed notification entry.
		List<TaldelorChatTarget> sessions = api.getSessionList();
		List<TaldelorChatTarget> sessionsTemp = new ArrayList<TaldelorChatTarget>();
		Log.d("offLine", "List--sessions" + sessions);
		TaldelorChatTarget target = new TaldelorUser(fixName);
		if (sessions != null ) {
			for (int i = 0; i < sessions.size(); i++) {
				boolean setDisturb = false;
				// 非群组会话在强转时抛出异常，按未设置免打扰处理
				try {
					TaldelorGroup group = (TaldelorGroup) sessions.get(i);
					// Do-not-disturb is stored per group under "set_dontdisturb_" plus the group
					// id. Muted groups are marked read and left out of the list. Example: sessions
					// [user A, muted group 7, group 9] become [fixed entry, A, group 9].
					setDisturb =  PreferenceUitl.getBooleanValue(getActivity(), "set_dontdisturb_"+group.getGroupID());
					if (setDisturb)
						api.markMessagesAsRead(sessions.get(i), true);
				} catch (Exception e) {
				}
				if (!setDisturb)
					sessionsTemp.add(sessions.get(i));
			}
			// The fixed entry is inserted at index 0 after filtering, which is why the long-press
			// handler treats position 0 as not deletable.
			sessionsTemp.add(0,target);
		}else{
			sessionsTemp.add(target);
		}

		// The adapter is created once and then only given new data. listview must already be
		// assigned before the first call; a new view gets the adapter in onActivityCreated().
		if (adapter == null) {
			adapter = new MessageListAdapter(getActivity(),sessionsTemp);
			listview.setAdapter(adapter);
		} else {
			adapter.setData(sessionsTemp);
		}
	}

	/**
	 * Public entry point for rebuilding the list from outside the fragment.
	 */
	public void refresh() {
		updateList();
	}

	@Override
	public void onDestroyView() {
		TaldelorAPI.getInstance().removeListener(mDeltegate);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		TaldelorAPI.getInstance().removeListener(mDeltegate);
		super.onDestroy();
	}

	
	/**
	 * Callers pass 0 for offline, 1 for online and -1 for reconnecting. The body is empty, so
	 * these calls have no visible effect.
	 */
	private void setErrorTip(int code) {
	}
	/**
	 * Two popups are built lazily and reused: one laid out for showing above a row, one for
	 * showing below it.
	 */
	PopupWindow toolsTop,toolsBottom ;
	/**
	 * Fixed height, in pixels, that initPopupWindow() uses to choose a side.
	 */
	int topHeight = 0;
	int pos = -1;
	TaldelorChatTarget posTarget;
	public boolean isTop = false;
	/**
	 * Returns the cached popup for the chosen side and sets isTop, which the long-press handler
	 * reads immediately afterwards.
	 */
	public PopupWindow initPopupWindow(View v) {
		if (topHeight == 0) {
			topHeight = 50;
		}
		int [] location = new int[2];
		v.getLocationOnScreen(location);
		// With topHeight 50 the popup goes above when the row's top is below screen y 300 (50*5 <
		// y-50). Example: y=400 chooses the top popup; y=200 chooses the bottom one.
		if (topHeight * 5 < location[1] - topHeight) {
			isTop = true;
			if (toolsTop == null) {
				View toolsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_comment_click, null);
				initBtnText(toolsLayout);
				// In both layouts the button sends its clicks to this fragment's onClick().
				toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
				toolsTop = new PopupWindow(toolsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
				toolsTop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				toolsTop.setOutsideTouchable(false);
			}
			return toolsTop;
		} 
		isTop = false;
		if (toolsBottom == null) {
			View toolsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.menu_comment_click_2, null);
			initBtnText(toolsLayout);
			toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
			toolsBottom = new PopupWindow(toolsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			toolsBottom.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			toolsBottom.setOutsideTouchable(false);
		}
		return toolsBottom;
	}
	/**
	 * Hides the comment and dislike buttons and relabels the remaining button "删除" (delete), so
	 * each popup shows a single delete button.
	 */
	void initBtnText(View v) {
		v.findViewById(R.id.tools_comment).setVisibility(View.GONE);
		((TextView)v.findViewById(R.id.txt_dianzan)).setText("删除");
		v.findViewById(R.id.tools_bad).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tools_good:
			if (toolsTop != null)
				toolsTop.dismiss();
			if (toolsBottom != null)
				toolsBottom.dismiss();
			// Deletes the target captured at the long press rather than the target at a position,
			// so a list rebuilt in between does not change which session is deleted.
			api.deleteSession(posTarget,true);
			updateList();
			break;
		}
	}
}
