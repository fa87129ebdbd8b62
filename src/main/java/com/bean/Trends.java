/*
 * Holds one official trend entry. initData fills it from a JSON object, and the setter on every
 * field also lets it be built field by field.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An official trend (官方动态) entry; ServerTrends keeps them in the local "trends" table too.
 * type 0 is drawn as a headline with a picture, other types as a plain line.
 */
public class Trends implements Serializable {
	private int id;
	private String imgurl;
	private String url;
	private String desc;
	private int type;
	private String groupname;
	private int flag;
	private String createtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Keys: "id" (guard), "imgurl", "url", "desc", "type", "groupname", "flag", "createtime" (the
	 * columns of the local table); "imgurl" and "groupname" may be absent or null.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A null or absent id skips everything and leaves id 0 with null strings, so a skipped
			// record is only recognisable by those defaults.
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				// imgurl and groupname stay null when missing, so code that shows the picture or
				// the group name must handle null.
				if (!obj.isNull("imgurl"))
					this.imgurl = obj.getString("imgurl");
				// The remaining keys are required. The first missing one throws, the catch keeps
				// the fields already assigned, and the rest stay at their defaults; for example, a
				// missing "type" leaves type 0, which is the headline case.
				this.url = obj.getString("url");
				this.desc = obj.getString("desc");
				this.type = obj.getInt("type");
				if (!obj.isNull("groupname"))
					this.groupname = obj.getString("groupname");
				this.flag = obj.getInt("flag");
				this.createtime = obj.getString("createtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
