package com.bririren.framework;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Row numbers of a block table, coloured by the row's pending change with the colours of
 * BlockTableViewRenderer, so a pending row is seen even when its changed cells are scrolled away.
 */
class BlockTableViewRowNumberRenderer extends RowNumberTableCellRenderer {

    private final Block coupledBlock;

    public BlockTableViewRowNumberRenderer(Block coupledBlock) {
        this.coupledBlock = coupledBlock;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        // Same ranking as the cells: removed over updated over inserted.
        if (!isSelected && coupledBlock.isModificationEnabled()) {
            if (coupledBlock.isRemovedRow(row)) {
                setOpaque(true);
                setBackground(BlockTableViewRenderer.REMOVED_COLOR);
            } else if (coupledBlock.isUpdatedRow(row)) {
                setOpaque(true);
                setBackground(BlockTableViewRenderer.MODIFIED_COLOR);
            } else if (coupledBlock.isInsertedRow(row)) {
                setOpaque(true);
                setBackground(BlockTableViewRenderer.INSERTED_COLOR);
            }
        }
        return this;
    }
}
