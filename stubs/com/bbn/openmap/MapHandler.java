/*
 * Stand-in for OpenMap's MapHandler, which no reachable registry serves: the components of one
 * map panel, found by class name.
 */
package com.bbn.openmap;

import java.util.ArrayList;
import java.util.List;

public class MapHandler {

    private final List<Object> components = new ArrayList<Object>();

    public void add(Object component) {
        components.add(component);
    }

    /** Returns the first component of the named class, or null. */
    public Object get(String className) {
        for (Object o : components) {
            if (o.getClass().getName().equals(className)) {
                return o;
            }
        }
        return null;
    }
}
