/*
 * Holds one uploaded image's id, path and uploader, set either through the setters or from a JSON
 * object by initData.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One uploaded image (album photo or situation picture) and the account that uploaded it.
 */
public class ImagePath implements Serializable {
	private int id;
	private String path;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Keys: "id" (guard), "path" and "username".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				this.path = obj.getString("path");
				// The JSON key is the lowercase "username", while the field is userName. A missing
				// "username" leaves id and path set and userName unchanged.
				this.userName = obj.getString("username");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
