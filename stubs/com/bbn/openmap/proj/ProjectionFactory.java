/*
 * Stand-in for OpenMap's ProjectionFactory, which no reachable registry serves. Mercator is the
 * only projection of the stand-in.
 */
package com.bbn.openmap.proj;

public class ProjectionFactory {

    public static Projection makeProjection(Class<?> projClass, float lat, float lon, float scale,
            int width, int height) {
        return new Mercator(lat, lon, scale, width, height);
    }
}
