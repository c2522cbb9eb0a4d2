/*
 * Shows a list-of-values picker: a filter field and toolbar above a BlockTableView whose rows come
 * from a Block built from the LOVBean, with OK and Cancel at the bottom. Every edit of the filter
 * text rebuilds the Block's LIKE criteria over all String properties and reloads the data. The
 * constructor builds the Block, its table presentation model and its view, then postInit wires the
 * actions, key bindings and listeners and does the first load. OK fills selectedValues and clears
 * the cancelled flag, and both OK and Cancel dispose the enclosing window. cleanup saves column
 * order, column widths and dialog size back to the LOV config before releasing the view, model and
 * Block.
 */
package com.bririren.framework;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens to the BlockTablePM for property changes so the check-all and uncheck-all buttons follow
 * the multi-selection mode.
 */
class LOVView extends View implements PropertyChangeListener {

    private static final Log LOG = LogFactory.getLog(LOVView.class);
    /**
     * Splits the filter text into tokens; runs of spaces yield empty tokens, which doFilter skips.
     */
    private static final String SEPARATOR = " ";
    private static final String ACTION_MAP_KEY_SELECT_PREVIOUS_ROW =
            "selectPreviousRow";
    private static final String ACTION_MAP_KEY_SELECT_NEXT_ROW =
            "selectNextRow";
    private static final String ACTION_MAP_KEY_SCROLL_UP_CHANGE_SELECTION =
            "scrollUpChangeSelection";
    private static final String ACTION_MAP_KEY_SCROLL_DOWN_CHANGE_SELECTION =
            "scrollDownChangeSelection";
    private static final KeyStroke KEY_STROKE_SELECT_PREVIOUS_ROW =
            KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private static final KeyStroke KEY_STROKE_SELECT_NEXT_ROW =
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private static final KeyStroke KEY_STROKE_SCROLL_UP_CHANGE_SELECTION =
            KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);
    private static final KeyStroke KEY_STROKE_SCROLL_DOWN_CHANGE_SELECTION =
            KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
    private final ResourceBundle bundle;
    private final String lovId;
    private final Block block;
    /**
     * LOV settings loaded in the constructor; they supply the initial size and table config, and
     * persistCurrentConfig writes the current layout back into this same object.
     */
    private final Properties lovConfig;
    private final BlockTablePM blockTablePM;
    private final BlockTableView blockTableView;
    /**
     * First selecting field of the LOVBean: its value is what a single selection returns, and it
     * is also the record identification key in multi-selection mode.
     */
    private final String outputFieldName;
    private final boolean allowMultiSelection;
    private final String initialFilterString;
    private final AbstractAction toggleSingleEntryAction;
    private final AbstractAction resetFilterAction;
    private final AbstractAction okAction;
    private final AbstractAction cancelAction;
    /**
     * Result of the last successful OK; it stays null after Cancel and is emptied by cleanup, so
     * callers must read it before cleanup.
     */
    private Object[] selectedValues;
    /**
     * When true the whole filter text is one search value; when false each space-separated token
     * is a separate value.
     */
    private boolean singleEntryOn = false;
    /**
     * Starts true so closing the window by any route other than OK counts as cancelled.
     */
    private boolean cancelled = true;

    /**
     * A single-selection LOV with no recovered keys.
     */
    public LOVView(LOVBean lovBean, ValueContext[] valueContexts, String initialFilterString) {
        this(lovBean, valueContexts, false, initialFilterString, null);
    }

    public LOVView(final LOVBean lovBean, final ValueContext[] valueContexts,
            final boolean allowMultiSelection,
            final String initialFilterString, final Object[] recoveringSelectionKeys) {
        // initComponents must run before postInit and the actions below, because those use the
        // Swing fields it creates.
        bundle = BundleGetter.getBundle();
        initComponents();
        outputFieldName = lovBean.getSelectingFieldNames()[0];
        this.allowMultiSelection = allowMultiSelection;
        this.initialFilterString = initialFilterString;
        lovId = lovBean.getLovId();
        // Value contexts are added before the config is loaded and before any data load, so the
        // first query already sees them.
        block = new Block(lovBean.getTemplateClass(),
                lovBean.getBufferingThreadClass());
        if (valueContexts != null) {
            for (ValueContext valueContext : valueContexts) {
                block.addValueContext(valueContext);
            }
        }
        // Transforms are added before the table model is built, since it makes its columns from
        // the block's transforms.
        for (TransformSupport transformSupport : lovBean.getTransformSupports()) {
            block.addTransformSupport(transformSupport);
        }
        lovConfig = ConfigUtility.loadLOVConfig(block, lovBean);
        blockTablePM = new BlockTablePM(block, lovConfig);
        blockTableView = new BlockTableView(blockTablePM);
        setPreferredSize(PropertyUtility.getLOVSize(lovConfig, block.
                getBlockName()));
        if (this.allowMultiSelection) {
            blockTablePM.setRecordIdentificationKey(outputFieldName);
            // Recovered keys are turned into strings because the multi-selection identifications
            // are a Set of String; a null key stays null.
            if (recoveringSelectionKeys != null) {
                final Set<String> selectionIdentificationSet = new HashSet<String>();
                for (Object recoveringSelectionKey : recoveringSelectionKeys) {
                    selectionIdentificationSet.add(recoveringSelectionKey == null ? null : recoveringSelectionKey.
                            toString());
                }
                blockTablePM.setupPreselection(selectionIdentificationSet);
                // The toggle action runs once, and only when keys are recovered; with no keys the
                // mode is left as BlockTablePM sets it.
                blockTablePM.getToggleMultiSelectionAction().actionPerformed(null);
            }
        }
        // Rows are always ordered by the first selecting field, the same field that is returned on
        // OK.
        block.getCriteria().addOrderItem(
                new OrderItem(lovBean.getSelectingFieldNames()[0]));
        toggleSingleEntryAction = new AbstractAction(bundle.
                getString("ACTION_TOGGLE_SINGLE_ENTRY"),
                new ImageIcon(getClass().getResource(
                        "/com/bririren/framework/resource/combine16.png"))) {

            public void actionPerformed(ActionEvent e) {
                doToggleSingleEntry();
            }
        };
        resetFilterAction = new AbstractAction(
                bundle.getString("ACTION_RESET_FILTER"),
                new ImageIcon(getClass().getResource(
                        "/com/bririren/framework/resource/bin16.gif"))) {

            public void actionPerformed(ActionEvent e) {
                doReset();
            }
        };
        okAction = new AbstractAction(bundle.getString("ACTION_OK")) {

            public void actionPerformed(ActionEvent e) {
                doOk();
            }
        };
        cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {

            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
        // postInit comes last because it binds the four actions created above to buttons and key
        // strokes.
        postInit();
    }

    public Object[] getSelectedValues() {
        return selectedValues;
    }

    /**
     * The first selected value, the one single-selection OK stores; null until OK succeeds.
     */
    public Object getSelectedValue() {
        return selectedValues == null || selectedValues.length == 0 ? null : selectedValues[0];
    }

    /**
     * Saves the layout first, while getSize still reports the live size, and then releases the
     * table view, the presentation model and the Block, the reverse of the order they were built
     * in.
     */
    @Override
    public void cleanup() {
        persistCurrentConfig();
        blockTableView.cleanup();
        blockTablePM.cleanup();
        block.cleanup();
        // Nulls the elements as well as the reference, so getSelectedValues returns null after
        // cleanup.
        if (selectedValues != null) {
            Arrays.fill(selectedValues, null);
            selectedValues = null;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("cleaned up");
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only the multiSelectionEnabled property matters; all other model changes are ignored
        // here.
        if ("multiSelectionEnabled".equals(evt.getPropertyName())) {
            adjustMultiSelectionControls();
        }
    }

    private void postInit() {
        // Copies each action's name into its tooltip texts; the buttons hide their action text, so
        // the tooltip is the only label they show.
        putActionValues(toggleSingleEntryAction);
        putActionValues(resetFilterAction);
        // setAction replaces the placeholder text set in initComponents with the action names from
        // the bundle.
        multiSelectionToggleButton.setAction(blockTablePM.
                getToggleMultiSelectionAction());
        singleEntryToggleButton.setAction(toggleSingleEntryAction);
        resetFilterButton.setAction(resetFilterAction);
        checkAllButton.setAction(blockTablePM.getCheckAllAction());
        uncheckAllButton.setAction(blockTablePM.getUncheckAllAction());
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);
        blockTablePM.addPropertyChangeListener(this);
        // The icons are cleared after setAction, which would otherwise carry over any icon from
        // the model's actions; done the other way round, the icons would come back.
        checkAllButton.setIcon(null);
        uncheckAllButton.setIcon(null);
        ((GroupLayout) getLayout()).
                replace(placeHolderLabel, blockTableView);
        // Enter is bound on the table itself and also at window level, so it confirms whether
        // focus is in the table or in the filter field.
        blockTableView.registerTableHotkey(KEY_STROKE_ENTER, "enter",
                okAction);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KEY_STROKE_ENTER, "enter");
        getActionMap().put("enter", okAction);
        // Escape anywhere in the window cancels.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KEY_STROKE_ESCAPE, "escape");
        getActionMap().put("escape", cancelAction);
        // Up, Down, Page Up and Page Down are forwarded to the table, so the user can move the
        // selection while still typing in the filter field.
        forward(KEY_STROKE_SELECT_PREVIOUS_ROW,
                ACTION_MAP_KEY_SELECT_PREVIOUS_ROW);
        forward(KEY_STROKE_SELECT_NEXT_ROW,
                ACTION_MAP_KEY_SELECT_NEXT_ROW);
        forward(KEY_STROKE_SCROLL_UP_CHANGE_SELECTION,
                ACTION_MAP_KEY_SCROLL_UP_CHANGE_SELECTION);
        forward(KEY_STROKE_SCROLL_DOWN_CHANGE_SELECTION,
                ACTION_MAP_KEY_SCROLL_DOWN_CHANGE_SELECTION);
        // Every change to the filter text triggers a fresh query, including insert, remove and
        // attribute changes.
        filterTextField.getDocument().addDocumentListener(
                new DocumentListener() {

                    public void insertUpdate(DocumentEvent e) {
                        doFilter();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        doFilter();
                    }

                    public void changedUpdate(DocumentEvent e) {
                        doFilter();
                    }
                });
        // Double-click handling is attached to the table; see doMouseClicked for when it confirms.
        blockTableView.addBlockTableMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                doMouseClicked(e);
            }
        });
        // Loads exactly once either way: with no initial filter doFilter runs directly, otherwise
        // setText fires insertUpdate, which calls doFilter.
        if (initialFilterString == null || initialFilterString.length() == 0) {
            doFilter();
        } else {
            filterTextField.setText(initialFilterString);
        }
        // Brings the checkbox buttons and toggle button in line with the mode left by the
        // constructor.
        adjustMultiSelectionControls();
    }

    private void putActionValues(final Action action) {
        action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
        action.putValue(Action.LONG_DESCRIPTION, action.getValue(Action.NAME));
    }

    /**
     * Check-all and uncheck-all are enabled and visible only when the table is in multi-selection
     * mode and the caller allowed it. The toggle button and its trailing spacer show only if
     * multi-selection is allowed, and the toggle's pressed state always mirrors the model's mode.
     */
    private void adjustMultiSelectionControls() {
        final boolean isMultiSelectionMode =
                blockTablePM.isMultiSelectionMode();
        checkAllButton.setEnabled(isMultiSelectionMode && allowMultiSelection);
        checkAllButton.setVisible(isMultiSelectionMode && allowMultiSelection);
        uncheckAllButton.setEnabled(isMultiSelectionMode && allowMultiSelection);
        uncheckAllButton.setVisible(isMultiSelectionMode && allowMultiSelection);
        multiSelectionToggleButton.setEnabled(allowMultiSelection);
        multiSelectionToggleButton.setVisible(allowMultiSelection);
        multiSelectionToggleButton.setSelected(isMultiSelectionMode);
        filler4.setVisible(allowMultiSelection);
    }

    /**
     * Climbs the parent chain to the nearest Window and disposes it; if the view has no Window
     * ancestor, nothing happens.
     */
    private void disposeContainer() {
        Container container = this;
        while (container != null) {
            container = container.getParent();
            if (container instanceof Window) {
                break;
            }
        }
        if (container != null) {
            ((Window) container).dispose();
        }
    }

    /**
     * Binds one key stroke to an action that forwards to the table's own action under the same
     * action-map key.
     */
    private void forward(final KeyStroke keyStroke,
            final Object actionMapKey) {
        final Action forwardAction =
                blockTableView.createTableForwardAction(actionMapKey);
        // The window-level binding covers focus anywhere in the window except where a component's
        // own focused map already takes the key.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(keyStroke, actionMapKey);
        getActionMap().put(actionMapKey, forwardAction);
        // The text field's focused maps are checked before window-level bindings, so the same
        // binding is also put there to stop the field from keeping these keys.
        filterTextField.getInputMap().put(keyStroke, actionMapKey);
        filterTextField.getActionMap().put(actionMapKey, forwardAction);
    }

    /**
     * Reads the output field from a row bean by bean property name; any failure is logged and
     * gives null, which doOk treats as no selection.
     */
    private Object getOutputProperty(final Object bean) {
        try {
            return PropertyUtils.getProperty(bean, outputFieldName);
        } catch (Exception ex) {
            LOG.error("error getting property value", ex);
            return null;
        }
    }

    /**
     * Null, empty and whitespace-only strings such as "  " count as not meaningful.
     */
    private boolean isMeaningfulString(final String string) {
        return string != null && !string.trim().isEmpty();
    }

    /**
     * Copies column order and widths from the table's live config and the current dialog size into
     * lovConfig, then stores it under lovId.
     */
    private void persistCurrentConfig() {
        final String blockName = block.getBlockName();
        Properties currentConfig = blockTablePM.getCurrentConfig();
        final String[] columnSequence = PropertyUtility.getColumnSequence(
                currentConfig, blockName);
        final Map<String, Integer> columnWidths = PropertyUtility.
                getColumnWidths(currentConfig, blockName);
        PropertyUtility.updateColumnSequence(lovConfig, blockName,
                columnSequence);
        PropertyUtility.updateColumnWidths(lovConfig, blockName, columnWidths);
        PropertyUtility.updateLOVSize(lovConfig, blockName, getSize());
        ConfigUtility.updateLOVConfig(block, lovId, lovConfig);
    }

    /**
     * Clears the old criteria, then adds a LIKE item for every String-typed property of the
     * template class and each search value. For example, with text "ab cd", multiple entries and
     * String properties name and code, four items are added: name with ab, name with cd, code with
     * ab, code with cd. With single entry on, name and code each get one item with "ab cd".
     */
    private void doFilter() {
        try {
            block.getCriteria().clearCriteriaItems();
            String text = filterTextField.getText();
            // An empty or blank filter leaves the criteria cleared, so the finally block reloads
            // every row.
            if (!isMeaningfulString(text)) {
                return;
            }
            String[] tokens = text.split(SEPARATOR, -1); //splitting text into tokens
            for (PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(
                    block.getTemplateClass())) {
                // Only String properties are searched; numeric, date and other properties never
                // get criteria.
                if (propertyDescriptor.getPropertyType() == String.class) {
                    if (singleEntryOn) { //single entry
                        //building one criteria item for the whole text
                        final CriteriaItem criteriaItem = new CriteriaItem(
                                propertyDescriptor.getName(), propertyDescriptor.
                                getPropertyType());
                        criteriaItem.setKeyWord(CriteriaPM.KEY_WORD_LIKE);
                        criteriaItem.setValue(text.trim());
                        block.getCriteria().addCriteriaItem(criteriaItem);
                    } else { //multiple entries
                        //building criteria item for each text token
                        for (String token : tokens) {
                            if (isMeaningfulString(token)) {
                                final CriteriaItem criteriaItem =
                                        new CriteriaItem(propertyDescriptor.
                                        getName(), propertyDescriptor.
                                        getPropertyType());
                                criteriaItem.setKeyWord(CriteriaPM.KEY_WORD_LIKE);
                                criteriaItem.setValue(token.trim());
                                block.getCriteria().addCriteriaItem(
                                        criteriaItem);
                            }
                        }
                    }
                }
            }
            // Drops the token references once the criteria are built.
            Arrays.fill(tokens, null);
        } finally {
            // Runs even on the early return above, so clearing the filter reloads the data.
            block.loadData();
        }
    }

    /**
     * A double-click with no popup trigger confirms, but only in single-selection mode; in
     * multi-selection mode clicks are left to the table's checkbox handling.
     */
    private void doMouseClicked(MouseEvent e) {
        if (!e.isPopupTrigger() && e.getClickCount() >= 2 &&
                !blockTablePM.isMultiSelectionMode()) {
            doOk();
        }
    }

    private void doToggleSingleEntry() {
        // The filter is rerun at once, so the current text is searched again under the new mode
        // without further typing.
        singleEntryOn = !singleEntryOn;
        doFilter();
    }

    private void doReset() {
        // Clearing the field fires removeUpdate and so reloads all rows; if the field is already
        // empty no event fires and nothing reloads.
        filterTextField.setText(null);
    }

    /**
     * Closes the window only when there is a result to return; on early returns cancelled stays as
     * it was and the window stays open.
     */
    private void doOk() {
        if (blockTablePM.isMultiSelectionMode()) {
            // In multi-selection mode the result holds the identification strings of the checked
            // rows, which are output field values turned into strings. With nothing checked the
            // result is an empty array, and OK still succeeds.
            Set<String> selectedObjects =
                    blockTablePM.getMultiSelectionIdentificationsCopy();
            selectedValues =
                    selectedObjects == null || selectedObjects.isEmpty() ?
                    new Object[0] : selectedObjects.toArray();
            selectedObjects.clear();
        } else {
            // In single-selection mode only the lowest selected row is used, and it must be within
            // the model's row count.
            int selectedIndex = blockTablePM.getListSelectionModel().
                    getMinSelectionIndex();
            if (selectedIndex < 0 || selectedIndex >= blockTablePM.
                    getBlockTableModel().getRowCount()) {
                return;
            }
            // Column -1 is passed, and the returned object is used as the whole row bean whose
            // output property is read.
            Object rowObject = blockTablePM.getBlockTableModel().
                    getValueAt(selectedIndex, -1);
            Object selectedValue = getOutputProperty(rowObject);
            // A row whose output field is null cannot be chosen, so OK does nothing for it.
            if (selectedValue == null) {
                return;
            } else {
                this.selectedValues = new Object[]{selectedValue};
            }
        }
        // cancelled is cleared before the window is disposed, so listeners that react to the
        // disposal already see a confirmed result.
        cancelled = false;
        disposeContainer();
    }

    private void doCancel() {
        cancelled = true;
        disposeContainer();
    }

    /**
     * Lets the caller reuse the same cancel logic, for example for its own close handling.
     */
    public AbstractAction getCancelAction() {
        return cancelAction;
    }

    /**
     * Builds the Swing components and the GroupLayout: filter toolbar, separator, placeholder,
     * separator, button row and bottom label. The button texts here are placeholders that postInit
     * replaces through setAction.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        toolBar = new javax.swing.JToolBar();
        filterTextField = new javax.swing.JTextField();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(4, 0), new java.awt.Dimension(2, 0), new java.awt.Dimension(4, 23));
        resetFilterButton = new javax.swing.JButton();
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(4, 0), new java.awt.Dimension(2, 0), new java.awt.Dimension(4, 23));
        singleEntryToggleButton = new javax.swing.JToggleButton();
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(4, 0), new java.awt.Dimension(2, 0), new java.awt.Dimension(4, 23));
        multiSelectionToggleButton = new javax.swing.JToggleButton();
        filler4 = new javax.swing.Box.Filler(new java.awt.Dimension(4, 0), new java.awt.Dimension(2, 0), new java.awt.Dimension(4, 23));
        separator1 = new javax.swing.JSeparator();
        placeHolderLabel = new javax.swing.JLabel();
        separator2 = new javax.swing.JSeparator();
        checkAllButton = new javax.swing.JButton();
        uncheckAllButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        dualLabel1 = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 204, 204));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N
        toolBar.setOpaque(false);

        // Maximum width is Integer.MAX_VALUE and height is 23, so the field takes up all spare
        // toolbar width but never grows taller than the buttons.
        filterTextField.setMaximumSize(new java.awt.Dimension(2147483647, 23));
        filterTextField.setName("filterTextField"); // NOI18N
        toolBar.add(filterTextField);

        filler1.setName("filler1"); // NOI18N
        toolBar.add(filler1);

        // This icon is also set by resetFilterAction, so it stays the same after postInit attaches
        // the action.
        resetFilterButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/bin16.gif"))); // NOI18N
        resetFilterButton.setFocusable(false);
        resetFilterButton.setHideActionText(true);
        resetFilterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        resetFilterButton.setName("resetFilterButton"); // NOI18N
        resetFilterButton.setOpaque(false);
        resetFilterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolBar.add(resetFilterButton);

        filler2.setName("filler2"); // NOI18N
        toolBar.add(filler2);

        singleEntryToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/combine16.png"))); // NOI18N
        singleEntryToggleButton.setFocusable(false);
        singleEntryToggleButton.setHideActionText(true);
        singleEntryToggleButton.setName("singleEntryToggleButton"); // NOI18N
        toolBar.add(singleEntryToggleButton);

        filler3.setName("filler3"); // NOI18N
        toolBar.add(filler3);

        multiSelectionToggleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/bririren/framework/resource/multi16.png"))); // NOI18N
        multiSelectionToggleButton.setFocusable(false);
        multiSelectionToggleButton.setHideActionText(true);
        multiSelectionToggleButton.setMaximumSize(new java.awt.Dimension(23, 23));
        multiSelectionToggleButton.setMinimumSize(new java.awt.Dimension(23, 23));
        multiSelectionToggleButton.setName("multiSelectionToggleButton"); // NOI18N
        multiSelectionToggleButton.setPreferredSize(new java.awt.Dimension(23, 23));
        toolBar.add(multiSelectionToggleButton);

        filler4.setName("filler4"); // NOI18N
        toolBar.add(filler4);

        separator1.setName("separator1"); // NOI18N

        // Only marks where the table goes; postInit swaps it out through the layout's replace.
        placeHolderLabel.setText("PLACE HOLDER LABEL");
        placeHolderLabel.setName("placeHolderLabel"); // NOI18N

        separator2.setName("separator2"); // NOI18N

        checkAllButton.setText("Check All");
        checkAllButton.setFocusPainted(false);
        checkAllButton.setName("checkAllButton"); // NOI18N
        checkAllButton.setOpaque(false);

        uncheckAllButton.setText("Un-check All");
        uncheckAllButton.setFocusPainted(false);
        uncheckAllButton.setName("uncheckAllButton"); // NOI18N
        uncheckAllButton.setOpaque(false);

        okButton.setText("OK");
        okButton.setFocusPainted(false);
        okButton.setName("okButton"); // NOI18N
        okButton.setOpaque(false);

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setOpaque(false);

        dualLabel1.setName("dualLabel1"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The bottom row pins check-all and uncheck-all to the left and OK and Cancel to the
        // right, with a stretchable gap of at least 177 between them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addComponent(checkAllButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(uncheckAllButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 177, Short.MAX_VALUE)
                .addComponent(okButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
            .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(separator1)
            .addComponent(separator2)
            .addComponent(dualLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(placeHolderLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // OK and Cancel are forced to the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        // Only the placeholder row grows vertically, from at least 337 up, so extra height goes to
        // the table.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(separator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(placeHolderLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(separator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(cancelButton)
                    .addComponent(okButton)
                    .addComponent(uncheckAllButton)
                    .addComponent(checkAllButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dualLabel1))
        );
        // All four bottom buttons get the same height.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, checkAllButton, okButton, uncheckAllButton});

    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    /**
     * Left without an access modifier, unlike the other components, so classes in this package can
     * reach it; the same holds for uncheckAllButton.
     */
    javax.swing.JButton checkAllButton;
    private javax.swing.JLabel dualLabel1;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.Box.Filler filler4;
    private javax.swing.JTextField filterTextField;
    private javax.swing.JToggleButton multiSelectionToggleButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel placeHolderLabel;
    private javax.swing.JButton resetFilterButton;
    private javax.swing.JSeparator separator1;
    private javax.swing.JSeparator separator2;
    private javax.swing.JToggleButton singleEntryToggleButton;
    private javax.swing.JToolBar toolBar;
    javax.swing.JButton uncheckAllButton;
    // End of variables declaration//GEN-END:variables
}
