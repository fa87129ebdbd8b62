/*
 * Holds one line of a match event, filled by initData from a JSON object.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a match event: a player's name with the event kind (type 0 in, 1 out, 2 yellow
 * card, ...) and the side (mtype 0 home on the left, otherwise away on the right).
 */
public class MatchEventDetail implements Serializable {
	private String name;
	private int type;
	private int mtype;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getMtype() {
		return mtype;
	}

	/**
	 * Keys: "id" (guard), "name", "type" and "mtype".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// The id is only a guard and is not stored. type and mtype are plain ints with no
			// range check, so codes outside those listed above pass through unchanged.
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				this.type = obj.getInt("type");
				this.mtype = obj.getInt("mtype");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
