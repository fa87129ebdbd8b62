package com.bean;

import android.annotation.SuppressLint;

import com.taldelor.api.TaldelorGroup;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a TaldelorGroup and stores motto, pl, prov, city and zone in the group's info string, as a
 * JSON object under keys "a" to "e".
 */
public class TaldelorGroupProxy implements Serializable {
	private String motto;
	private String pl;
	private String prov;
	private String city;
	private String zone;
	private String near;
	/**
	 * near and nearValue are not written into info, so initProperty never restores them.
	 */
	private double nearValue = 0;

	public TaldelorGroupProxy(TaldelorGroup group) {
		// taldelorGroup must be set before this call because initProperty reads its info.
		this.taldelorGroup = group;
		initProperty();
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getPl() {
		return pl;
	}

	public void setPl(String pl) {
		this.pl = pl;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	/**
	 * Writes the five fields to the group; the key-to-field mapping must match initProperty.
	 */
	public void initInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("a", encode(motto));
			jsonObject.put("b", encode(pl));
			jsonObject.put("c", encode(prov));
			jsonObject.put("d", encode(city));
			jsonObject.put("e", encode(zone));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		taldelorGroup.setInfo(jsonObject.toString());
		System.out.print(jsonObject);
	}
	
	/**
	 * encode and decode both return the value unchanged, except that encode writes null as "" (a
	 * null value would drop its key, and initProperty needs every key); they must stay inverse to
	 * each other so values survive the round trip through info.
	 */
	private String encode(String value) {
		return value == null ? "" : value;
	}

	private String decode(String value) {
		return value;
	}

	@SuppressLint("NewApi")
	public void initProperty() {
		try {
			// If info is not a JSON object or lacks one of the keys, the exception is printed and
			// fields read before it keep their new values.
			JSONObject jsonObject = new JSONObject(taldelorGroup.getInfo());
			if (jsonObject != null) {
				this.motto = decode(jsonObject.getString("a"));
				this.pl = decode(jsonObject.getString("b"));
				this.prov = decode(jsonObject.getString("c"));
				this.city = decode(jsonObject.getString("d"));
				this.zone = decode(jsonObject.getString("e"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public TaldelorGroup taldelorGroup;

	public double getNearValue() {
		return nearValue;
	}

	public void setNearValue(double nearValue) {
		this.nearValue = nearValue;
	}
}
