package com.bririren.framework;

import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One editor instance serves every cell of the block's table. Each session picks a date chooser, a
 * text field or a combo box from the cell's property type and transforms, and keeps the session
 * state in the fields below.
 */
class BlockTableViewEditor extends AbstractCellEditor implements  TableCellEditor, ActionListener {

	//
	// cell editing mode is doubleclick
	private static final int CLICK_COUNT_TO_START = 2;
	
	//
	// this property is needed so as to make
	// combo box be properly interacted with table
	private static final String CLIENT_PROPERTY = "JComboBox.isTableCellEditor";
	
	// 
	// showlov constants
	private static final String SHOW_LOV_ACTION_MAP_KEY = "showLOV";
	private static final String EMPTY = "";
	
	//
	// possible editor components
    private final JTextField textField = new JTextField();
    private final JDateChooser dateChooser = new JDateChooser();
    private final JComboBox comboBox = new JComboBox();
    
    //
    // values of the current editing session
    private final Block block;
    private PropertyDescriptor editingPropertyDescriptor;
    private Component editorComponent;
    private Object editingValue;
    private JTable editingTable;
    private int editingRow;
    private int editingColumn;
    
	private static final Log LOG = LogFactory.getLog(
    	BlockTableViewEditor.class);

	public BlockTableViewEditor(Block block) {
		
		this.block = block;
		
		//
		// remove editor borders
        textField.setBorder(null);
        dateChooser.getJCalendar().setBorder(null);
        dateChooser.getJCalendar().setTodayButtonVisible(true);
        comboBox.putClientProperty(CLIENT_PROPERTY, Boolean.TRUE);
        comboBox.setBorder(null);
        comboBox.setFocusable(false);
        
        //
        // apply date format and add listener to textfield
        dateChooser.setDateFormatString((
        	(SimpleDateFormat) Formatting.getDateFormatInstance()).
        	toPattern());
        // Plain Enter in the text field commits through actionPerformed, which runs
        // stopCellEditing and its checks.
        textField.addActionListener(this);
        
        //
        // add show lov intermediary actions to textfields
        textField.getActionMap().put(SHOW_LOV_ACTION_MAP_KEY, 
        	new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					doShowLOV();
				}
        	});
        // Ctrl+Enter opens the LOV instead of committing, so plain Enter keeps its commit meaning.
        textField.getInputMap(JComponent.WHEN_FOCUSED).put(
        	KeyStroke.getKeyStroke(
        		KeyEvent.VK_ENTER, 
        		KeyEvent.CTRL_DOWN_MASK), 
        	SHOW_LOV_ACTION_MAP_KEY);
	}
	
	//
	//
	// table editor functions
	//
	//
	
    public Object getCellEditorValue() {
    	
    	//
    	// determine returning value based on type
        if (editorComponent == dateChooser) {
        	// May be null when no date is chosen.
        	return dateChooser.getDate();
        }
        else if (editorComponent == textField) {
        	// Whitespace-only input comes back as an empty string, not null.
        	return textField.getText().trim();
        }
        else if (editorComponent == comboBox) {
        	
        	final Object selectedObject = comboBox.getSelectedItem();
        	
        	//
        	// determine non postquery transform support
        	final String fieldName = editingTable.getModel().
        		getColumnName(editingColumn);
        	final TransformSupport transformSupport = 
        		getNonPostQueryTransformSupport(fieldName);
        	
        	//
        	// get record (column -1 yields the row bean)
        	final Object bean = editingTable.getModel().getValueAt(
        		editingRow, -1);
        	
        	//
        	// try coerce object back based on transformsupport
        	final ValueContext[] valueContexts = block.getValueContexts();
        	// Never null here: the combo box is only chosen when a same-field transform exists for
        	// this column. The displayed value is mapped back to the stored one.
        	final Object originalObject = transformSupport.reverseTransform(
        		selectedObject, bean, valueContexts);
        	Arrays.fill(valueContexts, null);
        	return originalObject;
        }
        else {
        	// Used when the current editor component is none of the three; the value given at
        	// session start comes back unchanged.
        	return editingValue;
        }
    }
    
    public Component getTableCellEditorComponent(
    	JTable table, Object value, 
    	boolean isSelected, int row, int column) {
    	
    	//
    	// remember the current values
    	editingValue = value;
    	// These are kept because getCellEditorValue, validation and the LOV later re-read the
    	// model through them.
    	editingTable = table;
    	editingRow = row;
    	// The model column, since the user may have moved the view's columns.
    	editingColumn = table.convertColumnIndexToModel(column);
    	
    	//
    	// get record (column -1 yields the row bean)
    	final Object bean = table.getModel().getValueAt(
    		row, -1);
    	
    	//
    	// determine field name
    	final String fieldName = table.getModel().getColumnName(editingColumn);
    	
    	//
    	// get pds, useful for determining data type
    	try {
			// The property type of the row bean decides which editor is used.
			editingPropertyDescriptor = PropertyUtils.getPropertyDescriptor(bean, fieldName);
		} catch (Exception ex) {
			LOG.error("error getting property descriptor", ex);
			// On failure the cell shows its plain rendering instead of an editor.
			return table.getDefaultRenderer(Object.class).
				getTableCellRendererComponent(table, value, isSelected, true, row, column);
		}
    	
    	//
    	// determine editor constraints
    	if (Date.class.isAssignableFrom(editingPropertyDescriptor.getPropertyType())) {
    		// The value must be a Date or null here, or the cast fails.
    		dateChooser.setDate((Date) value);
    		editorComponent = dateChooser;
    	}
    	else {
    		//
    		// determine non postquery transform support
    		final TransformSupport transformSupport = 
    			getNonPostQueryTransformSupport(fieldName);
    		// Free text is used when no transform maps this field onto itself.
    		if (transformSupport == null) {
    			//
    			// emptystring if null
    			textField.setText(value == null? null: value.toString());
    			editorComponent = textField;
    		}
    		else {
    			setupComboBox(value, transformSupport);
    			editorComponent = comboBox;
    		}
    	}
    	
    	return editorComponent;
    }
    
    public void actionPerformed(ActionEvent e) {
    	stopCellEditing();
    }
    
    public boolean stopCellEditing() {
    	// The number check runs first. If either check fails, editing stays open and no stop event
    	// is fired.
    	return checkNumber() && checkValidation()?
    		super.stopCellEditing(): false;
    }
    
    public boolean isCellEditable(EventObject anEvent) {
    	
    	//
    	// if not mouse event, allow
        if (anEvent instanceof MouseEvent) {
            // A single click only selects; editing needs a double click.
            if (((MouseEvent) anEvent).getClickCount() < CLICK_COUNT_TO_START) {
                return false;
            }
        }
        else {
        	// Keyboard and other events start editing without locking the record.
        	return true;
        }
        
        //
        // lock the clicked record before editing
        final JTable table = (JTable) anEvent.getSource();
        final int row = table.rowAtPoint(((MouseEvent) anEvent).getPoint());
		final Object record = table.getValueAt(row, -1);
        // Editing starts only if the block grants the lock on the clicked record.
        return block.lockAt(row, record);
    }
    
    //
    //
    // helper functions
    //
    //
    
    //
    // finds the transform support bound and transformed on the same field
    private TransformSupport getNonPostQueryTransformSupport(String fieldName) {
    	
    	// Only a transform whose bound and transformed field are both this field qualifies. The
    	// first match wins, and null means none.
    	final TransformSupport[] transformSupports = 
    		block.getTransformSupports();
    	
    	try {
	    	for (TransformSupport transformSupport: transformSupports) {
	    		if (
	    			transformSupport.getBoundFieldName().equals(
		    			transformSupport.getTransformedFieldName()) && 
		    		transformSupport.getBoundFieldName().equals(
		    			fieldName)) {
	    			return transformSupport;
	    		}
	    	}
	    	
	    	return null;
    	}
    	finally {
    		// This runs on both the match and the no-match return.
    		Arrays.fill(transformSupports, null);
    	}
    }
    
    /**
     * Refills the combo box with the transform's displayed values, sorted, and selects the cell's
     * current value.
     */
    private void setupComboBox(
    	Object value, TransformSupport transformSupport) {
		
		//
		// detach listener while refilling the combobox
		comboBox.removeActionListener(this);
		comboBox.removeAllItems();
		
		//
		// get map from transform support
		final ValueContext[] valueContexts = block.getValueContexts();
		final Map<Object, Object> mapping = transformSupport.peekMapping(
			valueContexts);
		Arrays.fill(valueContexts, null);
		
		//
		// get array of objects sorted
		final Object[] mappingValues = new Object[mapping.values().size()];
		int counter = 0;
		for (Object mappingValue: mapping.values()) {
			// Null values become the empty string so the sort cannot fail on null. All values must
			// still be mutually comparable, or Arrays.sort throws.
			mappingValues[counter++] = mappingValue == null? EMPTY: mappingValue;
		}
		mapping.clear();
		// The first sorted item is selected automatically as items are added. If value is not
		// among them, that first item stays selected.
		Arrays.sort(mappingValues);
		
		//
		// fill the combobox with the mapped values
		for (Object mappingValue: mappingValues) {
			comboBox.addItem(mappingValue);
		}
		Arrays.fill(mappingValues, null);
		
		//
		// select the previous value
		comboBox.setSelectedItem(value);

		//
		// re-add listener back again
		comboBox.addActionListener(this);
	}
    
    /**
     * Applies only to Number-typed properties edited as text. Input must parse as an int: "12"
     * passes, while "12.5", "3000000000" and an empty field are rejected.
     */
    private boolean checkNumber() {
    	
    	//
    	// if not number, return true anyway
    	if ((Number.class.isAssignableFrom(
    			editingPropertyDescriptor.getPropertyType()) == false) || 
    			editorComponent != textField) {
    		return true;
    	}
    	
    	//
    	// try cast value to integer
    	final String trimmedString = textField.getText().trim();
    	try {
        	Integer.parseInt(trimmedString);
        	return true;
    	}
    	catch (Throwable throwable) {
    		return false;
    	}
    }
    
    /**
     * Sets the edited text on a copy of the row, so the record itself is untouched. Only
     * validators tied to exactly this one field are run.
     */
    private boolean checkValidation() {
    	
    	//
    	// only textfields need to be validated
    	if (editorComponent != textField) {
    		return true;
    	}
    	
    	//
    	// get edited value and fieldname
    	Object editorValue = textField.getText().trim();
    	final String fieldName = editingTable.getModel().getColumnName(editingColumn);
    	
    	//
    	// construct candidate object
    	final Object record = editingTable.getModel().getValueAt(
    		editingRow, -1);
    	final Object candidateRecord;
    	try {
    		// The template class needs an accessible no-arg constructor. Any failure while
    		// building the copy rejects the edit.
    		candidateRecord = block.getTemplateClass().newInstance();
			PropertyUtils.copyProperties(candidateRecord, record);
			BeanUtils.setProperty(candidateRecord, fieldName, editorValue);
		} catch (Exception ex) {
			LOG.error("error making candidate record", ex);
			return false;
		}
		
		//
		// obtain validators
		final Validator[] validators = block.getValidators();
		final ValueContext[] valueContexts = block.getValueContexts();
		boolean result = true;
		
		//
		// validate, depending on validators
		for (Validator validator: validators) {
			
			//
			// only validate simple single field validators
			final String[] fieldNames = 
				validator.getAssociatedFieldNames();
			// Validators spanning several fields are skipped here.
			if (
					(fieldNames.length != 1) || 
					fieldNames[0].equals(fieldName) == false) {
				continue;
			}

			//
			// initialize validator
			validator.initialize(valueContexts);
			
			//
			// use candidate record as base
			final Validation validation = validator.validate(
				candidateRecord, valueContexts);
			
			//
			// finalize validator
			validator.cleanup();
			
			//
			// stop on error level result
			if (validation != null && 
					validation.getResultLevel() == 2) {
				// Only result level 2 blocks the commit. Other levels and null results let it
				// through.
				result = false;
				break;
			}
		}
		
		//
		// validation done, cleanup, return
		Arrays.fill(validators, null);
		Arrays.fill(valueContexts, null);
		return result;
    }
    
    /**
     * Does nothing if the field has no LOV. The current text is used as the initial filter.
     */
    private void doShowLOV() {
		
		//
		// obtain lov bean
    	final String fieldName = editingTable.getModel().getColumnName(editingColumn);
		final LOVBean lovBean = block.getLovBean(fieldName);
		if (lovBean == null) {
			return;
		}
		
		//
		// prepare inputs
		final ValueContext[] valueContexts = block.getValueContexts();
		final String initialFilterString = textField.getText();
		
		//
		// show the lov dialog 
		final Object value = LOVViewBuilder.showLOVDialog(
			lovBean, valueContexts, initialFilterString);
		Arrays.fill(valueContexts, null);

		//
		// set the appropriate stuff from lovselection
		if (value != null) {
			// A selection only replaces the text and does not commit. A cancelled dialog (null)
			// leaves the typed text in place.
			textField.setText(value.toString());
		}
	}
}
