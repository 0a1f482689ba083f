/*
 * Stand-in for OpenMap's Projection, which no reachable registry serves.
 */
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public interface Projection {

    /** The scale at which the two positions fall on the two screen points. */
    float getScale(LatLonPoint ll1, LatLonPoint ll2, Point point1, Point point2);

    String getProjectionID();

    int getWidth();

    int getHeight();
}
