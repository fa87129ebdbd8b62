/*
 * Holds one discussion topic: its text, author, creation time, counters for clicks, replies,
 * collections, likes and shares, and an optional list of DiscussImages. initData fills the fields
 * from a full JSON object. It builds one DiscussImages per element of the "imgs" array by passing
 * that element's JSON text to DiscussImages.initData. initDataForCount refreshes only the id and
 * the click and reply counts from a smaller JSON object. copy writes this object's fields into a
 * caller-supplied instance.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussList implements Serializable{

	/**
	 * -1 marks an object whose id has not been filled; initData leaves it at -1 when the JSON has
	 * no usable id.
	 */
	private int id = -1;
	private String text;
	private String username;
	private String usernick;
	private String createtime;
	private int pid;
	private int clickcount;
	private int replaycount;
	private int collectcount;
	private int goodcount;
	private String goodnamelist;
	private int sharecount;
	private String sharenamelist;
	/**
	 * state starts at 1 and istop at 0; whenever initData parses a topic it replaces state, but it
	 * replaces istop only when that key is present and non-null.
	 */
	private int state = 1;
	private int istop = 0;
	private String icon;

	/**
	 * Stays null until initData meets a non-empty "imgs" array, so readers must handle null as
	 * well as an empty list.
	 */
	private ArrayList<DiscussImages> items;// 图片集合

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernick() {
		return usernick;
	}

	public void setUsernick(String usernick) {
		this.usernick = usernick;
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

	public String getGoodnamelist() {
		return goodnamelist;
	}

	public void setGoodnamelist(String goodnamelist) {
		this.goodnamelist = goodnamelist;
	}

	public int getSharecount() {
		return sharecount;
	}

	public void setSharecount(int sharecount) {
		this.sharecount = sharecount;
	}

	public String getSharenamelist() {
		return sharenamelist;
	}

	public void setSharenamelist(String sharenamelist) {
		this.sharenamelist = sharenamelist;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public ArrayList<DiscussImages> getItems() {
		return items;
	}

	public void setItems(ArrayList<DiscussImages> items) {
		this.items = items;
	}

	/**
	 * Copies field by field into model; items is assigned by reference, so later changes to the
	 * list through either object show in both.
	 */
	public void copy(DiscussList model) {
		if (model == null)
			model = new DiscussList();
		model.id = this.id;
		model.pid = this.pid;
		model.text = this.text;
		model.icon = this.icon;
		model.username = this.username;
		model.usernick = this.usernick;
		model.createtime = this.createtime;
		model.clickcount = this.clickcount;
		model.replaycount = this.replaycount;
		model.collectcount = this.collectcount;
		model.goodcount = this.goodcount;
		model.sharecount = this.sharecount;
		model.goodnamelist = this.goodnamelist;
		model.sharenamelist = this.sharenamelist;
		model.icon = this.icon;
		model.state = this.state;
		model.istop = istop;
		model.items = this.items;
	}

	/**
	 * Nothing changes when "id" is missing or JSON null. Keys read without an isNull guard are
	 * required; the first missing one throws a JSONException, which is caught and printed, leaving
	 * the fields assigned before it set and the rest unchanged.
	 */
	public void initData(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (!jsonObject.isNull("id")) {
				// 话题内容
				this.id = jsonObject.getInt("id");
				this.pid = jsonObject.getInt("pid");
				this.text = jsonObject.getString("text");
				if (!jsonObject.isNull("icon"))
					this.icon = jsonObject.getString("icon");
				this.username = jsonObject.getString("username");
				this.usernick = jsonObject.getString("usernick");
				this.createtime = jsonObject.getString("createtime");
				this.clickcount = jsonObject.getInt("clickcount");
				this.replaycount = jsonObject.getInt("replaycount");
				this.collectcount = jsonObject.getInt("collectcount");
				// 点赞数量
				this.goodcount = jsonObject.getInt("goodcount");
				this.sharecount = jsonObject.getInt("sharecount");
				this.goodnamelist = jsonObject.getString("goodnamelist");
				this.sharenamelist = jsonObject.getString("sharenamelist");
				if (!jsonObject.isNull("icon"))
					this.icon = jsonObject.getString("icon");
				this.state = jsonObject.getInt("state");

				if (!jsonObject.isNull("istop"))
					this.istop = jsonObject.getInt("istop");

				// 解析图集
				JSONArray jsonImageList;
				// getJSONArray throws when "imgs" is absent or not an array, so the topic fields
				// above are kept but no images are added.
				jsonImageList = jsonObject.getJSONArray("imgs");
				if (jsonImageList != null && jsonImageList.length() > 0) {
					for (int i = 0; i < jsonImageList.length(); i++) {
						// The list is created on the first element; a second initData call on the
						// same object appends, e.g. two calls with two images each leave four
						// items.
						if (items == null) {
							items = new ArrayList<DiscussImages>();
						}

						DiscussImages image = new DiscussImages();
						// Elements are not filtered by id here; each one becomes an image from its
						// JSON text.
						image.initData(jsonImageList.opt(i).toString());

						items.add(image);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the short keys "click" and "replay", not the names initData uses. All three keys are
	 * required; if "click" is missing, id has already been updated while both counts keep their
	 * old values.
	 */
	public void initDataForCount(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.id = jsonObject.getInt("id");
			this.clickcount = jsonObject.getInt("click");
			this.replaycount = jsonObject.getInt("replay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
