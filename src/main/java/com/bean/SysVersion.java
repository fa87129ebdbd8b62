/*
 * Parses the server's latest-version record from JSON into four fields that are read through
 * getters.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest released app version: its code, name, release notes and download address.
 */
public class SysVersion implements Serializable {
	private int versionCode;
	private String versionName;
	private String content;// 更新说明
	private String url;// 下载地址

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Keys: "versioncode", "versionname", "content" and "url", all required.
	 */
	public void initData(String json) {
		try {
			// There is no id guard. The keys are read in order and the first missing one throws,
			// so a missing "content" leaves versionCode and versionName set but content and url
			// null.
			JSONObject obj = new JSONObject(json);
			this.versionCode = obj.getInt("versioncode");
			this.versionName = obj.getString("versionname");
			this.content = obj.getString("content");
			this.url = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
