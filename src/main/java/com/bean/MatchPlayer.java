/*
 * Holds one player's profile, filled by initData from a JSON object and read through getters only.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A league player's profile.
 */
public class MatchPlayer implements Serializable {
	private int id;
	private String sname;// 球员名
	private String tname;// 球队名
	private String position;
	private String number;// 球衣号
	private String country;
	private String birthday;
	private int foot;// 0 左脚, 其他 右脚
	private int height;// cm
	private int weight;// kg
	private String head;// 头像

	public int getId() {
		return id;
	}

	public String getSname() {
		return sname;
	}

	public String getTname() {
		return tname;
	}

	public String getPosition() {
		return position;
	}

	public String getNumber() {
		return number;
	}

	public String getCountry() {
		return country;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getFoot() {
		return foot;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public String getHead() {
		return head;
	}

	/**
	 * Keys: "id" (guard), "sname", "tname", "position", "number", "country", "birthday", "foot",
	 * "height", "weight", "head"; all required.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Every key is read with getString or getInt, so the first missing key ends the fill.
			// A reply without "foot" keeps sname through birthday but leaves foot, height and
			// weight at 0 and head null.
			if (!obj.isNull("id")) {
				// A null or absent "id" leaves every field at its default.
				this.id = obj.getInt("id");
				this.sname = obj.getString("sname");
				this.tname = obj.getString("tname");
				this.position = obj.getString("position");
				this.number = obj.getString("number");
				this.country = obj.getString("country");
				this.birthday = obj.getString("birthday");
				this.foot = obj.getInt("foot");
				this.height = obj.getInt("height");
				this.weight = obj.getInt("weight");
				this.head = obj.getString("head");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
