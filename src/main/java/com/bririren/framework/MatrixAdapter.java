/*
 * Abstract base that a subclass fills in to drive a matrix view: it supplies row and column
 * sections from a filter bean, maps each bean to a row key, a column key and a BigDecimal value,
 * and writes edited values back. It also acts as a ValueContext that exposes the currently
 * selected row and column section keys. reloadInfoBlockBasedOnMatrix records those keys and, when
 * the subclass allows, re-attaches the adapter to the block and reloads it, so the keys are
 * already set when loadData runs.
 */
package com.bririren.framework;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public abstract class MatrixAdapter implements ValueContext {

  public static final int SECTION_DISPLAY_KEY = 0;
  public static final int SECTION_DISPLAY_NAME = 1;
  public static final int SECTION_DISPLAY_FULL = 2;

  public abstract int getSectionDisplayMode();


/**
 * required for Matrix View
 **/


  public abstract boolean isMatrixApplicable(Object bean);


  public abstract List<MatrixSection> setupRowSections(Object filterBean);


  public abstract List<MatrixSection> setupColumnSections(Object filterBean);


  public abstract String toRowSectionKey(Object bean);


  public abstract String toColumnSectionKey(Object bean);


  public abstract BigDecimal toMatrixValue(Object bean);


  public abstract void updateBean(Object bean, String rowSectionKey, String columnSectionKey,
        Map<String, String> rowColumnSectionKeyMapping, BigDecimal value);


  public abstract boolean shouldRespondToMatrixSelection(Block infoBlock);


  public abstract Map<String, String> getRelateMapping(String detailCriteriaId);


  @Override
  public final String getConextName() {
    return CONTEXT_NAME_MATRIX_ADAPTER;
  }


  @Override
  public final Object getValue(String valueId) {
    // Returns the keys stored by the last reloadInfoBlockBasedOnMatrix call; they are null before
    // any call or for a null section.
    if (VALUE_ID_MATRIX_ROW_SECTION_KEY.equals(valueId)) return matrixRowSectionKey;
    else if (VALUE_ID_MATRIX_COLUMN_SECTION_KEY.equals(valueId)) return matrixColumnSectionKey;
    else return null;
  }


  public final void setDefaultViewMode(int defaultViewMode) {
    this.defaultViewMode = defaultViewMode;
  }


  public final int getDefaultViewMode() {
    return defaultViewMode;
  }

  void reloadInfoBlockBasedOnMatrix(Block block, MatrixSection rowSection, MatrixSection columnSection) {
    matrixRowSectionKey = rowSection == null ? null : rowSection.getSectionKey();
    matrixColumnSectionKey = columnSection == null ? null : columnSection.getSectionKey();

    // The keys are stored before this check, so they change even for blocks that do not respond.
    if (!shouldRespondToMatrixSelection(block)) return;

    // The adapter is removed and added again before loadData, so the reload runs after the new
    // keys are in place.
    block.removeValueContext(this);
    block.addValueContext(this);
    block.loadData();
  }


  public static final String CONTEXT_NAME_MATRIX_ADAPTER =
        MatrixAdapter.class.getName();
  public static final String VALUE_ID_MATRIX_ROW_SECTION_KEY = "matrixRowSectionKey";
  public static final String VALUE_ID_MATRIX_COLUMN_SECTION_KEY = "matrixColumnSectionKey";
  private String matrixRowSectionKey;
  private String matrixColumnSectionKey;
  /**
   * Stays VIEW_MODE_TABLE until setDefaultViewMode is called.
   */
  private int defaultViewMode = VIEW_MODE_TABLE;

  public static final int VIEW_MODE_TABLE = 0;
  public static final int VIEW_MODE_MATRIX = 1;
}
