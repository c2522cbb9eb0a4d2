/*
 * Wraps a tree of blocks, rooted at the block given to the constructor, for use as an enquiry. The
 * constructor marks the top block's criteria as content-maintained, pushes the class-wide
 * pagination and hint defaults to every block, sets enquiry mode on each, and registers the
 * instance itself as a value context on each block. The public setters repeat the same depth-first
 * walk from the top block to push one setting to all blocks. Search and cleanup go to the top
 * block alone.
 */
package com.bririren.framework;

import java.util.Arrays;

public final class Enquiry implements ValueContext {
	public Enquiry(Block topBlock) {
		this.topBlock = topBlock;
		postInit();
	}
	
	public Block getTopBlock() {
		return topBlock;
	}
	
	public String getConextName() {
		return CONTEXT_NAME_ENQUIRY;
	}

	/**
	 * Answers only the generic-mode id, returning the flag boxed as a Boolean; any other id,
	 * including null, yields null.
	 */
	public Object getValue(String valueId) {
		if (VALUE_ID_GENERIC_MODE.equals(valueId))
			return genericMode;
		return null;
	}
	
	public void setGenericMode(boolean genericMode) {
		this.genericMode = genericMode;
	}
	
	/**
	 * Besides the pagination flag, this walk also sets enquiry mode on every block again.
	 */
	public void setPaginationAllowed(boolean paginationAllowed) {
		setPaginationAllowedRecursively(topBlock, paginationAllowed);
	}
	
	public void setHintsEnabled(boolean hintsEnabled) {
		setHintsEnabledRecursively(topBlock, hintsEnabled);
	}
	
	public void setSecurityControl(SecurityControl securityControl) {
		setSecurityControlRecursively(topBlock, securityControl);
	}
	
	public void addValueContext(ValueContext valueContext) {
		addValueContextRecursively(topBlock, valueContext);
	}
	
	public void cleanup() {
		topBlock.cleanup();
	}
	
	public void search() {
		topBlock.loadData();
	}
	
	private void postInit() {
		topBlock.getCriteria().setContentMaintained(true);
		setPaginationAllowedRecursively(topBlock, defaultPaginationAllowed);
		setHintsEnabledRecursively(topBlock, defaultHintsEnabled);
		addValueContext(this);
	}
	
	/**
	 * Depth-first, parent before children, as in the sibling walks below; the array from
	 * getSubBlocks is emptied only after all its children have been visited.
	 */
	private void setSecurityControlRecursively(Block block, SecurityControl securityControl) {
		block.setSecurityControl(securityControl);
		Block[] subBlocks = block.getSubBlocks();
		for (Block subBlock : subBlocks)
			setSecurityControlRecursively(subBlock, securityControl);
		Arrays.fill(subBlocks, null);
	}
	
	private void addValueContextRecursively(Block block, ValueContext valueContext) {
		block.addValueContext(valueContext);
		Block[] subBlocks = block.getSubBlocks();
		for (Block subBlock : subBlocks)
			addValueContextRecursively(subBlock, valueContext);
		Arrays.fill(subBlocks, null);
	}
	
	private void setPaginationAllowedRecursively(Block block, boolean allowed) {
		block.setPaginationAllowed(allowed);
		block.setEnquiryMode(true);
		Block[] subBlocks = block.getSubBlocks();
		for (Block subBlock : subBlocks)
			setPaginationAllowedRecursively(subBlock, allowed);
		Arrays.fill(subBlocks, null);
	}
	
	private void setHintsEnabledRecursively(Block block, boolean enabled) {
		block.enableHints(enabled);
		Block[] subBlocks = block.getSubBlocks();
		for (Block subBlock : subBlocks)
			setHintsEnabledRecursively(subBlock, enabled);
		Arrays.fill(subBlocks, null);
	}
	
	/**
	 * Affects only Enquiry instances constructed after the call, since postInit reads the value
	 * once in the constructor.
	 */
	public static void setDefaultPaginationAllowed(boolean defaultPaginationAllowed) {
		Enquiry.defaultPaginationAllowed = defaultPaginationAllowed;
	}

	public static void setDefaultHintsEnabled(boolean defaultHintsEnabled) {
		Enquiry.defaultHintsEnabled = defaultHintsEnabled;
	}
	
	public static final String CONTEXT_NAME_ENQUIRY = Enquiry.class.getName();
	public static final String VALUE_ID_GENERIC_MODE = "genericMode";
	
	private final Block topBlock;
	/**
	 * Starts true and is read back through getValue under the generic-mode id.
	 */
	private boolean genericMode = true;
	
	/**
	 * Both defaults start false, so a new enquiry has pagination and hints off unless the static
	 * setters ran first.
	 */
	private static boolean defaultPaginationAllowed = false;
	private static boolean defaultHintsEnabled = false;
}
