/*
 * Parses a comment from JSON and recurses into "items", so each answered comment becomes its own
 * Replay with its own nested items. text, goodcount and state can be changed afterwards through
 * the setters.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment (评论) on a news item or a post; items holds the comment it answers, if any.
 * state -1 marks a comment its author deleted.
 */
public class Replay implements Serializable {
	private int id;
	private String text;
	private String username;
	private String usernick;
	private String icon;
	private String rdate;// 评论时间
	private int goodcount;// 点赞数
	private int state;
	private ArrayList<Replay> items;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUsername() {
		return username;
	}

	public String getUsernick() {
		return usernick;
	}

	public String getIcon() {
		return icon;
	}

	public String getRdate() {
		return rdate;
	}

	public int getGoodcount() {
		return goodcount;
	}

	public void setGoodcount(int goodcount) {
		this.goodcount = goodcount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<Replay> getItems() {
		return items;
	}

	/**
	 * Keys: "id" (guard), "text", "username", "usernick", "rdate", "goodcount", "state"; "icon"
	 * and "items" (array of Replay objects, the answered comment) may be absent or null.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				this.text = obj.getString("text");
				this.username = obj.getString("username");
				this.usernick = obj.getString("usernick");
				if (!obj.isNull("icon"))
					this.icon = obj.getString("icon");
				this.rdate = obj.getString("rdate");
				this.goodcount = obj.getInt("goodcount");
				this.state = obj.getInt("state");
				// items is created lazily, so getItems returns null when the array is absent or
				// null, or when it holds only entries without an id. Calling initData again on the
				// same object appends to the list already there.
				if (!obj.isNull("items")) {
					JSONArray array = obj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						// Example: items [{"id":null},{"id":7,...}] skips the first entry and
						// yields one child with id 7.
						if (((JSONObject) array.opt(i)).isNull("id"))
							continue;
						Replay item = new Replay();
						// The child catches its own parse errors, so a child missing a required
						// key is still added, with only the fields read before the failure.
						item.initData(array.opt(i).toString());
						if (items == null)
							items = new ArrayList<Replay>();
						items.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
