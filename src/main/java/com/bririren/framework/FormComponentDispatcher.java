/*
 * Chooses the form component that renders or edits a form item, for one block and one cell editor.
 * The constructor builds one instance of each of six component kinds up front. getFormComponent
 * picks one by the item's class, transform support, property type and value list, configures it
 * with setup and returns that shared instance, so a later call may reconfigure a component
 * returned earlier. cleanup releases all six.
 */
package com.bririren.framework;

import java.awt.Component;
import java.text.Format;
import java.util.Date;

import javax.swing.CellEditor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FormComponentDispatcher {
	
	public FormComponentDispatcher(Block clientBlock, CellEditor coupledCellEditor) {
		constantComponent = new FormConstantComponent(clientBlock, coupledCellEditor);
		constantResizableComponent = new FormConstantResizableComponent(clientBlock, coupledCellEditor);
		dateComponent = new FormDateComponent(clientBlock, coupledCellEditor);
		textsComponent = new FormTextsComponent(clientBlock, coupledCellEditor);
		pairComponent = new FormPairComponent(clientBlock, coupledCellEditor);
		fieldTextsComponent = new FormFieldTextsComponent(clientBlock, coupledCellEditor);
	}
	
	public void cleanup() {
		constantComponent.cleanup();
		constantResizableComponent.cleanup();
		textsComponent.cleanup();
		pairComponent.cleanup();
		dateComponent.cleanup();
		fieldTextsComponent.cleanup();
	}
	
	public Component getFormComponent(FormItem formItem, Format format, 
			boolean editable, boolean selected) {
		// Treats the request as not coming from a renderer.
		return getFormComponent(formItem, format, editable, selected, false);
	}
	
	public Component getFormComponent(FormItem formItem, Format format, 
			boolean editable, boolean selected, boolean bRenderer) {
		final FormComponent formComponent;
		if (formItem instanceof PairItem) { // firstly for pair!
			formComponent = pairComponent;
		} else {
			final TransformSupport transformSupport = formItem.getTransformSupport();
			// A transform bound to its own field gets a constant component, the resizable one when
			// the item asks for an extended constant. A transform between two different fields
			// falls through: for a non-Date property it reaches the texts component, because the
			// value-list branch requires no transform.
			if (transformSupport != null && 
					transformSupport.getBoundFieldName().equals(transformSupport.getTransformedFieldName())) {
				if (formItem.getExtendConstant())
				{
					formComponent = constantResizableComponent;
				}
				else
				{
					formComponent = constantComponent;
				}
			} else if (Date.class.isAssignableFrom(formItem.getPropertyDescriptor().getPropertyType())) {
				formComponent = dateComponent;
			}else if(transformSupport == null && formItem.getLovBean() != null){
				formComponent = fieldTextsComponent;
			} else {
				formComponent = textsComponent;
			}
		}
		formComponent.setup(formItem, format, editable, selected, bRenderer);
		return formComponent;
	}
	
	private final FormConstantComponent constantComponent;
	private final FormConstantResizableComponent constantResizableComponent;
	private final FormDateComponent dateComponent;
	private final FormTextsComponent textsComponent;
	private final FormPairComponent pairComponent;
	private final FormFieldTextsComponent fieldTextsComponent;
	
	private static final Log LOG = LogFactory.getLog(FormComponentDispatcher.class);
}
