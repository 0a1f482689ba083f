/*
 * Stand-in for OpenMap's LatLonPoint, which no reachable registry serves: a position in degrees.
 */
package com.bbn.openmap;

public class LatLonPoint {

    final double lat;
    final double lon;

    public LatLonPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }
}
