package com.bririren.framework;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.GroupLayout;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for Form Constant Item, sized to its longest constant
 *
 */
public class FormConstantResizableComponent extends FormConstantComponent {

    /**
     * Constructor
     * @param clientBlock
     * @param coupledCellEditor
     */
    public FormConstantResizableComponent(Block clientBlock, CellEditor coupledCellEditor) {
        super(clientBlock, coupledCellEditor);
        // The combo box is the panel's only child. Without the fixed width it takes the width of
        // its longest mapped text and stretches with the panel.
        final Component comboBox = getComponent(0);
        comboBox.setMinimumSize(null);
        comboBox.setPreferredSize(null);
        comboBox.setMaximumSize(null);

        // Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBox));
    }
}
