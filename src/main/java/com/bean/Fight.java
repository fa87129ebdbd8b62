/*
 * Holds one challenge between two teams, filled by initData from a server JSON object. The keys
 * for team 1 and for the posting are read first with getInt, getLong or getString, so any missing
 * one ends the fill. The keys for team 2, the score and the record follow, and they keep their
 * defaults when absent. Only support1 and support2 have setters, so code can change the two counts
 * after parsing without rereading the JSON.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约战: a challenge posted by team 1 (its IM group gotyeid1); team 2 fills in once it accepts.
 * State -1 revoked, 0 open, 1 not started, 2 in progress, 3 played (score set).
 */
public class Fight implements Serializable {
	private int id;
	/**
	 * Read with getLong, so values beyond the int range are kept.
	 */
	private long gotyeid1;
	private long gotyeid2;
	private String name1;
	private String name2;
	private String icon1;
	private String icon2;
	private String creator;// 发布人
	private String tclass;// 球队级别
	private int placeid;
	private String placename;
	private String starttime;// 比赛日期
	private String fighttime;// 比赛时段
	private String remark;
	private String score;
	private int state;
	private int support1;
	private int support2;
	private int s;// 胜
	private int p;// 平
	private int b;// 败
	private String createtime;

	public int getId() {
		return id;
	}

	public long getGotyeid1() {
		return gotyeid1;
	}

	public long getGotyeid2() {
		return gotyeid2;
	}

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	public String getIcon1() {
		return icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public String getCreator() {
		return creator;
	}

	public String getTclass() {
		return tclass;
	}

	public int getPlaceid() {
		return placeid;
	}

	public String getPlacename() {
		return placename;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getFighttime() {
		return fighttime;
	}

	public String getRemark() {
		return remark;
	}

	public String getScore() {
		return score;
	}

	public int getState() {
		return state;
	}

	public int getSupport1() {
		return support1;
	}

	public void setSupport1(int support1) {
		this.support1 = support1;
	}

	public int getSupport2() {
		return support2;
	}

	public void setSupport2(int support2) {
		this.support2 = support2;
	}

	public int getS() {
		return s;
	}

	public int getP() {
		return p;
	}

	public int getB() {
		return b;
	}

	public String getCreatetime() {
		return createtime;
	}

	/**
	 * Keys: "id" (guard), "gotyeid1", "creator", "tclass", "placeid", "placename", "starttime",
	 * "fighttime", "remark", "state", "support1", "support2", "createtime". These may be absent
	 * or null: "name1", "icon1", team 2's "gotyeid2", "name2", "icon2" (set once accepted),
	 * "score" (set once played) and team 1's record "s", "p", "b".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// A missing or null "id" leaves the whole object at its defaults.
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				this.gotyeid1 = obj.getLong("gotyeid1");
				this.creator = obj.getString("creator");
				this.tclass = obj.getString("tclass");
				this.placeid = obj.getInt("placeid");
				this.placename = obj.getString("placename");
				this.starttime = obj.getString("starttime");
				this.fighttime = obj.getString("fighttime");
				this.remark = obj.getString("remark");
				this.state = obj.getInt("state");
				this.support1 = obj.getInt("support1");
				this.support2 = obj.getInt("support2");
				// createtime is the last required key. A reply missing it still has id through
				// support2 set, and none of the optional fields.
				this.createtime = obj.getString("createtime");
				// An open challenge with no team 2 yet, such as {"id":7, ..., "state":0}, gives
				// gotyeid2 0, name2, icon2 and score null, and s, p, b 0. Readers must tell "not
				// set" apart from these defaults.
				if (!obj.isNull("name1"))
					this.name1 = obj.getString("name1");
				if (!obj.isNull("icon1"))
					this.icon1 = obj.getString("icon1");
				if (!obj.isNull("gotyeid2"))
					this.gotyeid2 = obj.getLong("gotyeid2");
				if (!obj.isNull("name2"))
					this.name2 = obj.getString("name2");
				if (!obj.isNull("icon2"))
					this.icon2 = obj.getString("icon2");
				if (!obj.isNull("score"))
					this.score = obj.getString("score");
				if (!obj.isNull("s"))
					this.s = obj.getInt("s");
				if (!obj.isNull("p"))
					this.p = obj.getInt("p");
				if (!obj.isNull("b"))
					this.b = obj.getInt("b");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
