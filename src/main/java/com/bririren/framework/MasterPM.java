/*
 * Builds the presentation layer for a Master: one BlockIntegratedPM for the top block and one per
 * sub block, a criteria model, a search action, and one toggle action per sub block. All of these
 * share a single Properties config, loaded from the top block when none is passed in. The toggle
 * actions pick which block a search targets; each switch updates the Master, swaps the criteria
 * model for that block's criteria and fires a "searchingBlockIndex" property change so views can
 * rebind. The search action asks the Master to search its current target, and cleanup releases
 * everything and must be the last call.
 */
package com.bririren.framework;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

class MasterPM {

    /**
     * Add PropertyChangeListener.
     *
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove PropertyChangeListener.
     *
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void cleanup() {
        master.cleanup();
        topBlockIntegratedPM.cleanup();
        for (BlockIntegratedPM b : subBlockIntegratedPMs) {
            b.cleanup();
        }
        criteriaPM.cleanup();
        // The config is cleared even when the caller supplied it, so a Properties passed to the
        // constructor is emptied here.
        if (masterConfig != null) {
            masterConfig.clear();
        }
        // After this the PM and action arrays hold only nulls, so their getters return arrays of
        // nulls.
        Arrays.fill(subBlockIntegratedPMs, null);
        Arrays.fill(switchSearchingBlockActions, null);
    }

    /**
     * Customize the post-init things.
     */
    private void postInit() {
    }

    private void switchSearchingBlock(int index) {
        // Pressing the toggle of the block already targeted returns to the top block. With three
        // sub blocks, choosing 1 leaves only action 1 enabled with the unlocked icon; choosing 1
        // again re-enables all three with the locked icon and sets the index back to -1.
        if (index == master.getSearchingSubBlockIndex()) {
            master.setSearchingSubBlockIndex(-1);
            master.setGenericMode(true);
            for (Action a : switchSearchingBlockActions) {
                a.setEnabled(true);
                a.putValue(Action.SMALL_ICON, lockedIcon);
            }
            // The old criteria model is cleaned up before the new one, built on the top block's
            // criteria, replaces it; listeners learn of the swap only through the property change
            // fired next.
            criteriaPM.cleanup();
            criteriaPM = new CriteriaPM(master.getTopBlock().getCriteria(), masterConfig);
            setSearchingBlockIndex(-1);
        } else {
            master.setSearchingSubBlockIndex(index);
            master.setGenericMode(true);
            for (int i = 0; i < switchSearchingBlockActions.length; i++) {
                switchSearchingBlockActions[i].setEnabled(i == index);
                switchSearchingBlockActions[i].putValue(Action.SMALL_ICON, i == index ? unlockedIcon : lockedIcon);
            }
            criteriaPM.cleanup();
            criteriaPM = new CriteriaPM(master.getTopBlock().getSubBlock(index).getCriteria(), masterConfig);
            // The event is fired last, so listeners that call getCriteriaPM already receive the
            // new model.
            setSearchingBlockIndex(index);
        }
    }
    private final transient PropertyChangeSupport propertyChangeSupport =
            new PropertyChangeSupport(this);
    public static final String PROP_SEARCHINGBLOCKINDEX = "searchingBlockIndex";
    // Private member to hold searchingBlockIndex value
    private int searchingBlockIndex = -1;
    // icons
    private final Icon lockedIcon = new ImageIcon(getClass().getResource("/com/bririren/framework/resource/lock16.png"));
    private final Icon unlockedIcon = new ImageIcon(getClass().getResource("/com/bririren/framework/resource/unlock16.png"));
    private final Master master;
    private final Properties masterConfig;
    private final BlockIntegratedPM topBlockIntegratedPM;
    private final BlockIntegratedPM[] subBlockIntegratedPMs;
    private CriteriaPM criteriaPM;
    private final Action searchAction;
    private final Action[] switchSearchingBlockActions;

    /**
     * Creates a new MasterPM.
     */
    public MasterPM(Master master) {
        this(master, null);
    }

    /**
     * Creates a new MasterPM.
     */
    public MasterPM(Master master, Properties masterConfig) {
        this.master = master;
        this.masterConfig = masterConfig == null ? ConfigUtility.loadMasterConfig(this.master.getTopBlock()) : masterConfig;
        this.topBlockIntegratedPM = new BlockIntegratedPM(this.master.getTopBlock(), this.masterConfig);
        // The auto-load-subs action is invoked once here with a null event, so it runs without any
        // event data.
        topBlockIntegratedPM.getBlockTablePM().getAutoLoadSubsAction().actionPerformed(null);
        final Block[] subs = this.master.getTopBlock().getSubBlocks();
        this.subBlockIntegratedPMs = new BlockIntegratedPM[subs.length];
        switchSearchingBlockActions = new Action[subs.length];
        for (int i = 0; i < subBlockIntegratedPMs.length; i++) {
            subBlockIntegratedPMs[i] = new BlockIntegratedPM(subs[i], this.masterConfig);
            subBlockIntegratedPMs[i].getBlockTablePM().getAutoLoadSubsAction().actionPerformed(null);
            // A final copy of the loop index is captured so each toggle action switches to its own
            // sub block.
            final int index = i;
            switchSearchingBlockActions[i] = new AbstractAction(null, lockedIcon) {

                public void actionPerformed(ActionEvent e) {
                    switchSearchingBlock(index);
                }
            };
        }
        Arrays.fill(subs, null);
        this.criteriaPM = new CriteriaPM(this.master.getTopBlock().getCriteria(), this.masterConfig);
        // The label comes from the "framework" resource bundle; getBundle or getString throws
        // MissingResourceException if the bundle or the ACTION_SEARCH key is absent.
        this.searchAction = new AbstractAction(
                ResourceBundle.getBundle("framework").getString("ACTION_SEARCH"),
                new ImageIcon(getClass().getResource("/com/bririren/framework/resource/find16.png"))) {

            public void actionPerformed(ActionEvent e) {
                doSearchActionPerformed(e);
            }
        };

        postInit();
    }

    public BlockIntegratedPM getTopBlockIntegratedPM() {
        return topBlockIntegratedPM;
    }

    public BlockIntegratedPM[] getSubBlockIntegratedPMs() {
        return subBlockIntegratedPMs;
    }

    public Action getSearchAction() {
        return searchAction;
    }

    public Action[] getSwitchSearchingBlockActions() {
        return switchSearchingBlockActions;
    }

    public CriteriaPM getCriteriaPM() {
        return criteriaPM;
    }

    private void doSearchActionPerformed(ActionEvent e) {
        master.search();
    }

    /**
     * Get the value of searchingBlockIndex
     *
     * @return the value of searchingBlockIndex
     */
    public int getSubBlockIndex() {
        return searchingBlockIndex;
    }

    /**
     * Set the value of searchingBlockIndex
     *
     * @param searchingBlockIndex new value of searchingBlockIndex
     */
    private void setSearchingBlockIndex(int searchingBlockIndex) {
        int oldSearchingBlockIndex = this.searchingBlockIndex;
        this.searchingBlockIndex = searchingBlockIndex;
        // PropertyChangeSupport sends nothing when the old and new index are equal.
        propertyChangeSupport.firePropertyChange(PROP_SEARCHINGBLOCKINDEX, oldSearchingBlockIndex, searchingBlockIndex);
    }
}
