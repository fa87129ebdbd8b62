/*
 * Holds one group of boards, built by initData from a JSON object whose nested DiscussTitle
 * entries are each parsed by DiscussTitle.initData.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of discussion boards; items holds its boards.
 */
public class DiscussGroup implements Serializable {
	private String name;
	private ArrayList<DiscussTitle> items;

	public String getName() {
		return name;
	}

	public ArrayList<DiscussTitle> getItems() {
		return items;
	}

	/**
	 * Keys: "id" (guard), "name"; "items" (array of DiscussTitle objects) may be absent or null.
	 * items stays null when no entry has an id.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				if (!obj.isNull("items")) {
					JSONArray array = obj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						// Entries whose "id" is absent or null are skipped before any DiscussTitle
						// is made.
						if (((JSONObject) array.opt(i)).isNull("id"))
							continue;
						DiscussTitle item = new DiscussTitle();
						// The entry is turned back into text and parsed again by
						// DiscussTitle.initData.
						item.initData(array.opt(i).toString());
						// items is created on the first kept entry and is never reset. getItems
						// therefore returns null for a group with no boards, and a second initData
						// call appends to the same list.
						if (items == null)
							items = new ArrayList<DiscussTitle>();
						items.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
