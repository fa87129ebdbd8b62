/*
 * Parses one remark record from a JSON object: the account that was remarked and the remark text.
 * Nothing is stored when "id" is null or absent.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remark name (备注) that one account gave another.
 */
public class Rename implements Serializable {
	private String name;// 被备注的用户名
	private String rename;// 备注名

	public String getName() {
		return name;
	}

	public String getRename() {
		return rename;
	}

	/**
	 * Keys: "id" (guard), "name" and "rename", as ServerReName.Rename sends them.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				// A missing "rename" throws after name is already set, which leaves name filled
				// and rename null.
				this.rename = obj.getString("rename");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
