/*
 * Drives a BlockTableView on a real frame and checks it through the Swing parts it holds: the
 * scroll pane's main table, the row-header table of row numbers and the vertical scroll bar, which
 * is expected to share the presentation model's range model. A buffering thread serves 300 sample
 * rows whose order flips when id descending is asked for, so the first row read back shows what a
 * header click did. Swing calls go through GuiDriver.onEdt, and waits poll until the asynchronous
 * load or read reaches the asserted state. The second test answers security checks through a proxy
 * and expects a dialog refusing export.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * A block table screen over a BlockTablePM.
 */
public class BlockTableViewTest {

    /** 300 rows with ids 1..300, reversed when the first order item is id descending. */
    public static class OrderedBufferingThread extends BufferingThread {

        public OrderedBufferingThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            // Descending holds only when the first order item is id and not ascending; no order
            // items, or another first field, keep ids 1..300 in order. For example, descending
            // gives 301 - 1 = 300 for i = 1 and 301 - 300 = 1 for the last row.
            final boolean descending = getOrderItems().length != 0 && "id".equals(getOrderItems()[0].getFieldName())
                    && !getOrderItems()[0].isAscending();
            final List<Object> batch = new ArrayList<>();
            // The loop stops as soon as isScheduledExit reports true, and the rest of the 300 rows
            // are then not sent.
            for (int i = 1; i <= 300 && !isScheduledExit(); i++) {
                final int id = descending ? 301 - i : i;
                batch.add(new SampleBean(id, "name-" + id, BigDecimal.valueOf(id)));
                // A batch is sent each time it reaches BUFFER_SIZE; rows left in batch after the
                // loop are not fired, so the 300 rows the test expects rely on BUFFER_SIZE
                // dividing 300.
                if (batch.size() == BUFFER_SIZE) {
                    fireBufferLoaded(batch.toArray());
                    batch.clear();
                }
            }
        }

        /**
         * Nothing to release, since the rows are built in memory.
         */
        @Override
        public void cleanup() {
        }
    }

    /**
     * One scenario whose steps build on each other: loaded rows, then scrolling, then reordering,
     * then edits, then an insert.
     */
    @Test
    public void blockTableRealizesRowsOrdersOnHeaderClickAndColoursEdits() throws Exception {
        final Block block = new Block(SampleBean.class, OrderedBufferingThread.class);
        final BlockTablePM pm = new BlockTablePM(block, new Properties());
        // The view and the frame are built on the event thread, as Swing components should be.
        final BlockTableView view = GuiDriver.onEdt(() -> new BlockTableView(pm));
        final JFrame frame = GuiDriver.onEdt(() -> {
            final JFrame f = new JFrame();
            f.add(view);
            f.setSize(400, 300);
            f.setVisible(true);
            return f;
        });
        try {
            // The parts are found inside the view: the main table is the viewport's view, and the
            // row numbers sit in the row header.
            final JScrollPane scrollPane = GuiDriver.find(view, JScrollPane.class);
            final JTable table = (JTable) scrollPane.getViewport().getView();
            final JTable rowNumbers = (JTable) scrollPane.getRowHeader().getView();
            final JScrollBar scrollBar = scrollPane.getVerticalScrollBar();

            block.loadData();
            // An enabled insert action together with a realized row 0 is taken as the sign that
            // loading has ended; getValueAt with column -1 gives the row's bean, or null if the
            // row has not been read.
            GuiDriver.waitFor(() -> pm.getInsertAction().isEnabled() && table.getValueAt(0, -1) != null);
            // columns amount, id, name in name order; 18 px rows on the PM's range model
            assertEquals(300, table.getRowCount());
            assertEquals(300, rowNumbers.getRowCount());
            assertEquals(3, table.getColumnCount());
            assertSame(pm.getBoundedRangeModel(), scrollBar.getModel());
            // Polled because the scroll maximum follows the block size asynchronously: 300 rows at
            // 18 px give 5400.
            GuiDriver.waitFor(() -> scrollBar.getMaximum() == 300 * 18);
            // only the rows near the viewport are read
            assertNull(table.getValueAt(299, -1));
            GuiDriver.onEdt(() -> {
                // Scrolling to the end should realize the last rows and drop the first ones, which
                // the next two waits check.
                scrollBar.setValue(scrollBar.getMaximum());
                return null;
            });
            GuiDriver.waitFor(() -> table.getValueAt(299, -1) != null);
            GuiDriver.waitFor(() -> table.getValueAt(0, -1) == null);

            // Moving the id column to the end: the header click still orders by id.
            GuiDriver.onEdt(() -> {
                // Moves view column 1 (id) to view column 2, so the view shows amount, name, id
                // while the model keeps amount, id, name.
                table.moveColumn(1, 2);
                return null;
            });
            // The first click orders by id ascending; a second click on the same header turns it
            // descending and keeps a single order item.
            clickHeader(table, 2);
            assertEquals("id", block.getCriteria().getOrderItems().get(0).getFieldName());
            assertTrue(block.getCriteria().getOrderItems().get(0).isAscending());
            // Each reload is awaited before the next click, so the second click acts on the
            // finished first order.
            waitForReload(table, pm);
            clickHeader(table, 2);
            assertEquals(1, block.getCriteria().getOrderItems().size());
            assertFalse(block.getCriteria().getOrderItems().get(0).isAscending());
            waitForReload(table, pm);
            // With id descending the thread sends 301 - 1 = 300 first.
            assertEquals(300, ((SampleBean) table.getValueAt(0, -1)).getId().intValue());

            // an edit goes through updateAt; the cell and its row number turn the updated colour
            block.enableModification(true);
            block.enableHints(true);
            GuiDriver.onEdt(() -> {
                // Model column 2 is name, since the model's columns were not moved; after the move
                // name shows in view column 1, the cell checked below.
                pm.getBlockTableModel().setValueAt("edited", 0, 2);
                return null;
            });
            assertTrue(block.isUpdatedField(0, "name"));
            // prepareRenderer returns the component as the table would paint it, so its text,
            // colour and tooltip can be read without painting.
            final Component cell = GuiDriver.onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1));
            assertEquals("edited", ((JLabel) cell).getText());
            assertEquals(BlockTableViewRenderer.MODIFIED_COLOR, cell.getBackground());
            assertEquals("edited", ((JLabel) cell).getToolTipText());
            // The row number of the edited row is expected to show the same modified colour.
            final Component number = GuiDriver.onEdt(() -> rowNumbers.prepareRenderer(rowNumbers.getCellRenderer(0, 0), 0, 0));
            assertEquals(BlockTableViewRenderer.MODIFIED_COLOR, number.getBackground());

            // a number cell takes typed text through the editor
            assertTrue(GuiDriver.onEdt(() -> {
                // Model column 0 is amount, a BigDecimal, so the typed "7" goes through the
                // editor's conversion; stopCellEditing returns false if the text is not accepted.
                table.editCellAt(0, 0);
                ((JTextField) table.getEditorComponent()).setText("7");
                return table.getCellEditor().stopCellEditing();
            }));
            assertEquals(BigDecimal.valueOf(7), ((SampleBean) table.getValueAt(0, -1)).getAmount());

            // an info result (level 0) lets the insert through without a message
            block.addValidator(new BlockTest.NameValidator(1, "edited", new ArrayList<>()) {
                @Override
                public Validation validate(Object bean, ValueContext[] contexts) {
                    return new Validation();
                }
            });
            final List<String> shown = new ArrayList<>();
            // The driver watches for a dialog while the insert runs; cancelling it afterwards ends
            // the watch, and an empty list means none was shown.
            final FutureTask<Void> driver = GuiDriver.onDialog("", dialog -> {
                shown.add(dialog.getTitle());
                dialog.dispose();
            });
            GuiDriver.onEdt(() -> {
                pm.getInsertAction().actionPerformed(null);
                return null;
            });
            driver.cancel(true);
            assertEquals(Collections.emptyList(), shown);
            // 300 loaded rows plus the inserted one.
            assertEquals(301, block.getBlockSize());
        } finally {
            // Runs even when an assertion fails, so the frame does not stay open after the test.
            GuiDriver.onEdt(() -> {
                view.cleanup();
                frame.dispose();
                return null;
            });
            pm.cleanup();
        }
    }

    @Test
    public void exportIsRefusedWhenTheSecurityControlForbidsIt() throws Exception {
        final Block block = new Block(SampleBean.class, OrderedBufferingThread.class);
        // Every method of the proxy returns true except isExportAllowed, which returns false, so
        // only export is forbidden.
        block.setSecurityControl((SecurityControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SecurityControl.class}, (proxy, method, args) -> !"isExportAllowed".equals(method.getName())));
        final BlockTablePM pm = new BlockTablePM(block, new Properties());
        final List<String> shown = new ArrayList<>();
        final FutureTask<Void> driver = GuiDriver.onDialog("", dialog -> {
            dialog.dispose();
            // The dialog is already disposed here; its option pane is still searched in its
            // content pane, and a missing pane is recorded as null.
            final JOptionPane pane = GuiDriver.find(dialog.getContentPane(), JOptionPane.class);
            shown.add(dialog.getTitle() + ": " + (pane == null ? null : pane.getMessage()));
        });
        GuiDriver.onEdt(() -> {
            pm.getExportAction().actionPerformed(null);
            return null;
        });
        // Blocks until the dialog has been handled, so the list holds its entry before the
        // assertion.
        driver.get();
        assertEquals(Collections.singletonList("Export: Export is not allowed"), shown);
        pm.cleanup();
    }

    /**
     * Dispatches a synthetic single left click at the centre of the header cell of the given view
     * column.
     */
    private static void clickHeader(final JTable table, final int viewColumn) throws Exception {
        GuiDriver.onEdt(() -> {
            final JTableHeader header = table.getTableHeader();
            final Rectangle rectangle = header.getHeaderRect(viewColumn);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void waitForReload(final JTable table, final BlockTablePM pm) throws Exception {
        // All three must hold: the row count back at 300, insert enabled again, and row 0
        // realized.
        GuiDriver.waitFor(() -> table.getRowCount() == 300 && pm.getInsertAction().isEnabled() && table.getValueAt(0, -1) != null);
    }
}
