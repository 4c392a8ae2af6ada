/*
 * Modal wizard dialog that shows one InfoPanel per page in a CardLayout, with Back, Next/Finish
 * and Cancel buttons below. Callers add pages with addPage; addNotify then builds each page, adds
 * it as a card named by its index and makes page 0 current. Only the current page has this dialog
 * as its observer, so its validity callbacks enable or disable Next, and showPage moves the
 * observer when the page changes. Finish on the last page commits every page and disposes with
 * confirmed true; Cancel, Escape or closing the window dispose with confirmed false, which
 * isConfirmed reports.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMCMSLogonInfo;
import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.EM_Object;
import com.dranetor.Utilities.Environment;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

class DialogHost extends JDialog implements InfoPanelObserver
{
    private static final boolean DEBUG = false;
    private ViewerStrings strings;
    /**
     * Holds the InfoPanels in page order; a page's position is also its card name in cardPanel.
     */
    private Vector pages;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private Box buttonBox;
    private Box backBox;
    private JButton cancelButton;
    private JButton backButton;
    private JButton nextButton;
    private JButton extraButton;
    /**
     * Becomes true once any parameter page is added, which makes setVisible enforce a minimum size
     * of 500 by 350.
     */
    private boolean largeSize;
    private boolean confirmed;
    /**
     * Stays -1 until addNotify finds at least one page.
     */
    private int pageIndex;
    private InfoPanel currentPage;
    private static final int STRUT_SIZE = 10;

    public DialogHost(final ViewerStrings strings, final Frame frame) {
        // true makes the dialog modal over the given frame.
        super(frame, true);
        this.pages = new Vector();
        this.confirmed = false;
        this.pageIndex = -1;
        this.currentPage = null;
        this.strings = strings;
        this.buildLayout();
    }

    /**
     * Pages only join the cards in addNotify, so this must be called before the dialog is packed
     * or shown. Objects of any other type are ignored. The CMS type is tested first, so an object
     * that matches both logon types gets the CMS panel.
     */
    public void addPage(final EM_Object em_Object) {
        if (em_Object instanceof EMCMSLogonInfo) {
            this.pages.addElement(new CmsLogonPanel(this.strings, (EMCMSLogonInfo)em_Object, this));
        }
        else if (em_Object instanceof EMLogonInfo) {
            this.pages.addElement(new DatabaseLogonPanel(this.strings, (EMLogonInfo)em_Object, this));
        }
        else if (em_Object instanceof EMPromptInfo) {
            this.pages.addElement(new ParameterPanel(this.strings, (EMPromptInfo)em_Object, this));
            this.largeSize = true;
        }
    }

    private void buildLayout() {
        this.setResizable(false);
        this.cardPanel = new JPanel();
        this.getContentPane().add(this.cardPanel, "Center");
        this.cardLayout = new CardLayout();
        this.cardPanel.setLayout(this.cardLayout);
        this.buttonBox = Box.createVerticalBox();
        this.getContentPane().add(this.buttonBox, "South");
        this.buttonBox.add(Box.createVerticalStrut(10));
        final Box horizontalBox = Box.createHorizontalBox();
        // BoxLayout ignores the constraint string, so the row is simply appended below the strut.
        this.buttonBox.add(horizontalBox, "South");
        horizontalBox.add(Box.createHorizontalStrut(10));
        horizontalBox.add(Box.createHorizontalGlue());
        // On macOS, Cancel is placed to the left of Back and Next; on other platforms it is placed
        // after Next.
        if (Environment.isMacOSX()) {
            this.cancelButton = new JButton(this.strings.cancel);
            horizontalBox.add(this.cancelButton);
            horizontalBox.add(Box.createHorizontalStrut(10));
        }
        // Back and its trailing strut share one box, so hiding backBox removes both without
        // leaving a gap.
        this.backBox = Box.createHorizontalBox();
        horizontalBox.add(this.backBox);
        this.backButton = new JButton(this.strings.back);
        // 66, 78 and 70 are the key codes for B, N and F.
        this.setButtonMnemonic(this.backButton, 66);
        // Starts disabled because the dialog always opens on the first page.
        this.backButton.setEnabled(false);
        this.backBox.add(this.backButton);
        this.backBox.add(Box.createHorizontalStrut(10));
        this.nextButton = new JButton(this.strings.next);
        this.setButtonMnemonic(this.nextButton, 78);
        horizontalBox.add(this.nextButton);
        if (!Environment.isMacOSX()) {
            horizontalBox.add(Box.createHorizontalStrut(10));
            this.cancelButton = new JButton(this.strings.cancel);
            horizontalBox.add(this.cancelButton);
        }
        horizontalBox.add(Box.createHorizontalStrut(10));
        this.buttonBox.add(Box.createVerticalStrut(10));
        this.buttonBox.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
    }

    @Override
    public void addNotify() {
        // Pages are built and added here, when the native peer is created, for example by pack in
        // setVisible.
        final int size = this.pages.size();
        for (int i = 0; i < size; ++i) {
            final InfoPanel infoPanel = (InfoPanel)this.pages.elementAt(i);
            infoPanel.buildUi();
            this.cardPanel.add(String.valueOf(i), infoPanel);
        }
        this.cardLayout.first(this.cardPanel);
        if (size > 0) {
            this.pageIndex = 0;
            this.currentPage = (InfoPanel)this.pages.elementAt(this.pageIndex);
            this.currentPage.addObserver(this);
        }
        // With fewer than two pages there is nowhere to go back to, so the Back area is hidden.
        if (size < 2) {
            this.backBox.setVisible(false);
        }
        this.updateNextButton();
        // With no pages, Next stays enabled and reads Finish. goNext then skips the commit loop
        // and closes with confirmed true, because -1 is not less than -1.
        this.nextButton.setEnabled(this.currentPage == null || this.currentPage.isInfoValid());
        this.updateTitle();
        super.addNotify();
        this.addListeners();
    }

    private void addListeners() {
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent focusEvent) {
                DialogHost.this.activateCurrentPage();
            }
        });
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent windowEvent) {
                DialogHost.this.close(false);
            }
        });
        final ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                DialogHost.this.close(false);
            }
        };
        this.cancelButton.addActionListener(actionListener);
        final ActionListener actionListener2 = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // Root-pane keyboard actions call this listener directly even when the button is
                // disabled, so the check blocks moving away from an invalid page.
                if (DialogHost.this.backButton.isEnabled()) {
                    DialogHost.this.showPage(false);
                }
            }
        };
        this.backButton.addActionListener(actionListener2);
        final ActionListener actionListener3 = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                if (DialogHost.this.nextButton.isEnabled()) {
                    DialogHost.this.goNext();
                }
            }
        };
        this.nextButton.addActionListener(actionListener3);
        // Escape cancels; condition 2 is WHEN_IN_FOCUSED_WINDOW, so it works from any focused
        // component in the dialog.
        this.getRootPane().registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(27, 0), 2);
        // setButtonMnemonic does nothing on macOS, so for an English UI the menu-shortcut key plus
        // B, N or F gives the same keyboard access, with F also advancing.
        if (Environment.isMacOSX() && this.strings.getUILanguage().startsWith("en")) {
            final int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            this.getRootPane().registerKeyboardAction(actionListener2, KeyStroke.getKeyStroke(66, menuShortcutKeyMask), 2);
            this.getRootPane().registerKeyboardAction(actionListener3, KeyStroke.getKeyStroke(78, menuShortcutKeyMask), 2);
            this.getRootPane().registerKeyboardAction(actionListener3, KeyStroke.getKeyStroke(70, menuShortcutKeyMask), 2);
        }
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // pack runs first so that the enlarged size only raises a packed dimension that is too
            // small.
            this.pack();
            if (this.largeSize) {
                final Dimension size = this.getSize();
                int width = size.width;
                if (width < 500) {
                    width = 500;
                }
                int height = size.height;
                if (height < 350) {
                    height = 350;
                }
                this.setSize(width, height);
            }
            final Rectangle bounds = this.getParent().getBounds();
            final Rectangle bounds2 = this.getBounds();
            // Centers the dialog over its parent but keeps it at least 20 pixels from the
            // top-left. Example: parent x 0, width 400, dialog width 500 gives 0 + (400 - 500) / 2
            // = -50, which is raised to 20.
            int n = bounds.x + (bounds.width - bounds2.width) / 2;
            if (n < 20) {
                n = 20;
            }
            int n2 = bounds.y + (bounds.height - bounds2.height) / 2;
            if (n2 < 20) {
                n2 = 20;
            }
            this.setLocation(n, n2);
            // Focus is set before super.setVisible, because showing a modal dialog blocks until it
            // is closed.
            this.activateCurrentPage();
        }
        super.setVisible(b);
    }

    public void goNext() {
        if (this.pageIndex < this.pages.size() - 1) {
            this.showPage(true);
        }
        else {
            // Values are committed only on Finish and for every page at once, so a cancelled
            // dialog leaves all pages uncommitted.
            for (int i = 0; i < this.pages.size(); ++i) {
                ((InfoPanel)this.pages.elementAt(i)).commitValues();
            }
            this.close(true);
        }
    }

    private void close(final boolean confirmed) {
        this.confirmed = confirmed;
        this.dispose();
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * No bounds are checked here. Callers step forward only when a later page exists (goNext) and
     * back only when Back is enabled, which keeps pageIndex within the pages.
     */
    void showPage(final boolean b) {
        if (b) {
            this.cardLayout.next(this.cardPanel);
            ++this.pageIndex;
            if (this.backBox.isVisible()) {
                this.backButton.setEnabled(true);
            }
        }
        else {
            this.cardLayout.previous(this.cardPanel);
            --this.pageIndex;
        }
        // Detaching the old page keeps it from toggling Next after it is hidden.
        if (this.currentPage != null) {
            this.currentPage.removeObserver(this);
        }
        this.currentPage = (InfoPanel)this.pages.elementAt(this.pageIndex);
        this.currentPage.addObserver(this);
        this.nextButton.setEnabled(this.currentPage.isInfoValid());
        this.updateTitle();
        if (this.pageIndex == 0 && this.backBox.isVisible()) {
            this.backButton.setEnabled(false);
        }
        this.updateNextButton();
        // The button text may have switched between Next and Finish, so the row is laid out again.
        this.nextButton.invalidate();
        this.buttonBox.revalidate();
        this.activateCurrentPage();
    }

    private void updateTitle() {
        final String s = (this.currentPage instanceof ParameterPanel) ? this.strings.parameterDialogTitle : this.strings.userDataDialogTitle;
        // Example: the second of three pages gets the title with " (2/3)" appended.
        final String s2 = s + " (" + (this.pageIndex + 1) + "/" + this.pages.size() + ")";
        this.setTitle(s2);
        String name = s2;
        if (this.currentPage instanceof ParameterPanel) {
            // Screen readers get the page's prompt text as well, on a second line.
            name = name + "\n" + ((ParameterPanel)this.currentPage).getPromptText();
        }
        this.getAccessibleContext().setAccessibleName(name);
    }

    private void updateNextButton() {
        final int size = this.pages.size();
        // The button reads Finish when there are no pages or when the last page is showing.
        if (size == 0 || this.pageIndex == size - 1) {
            this.nextButton.setText(this.strings.finish);
            this.setButtonMnemonic(this.nextButton, 70);
        }
        else {
            this.nextButton.setText(this.strings.next);
            this.setButtonMnemonic(this.nextButton, 78);
        }
    }

    private void setButtonMnemonic(final JButton button, final int mnemonic) {
        // Mnemonics are set only outside macOS, and only when the UI language starts with "en".
        if (Environment.isMacOSX()) {
            return;
        }
        if (this.strings.getUILanguage().startsWith("en")) {
            button.setMnemonic(mnemonic);
        }
    }

    void activateCurrentPage() {
        // Guarded because pageIndex is -1 when no pages exist.
        if (this.pages.size() > 0) {
            ((InfoPanel)this.pages.elementAt(this.pageIndex)).focusInitialComponent();
        }
    }

    /**
     * Requires at least one page, because pageIndex is used without the size check that
     * activateCurrentPage makes.
     */
    void deactivateCurrentPage() {
        ((InfoPanel)this.pages.elementAt(this.pageIndex)).showHelp();
    }

    @Override
    public void onValidityChanged(final InfoPanel infoPanel, final boolean enabled) {
        this.nextButton.setEnabled(enabled);
    }
}
