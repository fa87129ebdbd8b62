// Stand-in of the Taldelor IM SDK (in memory, in this process): the callbacks; each does nothing
// unless a listener overrides it. TaldelorAPI posts them on the main thread.
package com.taldelor.api;

import java.util.List;

public class TaldelorDelegate {
	public void onLogin(int code, TaldelorUser user) {}
	public void onLogout(int code) {}
	public void onReconnecting(int code, TaldelorUser user) {}
	public void onGetUserDetail(int code, TaldelorUser user) {}
	public void onModifyUserInfo(int code, TaldelorUser user) {}
	public void onDownloadMedia(int code, TaldelorMedia media) {}
	public void onAddFriend(int code, TaldelorUser user) {}
	public void onRemoveFriend(int code, TaldelorUser user) {}
	public void onAddBlocked(int code, TaldelorUser user) {}
	public void onRemoveBlocked(int code, TaldelorUser user) {}
	public void onGetFriendList(int code, List<TaldelorUser> friends) {}
	public void onCreateGroup(int code, TaldelorGroup group) {}
	public void onModifyGroupInfo(int code, TaldelorGroup group) {}
	public void onGetGroupDetail(int code, TaldelorGroup group) {}
	public void onGetGroupList(int code, List<TaldelorGroup> groups) {}
	public void onJoinGroup(int code, TaldelorGroup group) {}
	public void onLeaveGroup(int code, TaldelorGroup group) {}
	public void onDismissGroup(int code, TaldelorGroup group) {}
	public void onKickoutGroupMember(int code, TaldelorGroup group, TaldelorUser user) {}
	public void onChangeGroupOwner(int code, TaldelorGroup group, TaldelorUser newOwner) {}
	public void onGetGroupMemberList(int code, TaldelorGroup group, int pageIndex, List<TaldelorUser> pageMembers,
			List<TaldelorUser> allMembers) {}
	public void onUserJoinGroup(TaldelorGroup group, TaldelorUser user) {}
	public void onUserLeaveGroup(TaldelorGroup group, TaldelorUser user) {}
	public void onUserDismissGroup(TaldelorGroup group, TaldelorUser owner) {}
	public void onUserKickedFromGroup(TaldelorGroup group, TaldelorUser kicked, TaldelorUser actor) {}
	public void onSendNotify(int code, TaldelorNotify notify) {}
	public void onReceiveNotify(TaldelorNotify notify) {}
	public void onReceiveMessage(TaldelorMessage message) {}
	public void onGetMessageList(int code, int total) {}
}
