/*
 * Checks the three ways the multi-line dialog can end: the Esc action, a window-closing event and
 * the OK button. Before each showMultiLineViewDialog call, which returns only once the dialog
 * closes, a GuiDriver task is armed to act on the dialog titled "note". The later driver.get()
 * rethrows any failure raised inside that task.
 */
package com.bririren.framework;

import static org.junit.Assert.assertEquals;

import java.awt.event.WindowEvent;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * OK or Ctrl+Enter returns the edited text; Cancel, Esc or closing returns the initial text.
 */
public class MultiLineViewTest {

    @Test
    public void okReturnsTheEditedTextAndEscapeOrClosingTheInitial() throws Exception {
        FutureTask<Void> driver = GuiDriver.onDialog("note", dialog -> {
            GuiDriver.find(dialog, JTextArea.class).setText("edited");
            final JComponent view = GuiDriver.find(dialog, MultiLineView.class);
            // Looks up the action bound to the escape key stroke in the view's focused-window
            // input map and runs it directly, the same path a key press takes.
            view.getActionMap().get(view.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .get(MultiLineView.KEY_STROKE_ESCAPE)).actionPerformed(null);
        });
        assertEquals("initial", MultiLineView.showMultiLineViewDialog("note", "initial", true));
        driver.get();

        driver = GuiDriver.onDialog("note", dialog -> {
            GuiDriver.find(dialog, JTextArea.class).setText("edited");
            // Dispatches a window-closing event instead of disposing the dialog, so the dialog's
            // own close handling runs.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        });
        assertEquals("initial", MultiLineView.showMultiLineViewDialog("note", "initial", true));
        driver.get();

        driver = GuiDriver.onDialog("note", dialog -> {
            GuiDriver.find(dialog, JTextArea.class).setText("edited");
            // Of the three endings, only OK returns the edited text instead of "initial".
            GuiDriver.button(dialog, "OK").doClick();
        });
        assertEquals("edited", MultiLineView.showMultiLineViewDialog("note", "initial", true));
        driver.get();
    }
}
