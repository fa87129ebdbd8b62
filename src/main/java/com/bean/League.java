/*
 * Holds one league's id and name, set by initData only when "id" is present and not null;
 * otherwise they stay 0 and null.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联赛
 */
public class League implements Serializable {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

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
