/*
 * A resizable dialog showing a read-only, scrollable block of text above a Close button. Only the
 * String constructor builds this content, as a modal window titled "ASSERT!"; the other
 * constructors just pass owner, title and modality to JDialog. Both Close and the window frame end
 * in dispose, which first clears the text area's UI.
 */
package com.jalrolor.reports.common.asserts;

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

public class AssertionDialog extends JDialog
{
    /**
     * Shared and mutable; the constructor reads it once, so a change affects only dialogs built
     * afterwards.
     */
    public static Dimension defaultSize = new Dimension(600,320);

    protected JTextArea  textArea;
    
    
    //default constructor
    public AssertionDialog() { super(); }
    public AssertionDialog(Dialog Owner ) { super(Owner); }
    public AssertionDialog(Dialog Owner, String title ) { super(Owner, title); }
    public AssertionDialog(Dialog Owner, String title, boolean modal) { super(Owner, title, modal); }
    public AssertionDialog(Dialog Owner, boolean modal) { super(Owner, modal); }
    public AssertionDialog(Frame Owner) { super(Owner); }
    public AssertionDialog(Frame Owner, String title) { super(Owner, title); }
    public AssertionDialog(Frame Owner, String title, boolean modal) { super(Owner, title, modal); }
    public AssertionDialog(Frame Owner, boolean modal) { super(Owner, modal); }

    public AssertionDialog(String string)
    {
        // With a null component, JOptionPane supplies its shared root frame as owner; being modal,
        // setVisible(true) blocks the caller until the dialog closes.
        super(JOptionPane.getFrameForComponent(null), "ASSERT!", true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton btn;

        // Container.add returns the component it was given, so the cast recovers the new button.
        btn=(JButton) buttonPanel.add(new JButton("Close"));
        btn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        });

        textArea = new JTextArea(string);
        textArea.setEditable(false);
        textArea.setBackground(SystemColor.window);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(new JScrollPane(textArea), BorderLayout.CENTER);
        c.add(buttonPanel, BorderLayout.SOUTH);

        setLocation(50, 50);
        setResizable(true);
        setSize(defaultSize);
    }


    @Override
    public void dispose()
    {
        // Only the String constructor sets textArea, so dialogs from the other constructors get
        // here with it null.
        if (textArea != null)
        {
            // release the text area's UI before disposing the dialog
            textArea.setUI(null);
        }
        super.dispose();
    }

}
