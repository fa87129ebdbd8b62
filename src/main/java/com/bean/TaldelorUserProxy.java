/*
 * Translates between a TaldelorUser and typed profile fields. The constructor copies the account
 * name and calls initProperty, which parses the user's info JSON into the fields. Setters change
 * the fields locally, and initInfo serialises them back into the same user's info. Both directions
 * use the letter keys a to y, so adding or moving a field means changing the two methods together.
 * The wrapped user is the shared state, and nothing reaches it until initInfo runs.
 */
package com.bean;

import com.taldelor.api.TaldelorUser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a TaldelorUser and keeps the profile (nick, motto, abilities, school, city, body data,
 * ...) in the user's info string as one JSON object under the keys "a" to "y", the same letters
 * that ServerUser.saveInfo sends. name and pwd only carry a login.
 */
public class TaldelorUserProxy implements Serializable {
	/**
	 * The wrapped user that initProperty reads and initInfo writes; it must be non-null before
	 * either method is called.
	 */
	public TaldelorUser taldelorUser;
	/**
	 * Index letter for sorted member lists, "A" to "Z" or "#"; set by the lists, not stored.
	 */
	public String firstChar;
	private String name;
	private String pwd;
	private int id;
	private long gotyeid;// IM id
	private String nick;
	private String motto;// 签名
	private String gender;// 男 or 女
	private String birthday;
	private int abilitya;// 五项能力值 a 到 e
	private int abilityb;
	private int abilityc;
	private int abilityd;
	private int abilitye;
	private String seniorname;// 高中
	private String collegename;// 学校
	private String cityname;// 城市
	private String provincename;// 省份
	private String professionname;// 职业
	private int height;// cm
	private float weight;// kg
	private String shuxiang;// 属相
	private String xingzhu;// 星座
	private String xuexing;// 血型
	private String address;
	private String aihao;// 爱好
	private String playposition;// 场上位置
	private String footposition;// 惯用脚
	/**
	 * near and nearValue (distance in metres) are not written into info.
	 */
	private String near;
	private double nearValue = 0;

	/**
	 * Leaves taldelorUser null, so only plain getters and setters such as name and pwd work until
	 * a user is assigned.
	 */
	public TaldelorUserProxy() {
	}

	/**
	 * name comes from the user itself, not from info. initProperty runs at once, so the getters
	 * hold the stored profile right after construction.
	 */
	public TaldelorUserProxy(TaldelorUser user) {
		this.taldelorUser = user;
		this.name = user.getName();
		initProperty();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getId() {
		return id;
	}

	public long getGotyeid() {
		return gotyeid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getAbilitya() {
		return abilitya;
	}

	public void setAbilitya(int abilitya) {
		this.abilitya = abilitya;
	}

	public int getAbilityb() {
		return abilityb;
	}

	public void setAbilityb(int abilityb) {
		this.abilityb = abilityb;
	}

	public int getAbilityc() {
		return abilityc;
	}

	public void setAbilityc(int abilityc) {
		this.abilityc = abilityc;
	}

	public int getAbilityd() {
		return abilityd;
	}

	public void setAbilityd(int abilityd) {
		this.abilityd = abilityd;
	}

	public int getAbilitye() {
		return abilitye;
	}

	public void setAbilitye(int abilitye) {
		this.abilitye = abilitye;
	}

	public String getSeniorname() {
		return seniorname;
	}

	public String getCollegename() {
		return collegename;
	}

	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getProvincename() {
		return provincename;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public String getProfessionname() {
		return professionname;
	}

	public void setProfessionname(String professionname) {
		this.professionname = professionname;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getShuxiang() {
		return shuxiang;
	}

	public String getXingzhu() {
		return xingzhu;
	}

	public String getXuexing() {
		return xuexing;
	}

	public void setXuexing(String xuexing) {
		this.xuexing = xuexing;
	}

	public String getAddress() {
		return address;
	}

	public String getAihao() {
		return aihao;
	}

	public String getPlayposition() {
		return playposition;
	}

	public void setPlayposition(String playposition) {
		this.playposition = playposition;
	}

	public String getFootposition() {
		return footposition;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	public double getNearValue() {
		return nearValue;
	}

	public void setNearValue(double nearValue) {
		this.nearValue = nearValue;
	}

	/**
	 * Writes the profile into the user's info; the key-to-field mapping must match initProperty.
	 */
	public void initInfo() {
		// Starts from an empty object, so every key is rewritten from the fields and any other key
		// that info held before is dropped.
		JSONObject jsonObject = new JSONObject();
		try {
			// id and gotyeid have no setters, so they round-trip whatever initProperty read from
			// info.
			jsonObject.put("a", id);
			jsonObject.put("b", gotyeid);
			// In org.json, putting a null value removes the key, so a null string field is simply
			// absent from info and reads back as "" in initProperty.
			jsonObject.put("c", nick);
			jsonObject.put("d", motto);
			jsonObject.put("e", gender);
			jsonObject.put("f", birthday);
			jsonObject.put("g", abilitya);
			jsonObject.put("h", abilityb);
			jsonObject.put("i", abilityc);
			jsonObject.put("j", abilityd);
			jsonObject.put("k", abilitye);
			jsonObject.put("l", seniorname);
			jsonObject.put("m", collegename);
			jsonObject.put("n", cityname);
			jsonObject.put("o", provincename);
			jsonObject.put("p", professionname);
			jsonObject.put("q", height);
			// weight is widened to double. A NaN or infinite value makes put throw; the remaining
			// keys are then skipped, and the partial object is still written below.
			jsonObject.put("r", weight);
			jsonObject.put("s", shuxiang);
			jsonObject.put("t", xingzhu);
			jsonObject.put("u", xuexing);
			jsonObject.put("v", address);
			jsonObject.put("w", aihao);
			jsonObject.put("x", playposition);
			jsonObject.put("y", footposition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		taldelorUser.setInfo(jsonObject.toString());
	}

	/**
	 * Reads the profile from the user's info. An absent key (and a user without info) gives "" or
	 * 0, so a new account shows an empty profile.
	 */
	public void initProperty() {
		String info = taldelorUser.getInfo();
		try {
			// Text that is not a JSON object makes the constructor throw. That is caught before
			// any field is assigned, so all fields keep their previous values.
			JSONObject jsonObject = new JSONObject(info == null || info.equals("") ? "{}" : info);
			// optInt and optLong give 0 when the key is absent, so an id or gotyeid of 0 means
			// none was stored.
			this.id = jsonObject.optInt("a");
			this.gotyeid = jsonObject.optLong("b");
			// optString returns "" rather than null for absent keys, so after initProperty the
			// string getters return non-null values, unlike after the bare constructor.
			this.nick = jsonObject.optString("c");
			this.motto = jsonObject.optString("d");
			this.gender = jsonObject.optString("e");
			this.birthday = jsonObject.optString("f");
			this.abilitya = jsonObject.optInt("g");
			this.abilityb = jsonObject.optInt("h");
			this.abilityc = jsonObject.optInt("i");
			this.abilityd = jsonObject.optInt("j");
			this.abilitye = jsonObject.optInt("k");
			this.seniorname = jsonObject.optString("l");
			this.collegename = jsonObject.optString("m");
			this.cityname = jsonObject.optString("n");
			this.provincename = jsonObject.optString("o");
			this.professionname = jsonObject.optString("p");
			// height is read as a whole number of centimetres; with no "q" key it is 0.
			this.height = jsonObject.optInt("q");
			// optDouble with fallback 0, then narrowed to float: a stored 65.5 reads back as
			// 65.5f, and an absent "r" as 0.
			this.weight = (float) jsonObject.optDouble("r", 0);
			this.shuxiang = jsonObject.optString("s");
			this.xingzhu = jsonObject.optString("t");
			this.xuexing = jsonObject.optString("u");
			this.address = jsonObject.optString("v");
			this.aihao = jsonObject.optString("w");
			this.playposition = jsonObject.optString("x");
			this.footposition = jsonObject.optString("y");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
