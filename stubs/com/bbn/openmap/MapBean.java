/*
 * Stand-in for OpenMap's MapBean, which no reachable registry serves. It renders no map: it
 * paints where its projection stands, centre and scale, as text.
 */
package com.bbn.openmap;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import com.bbn.openmap.proj.Projection;

public class MapBean extends JComponent {

    private Projection projection;

    public MapBean(Projection proj) {
        projection = proj;
        setPreferredSize(new Dimension(proj.getWidth(), proj.getHeight()));
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection proj) {
        projection = proj;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawString(projection.toString(), 10, 20);
    }
}
