/*
 * Sets up a temporary config folder, the library's class-name system properties, the order-line
 * block titles and the database, then builds the window on the event thread. Each button runs its
 * job through addButton, which turns a runtime failure into a log line. Jobs get their blocks from
 * newBlock, so every block reads through ExampleBufferingThread and shares applicationHome, and
 * order-line blocks also get defaults, the validator and an item LOV. showView opens each result
 * in its own window, whose closing cleans up the view and the blocks handed to it. Block listeners
 * report back through log.
 */
package com.bririren.framework.example;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BlockAdapter;
import com.bririren.framework.CheckBoxTableCellRenderer;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.DefaultsApplier;
import com.bririren.framework.Enquiry;
import com.bririren.framework.FileUtility;
import com.bririren.framework.Importer;
import com.bririren.framework.ImporterViewBuilder;
import com.bririren.framework.InputAdapter;
import com.bririren.framework.InputView;
import com.bririren.framework.InputViewBuilder;
import com.bririren.framework.LOVBean;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.Master;
import com.bririren.framework.MatrixAdapter;
import com.bririren.framework.MatrixSection;
import com.bririren.framework.MultiLineView;
import com.bririren.framework.TableViewBuilder;
import com.bririren.framework.Validation;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;

/**
 * The example's main window: one button a job of the library, each starting it through the public
 * API with the example's own parts (beans, ExampleBufferingThread, ExampleRecordControl,
 * ExampleCommittingThread, OrderLineValidator) over an in-memory H2 database. What a job reports
 * goes to the log beside the buttons.
 */
public class ExampleApplication extends JFrame {

    private static final long serialVersionUID = 1L;

    private static final Log LOG = LogFactory.getLog(ExampleApplication.class);

    /** The value context that gives the blocks their config files (appCode, charset, userId). */
    private final ApplicationHome applicationHome = new ApplicationHome("example", "en", "HK", "ORG1", "demo");

    /**
     * Only log appends to it, and always on the event thread, so block listeners may call log from
     * any thread.
     */
    private final JTextArea logArea = new JTextArea(20, 60);

    public static void main(String[] args) throws Exception {
        // A fresh temporary folder each run, so config written by an earlier run is never read.
        final File configFolder = Files.createTempDirectory("example-config").toFile();
        System.setProperty(ConfigUtility.APP_CONFIG_FOLDER_PATH, configFolder.getPath());
        // The folder path and both class names are set under the library's keys before the window
        // exists, and so before any button can create a block.
        System.setProperty(Block.RECORD_CONTROL_CLASS_NAME, ExampleRecordControl.class.getName());
        System.setProperty(Block.IMPORTER_COMMITTING_THREAD_CLASS_NAME, ExampleCommittingThread.class.getName());
        writeBlockConfig(configFolder);
        ExampleDatabase.init();
        // Swing components are built and shown on the event dispatch thread, after the config and
        // database are ready.
        SwingUtilities.invokeLater(() -> new ExampleApplication().setVisible(true));
    }

    public ExampleApplication() {
        super("Framework example");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Zero rows with one column lets the grid grow by one row for each button added, with
        // two-pixel gaps.
        final JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        addButton(buttons, "Table view", this::showTableView);
        addButton(buttons, "Load a block", this::loadBlock);
        addButton(buttons, "Edit and commit a block", this::editBlock);
        addButton(buttons, "Block table", this::showBlockTable);
        addButton(buttons, "LOV", this::showLOV);
        addButton(buttons, "Import", this::showImporter);
        addButton(buttons, "Simplified import", this::showSimplifiedImporter);
        addButton(buttons, "Config files", this::showConfig);
        addButton(buttons, "Master search", this::searchMaster);
        addButton(buttons, "Enquiry", this::searchEnquiry);
        addButton(buttons, "Input view", this::showInputView);
        addButton(buttons, "Multi-line text", this::editText);
        addButton(buttons, "File choosing", this::chooseFile);
        addButton(buttons, "Check-box cells", this::showCheckBoxes);
        logArea.setEditable(false);
        getContentPane().add(buttons, BorderLayout.WEST);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    // A plain table over the caller's own model
    private void showTableView() {
        // Five columns and no rows; rows are added in the order of the query's id ordering.
        final DefaultTableModel model = new DefaultTableModel(new Object[] {"Item", "Description", "Released", "Price", "Active"}, 0);
        // Try-with-resources closes the result set, statement and connection in reverse order. On
        // a failure the error is logged and the view still opens with whatever rows were read.
        try (Connection connection = ExampleDatabase.connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT itemCode, description, releaseDate, price, active FROM Item ORDER BY id")) {
            while (resultSet.next()) {
                model.addRow(new Object[] {resultSet.getString(1), resultSet.getString(2),
                    ExampleDatabase.fromColumn(resultSet.getTimestamp(3)), resultSet.getBigDecimal(4), resultSet.getBoolean(5)});
            }
        } catch (Exception ex) {
            LOG.error("error reading items", ex);
        }
        showView("Table view", TableViewBuilder.buildTableView(model, null, null));
    }

    // A block loaded by ExampleBufferingThread, its first rows read back
    private void loadBlock() {
        // The block is both the one shown and the owner cleaned up on close. showBlock registers
        // its listener before loadData, so the events of this load reach it.
        final Block block = newBlock(OrderLine.class);
        showBlock("Order lines", block, block);
        block.loadData();
    }

    // Lock, update, remove and insert, validate, commit through ExampleRecordControl
    private void editBlock() {
        // Modification is enabled before loading, so the listener below can lock, update, remove
        // and insert as soon as rows are realized.
        final Block block = newBlock(OrderLine.class);
        block.enableModification(true);
        block.addBlockListener(new BlockAdapter() {
            // Guards the edit to a single run; showBlock's listener realizes rows after every
            // load, and a later read must not edit again.
            private boolean edited = false;

            @Override
            public void blockDataRealized(Block source, int sIndex, int eIndex, final Object[] objects) {
                // Needs at least two realized rows, because row 0 is updated and row 1 removed.
                if (edited || objects.length < 2) {
                    return;
                }
                edited = true;
                // The edits run later on the event thread, after this listener and the others have
                // returned.
                SwingUtilities.invokeLater(() -> {
                    final OrderLine first = (OrderLine) objects[0];
                    // The quantity is raised and the update recorded only when the lock on row 0
                    // succeeds. A row quantity of 5 becomes 15.
                    if (block.lockAt(0, first)) {
                        first.setQuantity(first.getQuantity() + 10);
                        block.updateAt(0, "quantity", first);
                    }
                    block.removeAt(1, objects[1]);
                    // Inserting after row 0 puts the new line at index 1, where the removed line
                    // stood.
                    block.insertAfter(0);
                    final Validation validation = block.validateModification();
                    // A result level of 2 is treated as a failure: everything is reverted and
                    // nothing is committed. A null validation or any other level goes on to
                    // commit.
                    if (validation != null && validation.getResultLevel() == 2) {
                        log("Validation failed at row " + validation.getRow() + ": " + validation.getResultDescription());
                        block.revertModification();
                        return;
                    }
                    log("Updated row 0 (quantity " + first.getQuantity() + "), removed row 1, inserted row 1 with defaults; committing");
                    block.commitModification();
                });
            }
        });
        showBlock("Order lines, edited and committed", block, block);
        block.loadData();
    }

    // The block tables of an input view
    private void showBlockTable() {
        // Same four blocks as the input view but without a matrix adapter; the window owns all
        // four for cleanup.
        final Block[] blocks = newInputBlocks();
        final View view = buildInputView(blocks, null);
        showView("Block tables", view, blocks);
        // Info rows are reloaded only after the view is on screen.
        InputViewBuilder.reloadInfos(view);
        log("Block tables opened: Export and Configure Table are in the items table's popup menu");
    }

    /**
     * Modal: the call returns the chosen value, which is then logged, possibly as null.
     */
    private void showLOV() {
        final Object value = LOVViewBuilder.showLOVDialog(newItemLOV(), new ValueContext[] {applicationHome}, "");
        log("LOV returned " + value);
    }

    // The full importer over an order line block (copy format, paste, validate, commit)
    private void showImporter() {
        final Block block = newBlock(OrderLine.class);
        // The dialog gets the block and its loaded block config; the block is not passed to
        // showView, so no window closing cleans it here.
        ImporterViewBuilder.showImporterDialog(block, ConfigUtility.loadBlockConfig(block));
        log("Importer opened: copy format, fill the columns in a spreadsheet, copy the rows and paste");
    }

    // The order lines of customer C001 imported again as new lines
    private void showSimplifiedImporter() {
        // The importer builds its own conversion block from the bean class, defaults and
        // committing thread; its config is what the dialog below receives.
        final Importer importer = new Importer(OrderLine.class, new OrderLineDefaults(), ExampleCommittingThread.class);
        importer.addValueContext(applicationHome);
        importer.addValidator(new OrderLineValidator());
        final Block importingBlock = newBlock(OrderLine.class);
        // ExampleBufferingThread turns this into "customerCode = ?" with parameter C001, so only
        // C001's lines are offered for re-import.
        importingBlock.getCriteria().addCriteriaItem(criteriaItem("customerCode", "=", "C001"));
        ImporterViewBuilder.showSimplifiedImporterDialog(importer, importingBlock, ConfigUtility.loadBlockConfig(importer.getConversionBlock()));
        log("Simplified importer started for the lines of C001");
    }

    // The layered config files under appConfigFolderPath, and a user layout written back
    private void showConfig() {
        final Block block = newBlock(OrderLine.class);
        final Properties userConfig = new Properties();
        // A field order and two sortings of field name and letter, written as the user layer
        // before any config is loaded.
        userConfig.setProperty("OrderLine.sequence", "orderDate,customerCode,itemCode,size,colour,quantity,price,urgent");
        userConfig.setProperty("OrderLine.sortings", "orderDate:D,itemCode:A");
        ConfigUtility.updateUserConfig(block, userConfig);
        // TreeMap sorts the keys so each logged config reads in key order.
        log("Block config: " + new TreeMap<Object, Object>(ConfigUtility.loadBlockConfig(block)));
        log("Master config with the user layer: " + new TreeMap<Object, Object>(ConfigUtility.loadMasterConfig(block)));
        log("Document config: " + new TreeMap<Object, Object>(ConfigUtility.loadDocumentConfig(block)));
        // No window owns this block, so it is cleaned up here at once.
        block.cleanup();
    }

    // A master over customers and their order lines, searching the sub block
    private void searchMaster() {
        final Block top = newBlock(Customer.class);
        final Block sub = newBlock(OrderLine.class);
        // The sub block is attached before the Master is built; index 0 below refers to it, the
        // only sub block.
        top.addSubBlock(sub);
        final Master master = new Master(top);
        master.setGenericMode(false);
        master.setSearchingSubBlockIndex(0);
        // The window lists the sub block's rows but owns the top block for cleanup.
        showBlock("Master: searched sub block", sub, top);
        master.search();
        // Reads the two settings back through the master's value ids after the search has started.
        log("Master context: genericMode=" + master.getValue(Master.VALUE_ID_GENERIC_MODE)
                + ", searchingSubBlockIndex=" + master.getValue(Master.VALUE_ID_SEARCHING_SUB_BLOCK_INDEX));
    }

    // An enquiry over order lines, paginated and with hints
    private void searchEnquiry() {
        final Block top = newBlock(OrderLine.class);
        final Enquiry enquiry = new Enquiry(top);
        // With pagination on, ExampleBufferingThread appends LIMIT PAGE_SIZE, so at most 100 lines
        // come back.
        enquiry.setPaginationAllowed(true);
        enquiry.setHintsEnabled(true);
        showBlock("Enquiry: first page of the order lines", top, top);
        enquiry.search();
    }

    // Customers to filter, items and stock to pick from, order lines to fill, by table or matrix
    private void showInputView() {
        final Block[] blocks = newInputBlocks();
        // Starts in matrix mode; order lines without size or colour are left out of the matrix by
        // isMatrixApplicable.
        final SizeColourMatrix matrixAdapter = new SizeColourMatrix();
        matrixAdapter.setDefaultViewMode(MatrixAdapter.VIEW_MODE_MATRIX);
        final View view = buildInputView(blocks, matrixAdapter);
        // Multi-selection is shown for the items block (index 1).
        InputViewBuilder.setMultiSelectionVisible(view, blocks[1], true);
        InputViewBuilder.setKeyWordVisible(view, true);
        InputViewBuilder.setSwitchingSearchStyleVisible(view, true);
        InputViewBuilder.setSearchStyle(view, InputViewBuilder.SEARCH_STYLE_ADVANCED);
        InputViewBuilder.addKeyWordLimit(view, "releaseDate", ">=", "<=", " BETWEEN ");
        // Becomes "quantity > ?" for each block whose bean has a quantity column;
        // ExampleBufferingThread skips it, with a warning, for the others.
        InputViewBuilder.setPreloadedCriteriaItems(view, new HashSet<>(Arrays.asList(criteriaItem("quantity", ">", 0))));
        // The suppliers are read on each click, so they log the bean selected at that moment, not
        // at install time.
        InputViewBuilder.installComponent(view, blocks[1], logAction("Log item", () -> "Item: " + selectedItemCode(view)));
        InputViewBuilder.setDoubleClickTriggeredAction(view, blocks[1], logAction("Open item", () -> "Double-clicked item: " + selectedItemCode(view)));
        InputViewBuilder.installMenuItem(view, blocks[2], new AbstractAction("Expand stock") {
            @Override
            public void actionPerformed(ActionEvent e) {
                InputViewBuilder.expandAggregations(view, blocks[2]);
            }
        });
        // an edited order line reloads the item it names
        final Block itemOfLine = newBlock(Item.class);
        itemOfLine.addBlockListener(new BlockAdapter() {
            @Override
            public void blockDataExhausted(Block source) {
                log("Cell trigger: " + source.getBlockSize() + " item(s) match the edited line");
            }
        });
        InputViewBuilder.setupCellTrigger(view, blocks[3], itemOfLine);
        final View customView = new View() {
            @Override
            public void cleanup() {
                itemOfLine.cleanup();
            }
        };
        customView.add(new JButton(new AbstractAction("All stock") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty criteria set queries without the preloaded quantity limit.
                InputViewBuilder.queryWithPreloaded(view, new HashSet<CriteriaItem>());
            }
        }));
        customView.add(new JButton(new AbstractAction("Hide order lines") {
            @Override
            public void actionPerformed(ActionEvent e) {
                InputViewBuilder.hideInputArea(view);
            }
        }));
        InputViewBuilder.installCustomView(view, customView);
        // The components, trigger and custom view are installed before showing; the info rows load
        // once the window is up.
        showView("Input view", view, blocks);
        InputViewBuilder.reloadInfos(view);
    }

    private static Object selectedItemCode(View view) {
        // The view must be an InputView. Item beans yield their item code; any other bean, or
        // null, is returned as it is.
        final Object bean = ((InputView) view).getSelectedBean();
        return bean instanceof Item ? ((Item) bean).getItemCode() : bean;
    }

    private Action logAction(String name, final Supplier<String> message) {
        // Builds a fresh action each call, named for its menu or button.
        return new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                log(message.get());
            }
        };
    }

    private void editText() {
        // The dialog opens with two lines of starting text; whatever it returns is logged.
        final String text = MultiLineView.showMultiLineViewDialog("Notes", "Deliver before noon.\nCall first.", true);
        log("Multi-line text: " + text);
    }

    private void chooseFile() {
        // Holds a space, slash, colon and question mark so the two smoothing calls show how each
        // treats them.
        final String name = "orders 2024/03: march?";
        log("smoothFileName: " + FileUtility.smoothFileName(name) + ", smoothFileNameWithEmpty: " + FileUtility.smoothFileNameWithEmpty(name));
        // Offers the name with the XLSX suffix; the file returned is only logged, and nothing is
        // written to it.
        final File file = FileUtility.chooseFileForCreation(this, name, FileUtility.SUFFIX_XLSX);
        log("File chosen for creation: " + file);
    }

    // Boolean and 'Y'/'N' (Character) values drawn as check boxes, others as text
    private void showCheckBoxes() {
        // Row three holds values that are neither Boolean nor Character, to show the fallback to
        // text. Column 0 keeps the default renderer.
        final JTable table = new JTable(new DefaultTableModel(new Object[][] {
            {"I001", Boolean.TRUE, 'Y'}, {"I002", Boolean.FALSE, 'N'}, {"I003", "unknown", "maybe"}},
            new Object[] {"Item", "Active", "Urgent"}));
        table.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new CheckBoxTableCellRenderer());
        final JFrame frame = new JFrame("Check-box cells");
        frame.getContentPane().add(new JScrollPane(table));
        // Disposing rather than exiting, so closing this frame leaves the main window running.
        frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    //------------------------
    //-- the caller's helpers ------------------------------------------------
    //------------------------

    private Block newBlock(Class<?> beanClass) {
        // Every block reads through ExampleBufferingThread and sees applicationHome as a value
        // context.
        final Block block = new Block(beanClass, ExampleBufferingThread.class);
        block.addValueContext(applicationHome);
        // Only order-line blocks get defaults, the validator and the item LOV on their itemCode
        // field.
        if (beanClass == OrderLine.class) {
            block.setDefaultsApplier(new OrderLineDefaults());
            block.addValidator(new OrderLineValidator());
            block.registerLOVBean("itemCode", newItemLOV());
        }
        return block;
    }

    private static LOVBean newItemLOV() {
        // The LOV lists items by item code and description.
        return new LOVBean(Item.class, ExampleBufferingThread.class, new String[] {"itemCode", "description"});
    }

    /**
     * ExampleBufferingThread treats a null key word as "=" and skips any key word outside its
     * fixed list or any unknown field name.
     */
    private static CriteriaItem criteriaItem(String fieldName, String keyWord, Object value) {
        final CriteriaItem item = new CriteriaItem();
        item.setFieldName(fieldName);
        item.setKeyWord(keyWord);
        item.setValue(value);
        return item;
    }

    /**
     * The input view's filter block (customers), info blocks (items, stock) and input block (order
     * lines).
     */
    private Block[] newInputBlocks() {
        // The order is relied on throughout: 0 filter (customers), 1 items, 2 stock, 3 order
        // lines.
        return new Block[] {newBlock(Customer.class), newBlock(Item.class), newBlock(Stock.class), newBlock(OrderLine.class)};
    }

    /**
     * An input view that starts from a draft of one line a size.
     */
    private View buildInputView(Block[] blocks, MatrixAdapter matrixAdapter) {
        // Merges the four blocks' master configs; Properties.putAll lets a later block's key
        // replace the same key from an earlier one.
        final Properties config = new Properties();
        for (Block block : blocks) {
            config.putAll(ConfigUtility.loadMasterConfig(block));
        }
        // Insertion order keeps items ahead of stock.
        final LinkedHashMap<Block, Boolean> infoBlocks = new LinkedHashMap<>();
        infoBlocks.put(blocks[1], false);
        infoBlocks.put(blocks[2], true);
        final List<Object> draft = new ArrayList<>();
        // One draft line for each entry of ExampleDatabase.SIZES, given the defaults and then its
        // own size and quantity 2. OrderLineDefaults ignores the contexts, so null is passed.
        for (String size : ExampleDatabase.SIZES) {
            final OrderLine line = new OrderLine();
            new OrderLineDefaults().applyDefaults(line, null);
            line.setSize(size);
            line.setQuantity(2);
            draft.add(line);
        }
        // A fresh order-line block is passed beside the draft in addition to the four blocks.
        return InputViewBuilder.buildInputView(true, config, new HashSet<CriteriaItem>(), newBlock(OrderLine.class), draft,
                blocks[0], blocks[3], infoBlocks, new HashSet<>(Arrays.asList("Item", "Stock")), matrixAdapter, new OrderLineInputAdapter());
    }

    /**
     * Shows the block's first 100 rows, read back after each load, in a plain table view; closing
     * it cleans the owner block up.
     */
    private void showBlock(final String title, final Block block, Block owner) {
        // Table columns follow the key order of ExampleDatabase.columns, and the same list drives
        // each row's cells.
        final List<String> fieldNames = new ArrayList<>(ExampleDatabase.columns(block.getTemplateClass()).keySet());
        final DefaultTableModel model = new DefaultTableModel(fieldNames.toArray(), 0);
        block.addBlockListener(new BlockAdapter() {
            // After a load, the first min(size, 100) rows are read: 250 rows read 0 to 99, 40 rows
            // read 0 to 39, and an empty block reads nothing rather than an end index of -1.
            @Override
            public void blockDataExhausted(Block source) {
                log(title + ": " + source.getBlockSize() + " rows loaded");
                if (source.getBlockSize() > 0) {
                    source.readToMemory(0, Math.min(source.getBlockSize(), 100) - 1);
                }
            }

            // Each realized batch replaces every earlier row, and the model is only changed on the
            // event thread.
            @Override
            public void blockDataRealized(Block source, int sIndex, int eIndex, final Object[] objects) {
                SwingUtilities.invokeLater(() -> {
                    model.setRowCount(0);
                    for (Object object : objects) {
                        final List<Object> row = new ArrayList<>();
                        for (String fieldName : fieldNames) {
                            row.add(ExampleDatabase.read(object, fieldName));
                        }
                        model.addRow(row.toArray());
                    }
                });
            }
        });
        showView(title, TableViewBuilder.buildTableView(model, null, null), owner);
    }

    /**
     * The blocks may be none, as for the plain table view. DISPOSE_ON_CLOSE makes windowClosed
     * fire, cleaning the view first and then each block.
     */
    private void showView(String title, final View view, final Block... blocks) {
        final JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                view.cleanup();
                for (Block block : blocks) {
                    block.cleanup();
                }
            }
        });
        frame.getContentPane().add(view);
        frame.pack();
        // At least 900 by 500: a packed size of 600 by 700 becomes 900 by 700.
        frame.setSize(Math.max(frame.getWidth(), 900), Math.max(frame.getHeight(), 500));
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    private void addButton(JPanel panel, String text, final Runnable job) {
        final JButton button = new JButton(text);
        button.setHorizontalAlignment(JButton.LEFT);
        // Only runtime exceptions can escape a Runnable; each is written to the log file and to
        // the log area, leaving the window open.
        button.addActionListener(e -> {
            try {
                job.run();
            } catch (RuntimeException ex) {
                LOG.error("error in " + text, ex);
                log(text + " failed: " + ex);
            }
        });
        panel.add(button);
    }

    private void log(final String message) {
        // Safe to call from any thread; each message ends in a newline.
        SwingUtilities.invokeLater(() -> logArea.append(message + "\n"));
    }

    /**
     * Block titles of the order lines under appConfigFolderPath/block, one key a field.
     */
    private static void writeBlockConfig(File configFolder) throws IOException {
        // Creates the block folder if missing, then writes OrderLine's meta properties there.
        final File blockFolder = new File(configFolder, "block");
        blockFolder.mkdirs();
        final Properties titles = new Properties();
        // Titles for four fields only.
        titles.setProperty("customerCode.title", "Customer");
        titles.setProperty("itemCode.title", "Item");
        titles.setProperty("orderDate.title", "Order Date");
        titles.setProperty("quantity.title", "Qty");
        try (OutputStream out = new FileOutputStream(new File(blockFolder, "OrderLine" + ConfigUtility.META_SUFFIX + ConfigUtility.PROPERTIES_SUFFIX))) {
            titles.store(out, null);
        }
    }

    /**
     * Order lines as a matrix of size (rows) by colour (columns) holding their quantities; a
     * chosen cell narrows the stock to its size and colour.
     */
    private static final class SizeColourMatrix extends MatrixAdapter {

        /**
         * Display names matched by index to ExampleDatabase.SIZES, so SIZES may not hold more
         * entries than this array.
         */
        private static final String[] SIZE_NAMES = {"Small", "Medium", "Large"};

        @Override
        public int getSectionDisplayMode() {
            return SECTION_DISPLAY_FULL;
        }

        @Override
        public boolean isMatrixApplicable(Object bean) {
            // A line lacking a size or a colour has no cell.
            return ((OrderLine) bean).getSize() != null && ((OrderLine) bean).getColour() != null;
        }

        @Override
        public List<MatrixSection> setupRowSections(Object filterBean) {
            final List<MatrixSection> sections = new ArrayList<>();
            for (int i = 0; i < ExampleDatabase.SIZES.length; i++) {
                // The key is the size value that toRowSectionKey returns and
                // ExampleBufferingThread compares against "size"; the name is only the label.
                sections.add(new MatrixSection(ExampleDatabase.SIZES[i], SIZE_NAMES[i]));
            }
            return sections;
        }

        @Override
        public List<MatrixSection> setupColumnSections(Object filterBean) {
            final List<MatrixSection> sections = new ArrayList<>();
            for (String colour : ExampleDatabase.COLOURS) {
                // A colour is both the section key and its label.
                sections.add(new MatrixSection(colour, colour));
            }
            return sections;
        }

        @Override
        public String toRowSectionKey(Object bean) {
            return ((OrderLine) bean).getSize();
        }

        @Override
        public String toColumnSectionKey(Object bean) {
            return ((OrderLine) bean).getColour();
        }

        @Override
        public BigDecimal toMatrixValue(Object bean) {
            final Integer quantity = ((OrderLine) bean).getQuantity();
            // A line with no quantity counts as zero in its cell.
            return quantity == null ? BigDecimal.ZERO : BigDecimal.valueOf(quantity);
        }

        @Override
        public void updateBean(Object bean, String rowSectionKey, String columnSectionKey,
                Map<String, String> rowColumnSectionKeyMapping, BigDecimal value) {
            final OrderLine line = (OrderLine) bean;
            line.setSize(rowSectionKey);
            line.setColour(columnSectionKey);
            // A cleared cell stores 0; intValue drops any fraction, so 2.7 is stored as 2.
            line.setQuantity(value == null ? 0 : value.intValue());
        }

        @Override
        public boolean shouldRespondToMatrixSelection(Block infoBlock) {
            // Only the stock block follows the chosen cell. ExampleBufferingThread then adds "size
            // = ?" and "colour = ?" from the cell's keys for beans having those columns.
            return infoBlock.getTemplateClass() == Stock.class;
        }

        @Override
        public Map<String, String> getRelateMapping(String detailCriteriaId) {
            return new HashMap<>();
        }
    }

    /**
     * Fills a picked order line from the chosen customer and the picked item or stock row.
     */
    private static final class OrderLineInputAdapter extends InputAdapter {

        @Override
        public void fillInputBean(Object inputBean, Object pickedBean, Object filterBean) {
            // The instanceof checks leave fields unchanged when a bean is null or of another type.
            // An item sets the price but no size or colour; a stock row sets size and colour but
            // no price.
            final OrderLine line = (OrderLine) inputBean;
            if (filterBean instanceof Customer) {
                line.setCustomerCode(((Customer) filterBean).getCustomerCode());
            }
            if (pickedBean instanceof Item) {
                line.setItemCode(((Item) pickedBean).getItemCode());
                line.setPrice(((Item) pickedBean).getPrice());
            } else if (pickedBean instanceof Stock) {
                line.setItemCode(((Stock) pickedBean).getItemCode());
                line.setSize(((Stock) pickedBean).getSize());
                line.setColour(((Stock) pickedBean).getColour());
            }
        }
    }

    /**
     * A new order line: today, one piece, customer C001, item I001, size M, red, not urgent.
     */
    private static final class OrderLineDefaults implements DefaultsApplier {

        /**
         * Nothing to prepare; the defaults read no context.
         */
        @Override
        public void initialize(ValueContext[] contexts) {
        }

        @Override
        public void applyDefaults(Object bean, ValueContext[] contexts) {
            // The contexts are not read, so null, as passed by buildInputView, is accepted. The
            // string constructor keeps the price at two decimals.
            final OrderLine line = (OrderLine) bean;
            line.setCustomerCode("C001");
            line.setItemCode("I001");
            line.setSize("M");
            line.setColour("Red");
            line.setOrderDate(new Date());
            line.setQuantity(1);
            line.setPrice(new BigDecimal("12.50"));
            line.setUrgent("N");
        }

        @Override
        public void cleanup() {
        }
    }
}
