package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMAuthenticationType;
import com.torvevia.priterio.viewer.core.EMCMSLogonInfo;
import com.dranetor.Utilities.FrameUtil;
import com.dranetor.Utilities.HelpDialog;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * CMS logon information panel.
 * Lets the user enter authentication type, user name, and password.
 */

class CmsLogonPanel extends InfoPanel
{
	private EMCMSLogonInfo logonInfo;      // CMS logon information object.
	private JComboBox authenticationCombo; // Combo listing authentication types.
	private JTextField userNameField;      // User name text box.
	private JPasswordField passwordField;  // Password text box.

	private static final int DEFAULT_COLUMNS = 10;        // Columns in text fields.
	private static final Insets INSETS = new Insets(10, 10, 10, 10); // Panel insets.


	/**
	 * Creates an instance with the specified state.
	 * @param viewerStrings string resources.
	 * @param logonInfo CMS logon information object.
	 * @param controller dialog controller.
	 */
	public CmsLogonPanel(ViewerStrings viewerStrings, EMCMSLogonInfo logonInfo,
		DialogHost controller)
	{
		super(viewerStrings, controller);
		this.logonInfo = logonInfo;
	}


	/**
	 * Every call returns the same Insets instance, so callers must not modify it.
	 */
	public Insets getInsets()
	{
		return INSETS;
	}


	/**
	 * Order matters: the authentication type, user name and password are stored before the "need
	 * logon info" flag is cleared.
	 */
	public void commitValues()
	{
		// Commit authentication type.
		if (this.authenticationCombo == null) {
			// Without the combo there is exactly one authentication type, so index 0 is its
			// position in the list.
			this.logonInfo.setAuthenticationType(0);
		} else {
			// Combo items were added in list order, so the selected index is also the position in
			// getAuthenticationTypes; nothing selected gives -1.
			this.logonInfo.setAuthenticationType(this.authenticationCombo.getSelectedIndex());
		}

		// Commit user name and password.
		this.logonInfo.setUserName(this.userNameField.getText());
		this.logonInfo.setPassword(new String(this.passwordField.getPassword()));

		// Clear the "need logon info" flag.
		this.logonInfo.needsInfo(false);
	}


	public void buildUi()
	{
		// Five rows of two cells, filled left to right; each row adds exactly one label and one
		// value, and the blank label pads the header row.
		this.setLayout(new GridLayout(5, 2, 10, 10));


		// Label.
		this.add(new JLabel(this.viewerStrings.cmsLogonLabel + ":"));
		this.add(new JLabel(""));

		// CMS name (read only).
		this.add(new JLabel(this.viewerStrings.cmsName + ":", JLabel.RIGHT));
		this.add(new JLabel(this.logonInfo.getCMSName()));

		// Authentication type.
		this.add(new JLabel(this.viewerStrings.authenticationType + ":", JLabel.RIGHT));
		Vector authenticationTypes = this.logonInfo.getAuthenticationTypes();
		// With a single type, the combo is never created and stays null, which commitValues
		// checks.
		if (authenticationTypes.size() == 1) {
			// Display only authentication type (read only).
			EMAuthenticationType type = (EMAuthenticationType)authenticationTypes.elementAt(0);
			this.add(new JLabel(type.getDescription()));
		} else {
			// Populate list of available authentication types.
			this.authenticationCombo = new JComboBox();
			this.add(this.authenticationCombo);
			int count = authenticationTypes.size();
			for (int i = 0; i < count; i++) {
				EMAuthenticationType type = (EMAuthenticationType)authenticationTypes.elementAt(i);
				this.authenticationCombo.addItem(type.getDescription());
			}
			EMAuthenticationType authenticationType = this.logonInfo.getAuthenticationType();
			// Selection is matched by description text; if two types share a description, the
			// first one matching is selected.
			this.authenticationCombo.setSelectedItem(authenticationType.getDescription());
		}

		// User name text box.
		this.add(new JLabel(this.viewerStrings.userName + ":", JLabel.RIGHT));
		// 10 * 2 gives fields 20 columns wide.
		this.userNameField = new JTextField(DEFAULT_COLUMNS * 2);
		this.add(this.userNameField);
		this.userNameField.setText(this.logonInfo.getUserName());
		this.userNameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter triggers the dialog's default action.
				controller.goNext();
			}
		});

		// Password text box.
		this.add(new JLabel(this.viewerStrings.password + ":", JLabel.RIGHT));
		this.passwordField = new JPasswordField(DEFAULT_COLUMNS * 2);
		this.add(this.passwordField);
		this.passwordField.setEchoChar('*');
		this.passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter triggers the dialog's default action.
				controller.goNext();
			}
		});
	}


	public void focusFirstField()
	{
		this.userNameField.requestFocus();
	}


	public boolean hasHelp()
	{
		// Help is offered only when there is at least one help text entry.
		return (this.viewerStrings.cmsLogonHelp.length > 0);
	}


	public void showHelp()
	{
		HelpDialog help = new HelpDialog(
			FrameUtil.getFrame(this), this.viewerStrings.help,
			this.viewerStrings.cmsLogonHelp, this.viewerStrings.ok);
		help.setVisible(true);
	}


	/**
	 * No field is required; an empty user name and password are accepted.
	 */
	public boolean isInfoValid()
	{
		return true;
	}
}
