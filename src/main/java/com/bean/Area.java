/*
 * Three plain names filled by DBhelper.list from raw JSON rows: a province entry has city null, a
 * city entry has city equal to its name, and a zone entry has all three set.
 */
package com.bean;

import java.io.Serializable;

/**
 * One entry of the area menus: a zone with the names of its province and city. Filled from the
 * local area database rather than from JSON.
 */
public class Area implements Serializable {
	private String prov;
	private String city;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
