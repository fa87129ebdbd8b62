// Stand-in of the Taldelor IM SDK (in memory, in this process): a group; its id is the target id.
package com.taldelor.api;

public class TaldelorGroup extends TaldelorChatTarget {
	String ownerAccount;
	boolean needAuthentication;
	TaldelorGroupType ownerType;

	public TaldelorGroup() {
	}

	public TaldelorGroup(long groupID) {
		this.id = groupID;
	}

	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeGroup;
	}

	public long getGroupID() {
		return id;
	}

	public void setGroupID(long groupID) {
		this.id = groupID;
	}

	public String getGroupName() {
		return name;
	}

	public void setGroupName(String groupName) {
		this.name = groupName;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public boolean isNeedAuthentication() {
		return needAuthentication;
	}

	public void setNeedAuthentication(boolean needAuthentication) {
		this.needAuthentication = needAuthentication;
	}

	public void setOwnerType(TaldelorGroupType ownerType) {
		this.ownerType = ownerType;
	}
}
