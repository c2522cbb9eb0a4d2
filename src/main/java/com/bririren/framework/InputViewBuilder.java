/*
 * Wraps the creation of an input view and exposes static operations on it. buildInputView builds
 * the recovering sample block, creates the view through InputView.createInputView, then attaches
 * one shared ValueContext to the filter block, the input block and every info block. Through that
 * context those blocks can look up, by value id, the view's selected filter bean, selected bean,
 * generic mode and picking state. The remaining wrappers, except setMultiSelectionVisible, first
 * check the view with isInputView and do nothing for null or any other View subclass. All methods
 * except installCustomView synchronize on the class.
 */
package com.bririren.framework;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

public final class InputViewBuilder {

  /**
   * instanceof yields false for null, which lets the wrappers below accept a null view without
   * failing.
   */
  public static synchronized boolean isInputView(View compoundView) {
    return compoundView instanceof InputView;
  }


  public static synchronized View buildInputView(boolean allowAdd, Properties clientConfig,
            Set<CriteriaItem> preloadItems, Block recoveringSampleBlock, List<Object> recoveringList,
            Block filterBlock, Block inputBlock,
            LinkedHashMap<Block, Boolean> infoBlocksAndAllowedAggregation,
            MatrixAdapter matrixAdapter, InputAdapter inputAdapter) {
    // Delegates with null for parentOrChildInfoBlockKeys; every other argument passes through
    // unchanged.
    return buildInputView(allowAdd, clientConfig, preloadItems, recoveringSampleBlock, recoveringList,
          filterBlock, inputBlock, infoBlocksAndAllowedAggregation,
          null, matrixAdapter, inputAdapter);
  }


  public static synchronized View buildInputView(boolean allowAdd, Properties clientConfig,
            Set<CriteriaItem> preloadItems, Block recoveringSampleBlock, List<Object> recoveringList,
            Block filterBlock, Block inputBlock,
            LinkedHashMap<Block, Boolean> infoBlocksAndAllowedAggregation,
            Set<String> parentOrChildInfoBlockKeys,
            MatrixAdapter matrixAdapter, InputAdapter inputAdapter) {
    // The sample block is built from recoveringList before the view is created with it, so the
    // view receives a block that has already been built.
    recoveringSampleBlock.buildBlock(recoveringList);

    final View inputView =
          InputView.createInputView(allowAdd, false, clientConfig, preloadItems, recoveringSampleBlock, filterBlock, inputBlock,
            infoBlocksAndAllowedAggregation, parentOrChildInfoBlockKeys,
            matrixAdapter, inputAdapter);

    // The context holds no copies: each getValue call reads the view's state at that moment, so a
    // block asking later sees the current selection rather than the one at build time.
    final ValueContext valueContext = new ValueContext() {
      @Override
      public String getConextName() {
        return CONTEXT_NAME_INPUT_VIEW_BUILDER;
      }
      @Override
      public Object getValue(String valueId) {
        // Each known id maps to one getter of the view; the casts assume createInputView returned
        // an InputView.
        if (VALUE_ID_SELECTED_FILTER_BEAN.equals(valueId)) return ((InputView) inputView).getSelectedFilterBean();
        else if (VALUE_ID_SELECTED_BEAN.equals(valueId)) return ((InputView) inputView).getSelectedBean();
        else if (VALUE_ID_GENERIC_MODE.equals(valueId)) return ((InputView) inputView).isGenericMode();
        else if (VALUE_ID_PICKING.equals(valueId)) return ((InputView) inputView).isPicking();
        // Any other id, including null, yields null.
        return null;
      }
    };
    
    // One context instance is shared by the filter block, the input block and all info blocks.
    filterBlock.addValueContext(valueContext);
    inputBlock.addValueContext(valueContext);
    
    // Only the keys are used here; the Boolean aggregation flags go to createInputView above.
    for (Block block : infoBlocksAndAllowedAggregation.keySet()) {
      block.addValueContext(valueContext);
    }
    return inputView;
  }


  public static void installCustomView(View inputView, View customView) {
    if (isInputView(inputView)) ((InputView) inputView).installCustomView(customView);
  }

  public static synchronized void installComponent(View inputView, Block block, Action action) {
    if (isInputView(inputView)) ((InputView) inputView).installComponent(block, action, true);
  }


  /**
   * Unlike the other wrappers this casts without an isInputView check, so the caller must pass an
   * InputView.
   */
  public static synchronized void setMultiSelectionVisible(View compoundView, Block block, boolean visible) {
    ((InputView) compoundView).setMultiSelectionVisible(block, visible);
  }


  public static synchronized void installMenuItem(View inputView, Block block, Action... action) {
    if (isInputView(inputView)) ((InputView) inputView).installMenuItem(block, action);
  }


  public static synchronized void setupCellTrigger(View inputView, Block inputBlock, Block hiddenBlock) {
    if (isInputView(inputView)) ((InputView) inputView).setupCellTrigger(inputBlock, hiddenBlock);
  }


  public static synchronized void setDoubleClickTriggeredAction(View inputView, Block block, Action action) {
    if (isInputView(inputView)) ((InputView) inputView).setDoubleClickTriggeredAction(block, action);
  }

  public static synchronized void reloadInfos(View inputView) {
    if (isInputView(inputView)) ((InputView) inputView).reloadInfos();
  }

  public static synchronized void hideInputArea(View inputView) {
    if (isInputView(inputView)) ((InputView) inputView).hideInputArea();
  }

  public static synchronized void setPreloadedCriteriaItems(View inputView, Set<CriteriaItem> preloadCriteriaItems) {
    if (isInputView(inputView)) ((InputView) inputView).setPreloadedCriteriaItems(preloadCriteriaItems);
  }

  public static synchronized void queryWithPreloaded(View inputView, Set<CriteriaItem> preloadCriteriaItems) {
    if (isInputView(inputView)) ((InputView) inputView).queryWithPreloaded(preloadCriteriaItems);
  }

  /**
   * A style equal to SEARCH_STYLE_GENERIC (0) requests generic search; any other value, such as
   * SEARCH_STYLE_ADVANCED (1), passes false.
   */
  public static synchronized void setSearchStyle(View inputView, int style) {
    if (isInputView(inputView)) ((InputView) inputView).requestGenericSearch(SEARCH_STYLE_GENERIC == style);
  }

  public static synchronized void setSwitchingSearchStyleVisible(View inputView, boolean visible) {
    if (isInputView(inputView)) ((InputView) inputView).setSwitchingSearchStyleVisible(visible);
  }

  public static synchronized void expandAggregations(View inputView, Block resultBlock) {
    if (isInputView(inputView)) ((InputView) inputView).expandAggregations(resultBlock);
  }

  public static synchronized void addKeyWordLimit(View inputView, String criteriaIdOrAggregationName, String ... keyWord) {
    if (isInputView(inputView)) ((InputView) inputView).addKeyWordLimit(criteriaIdOrAggregationName, keyWord);
  }

  public static synchronized void setKeyWordVisible(View inputView, boolean visible) {
    if (isInputView(inputView)) ((InputView) inputView).setKeyWordVisible(visible);
  }

  // shared context

  public static final String CONTEXT_NAME_INPUT_VIEW_BUILDER =
        InputViewBuilder.class.getName();
  /**
   * This id and the next three are the ids the context built in buildInputView answers.
   */
  public static final String VALUE_ID_SELECTED_FILTER_BEAN = "selectedFilterBean";
  public static final String VALUE_ID_SELECTED_BEAN = "selectedBean";
  public static final String VALUE_ID_GENERIC_MODE = "genericMode";
  public static final String VALUE_ID_PICKING = "picking";
  public static final String VIRTUAL_FIELD_NAME_SELECTED_COLUMN_NAME = "selectedColumnName";

  /**
   * Values for setSearchStyle; only the generic value is compared, so any non-zero style acts as
   * advanced.
   */
  public static final int SEARCH_STYLE_GENERIC = 0;
  public static final int SEARCH_STYLE_ADVANCED = 1;
}
