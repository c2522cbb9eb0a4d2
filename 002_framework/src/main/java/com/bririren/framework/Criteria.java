package com.bririren.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds at most one criteria item and one order item per field name. Adding another item for a
 * field replaces the earlier one.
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
        fieldToCriteriaItemMapping.put(criteriaItem.getFieldName(), criteriaItem);
    }
    
    public void addOrderItem(OrderItem orderItem) {
        fieldToOrderItemMapping.put(orderItem.getFieldName(), orderItem);
    }
    
    public void addCriteriaItems(CriteriaItem[] criteriaItems) {
        for(CriteriaItem criteriaItem : criteriaItems) {
            fieldToCriteriaItemMapping.put(criteriaItem.getFieldName(), criteriaItem);
        }
    }
    
    public void addOrderItems(OrderItem[] orderItems) {
        for(OrderItem orderItem : orderItems) {
            fieldToOrderItemMapping.put(orderItem.getFieldName(), orderItem);
        }
    }
    
    /**
     * Removes whatever item holds that field name, not only this instance.
     */
    public void removeCriteriaItem(CriteriaItem criteriaItem) {
        fieldToCriteriaItemMapping.remove(criteriaItem.getFieldName());
    }
    
    public void removeOrderItem(OrderItem orderItem) {
        fieldToOrderItemMapping.remove(orderItem.getFieldName());
    }
    
    public void removeCriteriaItemWithFieldName(String fieldName) {
        fieldToCriteriaItemMapping.remove(fieldName);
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
    
    public void cleanup() {
        clearCriteriaItems();
        clearOrderItems();
    }
    
    private final Class templateClass;
    
    private final Map<String, CriteriaItem> fieldToCriteriaItemMapping = new HashMap<>();
    
    private final Map<String, OrderItem> fieldToOrderItemMapping = new LinkedHashMap<>();
    
    public Criteria(Class templateClass) {
        this.templateClass = templateClass;
    }

}
