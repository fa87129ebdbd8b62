/*
 * Models one scheduled match: ids for the match and its competition context, the two sides' ids,
 * names and logos, start and end dates, a start timestamp, score text, result, state and a display
 * colour. Apart from the accessors, initData is its only logic: it fills the fields from one JSON
 * object. MatchRanking also calls it to build each match in a ranking's list. Fields that get no
 * JSON value keep their initial or earlier values.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Match implements Serializable {
	/**
	 * 赛程's model
	 */

	private int id;// 比赛id
	private int stiid;
	private int stid;// 赛制id主键
	private int seid;// 赛季id主键
	private int lid;// 联赛id主键
	private int brid;
	private int team1; // team1对手1id主键
	private int team2;// team2对手2id主键
	private String tname1; // 对手1名称
	private String tname2;// 对手2名称
	private String tlogo1;// logo
	private String tlogo2;// logo

	private String sdate;// 开始时间
	private String edate;// 结束时间
	/**
	 * Held in an int; it is read only when "time" is present and non-null, otherwise it keeps 0 or
	 * its earlier value.
	 */
	private int time;// 开赛时间戳

	private String score;// 比分
	private String lname;// 联赛名
	private String ym;// 年/月

	private int result;// 比赛结果
	/**
	 * state starts at 0 but is replaced whenever initData parses an id, since "state" is required
	 * there; color keeps 0 unless the JSON carries a non-null "color".
	 */
	private int state = 0;// 比赛状态
	private int color = 0;// 颜色

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStiid() {
		return stiid;
	}

	public void setStiid(int stiid) {
		this.stiid = stiid;
	}

	public int getStid() {
		return stid;
	}

	public void setStid(int stid) {
		this.stid = stid;
	}

	public int getSeid() {
		return seid;
	}

	public void setSeid(int seid) {
		this.seid = seid;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public int getBrid() {
		return brid;
	}

	public void setBrid(int brid) {
		this.brid = brid;
	}

	public int getTeam1() {
		return team1;
	}

	public void setTeam1(int team1) {
		this.team1 = team1;
	}

	public String getTname1() {
		return tname1;
	}

	public void setTname1(String tname1) {
		this.tname1 = tname1;
	}

	public String getTlogo1() {
		return tlogo1;
	}

	public void setTlogo1(String tlogo1) {
		this.tlogo1 = tlogo1;
	}

	public int getTeam2() {
		return team2;
	}

	public void setTeam2(int team2) {
		this.team2 = team2;
	}

	public String getTname2() {
		return tname2;
	}

	public void setTname2(String tname2) {
		this.tname2 = tname2;
	}

	public String getTlogo2() {
		return tlogo2;
	}

	public void setTlogo2(String tlogo2) {
		this.tlogo2 = tlogo2;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getYm() {
		return ym;
	}

	public void setYm(String ym) {
		this.ym = ym;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	/**
	 * Does nothing unless "id" is present and non-null. brid, time, color and result are guarded
	 * by isNull, and ym and lname by has. Every other key is required: the first missing one
	 * throws a JSONException, which is caught and printed, and the fields assigned before it stay
	 * set.
	 */
	public void initData(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (!jsonObject.isNull("id")) {
				this.id = jsonObject.getInt("id");
				this.stiid = jsonObject.getInt("stiid");
				this.stid = jsonObject.getInt("stid");
				this.seid = jsonObject.getInt("seid");
				this.lid = jsonObject.getInt("lid");
				if (!jsonObject.isNull("brid"))
					this.brid = jsonObject.getInt("brid");
				this.team1 = jsonObject.getInt("team1");
				this.team2 = jsonObject.getInt("team2");
				if (!jsonObject.isNull("time"))
					this.time = jsonObject.getInt("time");
				if (!jsonObject.isNull("color"))
					this.color = jsonObject.getInt("color");
				if (!jsonObject.isNull("result"))
					this.result = jsonObject.getInt("result");
				this.state = jsonObject.getInt("state");
				this.tname1 = jsonObject.getString("tname1");
				this.tlogo1 = jsonObject.getString("tlogo1");
				this.tname2 = jsonObject.getString("tname2");
				this.tlogo2 = jsonObject.getString("tlogo2");
				this.sdate = jsonObject.getString("sdate");
				this.edate = jsonObject.getString("edate");
				this.score = jsonObject.getString("score");
				// has checks only that the key exists, so ym and lname stay null when absent; a
				// key present with a JSON null still reaches getString, unlike the isNull guards
				// above.
				if (jsonObject.has("ym"))
					this.ym = jsonObject.getString("ym");
				if (jsonObject.has("lname"))
					this.lname = jsonObject.getString("lname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
