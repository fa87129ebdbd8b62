/*
 * Holds a team and its member entries, filled from JSON by init, which builds one TeamItem per
 * non-empty element of the items array. get(username) then scans those members for the first whose
 * username equals the argument. TeamItem is a non-static inner class, so each member is tied to
 * the Team that created it. Serializing a member therefore also serializes that Team.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team implements Serializable {
	private int id;
	private int taldelorId;
	private String name;
	private String createTime;
	private ArrayList<TeamItem> items;

	public int getId() {
		return id;
	}

	public ArrayList<TeamItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<TeamItem> items){
		this.items = items;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public int getTaldelorId(){
		return taldelorId;
	}
	
	public void setTaldelorId(int taldelorId){
		this.taldelorId = taldelorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns null when the argument is null, when no members were parsed or when no username
	 * matches. With duplicate usernames, the earliest member wins.
	 */
	public TeamItem get(String username){
		if(items!=null){
			for(int i = 0;i<items.size();i++){
				if(username!=null&&username.equals(items.get(i).getUsername())){
					return items.get(i);
				}
			}
		}
		return null;
	}
	
	public void init(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				// The team's taldelorId is read from the gotyeid key.
				this.taldelorId = obj.getInt("gotyeid");
				this.createTime = obj.getString("createtime");
				this.name = obj.getString("name");
				// The raw text of items is checked against empty and "[]", so an empty member list
				// skips array parsing and items stays null.
				String temp = obj.getString("items");
				if (!temp.equals("") && !temp.equals("[]")) {
					JSONArray array = obj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						String itemJson = array.opt(i).toString();
						if (!itemJson.equals("") && !itemJson.equals("[]")) {
							TeamItem item = new TeamItem(itemJson);
							// Created on the first member and never reset, so repeated init calls
							// append members to the existing list.
							if (items == null) {
								items = new ArrayList<TeamItem>();
							}
							items.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class TeamItem implements Serializable {
		private int id;
		private int tid;
		private String username;
		private String job;
		private String position;
		private String teamUserName;
		private String info;

		public TeamItem() {
		}

		public TeamItem(String json) {
			init(json);
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTid() {
			return tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String name) {
			this.username = name;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getTeamUserName() {
			return teamUserName;
		}

		public void setTeamUserName(String teamUserName) {
			this.teamUserName = teamUserName;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void init(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				// Once id is non-null, every member key is required. A missing one throws, is
				// printed, and leaves the remaining fields unassigned.
				if (!obj.isNull("id")) {
					this.id = obj.getInt("id");
					this.tid = obj.getInt("tid");
					this.info = obj.getString("info");
					this.job = obj.getString("job");
					this.position = obj.getString("position");
					this.teamUserName = obj.getString("teamusername");
					this.username = obj.getString("username");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
