/*
 * Holds one broadcast channel's name and address, filled by initData from a JSON object.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live broadcast of a match: the channel's name and the address that opens it.
 */
public class MatchLive implements Serializable {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Keys: "id" (guard), "name" and "url".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// The id is only a guard and is not stored; a missing "url" leaves name set and url
			// null.
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				this.url = obj.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
