/*
 * Holds one row of player numbers, filled by initData from a JSON object. Each list sends only
 * some keys, so every field except id is read leniently, and the keys a list leaves out come back
 * as empty values.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's numbers. One class serves four lists, each with its own subset of keys: a player's
 * seasons, a club's squad, the scorer table and the assist table.
 */
public class MatchPlayerData implements Serializable {
	private int id;// 球员id
	private String name;// 球员名
	private String number;// 球衣号
	private String position;
	private String tname;// 球队名
	private String tlogo;
	private String lname;// 联赛名
	private String sname;// 赛季名
	private int sccount;// 出场
	private int sfcount;// 首发
	private int gaol;// 进球
	private int assist;// 助攻
	private int penalty;// 点球
	private int y;// 黄牌
	private int r;// 红牌

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getPosition() {
		return position;
	}

	public String getTname() {
		return tname;
	}

	public String getTlogo() {
		return tlogo;
	}

	public String getLname() {
		return lname;
	}

	public String getSname() {
		return sname;
	}

	public int getSccount() {
		return sccount;
	}

	public int getSfcount() {
		return sfcount;
	}

	public int getGaol() {
		return gaol;
	}

	public int getAssist() {
		return assist;
	}

	public int getPenalty() {
		return penalty;
	}

	public int getY() {
		return y;
	}

	public int getR() {
		return r;
	}

	/**
	 * Keys, all optional past the "id" guard (an absent one gives "" or 0): "name", "number",
	 * "position", "tname", "tlogo", "lname", "sname", "sccount", "sfcount", "gaol", "assist",
	 * "penalty", "y", "r".
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.isNull("id")) {
				// Only "id" is read strictly: getInt throws when it is not a number, and then no
				// other field is set.
				this.id = obj.getInt("id");
				// optString and optInt never throw, so an absent key gives "" or 0 and the fill
				// always reaches "r"; a real 0 cannot be told apart from an absent key. Example: a
				// scorer-table row {"id":9,"name":"X","tname":"Y","gaol":12} gives gaol 12, assist
				// 0, and lname and sname "".
				this.name = obj.optString("name");
				this.number = obj.optString("number");
				this.position = obj.optString("position");
				this.tname = obj.optString("tname");
				this.tlogo = obj.optString("tlogo");
				this.lname = obj.optString("lname");
				this.sname = obj.optString("sname");
				this.sccount = obj.optInt("sccount");
				this.sfcount = obj.optInt("sfcount");
				this.gaol = obj.optInt("gaol");
				this.assist = obj.optInt("assist");
				this.penalty = obj.optInt("penalty");
				this.y = obj.optInt("y");
				this.r = obj.optInt("r");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
