// Stand-in of the Taldelor IM SDK (in memory, in this process): a chat room; the stand-in never makes one.
package com.taldelor.api;

public class TaldelorRoom extends TaldelorChatTarget {
	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeRoom;
	}
}
