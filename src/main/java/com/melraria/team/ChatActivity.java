/*
 * Shows one chat session and sends text into it. onCreate takes the target from the first present
 * extra among "user", "group" and "room", registers mDelegate with api and wires the send button;
 * onDestroy unregisters it. A send, each received message and the first start all go through
 * loadMessages. loadMessages refetches the whole list into messages and marks the session read.
 * ChatAdapter reads that field on every call, so replacing the list and notifying the adapter is
 * enough to redraw.
 */
package com.melraria.team;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.base.BaseChatActivity;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorMessageType;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one target, passed as the extra "user", "group" or "room": the session's messages,
 * a text box and a send button. The session is kept read while the screen is open.
 */
public class ChatActivity extends BaseChatActivity {
	private TaldelorChatTarget target;
	/**
	 * loadMessages replaces this list as a whole instead of editing it, so the adapter must always
	 * read the field and never keep a copy of the list.
	 */
	private List<TaldelorMessage> messages = new ArrayList<TaldelorMessage>();
	private ChatAdapter adapter;
	EditText et_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		target = (TaldelorChatTarget) getIntent().getSerializableExtra("user");
		if (target == null)
			target = (TaldelorChatTarget) getIntent().getSerializableExtra("group");
		if (target == null)
			target = (TaldelorChatTarget) getIntent().getSerializableExtra("room");
		// Registered once here and removed in onDestroy; every onReceiveMessage it gets leads to a
		// full reload.
		api.addListener(mDelegate);
		ToastUtil.back(this, findViewById(R.id.back));
		((TextView) findViewById(R.id.txt_title)).setText(getTitleText());
		adapter = new ChatAdapter();
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		et_msg = (EditText) findViewById(R.id.et_msg);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_msg.getText().toString();
				// Blank text is not sent.
				if (text.trim().equals(""))
					return;
				// Only the blank check trims, so the text is sent as typed. The box is then
				// cleared and the list reloaded, so the sent message appears once api lists it.
				api.sendMessage(TaldelorMessage.createTextMessage(api.getLoginUser(), target, text));
				et_msg.setText("");
				loadMessages();
			}
		});
		loadMessages();
	}

	/** A user shows as remark name, else nickname, else name; a group as its name. */
	private String getTitleText() {
		if (target instanceof TaldelorUser) {
			TaldelorUser user = api.getUserDetail(new TaldelorUser(target.getName()), false);
			// Example: for account "u1" with no remark name, ReNameHelper.get returns "u1" itself,
			// so a non-empty nickname "Tom" becomes the title. With the remark "Cap", the title is
			// "Cap" whatever the nickname.
			String title = ReNameHelper.get(user.getName());
			if (title.equals(user.getName()) && user.getNickname() != null && !user.getNickname().equals(""))
				title = user.getNickname();
			return title;
		} else if (target instanceof TaldelorGroup) {
			return api.getGroupDetail((TaldelorGroup) target, false).getGroupName();
		}
		// Any other target, such as a room, is titled by its plain name.
		return target.getName();
	}

	/** Reloads the session's messages and marks them read. */
	private void loadMessages() {
		// The list is replaced, not merged, so the view shows exactly what api returns for target
		// at this moment.
		messages = api.getMessageList(target);
		api.markMessagesAsRead(target, true);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		@Override
		public void onReceiveMessage(TaldelorMessage message) {
			// This fires for messages of any session, not only this target's, and each one
			// refetches this session's list.
			loadMessages();
		}
	};

	/** One row a message: the own ones on the right, the others' on the left under the sender's name. */
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public TaldelorMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_item, parent, false);
			TaldelorMessage msg = getItem(position);
			TaldelorUser sender = msg.getSender();
			// A message counts as own when the sender's account name equals the login user's. Own
			// rows align right and have an empty name label. convertView is cast below, so the
			// root of chat_item must be a LinearLayout.
			boolean mine = sender.getName().equals(api.getLoginUser().getName());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			// Other senders show as nickname, else account name; remark names from ReNameHelper
			// are not used here, unlike in the title. A message that is not text shows a fixed
			// label instead of its content.
			String name = sender.getNickname() != null && !sender.getNickname().equals("") ? sender.getNickname()
					: sender.getName();
			((TextView) convertView.findViewById(R.id.txt_name)).setText(mine ? "" : name);
			((TextView) convertView.findViewById(R.id.txt_content)).setText(
					msg.getType() == TaldelorMessageType.TaldelorMessageTypeText ? msg.getText() : "消息");
			return convertView;
		}
	}
}
