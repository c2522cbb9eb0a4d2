/*
 * Shows text in a modal dialog, editable or read-only, and returns the text the user confirmed.
 * showMultiLineViewDialog creates the panel, wraps it in a modal JDialog and blocks in setVisible
 * until the dialog closes. The panel's OK and Cancel actions, also bound to Ctrl+Enter and Escape,
 * set the cancelled flag before calling cleanUpAndDisposeContainer. The window close button is
 * routed to the Cancel action, and after the dialog returns the flag decides whether the typed
 * text or the initial text comes back.
 */
package com.bririren.framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box.Filler;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiLineView extends View {

  /**
   * Synchronized on the class, so a second caller waits until the first dialog has returned.
   * Example: with initial text "a", the user edits it to "ab" and presses Ctrl+Enter, giving "ab";
   * pressing Escape or the close button instead gives "a".
   */
  public static synchronized String showMultiLineViewDialog(String title, String initialText, boolean editable) {
    System.out.println("******open MultiLineView******");
    
    final MultiLineView multiLineView = new MultiLineView(initialText, editable);

    // Runs the panel's cleanup once the window is closed; the listener is removed again after the
    // modal call returns.
    WindowListener windowListener = new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        multiLineView.cleanup();
      }
    };

    JDialog dialog = new JDialog((Frame) null, title, true);
    // With the close operation disabled, the close button does nothing by itself; the listener
    // below runs the Cancel action instead, so cancelled is true and the initial text is returned.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // A null event is passed because the action ignores its event.
        multiLineView.getCancelAction().actionPerformed(null);        
      }
    });   
    
    dialog.addWindowListener(windowListener);
    dialog.getContentPane().add(multiLineView);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    // A modal dialog blocks here until it is hidden or disposed, which is why the result can be
    // read right after.
    dialog.setVisible(true);
    dialog.removeWindowListener(windowListener);
    dialog.removeAll();

    // cancelled starts true, so a dialog closed without OK also returns initialText.
    return multiLineView.isCancelled() ? initialText : multiLineView.getText();
  }


  @Override
  public void cleanup() {
  }


  /**
   * Field initializers run first, so bundle is set when the action labels are read; the actions
   * must exist before postInit binds them to buttons and keys.
   */
  private MultiLineView(String initialText, boolean editable) {
    this.initialText = initialText;
    this.editable = editable;
    okAction = new AbstractAction(bundle.getString("ACTION_OK")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        doOK();
      }
    };
    cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    };

    initComponents();
    postInit();
  }


  private void postInit() {
    // A throwaway text field supplies the look-and-feel font and background, so the area matches a
    // single-line field.
    JTextField dummyTextField = new JTextField();

    textArea.setFont(dummyTextField.getFont());
    textArea.setEditable(editable);
    // The field is made non-editable before its background is read, since a look and feel may
    // paint read-only fields differently; the area then copies the matching shade.
    dummyTextField.setEditable(editable);
    textArea.setBackground(dummyTextField.getBackground());

    // setAction replaces the "OK" and "Cancel" texts set in initComponents with the bundle labels.
    okButton.setAction(okAction);
    cancelButton.setAction(cancelAction);
    // WHEN_IN_FOCUSED_WINDOW makes Ctrl+Enter and Escape work whichever child has focus.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEY_STROKE_CTRL_ENTER, ACTION_MAP_KEY_CTRL_ENTER);
    getActionMap().put(ACTION_MAP_KEY_CTRL_ENTER, okAction);
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEY_STROKE_ESCAPE, "escape");
    getActionMap().put("escape", cancelAction);

    textArea.setText(initialText);
    // Each typed character records the current time through UISetting.setLastMouseTime; presses
    // and releases are ignored.
    textArea.addKeyListener(new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
        triggerKey();
      }

      @Override
      public void keyPressed(KeyEvent e) {
        // do nothing
      }

      @Override
      public void keyReleased(KeyEvent e) {
        // do nothing
      }

      private void triggerKey() {
        UISetting.setLastMouseTime(new Date());
      }
    });
  }


  public String getText() {
    return textArea.getText();
  }


  private void doOK() {
    // The flag is set before closing so the caller reads it after setVisible returns.
    cancelled = false;
    cleanUpAndDisposeContainer();
  }


  private void doCancel() {
    cancelled = true;
    cleanUpAndDisposeContainer();
  }


  public boolean isCancelled() {
    return cancelled;
  }


  public AbstractAction getCancelAction() {
    return cancelAction;
  }


  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    scrollPane = new JScrollPane();
    textArea = new JTextArea();
    // Fillers with a maximum width of 32767 on both sides of the buttons share the spare width,
    // keeping the buttons centred.
    filler1 = new Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
    okButton = new JButton();
    cancelButton = new JButton();
    filler2 = new Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
    dummyLabel1 = new JLabel();

    setBackground(new Color(255, 204, 204));
    textArea.setColumns(20);
    textArea.setLineWrap(true);
    textArea.setRows(5);
    textArea.setWrapStyleWord(true);
    scrollPane.setViewportView(textArea);

    okButton.setText("OK");
    okButton.setOpaque(false);

    cancelButton.setText("Cancel");
    cancelButton.setOpaque(false);

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    // The scroll pane prefers 460 pixels wide and 274 high and grows with the dialog.
    layout.setHorizontalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addComponent(dummyLabel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(Alignment.LEADING)
          .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
          .addGroup(layout.createSequentialGroup()
            .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(okButton)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(cancelButton)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(filler2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .addContainerGap())
    );

    layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

    layout.setVerticalGroup(
      layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(Alignment.CENTER)
          .addComponent(filler1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(okButton)
          .addComponent(cancelButton)
          .addComponent(filler2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(dummyLabel1))
    );

    layout.linkSize(SwingConstants.VERTICAL, new Component[] {filler1, filler2});

  }// </editor-fold>//GEN-END:initComponents
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton cancelButton;
  private JLabel dummyLabel1;
  private Filler filler1;
  private Filler filler2;
  private JButton okButton;
  private JScrollPane scrollPane;
  private JTextArea textArea;
  // End of variables declaration//GEN-END:variables
  private static final Log LOG = LogFactory.getLog(MultiLineView.class);
  private static final String ACTION_MAP_KEY_CTRL_ENTER = "ctrlEnter";
  private static final KeyStroke KEY_STROKE_CTRL_ENTER =
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
  private final ResourceBundle bundle = BundleGetter.getBundle();
  private final String initialText;
  private final boolean editable;
  private final AbstractAction okAction;
  private final AbstractAction cancelAction;
  /**
   * Only doOK clears this flag.
   */
  private boolean cancelled = true;
}
