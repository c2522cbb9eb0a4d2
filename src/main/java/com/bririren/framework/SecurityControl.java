/*
 * Declares yes-or-no permission checks per Block for inserting, removing, updating, viewing and
 * exporting, with field-level checks for updating and viewing a named field.
 */
package com.bririren.framework;

public interface SecurityControl {

    //------------------------
    //-- methods -------------------------------------------------------------
    //------------------------

    boolean isInsertAllowed(Block block);

    boolean isRemoveAllowed(Block block);

    boolean isUpdateAllowed(Block block);

    boolean isUpdateFieldAllowed(Block block, String fieldName);

    boolean isViewAllowed(Block block);

    boolean isViewFieldAllowed(Block block, String fieldName);

    boolean isExportAllowed(Block block);
}
