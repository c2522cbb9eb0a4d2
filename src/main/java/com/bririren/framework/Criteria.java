package com.bririren.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds criteria items, one per field, key word and value, so a field can hold several conditions
 * (the LOV filter's LIKE tokens, a from-to range), and at most one order item per field name.
 * Adding the same condition again, or another order item for a field, replaces the earlier one.
 */
public final class Criteria {

    public Class getTemplateClass() {
        return templateClass;
    }
    
    public Set<CriteriaItem> getCriteriaItems() {
        // Returns a copy in no set order.
        return new HashSet<>(fieldToCriteriaItemMapping.values());
    }
    
    public List<OrderItem> getOrderItems() {
        // Returns a copy in insertion order. Replacing an item keeps the field's original
        // position.
        return new ArrayList<>(fieldToOrderItemMapping.values());
    }
    
    public void addCriteriaItem(CriteriaItem criteriaItem) {
        fieldToCriteriaItemMapping.put(criteriaKey(criteriaItem), criteriaItem);
    }
    
    public void addOrderItem(OrderItem orderItem) {
        fieldToOrderItemMapping.put(orderItem.getFieldName(), orderItem);
    }
    
    public void addCriteriaItems(CriteriaItem[] criteriaItems) {
        for(CriteriaItem criteriaItem : criteriaItems) {
            fieldToCriteriaItemMapping.put(criteriaKey(criteriaItem), criteriaItem);
        }
    }
    
    public void addOrderItems(OrderItem[] orderItems) {
        for(OrderItem orderItem : orderItems) {
            fieldToOrderItemMapping.put(orderItem.getFieldName(), orderItem);
        }
    }
    
    /**
     * Removes whatever items hold that field name, not only this instance.
     */
    public void removeCriteriaItem(CriteriaItem criteriaItem) {
        removeCriteriaItemWithFieldName(criteriaItem.getFieldName());
    }
    
    public void removeOrderItem(OrderItem orderItem) {
        fieldToOrderItemMapping.remove(orderItem.getFieldName());
    }
    
    public void removeCriteriaItemWithFieldName(String fieldName) {
        fieldToCriteriaItemMapping.values().removeIf(criteriaItem -> fieldName.equals(criteriaItem.getFieldName()));
    }
    
    public void removeOrderItemWithFieldName(String fieldName) {
        fieldToOrderItemMapping.remove(fieldName);
    }
    
    public void clearCriteriaItems() {
        fieldToCriteriaItemMapping.clear();
    }
    
    public void clearOrderItems() {
        fieldToOrderItemMapping.clear();
    }
    
    public void setContentMaintained(boolean contentMaintained) {
        this.contentMaintained = contentMaintained;
    }
    
    public boolean isContentMaintained() {
        return contentMaintained;
    }
    
    private static List<Object> criteriaKey(CriteriaItem criteriaItem) {
        return Arrays.asList(criteriaItem.getFieldName(), criteriaItem.getKeyWord(), criteriaItem.getValue());
    }
    
    public void cleanup() {
        clearCriteriaItems();
        clearOrderItems();
    }
    
    private final Class templateClass;
    
    private boolean contentMaintained = false;
    
    private final Map<List<Object>, CriteriaItem> fieldToCriteriaItemMapping = new HashMap<>();
    
    private final Map<String, OrderItem> fieldToOrderItemMapping = new LinkedHashMap<>();
    
    public Criteria(Class templateClass) {
        this.templateClass = templateClass;
    }

}
