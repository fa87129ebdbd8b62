/*
 * Models one row of a points table: the team, its rank, points, goals scored and conceded, an
 * optional second team, a group label, a colour and the list of Match objects behind the row.
 * initData reads these from one JSON object. It builds each Match from an element of "items" by
 * calling Match.initData with that element's JSON text. The single-name accessors getTname,
 * setTname, getTlogo and setTlogo read and write the first team's tname1 and tlogo1.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchRanking implements Serializable {
	private int id;// 主键id
	private int type;// 积分赛程单拍彩或联赛类型
	private int stid;// 积分赛程赛制
	private int seid;// 积分赛程赛季
	private int tid;// 球队队内id
	private String tname1;// 球队1名称
	private String tlogo1;// 球队1logo
	private int tid2;// 球队2队内id
	private String tname2;// 球队2名称
	private String tlogo2;// 球队2logo
	private String score2;// 积分赛程出生数据
	private int gaol;// 进球
	private int fuckgaol;// 失球
	private int number;// 排名号
	private int score;// 分数
	private int s;// 胜场
	private int p;// 平场
	private int f;// 负场
	private int color = 0;// 颜色
	/**
	 * Starts as "" rather than null and is replaced only by a non-null "bgroup"; color likewise
	 * keeps 0 without a non-null "color".
	 */
	private String bgroup = "";// A,B组

	/**
	 * Stays null until an element of "items" with an id is parsed; repeated initData calls append
	 * to it.
	 */
	private ArrayList<Match> items;// 比赛集合对象

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * Maps to tname1; there is no separate single-name field.
	 */
	public String getTname() {
		return tname1;
	}

	public void setTname(String tname) {
		this.tname1 = tname;
	}

	public String getTlogo() {
		return tlogo1;
	}

	public void setTlogo(String tlogo) {
		this.tlogo1 = tlogo;
	}

	public int getTid2() {
		return tid2;
	}

	public void setTid2(int tid2) {
		this.tid2 = tid2;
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

	public String getScore2() {
		return score2;
	}

	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public int getGaol() {
		return gaol;
	}

	public void setGaol(int gaol) {
		this.gaol = gaol;
	}

	public int getFuckgaol() {
		return fuckgaol;
	}

	public void setFuckgaol(int fuckgaol) {
		this.fuckgaol = fuckgaol;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public int getF() {
		return f;
	}

	public void setF(int f) {
		this.f = f;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getBgroup() {
		return bgroup;
	}

	public void setBgroup(String bgroup) {
		this.bgroup = bgroup;
	}

	public ArrayList<Match> getItems() {
		return items;
	}

	public void setItems(ArrayList<Match> items) {
		this.items = items;
	}

	/**
	 * Ignores JSON without a usable id. Apart from bgroup, color and the second-team block, every
	 * key is required. The first missing one throws a JSONException, which is caught and printed,
	 * and parsing stops with the earlier fields set.
	 */
	public void initData(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			if (!jsonObject.isNull("id")) {
				if (!jsonObject.isNull("bgroup"))
					this.bgroup = jsonObject.getString("bgroup");
				if (!jsonObject.isNull("color"))
					this.color = jsonObject.getInt("color");
				this.id = jsonObject.getInt("id");
				this.type = jsonObject.getInt("type");
				this.stid = jsonObject.getInt("stid");
				this.seid = jsonObject.getInt("seid");
				this.tid = jsonObject.getInt("tid");
				this.tname1 = jsonObject.getString("tname1");
				this.tlogo1 = jsonObject.getString("tlogo1");
				// The second team is read as a block, only when tid2 is non-null; otherwise tid2
				// stays 0 and tname2 and tlogo2 keep their earlier values, null on a fresh object.
				// When tid2 is set, tname2 and tlogo2 become required.
				if (!jsonObject.isNull("tid2")) {
					this.tid2 = jsonObject.getInt("tid2");
					this.tname2 = jsonObject.getString("tname2");
					this.tlogo2 = jsonObject.getString("tlogo2");
				}
				this.score2 = jsonObject.getString("score2");
				this.gaol = jsonObject.getInt("gaol");
				this.fuckgaol = jsonObject.getInt("fuckgaol");
				this.number = jsonObject.getInt("number");
				this.score = jsonObject.getInt("score");
				this.s = jsonObject.getInt("s");
				this.p = jsonObject.getInt("p");
				this.f = jsonObject.getInt("f");

				// 解析比赛列表
				JSONArray jsonMatchList;
				jsonMatchList = jsonObject.getJSONArray("items");
				if (jsonMatchList != null && jsonMatchList.length() > 0) {
					for (int i = 0; i < jsonMatchList.length(); i++) {
						// Elements must be JSON objects for the cast; those whose id is missing or
						// null are skipped before a Match is built.
						if (((JSONObject) jsonMatchList.opt(i)).isNull("id"))
							continue;
						Match match = new Match();
						match.initData(jsonMatchList.opt(i).toString());
						if (items == null) {
							items = new ArrayList<Match>();
						}

						items.add(match);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
