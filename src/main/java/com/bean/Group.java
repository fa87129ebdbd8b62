/*
 * Holds the friend groups of one account; initGroups rebuilds them as a whole from a server reply
 * and getList reads them.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friend groups (分组) of one account, each with the names of the friends in it.
 */
public class Group implements Serializable {
	private ArrayList<GroupItem> list = new ArrayList<GroupItem>();

	public ArrayList<GroupItem> getList() {
		return list;
	}

	/**
	 * Reads a whole server reply: "list" is an array of {"name": group name, "users": array of
	 * user names}. The list is replaced; on a parse error the groups read so far are kept.
	 */
	public void initGroups(String json) {
		// The old list is dropped before parsing, so a reply that fails at once leaves an empty
		// list, not the previous groups.
		list = new ArrayList<GroupItem>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				GroupItem item = new GroupItem();
				item.name = obj.getString("name");
				// Example: for {"list":[{"name":"A","users":["u1"]},{"name":"B"}]}, A is added
				// with u1, but B throws here before list.add, so only A is kept.
				JSONArray users = obj.getJSONArray("users");
				for (int j = 0; j < users.length(); j++)
					item.users.add(users.getString(j));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled only by initGroups, which sets its private fields directly. users starts as an empty
	 * list, so getUsers never returns null.
	 */
	public static class GroupItem implements Serializable {
		private String name;
		private ArrayList<String> users = new ArrayList<String>();

		public String getName() {
			return name;
		}

		public ArrayList<String> getUsers() {
			return users;
		}
	}
}
