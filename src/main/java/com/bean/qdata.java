/*
 * Holds one info-board notice parsed from JSON. The required fields are read first and the
 * optional ones after, so a notice missing a required key still has its id but none of the
 * optional fields. change is local state, kept next to the parsed data but never read from JSON.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice on the info board (圈子信息): type 0 lists posts by users (username, nick), type 1
 * posts by teams (tname, gotyeid). images is one ';'-separated string of addresses.
 */
public class qdata implements Serializable {
	private int id;
	private String creator;// 发布人
	private String username;
	private String nick;
	private String tname;// 球队名
	/**
	 * Stays 0 when the notice has no team group.
	 */
	private long gotyeid;// 球队的群id
	private String area;
	private String content;
	/**
	 * Kept as the raw ';'-joined string; an absent value stays null rather than empty.
	 */
	private String images;
	private String icon;
	private String createtime;
	/**
	 * Not from the server: a local counter that UserListFragment raises after a login.
	 */
	private int change = 0;

	public int getId() {
		return id;
	}

	public String getCreator() {
		return creator;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public String getTname() {
		return tname;
	}

	public long getGotyeid() {
		return gotyeid;
	}

	public String getArea() {
		return area;
	}

	public String getContent() {
		return content;
	}

	public String getImages() {
		return images;
	}

	public String getIcon() {
		return icon;
	}

	public String getCreatetime() {
		return createtime;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	/**
	 * Keys: "id" (guard), "creator", "area", "content", "createtime"; these may be absent or null:
	 * "username", "nick", "tname", "gotyeid", "images", "icon".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				this.creator = obj.getString("creator");
				this.area = obj.getString("area");
				this.content = obj.getString("content");
				// The five required keys are read first; if one is missing, the exception also
				// skips all the optional keys below.
				this.createtime = obj.getString("createtime");
				// Which optional fields are set depends on the notice type: for a user notice,
				// tname stays null and gotyeid stays 0.
				if (!obj.isNull("username"))
					this.username = obj.getString("username");
				if (!obj.isNull("nick"))
					this.nick = obj.getString("nick");
				if (!obj.isNull("tname"))
					this.tname = obj.getString("tname");
				if (!obj.isNull("gotyeid"))
					this.gotyeid = obj.getLong("gotyeid");
				if (!obj.isNull("images"))
					this.images = obj.getString("images");
				if (!obj.isNull("icon"))
					this.icon = obj.getString("icon");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
