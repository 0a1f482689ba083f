/*
 * Stand-in for OpenMap's Geo, which no reachable registry serves: a position in degrees, with
 * only the members the post-processor calls.
 */
package com.bbn.openmap.geo;

public class Geo {

    private double latitude;
    private double longitude;

    public Geo(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public static Geo makeGeoDegrees(double lat, double lon) {
        return new Geo(lat, lon);
    }

    /** Copies the position of the given Geo into this one. */
    public void initialize(Geo g) {
        latitude = g.latitude;
        longitude = g.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
