/*
 * Exercises three parts of the input framework in turn. The first test builds a full input view
 * with sample, filter, info and input blocks and a quantity matrix, picks a filter row, adds two
 * info rows and edits a matrix cell. The second switches MasterPM between its top block and a sub
 * block and checks which block's criteria the form writes. The third fills a CriteriaPM form and
 * reads back the criteria items it writes to its block. LineThread serves three fixed lines to
 * every block and records context values in static volatile fields, which the first test reads
 * after each load.
 */
package com.bririren.framework;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.Test;

/**
 * The input view through InputViewBuilder, MasterPM's switching of the searched block and the
 * criteria a form writes.
 */
public class InputViewTest {

    /**
     * A bean whose String, BigDecimal and Date properties drive how the criteria form types each
     * field.
     */
    public static class Line implements Serializable {

        private static final long serialVersionUID = 1L;
        private String code;
        private String size;
        private String colour;
        private BigDecimal qty;
        private Date day;

        public Line() {
        }

        /**
         * The int quantity is stored as a BigDecimal, the type the matrix sums.
         */
        Line(String code, String size, String colour, int qty) {
            this.code = code;
            this.size = size;
            this.colour = colour;
            this.qty = BigDecimal.valueOf(qty);
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getColour() {
            return colour;
        }

        public void setColour(String colour) {
            this.colour = colour;
        }

        public BigDecimal getQty() {
            return qty;
        }

        public void setQty(BigDecimal qty) {
            this.qty = qty;
        }

        public Date getDay() {
            return day;
        }

        public void setDay(Date day) {
            this.day = day;
        }
    }

    /** Three lines for any block; remembers the filter bean and matrix row key its block's contexts gave. */
    public static class LineThread extends BufferingThread {

        /**
         * Written by block threads and read by the test thread, hence volatile.
         */
        static volatile Object seenFilterBean;
        static volatile Object seenMatrixRowKey;

        public LineThread(Block block) {
            super(block);
        }

        @Override
        public void doHeavyJob() {
            // Recorded only when a filter bean is present, so loads without one do not erase the
            // bean that the info load saw.
            if (findValue(InputViewBuilder.VALUE_ID_SELECTED_FILTER_BEAN) != null) {
                seenFilterBean = findValue(InputViewBuilder.VALUE_ID_SELECTED_FILTER_BEAN);
            }
            // Overwritten on every load, so after the cell selection it holds the row key of that
            // reload.
            seenMatrixRowKey = findValue(MatrixAdapter.VALUE_ID_MATRIX_ROW_SECTION_KEY);
            // A/S/red/1, B/S/red/2 and C/M/blue/3, whatever the block or its criteria.
            fireBufferLoaded(new Object[]{new Line("A", "S", "red", 1), new Line("B", "S", "red", 2), new Line("C", "M", "blue", 3)});
        }

        @Override
        public void cleanup() {
        }
    }

    /** Sizes are the rows, colours the columns, qty the value. */
    static class LineMatrixAdapter extends MatrixAdapter {

        public int getSectionDisplayMode() {
            return SECTION_DISPLAY_KEY;
        }

        public boolean isMatrixApplicable(Object bean) {
            return true;
        }

        /**
         * Row sections S and M, in that order, so S is matrix row 0 and M is row 1.
         */
        public List<MatrixSection> setupRowSections(Object filterBean) {
            return Arrays.asList(new MatrixSection("S", "small"), new MatrixSection("M", "medium"));
        }

        /**
         * Column sections red and blue, in that order.
         */
        public List<MatrixSection> setupColumnSections(Object filterBean) {
            return Arrays.asList(new MatrixSection("red", "Red"), new MatrixSection("blue", "Blue"));
        }

        /**
         * A line falls in the cell given by its size and its colour, e.g. A falls in (S, red).
         */
        public String toRowSectionKey(Object bean) {
            return ((Line) bean).getSize();
        }

        public String toColumnSectionKey(Object bean) {
            return ((Line) bean).getColour();
        }

        public BigDecimal toMatrixValue(Object bean) {
            return ((Line) bean).getQty();
        }

        /**
         * Only qty is written. The keys and mapping are ignored, since a bean's cell already
         * follows from its size and colour.
         */
        public void updateBean(Object bean, String rowSectionKey, String columnSectionKey, Map<String, String> mapping, BigDecimal value) {
            ((Line) bean).setQty(value);
        }

        public boolean shouldRespondToMatrixSelection(Block infoBlock) {
            return true;
        }

        public Map<String, String> getRelateMapping(String detailCriteriaId) {
            return null;
        }
    }

    @Test
    public void inputViewPicksInfoRowsIntoTheInputBlockAndSumsThemInTheMatrix() throws Exception {
        // All four blocks use LineThread. Their names are the component names GuiDriver.named
        // looks up below.
        final Block sample = new Block(Line.class, LineThread.class, "sample");
        final Block filter = new Block(Line.class, LineThread.class, "filter");
        final Block info = new Block(Line.class, LineThread.class, "info");
        final Block input = new Block(Line.class, LineThread.class, "input");
        // Insertion-ordered map with one info block.
        final LinkedHashMap<Block, Boolean> infos = new LinkedHashMap<>();
        infos.put(info, false);
        final InputAdapter inputAdapter = new InputAdapter() {
            // Copies every readable property of the picked line onto the new input bean, so an
            // added row equals the info row it came from. Checked bean-utility exceptions are
            // rethrown unchecked.
            public void fillInputBean(Object inputBean, Object pickedBean, Object filterBean) {
                try {
                    PropertyUtils.copyProperties(inputBean, pickedBean);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
        // Built on the event thread. The single sample line, R/S/red/5, becomes the first input
        // row.
        final View view = GuiDriver.onEdt(() -> InputViewBuilder.buildInputView(true, new Properties(), null, sample,
                Collections.<Object>singletonList(new Line("R", "S", "red", 5)), filter, input, infos,
                new LineMatrixAdapter(), inputAdapter));
        final JFrame frame = GuiDriver.onEdt(() -> {
            final JFrame f = new JFrame();
            f.add(view);
            f.setSize(900, 800);
            f.setVisible(true);
            return f;
        });
        // the view loads no info block before a filter row is chosen
        final BlockTest.Events infoEvents = new BlockTest.Events();
        // Registered after building, so only the info block's loads from here on are counted.
        info.addBlockListener(infoEvents);
        try {
            // the recovered row is the first input row; choosing a customer loads the infos for it
            GuiDriver.waitFor(() -> input.getBlockSize() == 1);
            // The table inside the component named "filter". Row 1 is B once loaded.
            final JTable filterTable = GuiDriver.find(GuiDriver.named(view, "filter"), JTable.class);
            GuiDriver.waitFor(() -> filterTable.getModel().getValueAt(1, -1) != null);
            GuiDriver.onEdt(() -> {
                filterTable.getSelectionModel().setSelectionInterval(1, 1);
                return null;
            });
            // Selecting the filter row triggers one info load, and its end is waited for.
            assertEquals("exhausted", infoEvents.ends.poll(10, TimeUnit.SECONDS));
            final JTable infoTable = GuiDriver.find(GuiDriver.named(view, "info"), JTable.class);
            GuiDriver.waitFor(() -> infoTable.getModel().getValueAt(1, -1) != null);
            // The filter bean given to the info thread is the selected row object itself, not a
            // copy.
            assertSame(filterTable.getModel().getValueAt(1, -1), LineThread.seenFilterBean);

            // Add picks both selected info rows through the adapter, with multi-selection switched on
            GuiDriver.onEdt(() -> {
                // Showing the multi-selection button, then clicking it, allows both info rows to
                // be selected before Add.
                InputViewBuilder.setMultiSelectionVisible(view, info, true);
                ((AbstractButton) GuiDriver.named(GuiDriver.named(view, "info"), "multiSelectionButton")).doClick();
                infoTable.getSelectionModel().setSelectionInterval(0, 1);
                ((AbstractButton) GuiDriver.named(view, "addButton")).doClick();
                return null;
            });
            final TableModel inputModel = GuiDriver.find(GuiDriver.named(view, "input"), JTable.class).getModel();
            // One recovered row plus the two picked rows make three.
            assertEquals(3, input.getBlockSize());
            // Picked rows follow the recovered one in selection order, so A is row 1 and B row 2.
            assertEquals("B", ((Line) inputModel.getValueAt(2, -1)).getCode());
            assertTrue(input.isInsertedRow(2));

            // the matrix: cell (S, red) sums R 5, A 1 and B 2; an edit makes the first row take the difference
            final JTable matrixTable = (JTable) GuiDriver.named(view, "matrixTable");
            // Row 0 is S, and column 1 holds red: R 5 + A 1 + B 2 = 8.
            assertEquals(new BigDecimal(8), matrixTable.getModel().getValueAt(0, 1));
            // No line is both M and red, so the cell is empty and cannot be edited.
            assertNull(matrixTable.getModel().getValueAt(1, 1));
            assertFalse(matrixTable.getModel().isCellEditable(1, 1));
            GuiDriver.onEdt(() -> {
                // Raising the cell from 8 to 9 puts the difference of 1 on the first row, so R
                // goes from 5 to 6.
                matrixTable.getModel().setValueAt(new BigDecimal(9), 0, 1);
                // Row 1, column 2 is the (M, blue) cell, whose selection reloads the info block
                // with row key M.
                matrixTable.changeSelection(1, 2, false, false);
                return null;
            });
            assertEquals(new BigDecimal(6), ((Line) inputModel.getValueAt(0, -1)).getQty());
            assertEquals(new BigDecimal(9), matrixTable.getModel().getValueAt(0, 1));
            // choosing a cell reloads the info block for its sections
            assertEquals("exhausted", infoEvents.ends.poll(10, TimeUnit.SECONDS));
            assertEquals("M", LineThread.seenMatrixRowKey);

            // generic search is served to the blocks' threads
            GuiDriver.onEdt(() -> {
                InputViewBuilder.setSearchStyle(view, InputViewBuilder.SEARCH_STYLE_GENERIC);
                return null;
            });
            // The generic flag is offered to threads through the info block's first value context.
            assertEquals(Boolean.TRUE, info.getValueContexts()[0].getValue(InputViewBuilder.VALUE_ID_GENERIC_MODE));
        } finally {
            // Lets threads that have just fired leave the listener loop before cleanup empties it.
            letLoadsEnd();
            GuiDriver.onEdt(() -> {
                frame.dispose();
                ((InputView) view).cleanup();
                return null;
            });
        }
    }

    @Test
    public void masterPMSwitchesTheSearchedBlockItsLocksAndCriteriaPM() throws Exception {
        // SampleBean's fields include id and name, which the criteria rows below are looked up by.
        final Block top = new Block(SampleBean.class, SampleBufferingThread.class, "top");
        final Block sub0 = new Block(SampleBean.class, SampleBufferingThread.class, "sub0");
        final Block sub1 = new Block(SampleBean.class, SampleBufferingThread.class, "sub1");
        top.addSubBlock(sub0);
        top.addSubBlock(sub1);
        final Master master = new Master(top);
        final MasterPM masterPM = new MasterPM(master, new Properties());
        // One switch action per sub block, in the order addSubBlock added them.
        final Action[] switches = masterPM.getSwitchSearchingBlockActions();
        // Kept to show that switching replaces the criteria form.
        final CriteriaPM topCriteriaPM = masterPM.getCriteriaPM();

        // Switching to sub1 disables the other switch and leaves this one enabled, so pressing it
        // again switches back.
        switches[1].actionPerformed(null);
        assertEquals(1, master.getSearchingSubBlockIndex());
        assertEquals(1, masterPM.getSubBlockIndex());
        assertFalse(switches[0].isEnabled());
        assertTrue(switches[1].isEnabled());
        // The two switches show different icons while a sub block is searched.
        assertNotSame(switches[0].getValue(Action.SMALL_ICON), switches[1].getValue(Action.SMALL_ICON));
        // the new form writes the searched sub block's criteria
        final CriteriaPM subCriteriaPM = masterPM.getCriteriaPM();
        assertNotSame(topCriteriaPM, subCriteriaPM);
        // The value written on sub1's form lands in sub1's criteria and nowhere else.
        subCriteriaPM.getCriteriaTableModel().setValueAt("x", row(subCriteriaPM, "name"), CriteriaPM.COLUMN_VALUE);
        assertEquals("x", sub1.getCriteria().getCriteriaItems().iterator().next().getValue());
        assertTrue(top.getCriteria().getCriteriaItems().isEmpty());

        // the same toggle again returns to the top block
        switches[1].actionPerformed(null);
        // -1 means the top block is searched again, and both switches are enabled with the same
        // icon.
        assertEquals(-1, master.getSearchingSubBlockIndex());
        assertTrue(switches[0].isEnabled() && switches[1].isEnabled());
        assertSame(switches[0].getValue(Action.SMALL_ICON), switches[1].getValue(Action.SMALL_ICON));
        // The text "7" is stored converted, as the equality with the Integer 7 below shows.
        masterPM.getCriteriaPM().getCriteriaTableModel().setValueAt("7", row(masterPM.getCriteriaPM(), "id"), CriteriaPM.COLUMN_VALUE);
        assertEquals(7, top.getCriteria().getCriteriaItems().iterator().next().getValue());
        // Cleanup is needed here, since no view owns this PM.
        masterPM.cleanup();
    }

    @Test
    public void criteriaFormWritesFilledFieldsRangesAndGenericTokens() {
        final Block block = new Block(Line.class, LineThread.class, "lines");
        final CriteriaPM criteriaPM = new CriteriaPM(block, new Properties());
        final TableModel model = criteriaPM.getCriteriaTableModel();
        // The same Date instance must come back as the item's value, as assertSame checks.
        final Date day = new Date(0L);
        // A String value with no key word chosen becomes a LIKE item, while the date below becomes
        // "=".
        model.setValueAt("ab", row(criteriaPM, "code"), CriteriaPM.COLUMN_VALUE);
        model.setValueAt(day, row(criteriaPM, "day"), CriteriaPM.COLUMN_VALUE);
        // Choosing BETWEEN turns the value cell into a PairItem, which then takes the two-element
        // array below.
        model.setValueAt(CriteriaPM.KEY_WORD_BETWEEN, row(criteriaPM, "qty"), CriteriaPM.COLUMN_KEY_WORD);
        assertTrue(model.getValueAt(row(criteriaPM, "qty"), CriteriaPM.COLUMN_VALUE) instanceof PairItem);
        // The strings "1" and "4" are stored as BigDecimal 1 and 4, the type of qty.
        model.setValueAt(new Object[]{"1", "4"}, row(criteriaPM, "qty"), CriteriaPM.COLUMN_VALUE);
        model.setValueAt("S", row(criteriaPM, "size"), CriteriaPM.COLUMN_VALUE);
        // Blank text clears the size value, so only code, day and qty have items, three in all.
        model.setValueAt("  ", row(criteriaPM, "size"), CriteriaPM.COLUMN_VALUE);
        final Map<String, CriteriaItem> items = items(block);
        assertEquals(3, items.size());
        assertEquals(CriteriaPM.KEY_WORD_LIKE, items.get("code").getKeyWord());
        assertEquals("=", items.get("day").getKeyWord());
        assertSame(day, items.get("day").getValue());
        assertArrayEquals(new Object[]{new BigDecimal(1), new BigDecimal(4)}, (Object[]) items.get("qty").getValue());

        // an open range writes nothing; a key-word limit moves the field onto its first key word
        model.setValueAt(new Object[]{"1", null}, row(criteriaPM, "qty"), CriteriaPM.COLUMN_VALUE);
        // Limiting code to "=" and "<>" moves its LIKE onto the first allowed key word, "=".
        criteriaPM.addKeyWordLimit("code", "=", "<>");
        assertFalse(items(block).containsKey("qty"));
        assertEquals("=", items(block).get("code").getKeyWord());

        // generic mode: the text's tokens are LIKE items on the String fields only
        criteriaPM.setGenericMode(true);
        assertTrue(items(block).isEmpty());
        // The surrounding spaces are trimmed to the single token "red". It becomes a LIKE item on
        // each String field (code, colour, size) but not on qty or day.
        setText(criteriaPM, " red ");
        assertEquals(new HashSet<>(Arrays.asList("code", "colour", "size")), items(block).keySet());
        assertEquals("red", items(block).get("colour").getValue());
        criteriaPM.cleanup();
    }

    /** A thread that has told its last listener may still be in the block's listener loop, which cleanup empties. */
    private static void letLoadsEnd() throws InterruptedException {
        // A fixed pause, with no check that any load has ended.
        Thread.sleep(200);
    }

    private static void setText(CriteriaPM criteriaPM, String text) {
        try {
            // Inserting into the generic text document is what typing would do, so it produces the
            // same criteria change.
            criteriaPM.getGenericTextDocument().insertString(0, text, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Map<String, CriteriaItem> items(Block block) {
        final Map<String, CriteriaItem> items = new HashMap<>();
        for (CriteriaItem item : block.getCriteria().getCriteriaItems()) {
            // Keyed by field name, so a later item for the same field replaces an earlier one.
            items.put(item.getFieldName(), item);
        }
        return items;
    }

    private static int row(CriteriaPM criteriaPM, String fieldName) {
        final TableModel model = criteriaPM.getCriteriaTableModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Each value cell holds a FormItem, and its property name identifies the criteria row.
            if (((FormItem) model.getValueAt(i, CriteriaPM.COLUMN_VALUE)).getPropertyDescriptor().getName().equals(fieldName)) {
                return i;
            }
        }
        // An unknown field name fails at once instead of writing to the wrong row.
        throw new IllegalArgumentException(fieldName);
    }
}
