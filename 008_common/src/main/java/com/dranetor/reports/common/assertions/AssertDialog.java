/*
 * A modal dialog that shows a failed assertion's message in a read-only, scrollable text area with
 * a Close button. Only the String constructor builds this layout; the other constructors just pass
 * owner, title and modality to JDialog and leave textArea null. Closing by the button or by the
 * window frame ends in dispose, which clears the text area's UI delegate before JDialog's own
 * disposal.
 */
package com.dranetor.reports.common.assertions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that shows the message of a failed assertion in a read-only
 * text area, with a button to close it.
 */
public class AssertDialog extends JDialog {

    /** The standard Dimension to use for the assert dialog's size */
    public static Dimension DEFAULT_SIZE = new Dimension(600, 320);

    /**
     * Set only by the String constructor, so it stays null for dialogs made through any other
     * constructor.
     */
    protected JTextArea textArea;

    public AssertDialog() {
        super();
    }

    public AssertDialog(Dialog owner) {
        super(owner);
    }

    public AssertDialog(Dialog owner, String title) {
        super(owner, title);
    }

    public AssertDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public AssertDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public AssertDialog(Frame owner) {
        super(owner);
    }

    public AssertDialog(Frame owner, String title) {
        super(owner, title);
    }

    public AssertDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public AssertDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public AssertDialog(String assertMessage) {

        // JOptionPane.getFrameForComponent(null) gives the shared root frame as owner, and modal
        // true makes setVisible(true) block the caller until the dialog is closed.
        super(JOptionPane.getFrameForComponent(null), "ASSERT!", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        // JPanel.add returns the component it was given, so the cast yields the same new button.
        JButton closeButton = (JButton) bottomPanel.add(new JButton("Close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides and then disposes, the same end state as DISPOSE_ON_CLOSE reaches when the
                // window is closed from its frame.
                setVisible(false);
                dispose();
            }
        });

        textArea = new JTextArea(assertMessage);
        textArea.setEditable(false);
        textArea.setBackground(SystemColor.window);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);

        setLocation(50, 50);
        setResizable(true);
        // DEFAULT_SIZE is read at construction time, so changing it affects only dialogs built
        // afterwards.
        setSize(DEFAULT_SIZE);

    }

    public void dispose() {
        // Release the text area's UI delegate
        if (textArea != null) {
            // The null check covers dialogs from the pass-through constructors, which never create
            // a text area.
            textArea.setUI(null);
        }
        super.dispose();
    }

}
