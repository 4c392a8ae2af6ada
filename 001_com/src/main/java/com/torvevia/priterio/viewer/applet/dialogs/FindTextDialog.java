/*
 * A non-modal find dialog with a search field, a Find Next button and a Cancel button. Find Next
 * and Enter in the field pass the triggering event to the action listeners registered on the
 * dialog, but only while the search text is non-empty. The Find Next button's enabled state
 * follows the text after each key release and after setSearchText. Cancel, Escape and closing the
 * window all dispose the dialog. Text listeners are chained in the same way as action listeners
 * and are called through fireTextChanged.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.dranetor.Utilities.Environment;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class FindTextDialog extends JDialog
{
    // Dependencies.
    private ViewerStrings viewerStrings;

    // UI constants.
    private static final int MARGIN = 10;

    // UI controls.
    private JTextField searchField;
    /**
     * Enabled only while the search field holds at least one character.
     */
    private JButton findNextButton;
    private JButton cancelButton;

    // Action listeners.
	private ActionListener actionListener;
	private TextListener textListener;

    public FindTextDialog(ViewerStrings viewerStrings, Frame parent)
    {
        // The false flag makes the dialog non-modal, so the parent frame stays usable while it is
        // open.
        super(parent, false); // Window, non-modal.
        this.viewerStrings = viewerStrings;
        
        buildUi();
		// Must follow buildUi, because that is where findNextButton is created; with the field
		// still empty, the button starts disabled.
		updateFindNextEnabled();
        pack();

        // Center dialog over its parent.
        Rectangle rectParent = getParent().getBounds ();
        Rectangle rectDialog = getBounds();
        // Centers over the parent but keeps at least 20 pixels from the left edge. For example, a
        // parent at x=100 and 400 wide with a 300-wide dialog gives 100+(400-300)/2=150. A parent
        // at x=0 and 200 wide gives -50, which becomes 20.
        int x = rectParent.x + (rectParent.width - rectDialog.width) / 2;
        if (x < 20)
            x = 20;
        int y = rectParent.y + (rectParent.height - rectDialog.height) / 2;
        if (y < 20)
            y = 20;
        setLocation(x, y);
    }

    private void buildUi()
    {
        setTitle(viewerStrings.findTextDialogTitle);
        setResizable(true);
        getContentPane().setLayout(new GridBagLayout());
        addSearchField();
		addButtons();
		// Runs last, because the listeners dereference searchField, findNextButton and
		// cancelButton, which the two add methods create.
		attachListeners();
    }

	// The search field.
	private void addSearchField()
	{
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BorderLayout(MARGIN, MARGIN));
		searchField = new JTextField();
		searchPanel.add(searchField, BorderLayout.CENTER);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
		getContentPane().add(searchPanel, gbc);
	}
	
	// The buttons.
	private void addButtons()
	{
		JPanel buttonPanel = new JPanel();
		// The two empty labels fill the first two of four equal cells, so the buttons sit in the
		// right half of the row.
		buttonPanel.setLayout(new GridLayout(1, 4, MARGIN, 0));
		buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		findNextButton = new JButton(viewerStrings.findNext);
		cancelButton = new JButton(viewerStrings.cancel);
		// On Mac OS X, Cancel comes before Find Next.
		if (Environment.isMacOSX())
		{
			buttonPanel.add(cancelButton);
			buttonPanel.add(findNextButton);
		}
		else
		{
			buttonPanel.add(findNextButton);
			buttonPanel.add(cancelButton);
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
		getContentPane().add(buttonPanel, gbc);
	}

	// Event listeners for all push buttons, etc.
	private void attachListeners()
	{
		// Handle Find button.
		ActionListener findAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// fireAction checks the text again, so pressing Enter in an empty field notifies
				// nobody.
				fireAction(e);
			}
		};
		findNextButton.addActionListener(findAction);

		// Handle Cancel button.
		ActionListener cancelAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		cancelButton.addActionListener(cancelAction);
		
		// Escape cancels.
		getRootPane().registerKeyboardAction(cancelAction,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Disable Find Next button if search text is empty.
		searchField.addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					close();
			}

			public void keyReleased(KeyEvent e) 
			{
				// Checked on key release, after the field has applied the keystroke, so the test
				// sees the new text.
				updateFindNextEnabled();
			}
		});
		
		// Pressing <Enter> is same as Find Next.
		searchField.addActionListener(findAction);

		// Dialog listener.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();    
			}
		});
	}

	// Sets the initial focus to the search field.
	public void addNotify() 
	{
		super.addNotify();
		// addNotify runs when the dialog becomes displayable, which pack in the constructor
		// triggers. Focus then starts in the search field with any existing text selected.
		searchField.requestFocus();
		searchField.selectAll ();
	}

	// Update enabled state of Find Next button.
	void updateFindNextEnabled()
	{
		findNextButton.setEnabled(getSearchText().length() > 0);
	}
	
	public synchronized void addActionListener(ActionListener l)
	{
		if (l == null)
			return;
		// AWTEventMulticaster.add returns l itself when the chain is null; otherwise it returns a
		// multicaster that calls both.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		if (l == null)
			return;
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	// Fire action events.
	void fireAction(ActionEvent e)
	{
		// Forwards the event only if the text is non-empty and at least one listener is
		// registered; otherwise it is dropped.
		if (getSearchText().length() > 0 && actionListener != null)
			actionListener.actionPerformed(e);
	}

	void close()
	{
		// Registered listeners stay attached after dispose.
		dispose();
	}

	public synchronized void addTextListener(TextListener l)
	{
		if (l == null)
			return;
		textListener = AWTEventMulticaster.add(textListener, l);
	}

	public synchronized void removeTextListener(TextListener l)
	{
		if (l == null)
			return;
		textListener = AWTEventMulticaster.remove(textListener, l);
	}
	
	// Fire text events.
	void fireTextChanged(TextEvent e)
	{
		if (textListener != null)
		{
			textListener.textValueChanged(e);
		}
	}

	// Accessor methods.
	public String getSearchText()
	{
		return searchField.getText();
	}
	
	public void setSearchText(String text)
	{
		// Setting the text also runs updateFindNextEnabled(), so the button state follows the new
		// text.
		searchField.setText(text);
		// Needed because setText produces no key events, so the key-release update would not run.
		updateFindNextEnabled();
	}
}
