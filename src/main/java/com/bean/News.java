/*
 * Holds one news record and fills it from JSON text. initData reads a full record with keys such
 * as title, imgpath and clickcount, while initDataForCount updates only the id and two counters
 * from a smaller object. Both parse with org.json, catch JSONException, print its stack trace and
 * return. A failed parse therefore leaves whichever fields were already assigned in place. The
 * defaults declared on the fields remain for any guarded key that is null or absent.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻
 * 
 */
public class News implements Serializable {
	/**
	 * Stays -1 until a record with a non-null id has been parsed, so -1 marks an object not yet
	 * filled.
	 */
	private int id = -1;
	private String title;
	private String subtitle;
	private String imgpath;
	private String creator;
	private int cratorid;
	private String author;
	private String source;
	private String fordatetime;
	private String createtime;
	private int pid;
	private int itemid;
	private String htmlname;
	private int clickcount = 0;
	private int replaycount = 0;
	private int collectcount = 0;
	private int goodcount = 0;
	private int sharecount = 0;
	/**
	 * Defaults to 1, and initData only overwrites it when the JSON has a non-null state.
	 */
	private int state = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getCratorid() {
		return cratorid;
	}

	public void setCratorid(int cratorid) {
		this.cratorid = cratorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFordatetime() {
		return fordatetime;
	}

	public void setFordatetime(String fordatetime) {
		this.fordatetime = fordatetime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getHtmlname() {
		return htmlname;
	}

	public void setHtmlname(String htmlname) {
		this.htmlname = htmlname;
	}

	public int getClickcount() {
		return clickcount;
	}

	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}

	public int getReplaycount() {
		return replaycount;
	}

	public void setReplaycount(int replaycount) {
		this.replaycount = replaycount;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public int getGoodcount() {
		return goodcount;
	}

	public void setGoodcount(int goodcount) {
		this.goodcount = goodcount;
	}

	public int getSharecount() {
		return sharecount;
	}

	public void setSharecount(int sharecount) {
		this.sharecount = sharecount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A null or missing id skips the whole record, leaving every field untouched.
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				// These string keys are read without a null check, so a missing one throws. The
				// exception is caught below, after the earlier assignments in this block have
				// already taken effect.
				this.title = obj.getString("title");
				this.subtitle = obj.getString("subtitle");
				this.imgpath = obj.getString("imgpath");
				this.creator = obj.getString("creator");
				// Numeric keys such as this one are guarded, so a null or absent value keeps the
				// current field value; for example, clickcount stays 0 on a fresh object.
				if (!obj.isNull("cratorid"))
					this.cratorid = obj.getInt("cratorid");

				this.author = obj.getString("author");
				this.source = obj.getString("source");
				this.fordatetime = obj.getString("fordatetime");
				this.createtime = obj.getString("createtime");
				this.htmlname = obj.getString("htmlname");

				if (!obj.isNull("pid"))
					this.pid = obj.getInt("pid");

				if (!obj.isNull("itemid"))
					this.itemid = obj.getInt("itemid");

				if (!obj.isNull("clickcount"))
					this.clickcount = obj.getInt("clickcount");

				if (!obj.isNull("replaycount"))
					this.replaycount = obj.getInt("replaycount");

				if (!obj.isNull("collectcount"))
					this.collectcount = obj.getInt("collectcount");

				if (!obj.isNull("goodcount"))
					this.goodcount = obj.getInt("goodcount");

				if (!obj.isNull("sharecount"))
					this.sharecount = obj.getInt("sharecount");

				if (!obj.isNull("state"))
					this.state = obj.getInt("state");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initDataForCount(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Unlike initData, there is no id guard here, and the keys are click and replay rather
			// than clickcount and replaycount. A missing key throws after the preceding fields are
			// set, so JSON with id and click but no replay updates only id and clickcount.
			this.id = obj.getInt("id");
			this.clickcount = obj.getInt("click");
			this.replaycount = obj.getInt("replay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
