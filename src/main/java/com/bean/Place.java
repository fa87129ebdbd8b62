/*
 * Parses one pitch record from JSON into four string fields read through getters; the coordinates
 * stay strings as received, so any conversion to numbers is left to whoever reads them.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pitch: its name, map coordinates (x longitude, y latitude) and the address of its
 * description page.
 */
public class Place implements Serializable {
	private String name;
	private String x;
	private String y;
	private String description;

	public String getName() {
		return name;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Keys: "id" (guard), "name", "x", "y" and "description".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// The id is only a presence check and is never stored; a null or absent id leaves
			// every field null.
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				this.x = obj.getString("x");
				this.y = obj.getString("y");
				this.description = obj.getString("description");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
