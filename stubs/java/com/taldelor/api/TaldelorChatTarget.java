// Stand-in of the Taldelor IM SDK (in memory, in this process): the peer of a session (user, group, room).
package com.taldelor.api;

import java.io.Serializable;

public abstract class TaldelorChatTarget implements Serializable, Cloneable {
	long id;
	String name;
	String info;
	TaldelorMedia icon;

	public abstract TaldelorChatTargetType getType();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public TaldelorMedia getIcon() {
		return icon;
	}

	/** A shallow copy, so that callers never hold the stored object. */
	TaldelorChatTarget copy() {
		try {
			return (TaldelorChatTarget) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
