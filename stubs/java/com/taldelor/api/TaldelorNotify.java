// Stand-in of the Taldelor IM SDK (in memory, in this process): a notify (group invite, join request,
// join reply); from is the group it is about, sender the user who sent it (a reply goes to him).
package com.taldelor.api;

import java.io.Serializable;

public class TaldelorNotify implements Serializable {
	TaldelorNotifyType type;
	TaldelorChatTarget from;
	TaldelorUser sender;
	String text;
	boolean agree;
	boolean read;

	public TaldelorNotifyType getType() {
		return type;
	}

	public TaldelorChatTarget getFrom() {
		return from;
	}

	public void setFrom(TaldelorChatTarget from) {
		this.from = from;
	}

	public void setSender(TaldelorUser sender) {
		this.sender = sender;
	}

	public String getText() {
		return text;
	}

	public boolean isAgree() {
		return agree;
	}

	public boolean isRead() {
		return read;
	}
}
