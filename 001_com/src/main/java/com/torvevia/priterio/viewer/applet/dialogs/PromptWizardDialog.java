/*
 * Runs a modal, page-by-page dialog that collects CMS logon, database logon and parameter prompt
 * input, one card per page. Callers add pages with addPage and then show the dialog; pack triggers
 * addNotify, which builds every page, shows the first and wires the buttons and keys. Back and
 * Next move through the cards, telling the old page it is hidden and the new one it is shown, and
 * Next becomes Finish on the last page. Finish commits every page's values and closes with
 * isAccepted true; Cancel, Escape or closing the window close it with isAccepted false and commit
 * nothing.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMCMSLogonInfo;
import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.EM_Object;
import com.dranetor.Utilities.Environment;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

class PromptWizardDialog extends JDialog implements PromptWizardHost
{
    private static final boolean DEBUG = false;

    private ViewerStrings strings;

    /**
     * Pages in display order; each is a ParameterDialogBase, and its index is also its card name.
     */
    private Vector pages = new Vector();

    private static final int STRUT_SIZE = 10;

    private JPanel cardPanel;

    private CardLayout cardLayout;

    private Box bottomBox;

    private Box backBox;

    private JButton cancelButton;

    private JButton backButton;

    private JButton nextButton;

    private JButton spareButton;

    /**
     * Set once any parameter prompt page is added; setVisible then enforces a minimum size.
     */
    private boolean hasPromptPage;

    private boolean accepted = false;

    /**
     * Stays -1, with currentPage null, until addNotify shows the first page, and remains so when
     * there are no pages.
     */
    private int currentIndex = -1;

    private ParameterDialogBase currentPage = null;

    public PromptWizardDialog(ViewerStrings strings, Frame parent)
    {
        super(parent, true);
        this.strings = strings;
        buildLayout();
    }

    /**
     * Objects of any other type add no page. Pages must be added before the dialog is first shown,
     * because addNotify builds and adds cards only for the pages present at that time.
     */
    public void addPage(EM_Object params)
    {
        if (params instanceof EMCMSLogonInfo)
            pages.addElement(new CmsLogonPanel(strings, (EMCMSLogonInfo) params, this));
        else if (params instanceof EMLogonInfo)
            pages.addElement(new DatabaseLogonPanel(strings, (EMLogonInfo) params, this));
        else if (params instanceof EMPromptInfo) {
            pages.addElement(new ParameterPromptPanel(strings, (EMPromptInfo) params, this));
            hasPromptPage = true;
        }
    }

    private void buildLayout()
    {
        setResizable(false);

        cardPanel = new JPanel(); // note that the default is flow layout
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // bottomBox has STRUT_SIZE spaces above it and STRUT_SIZE spaces below it
        // box has a STRUT_SIZE space on each side of it
        // the border is a line along the top of bottomBox
        //
        bottomBox = Box.createVerticalBox();
        getContentPane().add(bottomBox, BorderLayout.SOUTH); // bottom aligned
        bottomBox.add(Box.createVerticalStrut(STRUT_SIZE));

        Box box = Box.createHorizontalBox();
        bottomBox.add(box, BorderLayout.SOUTH);

        // a horizontal strut is a fixed length spring
        box.add(Box.createHorizontalStrut(STRUT_SIZE));

        // a horizontal glue is a variable length spring
        // this glue will grow bigger only when box grows bigger
        box.add(Box.createHorizontalGlue());

        if (Environment.isMacOSX()) {
            cancelButton = new JButton(strings.cancel); // cancel comes first on Mac
            box.add(cancelButton);
            box.add(Box.createHorizontalStrut(STRUT_SIZE));
        }

        // The back button and its trailing strut share a box so both can be hidden together when
        // there is only one page.
        backBox = Box.createHorizontalBox(); // holds the back button
        box.add(backBox);

        backButton = new JButton(strings.back);
        setButtonMnemonic(backButton, KeyEvent.VK_B);
        // Back starts disabled because the wizard opens on the first page.
        backButton.setEnabled(false);
        backBox.add(backButton);
        backBox.add(Box.createHorizontalStrut(STRUT_SIZE));

        nextButton = new JButton(strings.next);
        setButtonMnemonic(nextButton, KeyEvent.VK_N);
        box.add(nextButton);

        if (!Environment.isMacOSX()) {
            box.add(Box.createHorizontalStrut(STRUT_SIZE));
            cancelButton = new JButton(strings.cancel); // cancel comes last elsewhere
            box.add(cancelButton);
        }

        box.add(Box.createHorizontalStrut(STRUT_SIZE));

        bottomBox.add(Box.createVerticalStrut(STRUT_SIZE));

        bottomBox.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
    }

    /**
     * Called when the dialog becomes displayable, which pack does on first show. Contents are
     * built here, after all addPage calls, and every card is added before the first is selected.
     * With fewer than two pages there is nowhere to go back to, so the back controls are hidden.
     */
    public void addNotify() // widgets being placed in container
    {
        int size = pages.size();
        int i = 0;
        while (i < size) {
            ParameterDialogBase panel = (ParameterDialogBase) pages.elementAt(i);
            panel.buildContents();
            cardPanel.add(String.valueOf(i), panel);
            i++;
        }
        cardLayout.first(cardPanel);
        if (size > 0) {
            currentIndex = 0;
            currentPage = (ParameterDialogBase) pages.elementAt(currentIndex);
            currentPage.pageShown(this);
        }
        if (size < 2)
            backBox.setVisible(false);
        updateNextButton();
        // With no pages the button reads Finish and stays enabled, so the empty dialog can still
        // be accepted.
        nextButton.setEnabled(currentPage == null ? true : currentPage.isComplete());
        updateTitle();
        super.addNotify();
        registerListeners();
    }

    private void registerListeners()
    {
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) { activatePage(); }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { closeDialog(false); }
        });

        ActionListener cancelCB = new ActionListener() {
            public void actionPerformed(ActionEvent e) { closeDialog(false); }
        };
        cancelButton.addActionListener(cancelCB);

        ActionListener backCB = new ActionListener() {
            // The enabled check matters because the keyboard actions registered below call these
            // same listeners directly, even while the button is disabled.
            public void actionPerformed(ActionEvent e) { if (backButton.isEnabled()) navigate(false); }
        };
        backButton.addActionListener(backCB);

        ActionListener nextCB = new ActionListener() {
            public void actionPerformed(ActionEvent e) { if (nextButton.isEnabled()) onNext(); }
        };
        nextButton.addActionListener(nextCB);

        // Escape cancels from anywhere in the window on every platform.
        getRootPane().registerKeyboardAction(cancelCB, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        if (Environment.isMacOSX()) {
           // menu-shortcut accelerators for back/next/finish, only for an English UI
           if (strings.getUILanguage().startsWith("en")) {
	           int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	           getRootPane().registerKeyboardAction(backCB, KeyStroke.getKeyStroke(KeyEvent.VK_B, mask),
	                       JComponent.WHEN_IN_FOCUSED_WINDOW);
	           getRootPane().registerKeyboardAction(nextCB, KeyStroke.getKeyStroke(KeyEvent.VK_N, mask),
	                       JComponent.WHEN_IN_FOCUSED_WINDOW);
	           // Command-F is also bound to Next, matching the Finish label on the last page; on
	           // earlier pages it moves forward like Command-N.
	           getRootPane().registerKeyboardAction(nextCB, KeyStroke.getKeyStroke(KeyEvent.VK_F, mask),
	                   JComponent.WHEN_IN_FOCUSED_WINDOW);
           }
        }
    }

    /**
     * Sizing and centering happen on every show. Example: a parent at x 0 that is 300 wide and a
     * dialog 500 wide give 0 + (300 - 500) / 2 = -100, which is raised to 20 so the dialog is not
     * placed left of that margin.
     */
    public void setVisible(boolean flag)
    {
        if (flag) {
            // pack makes the window displayable, so addNotify has already run and set currentIndex
            // before activatePage below.
            pack();
            if (hasPromptPage) {
                Dimension d = getSize();
                // A dialog with a prompt page gets at least 500 by 350 pixels; larger packed sizes
                // are kept.
                d.width = d.width < 500 ? 500 : d.width;
                d.height = d.height < 350 ? 350 : d.height;
                setSize(d.width, d.height);
            }

            Rectangle r = getParent().getBounds();
            Rectangle bounds = getBounds();

            int newX = r.x + (r.width - bounds.width) / 2; // center horizontally
            if (newX < 20)
                newX = 20;
            int newY = r.y + (r.height - bounds.height) / 2; // center vertically
            if (newY < 20)
                newY = 20;

            setLocation(newX, newY);

            activatePage();
        }
        super.setVisible(flag);
    }

    /**
     * Values are committed for all pages, in page order, only here on Finish, so moving back and
     * forth never commits partial input.
     */
    public void onNext()
    {
        if (currentIndex < pages.size() - 1)
            navigate(true); // forward
        else {
            // this is last page
            //
            int i = 0;
            while (i < pages.size()) {
                ((ParameterDialogBase) pages.elementAt(i)).commitValues();
                i++;
            }
            closeDialog(true);
        }
    }

    private void closeDialog(boolean flag)
    {
        accepted = flag;
        dispose();
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * Callers must keep the new index within 0 to size-1, since no bounds check is made. Any
     * forward step enables Back, arriving at the first page disables it again, and Next takes the
     * new page's isComplete state.
     */
    void navigate(boolean fwd)
    {
        if (fwd) {
            cardLayout.next(cardPanel);
            currentIndex++;
            if (backBox.isVisible())
                backButton.setEnabled(true);
        }
        else {
            cardLayout.previous(cardPanel);
            currentIndex--;
        }
        if (currentPage != null)
            currentPage.pageHidden(this);
        currentPage = (ParameterDialogBase) pages.elementAt(currentIndex);
        currentPage.pageShown(this);
        nextButton.setEnabled(currentPage.isComplete());
        updateTitle();
        if (currentIndex == 0 && backBox.isVisible())
            backButton.setEnabled(false);
        updateNextButton();
        nextButton.invalidate(); // button text may have changed
        // The Next/Finish label can change width, so the button row is laid out again.
        bottomBox.revalidate();
        activatePage();
    }

    /**
     * The title shows the page kind and position, for example " (2/3)" on the second of three
     * pages; for a prompt page the accessible name also carries the prompt text after a newline.
     */
    private void updateTitle()
    {
        String s = currentPage instanceof ParameterPromptPanel ? strings.parameterDialogTitle
                : strings.userDataDialogTitle;
        s = new StringBuffer().append(s).append(" (").append(currentIndex + 1).append("/").append(pages.size()).append(")")
                .toString();
        setTitle(s);

        // set our accessible name for this dialog
        if (currentPage instanceof ParameterPromptPanel) {
           s = new StringBuffer().append(s).append("\n")
                   .append(((ParameterPromptPanel) currentPage).getPromptText()).toString();
        }

        this.getAccessibleContext().setAccessibleName(s);
    }

    private void updateNextButton()
    {
        int size = pages.size();
        // Zero pages also count as the last page, so the only forward button is Finish.
        if (size == 0 || currentIndex == size - 1) {
            nextButton.setText(strings.finish);

            setButtonMnemonic(nextButton, KeyEvent.VK_F);
        }
        else {
            nextButton.setText(strings.next);

            setButtonMnemonic(nextButton, KeyEvent.VK_N);
        }
    }

    private void setButtonMnemonic( JButton button, int key )
    {
       // Mac OS X gets no mnemonics at all; there the menu-shortcut keys registered in
       // registerListeners serve instead.
       if ( !Environment.isMacOSX() )
       {
          // mnemonics are set only for an English UI
          //
          if (strings.getUILanguage().startsWith("en"))
           button.setMnemonic(key);
       }
    }


     /**
      * Relies on currentIndex, so it is meaningful only after addNotify has selected a page; the
      * size check covers the no-page case where the index stays -1.
      */
     void activatePage()
    {
        if (pages.size() > 0)
            ((ParameterDialogBase) pages.elementAt(currentIndex)).activate();
    }

     /**
      * Assumes at least one page and a page already selected by addNotify.
      */
     void leaveCurrentPage()
    {
        ((ParameterDialogBase) pages.elementAt(currentIndex)).leave();
    }

    /**
     * The panel argument is not consulted, so whichever page calls this sets the button state.
     */
    public void setNextEnabled(ParameterDialogBase panel, boolean flag)
    {
        nextButton.setEnabled(flag);
    }
}
