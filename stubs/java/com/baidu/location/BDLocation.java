// Stand-in of the Baidu location SDK (com.baidu.location): one location fix, built from an
// android.location.Location and its Geocoder address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location loc;
	private final Address addr;

	BDLocation(Location loc, Address addr) {
		this.loc = loc;
		this.addr = addr;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(loc.getTime()));
	}

	/** A fix of the GPS provider counts as GPS; any other provider as network. */
	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return loc.getLatitude();
	}

	public double getLongitude() {
		return loc.getLongitude();
	}

	public float getRadius() {
		return loc.getAccuracy();
	}

	/** In km/h, as the SDK gives it; Android gives m/s. */
	public float getSpeed() {
		return loc.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return loc.getExtras() == null ? 0 : loc.getExtras().getInt("satellites");
	}

	public float getDirection() {
		return loc.getBearing();
	}

	/** The first address line, or null without an address. */
	public String getAddrStr() {
		return addr == null ? null : addr.getAddressLine(0);
	}

	/** The carrier is unknown to this stand-in: 0, the SDK's value for an unknown one. */
	public int getOperators() {
		return 0;
	}

	public String getProvince() {
		return addr == null ? null : addr.getAdminArea();
	}

	public String getCity() {
		return addr == null ? null : addr.getLocality();
	}

	public String getDistrict() {
		return addr == null ? null : addr.getSubLocality();
	}
}
