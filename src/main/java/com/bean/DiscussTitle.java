/*
 * Holds one discussion board with its post categories, built by initData from a JSON object whose
 * nested entries go to DiscussType.initData.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A discussion board (圈子) with its counters and its post categories in items.
 */
public class DiscussTitle implements Serializable {
	private int id;
	private String name;
	private String img;// 图标
	private String topimg;// 顶部大图
	private int pcount;// 讨论人数
	private int fcount;// 帖子数
	private ArrayList<DiscussType> items;// 分类

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getTopimg() {
		return topimg;
	}

	public int getPcount() {
		return pcount;
	}

	public int getFcount() {
		return fcount;
	}

	public ArrayList<DiscussType> getItems() {
		return items;
	}

	/**
	 * Keys: "id" (guard), "name", "img", "topimg", "pcount", "fcount"; "items" (array of
	 * DiscussType objects) may be absent or null. items stays null when no entry has an id.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				// The required keys come first; a missing one ends the fill before "items" is
				// looked at, so items stays null.
				this.id = obj.getInt("id");
				this.name = obj.getString("name");
				this.img = obj.getString("img");
				this.topimg = obj.getString("topimg");
				this.pcount = obj.getInt("pcount");
				this.fcount = obj.getInt("fcount");
				if (!obj.isNull("items")) {
					JSONArray array = obj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						// An entry whose "id" is absent or null is skipped, so a board in which
						// every category lacks an id gets null items rather than an empty list.
						if (((JSONObject) array.opt(i)).isNull("id"))
							continue;
						DiscussType item = new DiscussType();
						item.initData(array.opt(i).toString());
						// Created lazily and never reset, so repeated initData calls on one object
						// append to it.
						if (items == null)
							items = new ArrayList<DiscussType>();
						items.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
