/*
 * Prompts for the user ID and password of one database logon described by an EMLogonInfo, and
 * shows its server name, database name and any subreport name as read-only labels. buildUi must
 * run first, because it creates the two input fields that commitValues and focusInitialComponent
 * read. Pressing Enter in either field calls the DialogHost's goNext. commitValues copies both
 * fields into the EMLogonInfo and then calls needsInfo(false) on it.
 */
package com.torvevia.priterio.viewer.applet.dialogs;

import com.torvevia.priterio.viewer.applet.ViewerStrings;
import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.dranetor.Utilities.FrameUtil;
import com.dranetor.Utilities.HelpDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class DatabaseLogonPanel extends InfoPanel
{
  private EMLogonInfo logonInfo;
  private JTextField userIdField;
  private JPasswordField passwordField;
  
  private static final int PADDING = 10;
  /**
   * This one instance is shared by every panel and is returned from getInsets, giving a 10-pixel
   * margin on all four sides.
   */
  private static final Insets INSETS = 
    new Insets(PADDING, PADDING, PADDING, PADDING);
  
  public
  DatabaseLogonPanel(ViewerStrings viewerStrings,
                     EMLogonInfo   logonInfo,
                     DialogHost    controller)
  {
    super(viewerStrings, controller);
    this.logonInfo     = logonInfo;
  }
  
  public Insets
  getInsets()
  { return INSETS; }
  
  public void
  commitValues()
  {
    logonInfo.setUserID(userIdField.getText());
    // The typed text is stored unchanged, so an empty field yields an empty string, and the char
    // array from getPassword is turned into a String for the setter.
    logonInfo.setPassword(new String(passwordField.getPassword()));

    logonInfo.needsInfo(false);
  }
  
  public void
  buildUi()
  {
    setLayout(new BorderLayout());
    
    JPanel labelsPanel = new JPanel();
    add(labelsPanel, BorderLayout.CENTER);
    labelsPanel.setLayout(new GridBagLayout());
    
    // One constraints object is reused for every cell and only gridx and gridy change, so each
    // caption sits in column 0 and its value in column 1 of rows 0 to 4.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = 1;
    c.gridheight = 1;
    c.weightx    = 0.0;
    c.weighty    = 0.0;
    
    JLabel tLabel = new JLabel(viewerStrings.databaseLogonLabel + ":");
    c.gridx = 0;
    c.gridy = 0;
    labelsPanel.add(tLabel, c);
    // Row 0's second cell always gets a label, which is empty when the logon is not for a
    // subreport; for subreport "Sales" with subreportLabel "Subreport" it reads "(Subreport:
    // Sales)".
    tLabel = new JLabel(
      logonInfo.isSubreportInfo() ?
        ("("+viewerStrings.subreportLabel+": "+
          logonInfo.getSubreportName()+")") :
        "");
    c.gridx = 1;
    c.gridy = 0;
    labelsPanel.add(tLabel, c);
    
    tLabel = new JLabel(viewerStrings.serverName + ":");
    c.gridx = 0;
    c.gridy = 1;
    labelsPanel.add(tLabel, c);
    tLabel = new JLabel(logonInfo.getServerName());
    c.gridx = 1;
    c.gridy = 1;
    labelsPanel.add(tLabel, c);
    
    tLabel = new JLabel(viewerStrings.databaseName + ":");
    c.gridx = 0;
    c.gridy = 2;
    labelsPanel.add(tLabel, c);
    tLabel = new JLabel(logonInfo.getDatabaseName());
    c.gridx = 1;
    c.gridy = 2;
    labelsPanel.add(tLabel, c);

    tLabel = new JLabel(viewerStrings.userID + ":");
    c.gridx = 0;
    c.gridy = 3;
    labelsPanel.add(tLabel, c);
    userIdField = new JTextField(20);
    c.gridx = 1;
    c.gridy = 3;
    labelsPanel.add(userIdField, c);
    // Enter in the user ID field advances the dialog at once, without first moving to the password
    // field.
    userIdField.addActionListener(new ActionListener()
    {
      public void
      actionPerformed(ActionEvent event)
      { controller.goNext(); }
    });
    
    tLabel = new JLabel(viewerStrings.password + ":");
    c.gridx = 0;
    c.gridy = 4;
    labelsPanel.add(tLabel, c);
    passwordField = new JPasswordField(20);
    c.gridx = 1;
    c.gridy = 4;
    labelsPanel.add(passwordField, c);
    passwordField.setEchoChar('*');
    passwordField.addActionListener(new ActionListener()
    {
      public void
      actionPerformed(ActionEvent event)
      { controller.goNext(); }
    });
    
  } // buildUi()
  
  public void
  focusInitialComponent()
  { userIdField.requestFocus(); }

  /**
   * This is true only when the help text array has at least one entry, so an empty array hides
   * help.
   */
  public boolean
  hasHelp()
  { return viewerStrings.databaseLogonHelp.length > 0; }

  public void
  showHelp()
  {
    new HelpDialog(
      FrameUtil.getFrame(this),
      viewerStrings.help,
      viewerStrings.databaseLogonHelp,
      viewerStrings.ok).setVisible(true);
  }
  
  /**
   * This returns true for any field contents, including empty ones.
   */
  public boolean
  isInfoValid()
  { return true; }
  
} // class DatabaseLogonPanel
