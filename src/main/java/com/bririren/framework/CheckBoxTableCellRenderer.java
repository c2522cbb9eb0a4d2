package com.bririren.framework;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows Boolean values and 'Y'/'N' characters as a centered check box. Any other value falls back
 * to the plain text renderer.
 */
public class CheckBoxTableCellRenderer extends TableViewTableCellRenderer {
	
    //
	// yes and no values to translate
    private static final char Y = 'Y';
    private static final char N = 'N';

	//
	// logger
    private static final Log LOG = LogFactory.getLog(
    	CheckBoxTableCellRenderer.class);

    //
    // the renderer
	private final JCheckBox checkBox = new JCheckBox();
    
    public CheckBoxTableCellRenderer() {
    	checkBox.setRequestFocusEnabled(false);
        checkBox.setOpaque(false);
        checkBox.setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(
    	JTable table, Object value,
        boolean isSelected, boolean hasFocus, 
        int row, int column) {
        
    	//
    	// delegate to super, not use the main focus
    	super.getTableCellRendererComponent(
    		table, value, 
    		isSelected, 
    		false, 
    		row, column);
    	
    	//
    	// set background and first selection
    	checkBox.setBackground(getBackground());
        // Copies the colors set by the superclass so selection and highlight still show behind the
        // check box.
        checkBox.setOpaque(isOpaque());
        
        if (value == null) {
        	//
        	// treat null value as unchecked checkbox
        	checkBox.setSelected(Boolean.FALSE);
        	return checkBox;
        }
        else if (value instanceof Boolean) {
        	//
        	// translate boolean to checkbox
        	checkBox.setSelected(((Boolean) value).booleanValue());
        	return checkBox;
        }
        else if (value instanceof Character) {
        	//
        	// translate char to checkbox
        	if (((Character) value).charValue() == Y) {
        		checkBox.setSelected(Boolean.TRUE);
        		return checkBox;
        	}
        	else if (((Character) value).charValue() == N) {
        		checkBox.setSelected(Boolean.FALSE);
        		return checkBox;
        	}
        }
        
        //
        // for those that falls thru, 
        // return the plain renderer
    	return this;
    }
}
