/*
 * Holds one stage of a season's standings, built by initData from a JSON object whose rows are
 * each parsed by MatchRanking.initData.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stage of a season's standings: type 1 is a ranking table, any other type a list of
 * pairings; items holds the rows either way.
 */
public class MatchStage implements Serializable {
	private String name;
	private int type;
	private ArrayList<MatchRanking> items;

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public ArrayList<MatchRanking> getItems() {
		return items;
	}

	/**
	 * Keys: "id" (guard), "name", "type", "items" (array of MatchRanking objects). Entries without
	 * an id are skipped; items is an empty list when none is left.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.name = obj.getString("name");
				this.type = obj.getInt("type");
				// items is replaced with a new list before the array is read, so a stage that
				// passed the guard never has null items, and a second call does not append.
				items = new ArrayList<MatchRanking>();
				// "items" is required: when it is missing, the exception leaves name and type set
				// and items empty.
				JSONArray array = obj.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					if (((JSONObject) array.opt(i)).isNull("id"))
						continue;
					MatchRanking item = new MatchRanking();
					item.initData(array.opt(i).toString());
					items.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
