package com.bririren.framework;

/**
 * Supplied by the caller of InputViewBuilder: fills the input block's new row from the info row
 * the user picks (the input view's Add).
 */
public abstract class InputAdapter {

    /**
     * Called once per picked row, right after the new input row was inserted (defaults applied).
     *
     * @param inputBean the new row of the input block, filled in place
     * @param pickedBean the picked row of the current info block
     * @param filterBean the selected row of the filter block, or null
     */
    public abstract void fillInputBean(Object inputBean, Object pickedBean, Object filterBean);
}
