/*
 * Stand-in for OpenMap's Mercator projection, which no reachable registry serves: a centre, a
 * scale (1:scale at 72 pixels an inch) and a screen size.
 */
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public class Mercator implements Projection {

    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final double PIXELS_PER_METER = 72 / 0.0254;

    private final float centerLat, centerLon, scale;
    private final int width, height;

    public Mercator(float lat, float lon, float scale, int width, int height) {
        centerLat = lat;
        centerLon = lon;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    /** A span of zero pixels is taken as the whole width or height of this projection. */
    @Override
    public float getScale(LatLonPoint ll1, LatLonPoint ll2, Point point1, Point point2) {
        double worldX = Math.abs(Math.toRadians(ll2.getLongitude() - ll1.getLongitude()));
        double worldY = Math.abs(mercatorY(ll2.getLatitude()) - mercatorY(ll1.getLatitude()));
        if (worldX == 0 && worldY == 0) {
            return scale;
        }
        int px = Math.abs(point2.x - point1.x);
        int py = Math.abs(point2.y - point1.y);
        double perPixelX = worldX / (px == 0 ? width : px);
        double perPixelY = worldY / (py == 0 ? height : py);
        return (float) (Math.max(perPixelX, perPixelY) * EARTH_RADIUS_M * PIXELS_PER_METER);
    }

    @Override
    public String getProjectionID() {
        return "Mercator";
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return String.format("%s centre %.4f, %.4f scale 1:%.0f", getProjectionID(), centerLat,
                centerLon, scale);
    }
}
