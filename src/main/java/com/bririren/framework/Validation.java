package com.bririren.framework;

import java.io.Serializable;

/**
 * The result of one validator on one row: level 0 info (a pass), 1 warning, 2 error. Rows of the
 * importer's validation block, so it stays a serializable bean.
 */
public class Validation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int row;
    private int resultLevel;
    private String resultDescription;
    private String validatorDescription;

    public Validation() {
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getResultLevel() {
        return resultLevel;
    }

    public void setResultLevel(int resultLevel) {
        this.resultLevel = resultLevel;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

    public String getValidatorDescription() {
        return validatorDescription;
    }

    public void setValidatorDescription(String validatorDescription) {
        this.validatorDescription = validatorDescription;
    }
}
