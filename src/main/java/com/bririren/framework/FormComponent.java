package com.bririren.framework;

import java.text.Format;

import javax.swing.JPanel;

/**
 * <br> Object       :   Client Framework
 * <br> Description  :   GUI Component for one Form Item, set up again for each renderer or editor use
 *
 */
public abstract class FormComponent extends JPanel {

    /**
     * Setup For Renderer/Editor Use
     * @param formItem
     * @param format
     * @param editable
     * @param selected
     * @param bRenderer
     */
    public abstract void setup(FormItem formItem, Format format, boolean editable, boolean selected, boolean bRenderer);

    /**
     * Get Component Value
     * @return
     */
    public abstract Object getResultValue();

    /**
     * Cleanup Resources
     */
    public abstract void cleanup();
}
