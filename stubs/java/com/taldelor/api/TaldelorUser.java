// Stand-in of the Taldelor IM SDK (in memory, in this process): a user account, equal by name.
package com.taldelor.api;

public class TaldelorUser extends TaldelorChatTarget {
	String nickname;
	TaldelorUserGender gender;
	/** Whether the logged-in user has this user as a friend, set on each copy handed out. */
	boolean friend;

	public TaldelorUser() {
	}

	public TaldelorUser(String name) {
		this.name = name;
	}

	public TaldelorChatTargetType getType() {
		return TaldelorChatTargetType.TaldelorChatTargetTypeUser;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(TaldelorUserGender gender) {
		this.gender = gender;
	}

	public boolean isFriend() {
		return friend;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TaldelorUser && String.valueOf(name).equals(((TaldelorUser) o).name);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}
}
