/*
 * Stand-in for OpenMap's GoToMenu, which no reachable registry serves: a menu of named views;
 * choosing one moves the map bean to it.
 */
package com.bbn.openmap.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.proj.ProjectionFactory;

public class GoToMenu extends JMenu {

    private final MapBean mapBean;

    public GoToMenu(MapBean bean) {
        super("Go To");
        mapBean = bean;
    }

    public void addView(GoToButton view) {
        add(view);
    }

    public class GoToButton extends JMenuItem implements ActionListener {

        private final float lat, lon, scale;

        public GoToButton(String name, float lat, float lon, float scale, String projectionID) {
            super(name);
            this.lat = lat;
            this.lon = lon;
            this.scale = scale;
            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Ignores projectionID and keeps the bean's projection class, where OpenMap's
            // GoToButton uses the given ID.
            mapBean.setProjection(ProjectionFactory.makeProjection(
                    mapBean.getProjection().getClass(), lat, lon, scale,
                    mapBean.getProjection().getWidth(), mapBean.getProjection().getHeight()));
        }
    }
}
