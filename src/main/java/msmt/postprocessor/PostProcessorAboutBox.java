/*
 * Builds a modal about dialog from the application's resource map. It shows a one-column grid of
 * title, version, vendor and description labels above a Close button that disposes the dialog.
 */
package msmt.postprocessor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.ResourceMap;

/**
 * The about box: the application's title, version, vendor and description.
 */
public class PostProcessorAboutBox extends javax.swing.JDialog {

    public PostProcessorAboutBox(java.awt.Frame parent) {
        // Passing true makes the dialog modal, which blocks input to the parent frame while it is
        // shown.
        super(parent, true);
        ResourceMap resourceMap = PostProcessorApp.getApplication().getContext().getResourceMap();
        setTitle("About " + resourceMap.getString("Application.title"));
        setName("aboutBox"); // NOI18N

        // Zero rows with one column lets the grid add one row per label, with 4-pixel gaps.
        JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        text.add(new JLabel(resourceMap.getString("Application.title")));
        text.add(new JLabel("Version: " + resourceMap.getString("Application.version")));
        text.add(new JLabel("Vendor: " + resourceMap.getString("Application.vendor")));
        text.add(new JLabel(resourceMap.getString("Application.description")));

        JButton closeButton = new JButton("Close");
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(closeButton);

        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // As the default button, Close also fires on Enter.
        getRootPane().setDefaultButton(closeButton);
        // pack sizes the dialog to its labels, so longer resource strings widen it.
        pack();
    }
}
