/*
 * Stand-in for OpenMap's LayersPanel, which no reachable registry serves. The stand-in map has
 * no layers, so the panel lists none.
 */
package com.bbn.openmap.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LayersPanel extends JPanel {

    public LayersPanel() {
        add(new JLabel("No map layers"));
    }
}
