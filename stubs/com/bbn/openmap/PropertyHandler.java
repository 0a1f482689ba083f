/*
 * Stand-in for OpenMap's PropertyHandler, which no reachable registry serves: it hands the map
 * settings to the map panel.
 */
package com.bbn.openmap;

import java.util.Properties;

public class PropertyHandler {

    private final Properties properties;

    public PropertyHandler(Properties props) {
        properties = props;
    }

    public Properties getProperties() {
        return properties;
    }
}
