/*
 * Builds a modal dialog that shows an array of text lines in a HelpPanel with one to three
 * buttons, and records which choice closed it. The public constructors chain down to the protected
 * one, passing null for absent button labels and true for resizable. That constructor creates a
 * button for each non-null label and calls initLayout, which lays out the text and buttons, packs,
 * centres the dialog on its owner and ends by calling initListeners. Each button, the Escape key
 * and the window's close box store a value in result and dispose the dialog, so the caller reads
 * getResult after the dialog closes.
 */
package com.dranetor.Utilities;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

// this is a class to display modal dialogs that can scroll

public class HelpDialog extends JDialog {

    // result of last run.
    public static final int yes =  1;
    /**
     * The three values result can hold; getResult returns one of them.
     */
    public static final int no =   0;
    public static final int cancel = -1;

    private String [] lines;
    private JButton yesButton;
    private JButton noButton;
    private JButton cancelButton;
    /**
     * Starts as cancel, so reading getResult before any choice is made reports cancel.
     */
    int result = cancel;

    // Maximum preferred height of the scrolling text area.
    int maxHeight = 320;

    /**
     * Gap in pixels, used as the text panel margin and, doubled to 10, as the gap between buttons
     * and as the button row's side and bottom insets.
     */
    private static final int spacing = 5;
    private static final int margin = 10;

    /**
     * Builds a dialog with only the yes button, since null labels create no no or cancel button.
     */
    public HelpDialog(Frame frame, String title, String [] lines, String yesLabel) {
        this(frame, title, lines, yesLabel, (String)null);
    }

    public HelpDialog(Frame frame, String title, String [] lines, String yesLabel, String noLabel) {
        this(frame, title, lines, yesLabel, noLabel, null);
    }

    // this constructor will make a resizable dialog
    public HelpDialog(Frame frame, String title, String [] lines, String yesLabel, String noLabel, String cancelLabel){
        this(frame, title, lines, yesLabel, noLabel, cancelLabel, true);
    }

    /**
     * With resizable false the text panel is added directly, with no scroll pane, height cap or
     * scrolling keys.
     */
    protected HelpDialog(Frame frame, String title, String [] lines,
            String yesLabel, String noLabel, String cancelLabel, boolean resizable) {
        super(frame, true);
        setTitle(title);
        this.lines = lines;
        yesButton = new JButton(yesLabel);
        // The no and cancel fields stay null when their labels are null; the layout and listener
        // code check for null before using them.
        if (noLabel != null) {
            noButton = new JButton(noLabel);
        }
        if (cancelLabel != null) {
            cancelButton = new JButton(cancelLabel);
        }
        // Must run after the buttons exist, since initLayout adds them and attaches their
        // listeners.
        initLayout(resizable);
    }

    public int getResult() {
        return result;
    }

    private void initLayout(boolean resizable) {
        setResizable(resizable);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc;

        // The text area sits in cell (0,0), fills its cell and takes all extra space (weights 1),
        // so enlarging the dialog enlarges the text rather than the buttons.
        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 10, 10, 10);
        gbc.gridx = 0;
        gbc.gridy = 0;

        HelpPanel helpPanel = new HelpPanel(lines);

        if (resizable) {
            helpPanel.setMargins(new Insets(spacing, spacing, spacing, spacing));
            // The vertical scroll bar is always shown; the horizontal one appears only when lines
            // are wider than the view.
            JScrollPane scrollPane = new JScrollPane(helpPanel,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED){
                // Caps the height pack uses: if the scroll pane would want 500 pixels it asks for
                // maxHeight, 320, and the rest is reached by scrolling; shorter content keeps its
                // own height.
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    if (d.height > maxHeight) {
                        d.height = maxHeight;
                    }
                    return d;};
            };
            getContentPane().add(scrollPane, gbc);

            // WHEN_IN_FOCUSED_WINDOW makes these keys scroll the text even while a button has
            // focus.
            InputMap inputMap = scrollPane.getInputMap(JScrollPane.WHEN_IN_FOCUSED_WINDOW);

            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "lineDown");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "lineUp");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "pageDown");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pageUp");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "bottom");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "top");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");

            // Next get the action map.  Actions registered here under the names
            // bound above run when the user hits the matching keys.

            ActionMap actionMap = scrollPane.getActionMap();

            // The actions emulate what the look and feel would do when that key is hit.

            final JScrollBar vertical = scrollPane.getVerticalScrollBar();
            final JScrollBar horizontal = scrollPane.getHorizontalScrollBar();

            // Each action moves the scroll bar value by one unit or one block; the up and left
            // variants ask for the increment in the negative direction and subtract it.
            actionMap.put("lineDown", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getValue() + vertical.getUnitIncrement(1));};
            });

            actionMap.put("lineUp", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getValue() - vertical.getUnitIncrement(-1));};
            });

            actionMap.put("pageDown", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getValue() + vertical.getBlockIncrement(1));};
            });

            actionMap.put("pageUp", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getValue() - vertical.getBlockIncrement(-1));};
            });

            // Bottom and top jump to the scroll bar's maximum and minimum; the scroll bar's model
            // keeps the value within its range, so bottom ends on the last page.
            actionMap.put("bottom", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getMaximum());};
            });

            actionMap.put("top", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    vertical.setValue(vertical.getMinimum());};
            });

            actionMap.put("right", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    horizontal.setValue(horizontal.getValue() + horizontal.getUnitIncrement(1));};
            });

            actionMap.put("left", new AbstractAction(){
                public void actionPerformed(ActionEvent evt) {
                    horizontal.setValue(horizontal.getValue() - horizontal.getUnitIncrement(-1));};
            });
        } else {
            // Without a scroll pane, pack sizes the dialog to the panel's own preferred size.
            getContentPane().add(helpPanel, gbc);
        }

        // The button row keeps its preferred size (no fill, zero weights) and is centred in row 1
        // under the text, with no top inset and 10-pixel side and bottom insets.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(0, spacing*2, spacing*2, spacing*2);

        JPanel buttonPane = new JPanel();
        // One row with as many equal-width columns as there are buttons, 10 pixels apart.
        buttonPane.setLayout(new GridLayout(1, 0, spacing*2, 0));
        gbc.gridx = 0;
        gbc.gridy = 1;
        getContentPane().add(buttonPane, gbc);

        // Add the buttons.
        // For the Mac, place them in the correct order.
        if (Environment.isMacOSX()) {
            // When Environment.isMacOSX returns true the order is cancel, no, yes, putting yes at
            // the right; otherwise yes comes first, then no, then cancel. Absent buttons are
            // skipped.
            if (cancelButton != null) {
                buttonPane.add(cancelButton);
            }
            if (noButton != null) {
                buttonPane.add(noButton);
            }
        }
        buttonPane.add(yesButton);
        if (!Environment.isMacOSX()) {
            if (noButton != null) {
                buttonPane.add(noButton);
            }
            if (cancelButton != null) {
                buttonPane.add(cancelButton);
            }
        }

        // Packing first gives the dialog its real size, which the centring below reads from
        // getBounds.
        pack();

        // center this on parent
        Rectangle parent = getParent().getBounds();
        Rectangle child = getBounds();

        // Centres on the owner: an owner at x 100 and 800 wide with a 400-wide dialog gives x =
        // 100 + (800 - 400) / 2 = 300.
        int x = parent.x + (parent.width - child.width)/2;
        // avoid clipping
        if (x < 20) {
            // A dialog wider than its owner can get a negative position, for example owner at 0
            // and 300 wide with a 400-wide dialog gives -50; x and y are held at 20 or more.
            x = 20;
        }
        int y = parent.y + (parent.height - child.height)/2;
        // avoid clipping
        if (y < 20) {
            y = 20;
        }
        setLocation(x, y);

        initListeners();
    }

    private void initListeners() {
        // Closing with the window's close box counts as cancel.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                result = cancel;
                dispose();
            }
        });

        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = yes;
                dispose();
            }
        });

        if (noButton != null) {
            noButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = no;
                    dispose();
                }
            });
        }

        // One listener serves both the cancel button and the Escape key, so Escape cancels even
        // when there is no cancel button.
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = cancel;
                dispose();
            }
        };
        if (cancelButton != null) {
            cancelButton.addActionListener(cancelListener);
        }

        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW so Escape works whichever
        // component has focus.
        getRootPane().registerKeyboardAction(cancelListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

}
