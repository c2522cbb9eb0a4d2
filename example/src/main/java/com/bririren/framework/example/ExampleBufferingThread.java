package com.bririren.framework.example;

import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.bririren.framework.Block;
import com.bririren.framework.BufferingThread;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.InputView;
import com.bririren.framework.InputViewBuilder;
import com.bririren.framework.MatrixAdapter;
import com.bririren.framework.OrderItem;

/**
 * Reads the rows of the block's template class from its table in the example database, in batches
 * of BUFFER_SIZE. The block's criteria items and order items become the WHERE and ORDER BY of one
 * prepared statement: field names are taken only when they are properties of the bean, key words
 * only from a fixed list, values only as parameters (a BETWEEN value is {from, to}). LIKE items
 * with the same value are alternatives (a filter token tried on several fields); all other
 * conditions must hold together. Two value contexts narrow the rows too: the input view's selected
 * filter bean (on the properties both beans have, "id" aside, e.g. a customer's warehouse for the
 * stock) and the chosen matrix cell (size and colour). Aggregated stock is summed an item and
 * warehouse. A paginatable block gets its first page.
 */
public class ExampleBufferingThread extends BufferingThread {

    private static final Log LOG = LogFactory.getLog(ExampleBufferingThread.class);

    static final int PAGE_SIZE = 100;

    private static final Set<String> KEY_WORDS =
            new HashSet<>(Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "BETWEEN"));

    public ExampleBufferingThread(Block block) {
        super(block);
    }

    @Override
    public void doHeavyJob() {
        final Class<?> beanClass = getTemplateClass();
        final Map<String, PropertyDescriptor> columns = ExampleDatabase.columns(beanClass);
        final List<Object> parameters = new ArrayList<>();
        final String sql = buildQuery(beanClass, columns, parameters);
        try (Connection connection = ExampleDatabase.connect();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                final List<Object> batch = new ArrayList<>();
                while (!isScheduledExit() && resultSet.next()) {
                    final Object bean = beanClass.newInstance();
                    for (String name : columns.keySet()) {
                        PropertyUtils.setSimpleProperty(bean, name, ExampleDatabase.fromColumn(resultSet.getObject(name)));
                    }
                    batch.add(bean);
                    if (batch.size() == BUFFER_SIZE) {
                        fireBufferLoaded(batch.toArray());
                        batch.clear();
                    }
                }
                if (!batch.isEmpty() && !isScheduledExit()) {
                    fireBufferLoaded(batch.toArray());
                }
            }
        } catch (Exception ex) {
            LOG.error("error reading " + sql, ex);
        }
    }

    @Override
    public void cleanup() {
        // every resource is closed where it is opened
    }

    private String buildQuery(Class<?> beanClass, Map<String, PropertyDescriptor> columns, List<Object> parameters) {
        final List<String> conditions = new ArrayList<>();
        final Map<Object, List<String>> likeAlternatives = new LinkedHashMap<>();
        for (CriteriaItem item : getCriteriaItems()) {
            final String keyWord = item.getKeyWord() == null ? "=" : item.getKeyWord().trim().toUpperCase();
            if (!columns.containsKey(item.getFieldName()) || !KEY_WORDS.contains(keyWord)) {
                LOG.warn("criteria item skipped: " + item.getFieldName() + " " + keyWord);
            } else if ("LIKE".equals(keyWord) && item.getValue() != null) {
                List<String> alternatives = likeAlternatives.get(item.getValue());
                if (alternatives == null) {
                    alternatives = new ArrayList<>();
                    likeAlternatives.put(item.getValue(), alternatives);
                }
                alternatives.add(item.getFieldName());
            } else {
                addCondition(conditions, parameters, item.getFieldName(), keyWord, item.getValue());
            }
        }
        for (Map.Entry<Object, List<String>> entry : likeAlternatives.entrySet()) {
            final String pattern = String.valueOf(entry.getKey()).toUpperCase();
            final List<String> alternatives = new ArrayList<>();
            for (String fieldName : entry.getValue()) {
                alternatives.add("UPPER(" + fieldName + ") LIKE ?");
                parameters.add(pattern.contains("%") ? pattern : "%" + pattern + "%");
            }
            conditions.add("(" + String.join(" OR ", alternatives) + ")");
        }
        final Object filterBean = findValue(InputViewBuilder.VALUE_ID_SELECTED_FILTER_BEAN);
        if (filterBean != null && filterBean.getClass() != beanClass) {
            for (String name : ExampleDatabase.columns(filterBean.getClass()).keySet()) {
                if (!ExampleDatabase.ID.equals(name) && columns.containsKey(name)) {
                    try {
                        addCondition(conditions, parameters, name, "=", PropertyUtils.getSimpleProperty(filterBean, name));
                    } catch (Exception ex) {
                        LOG.error("error reading " + name + " of the selected filter bean", ex);
                    }
                }
            }
        }
        final Object matrixRowKey = findValue(MatrixAdapter.VALUE_ID_MATRIX_ROW_SECTION_KEY);
        final Object matrixColumnKey = findValue(MatrixAdapter.VALUE_ID_MATRIX_COLUMN_SECTION_KEY);
        if (matrixRowKey != null && columns.containsKey("size")) {
            addCondition(conditions, parameters, "size", "=", matrixRowKey);
        }
        if (matrixColumnKey != null && columns.containsKey("colour")) {
            addCondition(conditions, parameters, "colour", "=", matrixColumnKey);
        }
        final List<String> orderings = new ArrayList<>();
        for (OrderItem item : getOrderItems()) {
            if (columns.containsKey(item.getFieldName())) {
                orderings.add(item.getFieldName() + (item.isAscending() ? " ASC" : " DESC"));
            }
        }
        orderings.add(ExampleDatabase.ID);
        final String where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
        final String limit = isPaginatable() ? " LIMIT " + PAGE_SIZE : "";
        if (beanClass == Stock.class && Boolean.TRUE.equals(findValue(InputView.VALUE_ID_AGGREGATED))) {
            // aggregated stock: one row an item and warehouse, its sizes and colours summed
            return "SELECT MIN(id) id, itemCode, warehouse, NULL size, NULL colour, CAST(SUM(quantity) AS INT) quantity FROM Stock"
                    + where + " GROUP BY itemCode, warehouse ORDER BY itemCode, warehouse" + limit;
        }
        return "SELECT * FROM " + beanClass.getSimpleName() + where + " ORDER BY " + String.join(", ", orderings) + limit;
    }

    private static void addCondition(List<String> conditions, List<Object> parameters, String fieldName, String keyWord, Object value) {
        if (value == null) {
            // only equality has a meaning for a missing value
            if ("=".equals(keyWord) || "<>".equals(keyWord) || "!=".equals(keyWord)) {
                conditions.add(fieldName + ("=".equals(keyWord) ? " IS NULL" : " IS NOT NULL"));
            }
        } else if ("BETWEEN".equals(keyWord)) {
            // a range's value is {from, to}
            conditions.add(fieldName + " BETWEEN ? AND ?");
            parameters.add(ExampleDatabase.toParameter(((Object[]) value)[0]));
            parameters.add(ExampleDatabase.toParameter(((Object[]) value)[1]));
        } else if (keyWord.endsWith("LIKE")) {
            conditions.add("UPPER(" + fieldName + ") " + keyWord + " ?");
            final String pattern = String.valueOf(value).toUpperCase();
            parameters.add(pattern.contains("%") ? pattern : "%" + pattern + "%");
        } else {
            conditions.add(fieldName + " " + keyWord + " ?");
            parameters.add(ExampleDatabase.toParameter(value));
        }
    }
}
