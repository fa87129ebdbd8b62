/*
 * Models one event within a match: type, sub-type, time, up to two players and the id of the
 * match, plus a list of MatchEventDetail entries. initData fills it from JSON and turns each
 * element of "items" that has an id into a MatchEventDetail through MatchEventDetail.initData.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchEvent implements Serializable {
	/**
	 * 比赛事件模型
	 */
	private int id;// id
	private int mid;// 比赛赛程ID
	private int type;// 类型
	/**
	 * Only mintype has an initializer and stays 0 when the JSON lacks it; the player fields and
	 * mid are optional too and keep their earlier values when absent or null.
	 */
	private int mintype = 0;// 事件类型
	private int time;// 时间
	private int pid;// 球员
	private String pname;
	private int pid2;// 球员2
	private String pname2;

	private ArrayList<MatchEventDetail> items;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMintype() {
		return mintype;
	}

	public void setMintype(int mintype) {
		this.mintype = mintype;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getPid2() {
		return pid2;
	}

	public void setPid2(int pid2) {
		this.pid2 = pid2;
	}

	public String getPname2() {
		return pname2;
	}

	public void setPname2(String pname2) {
		this.pname2 = pname2;
	}

	public ArrayList<MatchEventDetail> getItems() {
		return items;
	}

	public void setItems(ArrayList<MatchEventDetail> items) {
		this.items = items;
	}

	/**
	 * Once an id is present, only id, type, time and items are required. The first of those
	 * missing throws a JSONException, which is caught and printed, so a missing "items" array
	 * leaves the event fields set but adds no details.
	 */
	public void initData(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 解析比赛事件
			if (!jsonObject.isNull("id")) {
				this.id = jsonObject.getInt("id");
				this.type = jsonObject.getInt("type");
				if (!jsonObject.isNull("mintype"))
					this.mintype = jsonObject.getInt("mintype");
				this.time = jsonObject.getInt("time");
				if (!jsonObject.isNull("pid"))
					this.pid = jsonObject.getInt("pid");
				if (!jsonObject.isNull("pname"))
					this.pname = jsonObject.getString("pname");
				if (!jsonObject.isNull("pid2"))
					this.pid2 = jsonObject.getInt("pid2");
				if (!jsonObject.isNull("pname2"))
					this.pname2 = jsonObject.getString("pname2");
				if (!jsonObject.isNull("mid"))
					this.mid = jsonObject.getInt("mid");

				// 解析事件详情
				JSONArray arrayDetail = jsonObject.getJSONArray("items");
				if (arrayDetail != null && arrayDetail.length() > 0) {

					for (int i = 0; i < arrayDetail.length(); i++) {
						// Elements must be JSON objects for the cast, and those without an id are
						// skipped; items is created on the first kept element, so it stays null
						// when none qualify.
						if (((JSONObject) arrayDetail.opt(i)).isNull("id"))
							continue;
						MatchEventDetail detail = new MatchEventDetail();
						detail.initData(((JSONObject) arrayDetail.opt(i)).toString());
						if (items == null) {
							this.items = new ArrayList<MatchEventDetail>();
						}
						items.add(detail);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
