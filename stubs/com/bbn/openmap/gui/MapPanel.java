/*
 * Stand-in for OpenMap's MapPanel, which no reachable registry serves.
 */
package com.bbn.openmap.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;

public interface MapPanel {

    MapBean getMapBean();

    MapHandler getMapHandler();
}
