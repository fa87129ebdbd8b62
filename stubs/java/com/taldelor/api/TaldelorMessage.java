// Stand-in of the Taldelor IM SDK (in memory, in this process): a chat message.
package com.taldelor.api;

import java.io.Serializable;

public class TaldelorMessage implements Serializable {
	TaldelorMessageType type;
	TaldelorUser sender;
	TaldelorChatTarget receiver;
	String text;
	long date;

	public static TaldelorMessage createTextMessage(TaldelorUser sender, TaldelorChatTarget receiver, String text) {
		TaldelorMessage m = new TaldelorMessage();
		m.type = TaldelorMessageType.TaldelorMessageTypeText;
		m.sender = sender;
		m.receiver = receiver;
		m.text = text;
		return m;
	}

	public TaldelorUser getSender() {
		return sender;
	}

	public TaldelorMessageType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/** Seconds since 1970. */
	public long getDate() {
		return date;
	}
}
