package com.bririren.framework;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Colors cells by the block's pending changes, so users can see unsaved edits.
 */
class BlockTableViewRenderer extends TableViewTableCellRenderer {

	//
	// colors of the rows
	static final Color INSERTED_COLOR = new Color(0, 220, 55);
	static final Color MODIFIED_COLOR = new Color(255, 230, 0);
	static final Color REMOVED_COLOR = new Color(255, 128, 128);

	//
	// block that use this renderer
	private final Block coupledBlock;
	
	public BlockTableViewRenderer(Block coupledBlock) {
		this.coupledBlock = coupledBlock;
	}
	
	public Component getTableCellRendererComponent(
			JTable table, Object value, 
			boolean isSelected, boolean hasFocus, 
			int row, int column) {
		
		// The model names the column's field; a renderer delegate registered for that field
		// decides what its cells show.
		final String fieldName = table.getModel().getColumnName(table.convertColumnIndexToModel(column));
		final RendererDelegate rendererDelegate = coupledBlock.getRendererDelegatesCopy().get(fieldName);

		//
		// delegate
		super.getTableCellRendererComponent(
			table, rendererDelegate == null ? value : rendererDelegate.render(value), isSelected, hasFocus, row, column);
		// While hints are on, the cell's text is its tool tip.
		setToolTipText(coupledBlock.isHintsEnabled() ? getText() : null);

		//
		// display modification colors when not selected or focused
		if (!isSelected && !hasFocus && 
				coupledBlock.isModificationEnabled()) {
			
			// A removed row outranks an updated field, which outranks an inserted row. An edited
			// field in a new row therefore shows as modified.
			if (coupledBlock.isRemovedRow(row)) {
				// Opacity is needed, or the background color is not painted.
				this.setOpaque(true);
				this.setBackground(REMOVED_COLOR);
			}
			else if (coupledBlock.isUpdatedField(row, fieldName)) {
				this.setOpaque(true);
				this.setBackground(MODIFIED_COLOR);
			}
			else if (coupledBlock.isInsertedRow(row)) {
				this.setOpaque(true);
				this.setBackground(INSERTED_COLOR);
			}
			
			return this;
		}
		else {
			return this;
		}
	}
}
