/*
 * Holds one line-up player's id and name, set by initData only when "id" is present and not null;
 * a missing "name" leaves id set and name null.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player in a match's line-up.
 */
public class MatchLocalPlayer implements Serializable {
	private int id;
	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Keys: "id" (guard) and "name".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				this.name = obj.getString("name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
