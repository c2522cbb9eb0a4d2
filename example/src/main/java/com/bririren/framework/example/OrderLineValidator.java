/*
 * Validator for OrderLine rows: validate runs its checks in a fixed order and returns the first
 * that applies as a Validation with a level and text, or null when none applies. initialize and
 * cleanup keep no state.
 */
package com.bririren.framework.example;

import com.bririren.framework.Validation;
import com.bririren.framework.Validator;
import com.bririren.framework.ValueContext;

/**
 * Checks an order line: no item or no positive quantity is an error, more than 50 pieces a
 * warning, an urgent line an info; other lines pass.
 */
public class OrderLineValidator implements Validator {

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void initialize(ValueContext[] contexts) {
    }

    @Override
    public Validation validate(Object bean, ValueContext[] contexts) {
        final OrderLine line = (OrderLine) bean;
        // Checks stop at the first hit: a 60-piece line with no item code reports only the missing
        // code, and a 60-piece urgent line only the warning.
        if (line.getItemCode() == null || line.getItemCode().trim().isEmpty()) {
            return result(2, "The item code is missing");
        } else if (line.getQuantity() == null || line.getQuantity() <= 0) {
            return result(2, "The quantity must be above zero");
        } else if (line.getQuantity() > 50) {
            return result(1, "More than 50 pieces");
        } else if ("Y".equals(line.getUrgent())) {
            return result(0, "Urgent line");
        }
        return null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public String getDescription() {
        return "Order line check";
    }

    @Override
    public String[] getAssociatedFieldNames() {
        return new String[] {"itemCode", "quantity"};
    }

    @Override
    public boolean suspendOthersWhenFail() {
        return false;
    }

    private static Validation result(int level, String description) {
        final Validation validation = new Validation();
        validation.setResultLevel(level);
        validation.setResultDescription(description);
        return validation;
    }
}
