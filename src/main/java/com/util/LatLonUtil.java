package com.util;

public class LatLonUtil {
	// mean earth radius in metres
	private static final double EARTH_RADIUS = 6371000;

	//两点间的距离（米），haversine公式
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/**
	 * The box around a point reaching raidus metres each way: {minLat, minLon, maxLat, maxLon}.
	 */
	public static double[] getAround(double lat, double lon, int raidus) {
		double dLat = Math.toDegrees(raidus / EARTH_RADIUS);
		double dLon = Math.toDegrees(raidus / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
		return new double[] { lat - dLat, lon - dLon, lat + dLat, lon + dLon };
	}
}
