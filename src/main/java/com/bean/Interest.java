/*
 * Holds the name and nick of one user who liked a situation, set through the setters or by
 * initData.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who liked (赞) a situation.
 */
public class Interest implements Serializable {
	private String name;
	private String nick;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * Keys: "name" (guard) and "nick", the names ServerSituation sends with action "inet"; "nick"
	 * may be absent or null.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// The guard here is "name", not "id": an entry whose name is absent or null sets
			// nothing. nick stays null when its key is absent or null.
			if (!obj.isNull("name")) {
				this.name = obj.getString("name");
				if (!obj.isNull("nick"))
					this.nick = obj.getString("nick");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
