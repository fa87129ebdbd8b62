// Stand-in of the Taldelor IM SDK: in memory, one state shared by every account used in this process
// (users, friends, groups and members, sessions, messages, notifies), one account logged in at a time.
// What reaches an account while it is logged out (messages, notifies) is delivered after its next login.
// Callbacks go to every registered TaldelorDelegate, posted on the main thread.
package com.taldelor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaldelorAPI {
	private static final TaldelorAPI instance = new TaldelorAPI();

	private interface Call {
		void to(TaldelorDelegate d);
	}

	/** One account: its profile, friends, sessions (keyed by peer), notifies and what waits for its login. */
	private static class Account {
		TaldelorUser user;
		Set<String> friends = new LinkedHashSet<String>();
		Map<String, Session> sessions = new LinkedHashMap<String, Session>();
		List<TaldelorNotify> notifies = new ArrayList<TaldelorNotify>();
		List<Object> pending = new ArrayList<Object>();
	}

	private static class Session {
		TaldelorChatTarget target;
		List<TaldelorMessage> messages = new ArrayList<TaldelorMessage>();
		int unread;
		boolean top;
	}

	private final List<TaldelorDelegate> listeners = new ArrayList<TaldelorDelegate>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<Long, TaldelorGroup> groups = new LinkedHashMap<Long, TaldelorGroup>();
	private final Map<Long, List<String>> members = new HashMap<Long, List<String>>();
	/** Media url to its local file. */
	private final Map<String, String> media = new HashMap<String, String>();
	private Account me;
	private long nextId = 1;
	private Handler handler;

	public static TaldelorAPI getInstance() {
		return instance;
	}

	public void init(Context context, String appKey) {
	}

	public synchronized void addListener(TaldelorDelegate d) {
		if (!listeners.contains(d))
			listeners.add(d);
	}

	public synchronized void removeListener(TaldelorDelegate d) {
		listeners.remove(d);
	}

	/** Runs call for each delegate registered when it runs on the main thread. */
	private synchronized void post(final Call call) {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				List<TaldelorDelegate> all;
				synchronized (TaldelorAPI.this) {
					all = new ArrayList<TaldelorDelegate>(listeners);
				}
				for (TaldelorDelegate d : all)
					call.to(d);
			}
		});
	}

	// ---- accounts and users

	/** The account of name, made on first mention: every account of the app is an IM account. */
	private Account account(String name) {
		Account a = accounts.get(name);
		if (a == null) {
			a = new Account();
			a.user = new TaldelorUser(name);
			a.user.id = nextId++;
			a.user.nickname = name;
			accounts.put(name, a);
		}
		return a;
	}

	private TaldelorUser user(String name) {
		TaldelorUser u = (TaldelorUser) account(name).user.copy();
		u.friend = me != null && me.friends.contains(name);
		return u;
	}

	/** Logs name in (the account is made if new); onLogin, then what reached it while logged out. */
	public synchronized void login(String name) {
		me = account(name);
		final TaldelorUser u = user(name);
		post(d -> d.onLogin(0, u));
		for (Object o : me.pending)
			deliver(me, o);
		me.pending.clear();
	}

	public synchronized void logout() {
		me = null;
		post(d -> d.onLogout(0));
	}

	/** 1 while an account is logged in, else 0. */
	public synchronized int isOnline() {
		return me != null ? 1 : 0;
	}

	public synchronized TaldelorUser getLoginUser() {
		return me != null ? user(me.user.name) : null;
	}

	/** The stored user, or the given one when no account has the name (not found); forceRequest also answers onGetUserDetail. */
	public synchronized TaldelorUser getUserDetail(TaldelorUser user, boolean forceRequest) {
		if (user.name == null || user.name.equals("") || !accounts.containsKey(user.name))
			return user;
		final TaldelorUser u = user(user.name);
		if (forceRequest)
			post(d -> d.onGetUserDetail(0, u));
		return user(user.name);
	}

	/** Stores nickname, info and gender of user, and the file at iconPath (when given) as its icon. */
	public synchronized void reqModifyUserInfo(TaldelorUser user, String iconPath) {
		TaldelorUser s = account(user.name).user;
		s.nickname = user.nickname;
		s.info = user.info;
		s.gender = user.gender;
		if (iconPath != null && !iconPath.equals(""))
			s.icon = media(iconPath);
		final TaldelorUser u = user(s.name);
		post(d -> d.onModifyUserInfo(0, u));
	}

	// ---- media

	private TaldelorMedia media(String path) {
		TaldelorMedia m = new TaldelorMedia();
		m.url = "media/" + nextId++;
		m.path = path;
		media.put(m.url, path);
		return m;
	}

	/** Answers onDownloadMedia with the local file of the media's url (or its path), when that file exists. */
	public synchronized void downloadMedia(TaldelorMedia m) {
		final TaldelorMedia got = new TaldelorMedia();
		got.url = m.url;
		got.path = m.url != null && media.containsKey(m.url) ? media.get(m.url) : m.path;
		if (got.path != null && new File(got.path).exists())
			post(d -> d.onDownloadMedia(0, got));
	}

	// ---- friends (one way: the logged-in user's contact list)

	public synchronized void reqAddFriend(TaldelorUser user) {
		me.friends.add(user.name);
		final TaldelorUser u = user(user.name);
		post(d -> d.onAddFriend(0, u));
	}

	public synchronized void reqRemoveFriend(TaldelorUser user) {
		me.friends.remove(user.name);
		final TaldelorUser u = user(user.name);
		post(d -> d.onRemoveFriend(0, u));
	}

	public synchronized void reqFriendList() {
		post(d -> d.onGetFriendList(0, getLocalFriendList()));
	}

	public synchronized List<TaldelorUser> getLocalFriendList() {
		List<TaldelorUser> list = new ArrayList<TaldelorUser>();
		if (me != null)
			for (String name : me.friends)
				list.add(user(name));
		return list;
	}

	// ---- groups

	private TaldelorGroup group(long id) {
		TaldelorGroup g = groups.get(id);
		return g != null ? (TaldelorGroup) g.copy() : null;
	}

	private List<TaldelorUser> memberList(long id) {
		List<TaldelorUser> list = new ArrayList<TaldelorUser>();
		if (members.containsKey(id))
			for (String name : members.get(id))
				list.add(user(name));
		return list;
	}

	/** Makes the group with the logged-in user as owner and only member. */
	public synchronized void createGroup(TaldelorGroup group, String iconPath) {
		TaldelorGroup g = (TaldelorGroup) group.copy();
		g.id = nextId++;
		g.ownerAccount = me.user.name;
		if (iconPath != null && !iconPath.equals(""))
			g.icon = media(iconPath);
		groups.put(g.id, g);
		members.put(g.id, new ArrayList<String>(Collections.singletonList(me.user.name)));
		final TaldelorGroup c = group(g.id);
		post(d -> d.onCreateGroup(0, c));
	}

	/** Stores name, info, authentication and owner type of group, and the file at iconPath (when given). */
	public synchronized void reqModifyGroupInfo(final TaldelorGroup group, String iconPath) {
		TaldelorGroup g = groups.get(group.id);
		if (g == null) {
			post(d -> d.onModifyGroupInfo(1, group));
			return;
		}
		g.name = group.name;
		g.info = group.info;
		g.needAuthentication = group.needAuthentication;
		g.ownerType = group.ownerType;
		if (iconPath != null && !iconPath.equals(""))
			g.icon = media(iconPath);
		final TaldelorGroup c = group(g.id);
		post(d -> d.onModifyGroupInfo(0, c));
	}

	/** The stored group, or the given one when its id is unknown; forceRequest also answers onGetGroupDetail. */
	public synchronized TaldelorGroup getGroupDetail(TaldelorGroup group, boolean forceRequest) {
		final TaldelorGroup g = group(group.id);
		if (g == null)
			return group;
		if (forceRequest)
			post(d -> d.onGetGroupDetail(0, g));
		return group(group.id);
	}

	/** onGetGroupList with the groups the logged-in user is a member of. */
	public synchronized void reqGroupList() {
		post(d -> {
			List<TaldelorGroup> list = new ArrayList<TaldelorGroup>();
			synchronized (TaldelorAPI.this) {
				for (TaldelorGroup g : groups.values())
					if (me != null && members.get(g.id).contains(me.user.name))
						list.add(group(g.id));
			}
			d.onGetGroupList(0, list);
		});
	}

	/** onGetGroupMemberList: one page (0) holds all members. */
	public synchronized void reqGroupMemberList(final TaldelorGroup group, final int pageIndex) {
		post(d -> {
			List<TaldelorUser> all;
			TaldelorGroup g;
			synchronized (TaldelorAPI.this) {
				all = memberList(group.id);
				g = group(group.id);
			}
			d.onGetGroupMemberList(g != null ? 0 : 1, g != null ? g : group, pageIndex,
					pageIndex == 0 ? new ArrayList<TaldelorUser>(all) : new ArrayList<TaldelorUser>(), all);
		});
	}

	public synchronized void joinGroup(final TaldelorGroup group) {
		List<String> ms = members.get(group.id);
		if (ms == null) {
			post(d -> d.onJoinGroup(1, group));
			return;
		}
		if (!ms.contains(me.user.name))
			ms.add(me.user.name);
		final TaldelorGroup c = group(group.id);
		post(d -> d.onJoinGroup(0, c));
	}

	/** Leaves the group (answers 1); the first remaining member becomes owner, an empty group is removed. */
	public synchronized void leaveGroup(final TaldelorGroup group) {
		List<String> ms = members.get(group.id);
		if (ms != null) {
			ms.remove(me.user.name);
			if (ms.isEmpty())
				removeGroup(group.id);
			else if (me.user.name.equals(groups.get(group.id).ownerAccount))
				groups.get(group.id).ownerAccount = ms.get(0);
		}
		post(d -> d.onLeaveGroup(1, group));
	}

	/** Removes the group (answers 1). */
	public synchronized void dismissGroup(final TaldelorGroup group) {
		removeGroup(group.id);
		post(d -> d.onDismissGroup(1, group));
	}

	private void removeGroup(long id) {
		groups.remove(id);
		members.remove(id);
		for (Account a : accounts.values())
			a.sessions.remove("g" + id);
	}

	public synchronized void kickoutGroupMember(TaldelorGroup group, final TaldelorUser user) {
		if (members.containsKey(group.id))
			members.get(group.id).remove(user.name);
		final TaldelorGroup c = group(group.id) != null ? group(group.id) : group;
		post(d -> d.onKickoutGroupMember(0, c, user));
	}

	public synchronized void changeGroupOwner(TaldelorGroup group, final TaldelorUser newOwner) {
		TaldelorGroup g = groups.get(group.id);
		if (g != null)
			g.ownerAccount = newOwner.name;
		final TaldelorGroup c = g != null ? group(g.id) : group;
		post(d -> d.onChangeGroupOwner(g != null ? 0 : 1, c, newOwner));
	}

	// ---- notifies

	private TaldelorNotify notify(TaldelorNotifyType type, TaldelorChatTarget from, TaldelorUser sender,
			String text, boolean agree) {
		TaldelorNotify n = new TaldelorNotify();
		n.type = type;
		n.from = from;
		n.sender = sender;
		n.text = text;
		n.agree = agree;
		return n;
	}

	/** Puts a notify from the logged-in user into the list of account to; answers onSendNotify. */
	private void sendNotify(TaldelorNotifyType type, TaldelorGroup group, String to, String text, boolean agree) {
		final TaldelorNotify n = notify(type, group, user(me.user.name), text, agree);
		Account a = account(to);
		a.notifies.add(0, n);
		deliver(a, n);
		post(d -> d.onSendNotify(0, n));
	}

	/** Asks the group's owner to let the logged-in user in; the owner answers with replyJoinGroup. */
	public synchronized void reqJoinGroup(TaldelorGroup group, String text) {
		TaldelorGroup g = group(group.id);
		if (g == null)
			post(d -> d.onSendNotify(1, null));
		else
			sendNotify(TaldelorNotifyType.JoinGroupRequest, g, g.ownerAccount, text, false);
	}

	/** Answers the sender of notify about its group (from); on agree he joins with joinGroup. */
	public synchronized void replyJoinGroup(TaldelorNotify notify, String text, boolean agree) {
		notify.read = true;
		sendNotify(TaldelorNotifyType.JoinGroupReply, (TaldelorGroup) notify.from, notify.sender.name, text, agree);
	}

	public synchronized void inviteUserToGroup(TaldelorUser user, TaldelorGroup group, String text) {
		TaldelorGroup g = group(group.id);
		sendNotify(TaldelorNotifyType.GroupInvite, g != null ? g : group, user.name, text, false);
	}

	/** The logged-in user's notifies, newest first, as they were; reading the list marks them read. */
	public synchronized List<TaldelorNotify> getNotifyList() {
		List<TaldelorNotify> list = new ArrayList<TaldelorNotify>();
		if (me != null)
			for (TaldelorNotify n : me.notifies) {
				TaldelorNotify c = notify(n.type, n.from, n.sender, n.text, n.agree);
				c.read = n.read;
				n.read = true;
				list.add(c);
			}
		return list;
	}

	public synchronized int getUnreadNotifyCount() {
		int count = 0;
		if (me != null)
			for (TaldelorNotify n : me.notifies)
				if (!n.read)
					count++;
		return count;
	}

	/** Calls back now when a is logged in, else keeps o for a's next login. */
	private void deliver(Account a, final Object o) {
		if (a != me)
			a.pending.add(o);
		else if (o instanceof TaldelorNotify)
			post(d -> d.onReceiveNotify((TaldelorNotify) o));
		else
			post(d -> d.onReceiveMessage((TaldelorMessage) o));
	}

	// ---- sessions and messages

	private static String key(TaldelorChatTarget t) {
		return t instanceof TaldelorGroup ? "g" + t.id : "u" + t.name;
	}

	private Session session(TaldelorChatTarget t) {
		return me != null ? me.sessions.get(key(t)) : null;
	}

	/** Adds the message to the session of a with peer; an incoming one counts unread and is delivered. */
	private void addMessage(Account a, TaldelorChatTarget peer, TaldelorMessage m, boolean incoming) {
		Session s = a.sessions.get(key(peer));
		if (s == null) {
			s = new Session();
			s.target = peer.copy();
			a.sessions.put(key(peer), s);
		}
		s.messages.add(m);
		if (incoming) {
			s.unread++;
			deliver(a, m);
		}
	}

	/** Sends to a user, or to every member of a group. */
	public synchronized void sendMessage(TaldelorMessage m) {
		m.date = System.currentTimeMillis() / 1000;
		String from = m.sender.name;
		if (m.receiver instanceof TaldelorGroup) {
			Set<String> to = new LinkedHashSet<String>(Collections.singletonList(from));
			if (members.containsKey(m.receiver.id))
				to.addAll(members.get(m.receiver.id));
			for (String name : to)
				addMessage(account(name), m.receiver, m, !name.equals(from));
		} else {
			addMessage(account(from), m.receiver, m, false);
			addMessage(account(m.receiver.name), m.sender, m, true);
		}
	}

	/** The logged-in user's sessions: the top ones first, then the newest last message first. */
	public synchronized List<TaldelorChatTarget> getSessionList() {
		List<Session> all = new ArrayList<Session>(me != null ? me.sessions.values() : new ArrayList<Session>());
		Collections.sort(all, (a, b) -> a.top != b.top ? (a.top ? -1 : 1)
				: Long.compare(b.messages.get(b.messages.size() - 1).date, a.messages.get(a.messages.size() - 1).date));
		List<TaldelorChatTarget> list = new ArrayList<TaldelorChatTarget>();
		for (Session s : all)
			list.add(s.target.copy());
		return list;
	}

	public synchronized TaldelorMessage getLastMessage(TaldelorChatTarget target) {
		Session s = session(target);
		return s != null ? s.messages.get(s.messages.size() - 1) : null;
	}

	/** The messages of the logged-in user's session with target, oldest first. */
	public synchronized List<TaldelorMessage> getMessageList(TaldelorChatTarget target) {
		Session s = session(target);
		return new ArrayList<TaldelorMessage>(s != null ? s.messages : new ArrayList<TaldelorMessage>());
	}

	public synchronized int getUnreadMessageCount(TaldelorChatTarget target) {
		Session s = session(target);
		return s != null ? s.unread : 0;
	}

	public synchronized void markMessagesAsRead(TaldelorChatTarget target, boolean read) {
		Session s = session(target);
		if (s != null && read)
			s.unread = 0;
	}

	public synchronized void deleteSession(TaldelorChatTarget target, boolean alsoRemoveMessages) {
		if (me != null)
			me.sessions.remove(key(target));
	}

	public synchronized void markSessionIsTop(TaldelorChatTarget target, boolean top) {
		Session s = session(target);
		if (s != null)
			s.top = top;
	}
}
