package com.bririren.framework;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Presentation model of a criteria form over a Criteria: one row per field of the template class,
 * with its title, key word and value. The entered values live in two template instances (the
 * values bean, and the to-values bean for the upper end of a range). Every edit rewrites the
 * Criteria's items from the filled rows, so the next load of the block searches with them. In
 * generic mode one text replaces the rows: each of its tokens becomes a LIKE item on every String
 * field, as the LOV filter does.
 */
class CriteriaPM implements DocumentListener {

    private static final Log LOG = LogFactory.getLog(CriteriaPM.class);
    public static final String KEY_WORD_LIKE = " LIKE ";
    /**
     * A row with this key word edits a from-to pair; its item's value is Object[]{from, to}.
     */
    public static final String KEY_WORD_BETWEEN = " BETWEEN ";
    private static final String[] KEY_WORDS = {"=", KEY_WORD_LIKE, "<>", ">", ">=", "<", "<=", KEY_WORD_BETWEEN};
    private static final String SKIPPING_PROPERTY = "class";
    private static final String SEPARATOR = " ";
    public static final int COLUMN_TITLE = 0;
    public static final int COLUMN_KEY_WORD = 1;
    public static final int COLUMN_VALUE = 2;

    /**
     * The key words the row offers, narrowed by addKeyWordLimit.
     */
    public List<String> getKeyWords(int row) {
        return rows.get(row).keyWords;
    }

    /**
     * Narrows the key words of the field's row to the given ones; when its key word is not among
     * them, the first one is taken. An unknown field name is ignored.
     */
    public void addKeyWordLimit(String fieldName, String... keyWords) {
        for (int i = 0; i < rows.size(); i++) {
            final Row row = rows.get(i);
            if (row.propertyDescriptor.getName().equals(fieldName) && keyWords.length != 0) {
                row.keyWords = Arrays.asList(keyWords);
                if (!row.keyWords.contains(row.keyWord)) {
                    row.keyWord = keyWords[0];
                    writeCriteria();
                }
                criteriaTableModel.fireTableRowsUpdated(i, i);
            }
        }
    }

    public void setGenericMode(boolean genericMode) {
        this.genericMode = genericMode;
        writeCriteria();
    }

    /**
     * Replaces the Criteria's items by those of the filled rows, or in generic mode by the LIKE
     * items of the generic text's tokens. Order items are left alone.
     */
    public void writeCriteria() {
        criteria.clearCriteriaItems();
        if (genericMode) {
            final String text = getGenericText();
            if (text.trim().isEmpty()) {
                return;
            }
            for (Row row : rows) {
                if (row.propertyDescriptor.getPropertyType() != String.class) {
                    continue;
                }
                for (String token : text.split(SEPARATOR, -1)) {
                    if (!token.trim().isEmpty()) {
                        criteria.addCriteriaItem(createCriteriaItem(row, KEY_WORD_LIKE, token.trim()));
                    }
                }
            }
            return;
        }
        for (Row row : rows) {
            final String fieldName = row.propertyDescriptor.getName();
            try {
                if (KEY_WORD_BETWEEN.equals(row.keyWord)) {
                    if (filledFields.contains(fieldName) && filledToFields.contains(fieldName)) {
                        criteria.addCriteriaItem(createCriteriaItem(row, row.keyWord, new Object[]{
                            PropertyUtils.getProperty(valuesBean, fieldName), PropertyUtils.getProperty(toValuesBean, fieldName)}));
                    }
                } else if (filledFields.contains(fieldName)) {
                    criteria.addCriteriaItem(createCriteriaItem(row, row.keyWord, PropertyUtils.getProperty(valuesBean, fieldName)));
                }
            } catch (Exception ex) {
                LOG.error("error reading criteria value", ex);
            }
        }
    }

    public AbstractTableModel getCriteriaTableModel() {
        return criteriaTableModel;
    }

    public Document getGenericTextDocument() {
        return genericTextDocument;
    }

    public void cleanup() {
        genericTextDocument.removeDocumentListener(this);
        rows.clear();
        filledFields.clear();
        filledToFields.clear();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        writeCriteria();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        writeCriteria();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        writeCriteria();
    }

    private String getGenericText() {
        try {
            return genericTextDocument.getText(0, genericTextDocument.getLength());
        } catch (BadLocationException ex) {
            LOG.error("error reading generic text", ex);
            return "";
        }
    }

    private CriteriaItem createCriteriaItem(Row row, String keyWord, Object value) {
        final CriteriaItem criteriaItem = new CriteriaItem(row.propertyDescriptor.getName(), row.propertyDescriptor.getPropertyType());
        criteriaItem.setKeyWord(keyWord);
        criteriaItem.setValue(value);
        return criteriaItem;
    }

    /**
     * A null or blank value empties the field (a primitive field keeps its value but counts as
     * empty); any other value is converted to the field's type.
     */
    private void setFieldValue(Object bean, Set<String> filled, PropertyDescriptor propertyDescriptor, Object value) {
        final String fieldName = propertyDescriptor.getName();
        try {
            if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
                filled.remove(fieldName);
                if (!propertyDescriptor.getPropertyType().isPrimitive()) {
                    PropertyUtils.setProperty(bean, fieldName, null);
                }
            } else {
                if (propertyDescriptor.getPropertyType().isInstance(value)) {
                    PropertyUtils.setProperty(bean, fieldName, value);
                } else {
                    BeanUtils.setProperty(bean, fieldName, value);
                }
                filled.add(fieldName);
            }
        } catch (Exception ex) {
            LOG.error("error setting criteria value", ex);
        }
    }

    private void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final Row row = rows.get(rowIndex);
        if (columnIndex == COLUMN_KEY_WORD) {
            if (aValue != null) {
                row.keyWord = (String) aValue;
            }
        } else if (columnIndex == COLUMN_VALUE) {
            if (KEY_WORD_BETWEEN.equals(row.keyWord)) {
                final Object[] pair = aValue instanceof Object[] ? (Object[]) aValue : new Object[2];
                setFieldValue(valuesBean, filledFields, row.propertyDescriptor, pair[0]);
                setFieldValue(toValuesBean, filledToFields, row.propertyDescriptor, pair[1]);
            } else {
                setFieldValue(valuesBean, filledFields, row.propertyDescriptor, aValue);
            }
        }
        writeCriteria();
        criteriaTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * One form row: the field, its title, key word and the items its value cell is shown through.
     */
    private static final class Row {

        private PropertyDescriptor propertyDescriptor;
        private String title;
        private String keyWord;
        private List<String> keyWords;
        private FormItem formItem;
        private PairItem pairItem;
    }
    private final Criteria criteria;
    private final List<Row> rows = new ArrayList<>();
    private final Set<String> filledFields = new HashSet<>();
    private final Set<String> filledToFields = new HashSet<>();
    private final Document genericTextDocument = new PlainDocument();
    private final AbstractTableModel criteriaTableModel;
    private Object valuesBean;
    private Object toValuesBean;
    private boolean genericMode = false;

    /**
     * A form with no transforms and no LOVs; titles are read under the template class's simple
     * name.
     */
    public CriteriaPM(Criteria criteria, Properties config) {
        this(criteria, config, null);
    }

    /**
     * A form over the block's Criteria: a field with a same-field transform is edited through its
     * constants and a field with an LOV through that LOV; titles are read under the block name.
     */
    public CriteriaPM(Block block, Properties config) {
        this(block.getCriteria(), config, block);
    }

    private CriteriaPM(Criteria criteria, Properties config, Block block) {
        this.criteria = criteria;
        final Class templateClass = criteria.getTemplateClass();
        try {
            valuesBean = templateClass.newInstance();
            toValuesBean = templateClass.newInstance();
        } catch (Exception ex) {
            LOG.error("error instantiating values beans", ex);
        }
        final Map<String, String> titles = PropertyUtility.getColumnTitles(config == null ? new Properties() : config,
                block == null ? templateClass.getSimpleName() : block.getBlockName());
        final TransformSupport[] transformSupports = block == null ? new TransformSupport[0] : block.getTransformSupports();
        for (PropertyDescriptor propertyDescriptor : PropertyUtils.getPropertyDescriptors(templateClass)) {
            final String fieldName = propertyDescriptor.getName();
            if (SKIPPING_PROPERTY.equals(fieldName) || valuesBean == null) {
                continue;
            }
            TransformSupport sameFieldTransformSupport = null;
            for (TransformSupport transformSupport : transformSupports) {
                if (fieldName.equals(transformSupport.getBoundFieldName()) && fieldName.equals(transformSupport.getTransformedFieldName())) {
                    sameFieldTransformSupport = transformSupport;
                }
            }
            final Row row = new Row();
            row.propertyDescriptor = propertyDescriptor;
            row.title = titles.containsKey(fieldName) ? titles.get(fieldName) : fieldName;
            row.keyWord = propertyDescriptor.getPropertyType() == String.class && sameFieldTransformSupport == null ? KEY_WORD_LIKE : KEY_WORDS[0];
            row.keyWords = Arrays.asList(KEY_WORDS);
            row.formItem = new FormItem(propertyDescriptor, valuesBean, sameFieldTransformSupport,
                    block == null ? null : block.getLovBean(fieldName), false, false);
            row.pairItem = new PairItem(propertyDescriptor, valuesBean, toValuesBean, false);
            rows.add(row);
        }
        Arrays.fill(transformSupports, null);
        titles.clear();
        genericTextDocument.addDocumentListener(this);
        criteriaTableModel = new AbstractTableModel() {

            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            /**
             * The value column gives the row's FormItem (its PairItem under BETWEEN), which the
             * form components read the entered value from.
             */
            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                final Row row = rows.get(rowIndex);
                if (columnIndex == COLUMN_TITLE) {
                    return row.title;
                } else if (columnIndex == COLUMN_KEY_WORD) {
                    return row.keyWord;
                } else {
                    return KEY_WORD_BETWEEN.equals(row.keyWord) ? row.pairItem : row.formItem;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex != COLUMN_TITLE;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                CriteriaPM.this.setValueAt(aValue, rowIndex, columnIndex);
            }
        };
    }
}
