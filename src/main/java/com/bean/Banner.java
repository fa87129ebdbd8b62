/*
 * Holds one banner, filled from a server JSON object by initData and read through getters only.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home page banner: an image with a title that opens a news item (newsid above 0) or a link
 * (navi).
 */
public class Banner implements Serializable {
	private String title;
	private String url;// 图片地址
	private int newsid;
	private String navi;// 跳转链接

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getNewsid() {
		return newsid;
	}

	public String getNavi() {
		return navi;
	}

	/**
	 * Keys: "id" (guard), "title", "url", "newsid" and "navi"; newsid and navi may be absent or
	 * null.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.title = obj.getString("title");
				this.url = obj.getString("url");
				// When "newsid" is absent or null the field stays 0, so it is not above 0, and
				// navi likewise stays null. Example: {"id":1,"title":"T","url":"u","navi":"n"}
				// gives newsid 0 and navi "n".
				if (!obj.isNull("newsid"))
					this.newsid = obj.getInt("newsid");
				if (!obj.isNull("navi"))
					this.navi = obj.getString("navi");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
