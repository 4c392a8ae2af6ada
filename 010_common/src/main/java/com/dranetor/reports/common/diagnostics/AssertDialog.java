/*
 * A modal "ASSERT!" window that shows a message in a read-only, scrollable text area with a Close
 * button underneath. Only the String constructor builds this content; the other constructors pass
 * straight to JDialog and leave the window empty. Closing it by either the button or the window
 * frame disposes it, and the overridden dispose first detaches the text area's UI delegate.
 */
package com.dranetor.reports.common.diagnostics;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.TextUI;

public class AssertDialog extends JDialog {

    /**
     * Shared by every instance and not final, so reassigning it changes the size of each dialog
     * built afterwards; only the message constructor applies it.
     */
    public static Dimension DEFAULT_SIZE = new Dimension(600,320);

    /**
     * Stays null unless the message constructor ran, which is why dispose checks for null.
     */
    protected JTextArea textArea;

  public AssertDialog() {
    super();
  }
  public AssertDialog(java.awt.Dialog dialog) {
    super(dialog);
  }
  public AssertDialog(java.awt.Dialog dialog, String str) {
    super(dialog, str);
  }
  public AssertDialog(java.awt.Dialog dialog, String str, boolean flag) {
    super(dialog, str, flag);
  }
  public AssertDialog(java.awt.Dialog dialog, boolean flag) {
    super(dialog, flag);
  }
  public AssertDialog(java.awt.Frame frame) {
    super(frame);
  }
  public AssertDialog(java.awt.Frame frame, String str) {
    super(frame, str);
  }
  public AssertDialog(java.awt.Frame frame, String str, boolean flag) {
    super(frame, str, flag);
  }
  public AssertDialog(java.awt.Frame frame, boolean flag) {
    super(frame, flag);
  }
  /**
   * Builds the complete dialog around the given text, such as a message followed by a stack trace.
   */
  public AssertDialog(String message) {

    // With a null component, getFrameForComponent falls back to the JOptionPane root frame as
    // owner; modal true makes show() block the caller until the dialog closes.
    super( JOptionPane.getFrameForComponent((Component) null), "ASSERT!", true );
    // The JInternalFrame constant is the shared WindowConstants value, so closing the window frame
    // disposes the dialog just as the Close button does.
    setDefaultCloseOperation(javax.swing.JInternalFrame.DISPOSE_ON_CLOSE);

    //close button
    JPanel panel= new JPanel();
    panel.setLayout( new FlowLayout() );
    JButton button= (JButton) panel.add(new JButton("Close"));
    button.addActionListener(
      new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
            setVisible(false);
            dispose();
        }
      }
    );

    //read-only text area showing the message
    textArea          =  new JTextArea( message );
    textArea.setEditable( false );
    textArea.setBackground( SystemColor.window );

    //setup dialog
    Container container= getContentPane();
    container.setLayout( new BorderLayout() );
    // The scroll pane lets long text, such as a deep stack trace, stay readable inside the fixed
    // default size.
    container.add( new JScrollPane( textArea ),  BorderLayout.CENTER );
    container.add( panel,  BorderLayout.SOUTH );

    setLocation( 50,50 );
    setResizable( true );
    this.setSize( DEFAULT_SIZE );
  }

	 public void dispose() {
        //release the text area's UI delegate
        if ( textArea != null ) {
            // Setting a null UI uninstalls the text area's delegate before the window's own
            // resources are released.
            textArea.setUI((TextUI) null);
        }
        super.dispose();
    }



}
