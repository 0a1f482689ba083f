/*
 * A dialog that lists strings as check boxes and returns the checked ones, along with a status
 * telling whether OK or Cancel closed it. Callers add items with addItem, show the dialog, then
 * read getReturnStatus and getSelectedSet. Items live in a DefaultListModel that replaces the
 * placeholder model installed during layout. OK, Cancel and the window close box all go through
 * doClose, which records the status and disposes the window. The clear and check buttons are
 * created disabled and have no listeners.
 */
package msmt.postprocessor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;

public class SourceFilterDialog extends javax.swing.JDialog {

    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    /**
     * Installed on the list by the constructor, so every addItem call shows up in the dialog.
     */
    private DefaultListModel model = new DefaultListModel();
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton checkButton;
    private javax.swing.JButton clearButton;
    private com.jidesoft.swing.CheckBoxList filterCheckBoxList;
    private javax.swing.JScrollPane filterListScrollPane;
    private javax.swing.JPanel filterPanel;
    private com.jidesoft.swing.JideScrollPane filterScrollPane;
    private javax.swing.JButton okButton;


    /** Creates new form SourceFilterDialog */
    public SourceFilterDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must follow initComponents, which sets a placeholder model. Swapping the order would
        // leave the placeholder items showing.
        this.filterCheckBoxList.setModel(model);
    }

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Duplicate strings can be added and shown; getSelectedSet collapses checked duplicates into
     * one key.
     */
    public void addItem(String anItem) {
        model.addElement(anItem);
    }

    /**
     * Builds a new map on each call, mapping each checked value's toString to itself. With nothing
     * checked, the map is empty.
     */
    public Map<String,String> getSelectedSet() {
        HashMap<String,String> list = new HashMap<String,String>();
        if ( this.filterCheckBoxList.getCheckBoxListSelectedValues().length > 0 ) {
            for (Object o: filterCheckBoxList.getCheckBoxListSelectedValues()) {
                list.put(o.toString(), o.toString());
            }
        }
        return list;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        checkButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        filterScrollPane = new com.jidesoft.swing.JideScrollPane();
        filterCheckBoxList = new com.jidesoft.swing.CheckBoxList();

        setName("Form"); // NOI18N
        // Closing the window through its frame counts as Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Button labels and the scroll pane colour come from this class's resource map, reached
        // through the PostProcessorApp instance.
        org.jdesktop.application.ResourceMap resourceMap = ((PostProcessorApp)org.jdesktop.application.Application.getInstance(PostProcessorApp.class)).getContext().getResourceMap(SourceFilterDialog.class);
        okButton.setText(resourceMap.getString("okButton.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        // Clear and check are disabled and get no action listener, so they do nothing.
        clearButton.setEnabled(false);
        clearButton.setName("clearButton"); // NOI18N

        checkButton.setText(resourceMap.getString("checkButton.text")); // NOI18N
        checkButton.setEnabled(false);
        checkButton.setName("checkButton"); // NOI18N

        filterPanel.setName("filterPanel"); // NOI18N
        filterPanel.setLayout(new java.awt.BorderLayout());

        filterScrollPane.setBackground(resourceMap.getColor("filterScrollPane.background")); // NOI18N
        filterScrollPane.setName("filterScrollPane"); // NOI18N

        // Placeholder content only; the constructor replaces this model right after initComponents
        // returns.
        filterCheckBoxList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        filterCheckBoxList.setName("filterCheckBoxList"); // NOI18N
        filterScrollPane.setViewportView(filterCheckBoxList);

        filterPanel.add(filterScrollPane, java.awt.BorderLayout.CENTER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The button column sits at the right, with the filter panel at a preferred width of 319
        // on the left.
        layout.setHorizontalGroup(
            
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(329, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(cancelButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(okButton, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                        .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(checkButton))
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(filterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 319, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(95, Short.MAX_VALUE))));

        // All four buttons share one width regardless of label length.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, checkButton, clearButton, okButton});

        // Clear and check sit at the top, and OK and Cancel at the bottom, separated by a
        // stretchable gap. The filter panel fills the height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(clearButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 99, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(filterPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE))
        );

        // pack sizes the window to the preferred sizes set by the layout above.
        pack();
    }//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        doClose(RET_OK);
}//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    /**
     * The status is stored before hiding. For a modal dialog, the caller's setVisible(true)
     * returns once the dialog is hidden, and the status is already set by then.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }


    /**
     * Starts as RET_CANCEL, so any close that does not pass RET_OK reports Cancel.
     */
    private int returnStatus = RET_CANCEL;
}
