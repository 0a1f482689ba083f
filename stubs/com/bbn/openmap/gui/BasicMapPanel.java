/*
 * Stand-in for OpenMap's BasicMapPanel, which no reachable registry serves. It builds a map bean
 * in a Mercator projection from the map settings, a layers panel and a GoTo menu; it draws no
 * map layers.
 */
package com.bbn.openmap.gui;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MapHandler;
import com.bbn.openmap.PropertyHandler;
import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.ProjectionFactory;

public class BasicMapPanel extends JPanel implements MapPanel {

    private final Properties properties;
    private final MapHandler mapHandler = new MapHandler();
    private MapBean mapBean;

    public BasicMapPanel(PropertyHandler propertyHandler, boolean delayCreation) {
        super(new BorderLayout());
        properties = propertyHandler.getProperties();
        if (!delayCreation) {
            create();
        }
    }

    /**
     * Adds a fixed map bean, layers panel and GoTo menu, unlike OpenMap's create, which builds the
     * components that the properties name.
     */
    public void create() {
        mapBean = new MapBean(ProjectionFactory.makeProjection(Mercator.class,
                Float.parseFloat(properties.getProperty("map.latitude", "0")),
                Float.parseFloat(properties.getProperty("map.longitude", "0")),
                Float.parseFloat(properties.getProperty("map.scale", "20000000")),
                Integer.parseInt(properties.getProperty("map.width", "640")),
                Integer.parseInt(properties.getProperty("map.height", "480"))));
        GoToMenu goToMenu = new GoToMenu(mapBean);
        JMenuBar bar = new JMenuBar();
        bar.add(goToMenu);
        mapHandler.add(mapBean);
        mapHandler.add(new LayersPanel());
        mapHandler.add(goToMenu);
        add(bar, BorderLayout.NORTH);
        add(mapBean, BorderLayout.CENTER);
    }

    @Override
    public MapBean getMapBean() {
        return mapBean;
    }

    @Override
    public MapHandler getMapHandler() {
        return mapHandler;
    }
}
