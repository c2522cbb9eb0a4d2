/*
 * Base Swing panel for views that paints a vertical gradient from near-white at the top to light
 * blue at the bottom. It gives subclasses Enter and Escape key strokes, a bold-font switch read
 * from a system property, and a helper that runs their cleanup and then disposes the enclosing
 * window.
 */
package com.bririren.framework;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class View extends JPanel {

    private static final Color TOP_COLOR = new Color(253, 254, 255);
    private static final Color BOTTOM_COLOR = new Color(221, 233, 247);

    /**
     * system property key to use bold font
     */
    public static final String USE_BOLD_FONT = "useBoldFont";
    private static final String TRUE = "true";

    protected static final KeyStroke KEY_STROKE_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    protected static final KeyStroke KEY_STROKE_ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    /**
     * release resources allocated.
     */
    public abstract void cleanup();    
    
    /**
     * Releases the resources, then disposes the window holding this view, which ends a modal
     * dialog's wait.
     */
    protected void cleanUpAndDisposeContainer() {
        // Fetched before cleanup runs, so the window is still found if cleanup removes this panel
        // from its container.
        final Window window = SwingUtilities.getWindowAncestor(this);
        cleanup();
        // Null when the panel is in no window; cleanup has already run in that case.
        if (window != null) {
            window.dispose();
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2 = (Graphics2D) g;
        final int h = this.getHeight();
        // The gradient spans the current height and is rebuilt on every paint, so it follows
        // resizing.
        GradientPaint paint = new GradientPaint(0, 0, TOP_COLOR, 0, h, BOTTOM_COLOR);
        g2.setPaint(paint);
        g2.fillRect(0, 0, this.getWidth(), h);        
    }

    /**
     * get whether to use bold styled font
     */
    protected boolean shouldUseBoldFont() {
    	// The comparison is case-sensitive, so only the exact value true enables bold; TRUE or an
    	// unset property leaves it off.
    	return TRUE.equals(System.getProperty(USE_BOLD_FONT));
    }
}
