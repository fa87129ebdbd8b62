/*
 * Holds one post image, filled from a server JSON object by initData.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of a discussion post.
 */
public class DiscussImages implements Serializable {
	private int id;
	private String path;
	private String username;// 上传者

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Keys: "id", "path" and "username", all required.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// There is no "id" guard here. A missing or null "id" throws and leaves all three
			// fields unset, and a missing later key leaves only the fields before it set.
			this.id = obj.getInt("id");
			this.path = obj.getString("path");
			this.username = obj.getString("username");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
