/*
 * Holds a league club's profile, filled once from a server JSON object by initData and read
 * through getters only.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A league club's profile with its home ground and its place in its league.
 */
public class BallTeam implements Serializable {
	private String sname;// 球队名
	private String logo;
	private String ballpark;// 主场
	private int cpacount;// 球场容量
	private String city;
	private String build;// 成立时间
	private String country;
	private int lid;// 联赛id
	private String lname;// 联赛名
	private int ranking;// 排名
	private int score;// 积分

	public String getSname() {
		return sname;
	}

	public String getLogo() {
		return logo;
	}

	public String getBallpark() {
		return ballpark;
	}

	public int getCpacount() {
		return cpacount;
	}

	public String getCity() {
		return city;
	}

	public String getBuild() {
		return build;
	}

	public String getCountry() {
		return country;
	}

	public int getLid() {
		return lid;
	}

	public String getLname() {
		return lname;
	}

	public int getRanking() {
		return ranking;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Keys: "id" (guard), "sname", "logo", "ballpark", "cpacount", "build", "country", "lid",
	 * "lname", "ranking", "score"; "city" may be absent or null.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// An object whose "id" is absent or null leaves every field at its default; the id
			// itself is not stored.
			if (!obj.isNull("id")) {
				// Each getString or getInt throws when its key is missing, and the catch ends the
				// fill there, so fields read before that key keep their new values. For example, a
				// reply lacking "lid" still sets sname through country.
				this.sname = obj.getString("sname");
				this.logo = obj.getString("logo");
				this.ballpark = obj.getString("ballpark");
				this.cpacount = obj.getInt("cpacount");
				// city is the only key that may be skipped; when it is absent or null, city stays
				// null.
				if (!obj.isNull("city"))
					this.city = obj.getString("city");
				this.build = obj.getString("build");
				this.country = obj.getString("country");
				this.lid = obj.getInt("lid");
				this.lname = obj.getString("lname");
				this.ranking = obj.getInt("ranking");
				this.score = obj.getInt("score");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
