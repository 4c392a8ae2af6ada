/*
 * Replaces the link editor properties string of a report's data interface as an undoable command.
 * prepare looks up the data interface and saves its current string. redo writes the new string,
 * and undo writes back the saved one. Both redo and undo set the document's modified flag. prepare
 * must run before either of them, because both use the data interface it stores.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeLinkEditorPropertiesCommand
  extends ReportCommand
{
  private static String commandName = "ChangeLinkEditorPropertiesCommand";
  private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  public static ReportCommand create(ReportDocument reportDocument, String newLinkEditorProperties)
    throws InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] args = { "newLinkEditorProperties=" + newLinkEditorProperties };
      
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, args);
    }
    
    // Only null is rejected. An empty string is accepted as the new properties.
    if (newLinkEditorProperties == null)
    {
      CrystalAssert.assertTrue(false);
      throw new InvalidArgumentException();
    }
    
    ChangeLinkEditorPropertiesCommand command = new ChangeLinkEditorPropertiesCommand(reportDocument, newLinkEditorProperties);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
    }
    
    return command;
  }
  
  private String newProperties;
  private String oldProperties;
  private DataInterface dataInterface;
  
  private ChangeLinkEditorPropertiesCommand(ReportDocument reportDocument, String newLinkEditorProperties)
  {
    super(reportDocument, commandName);
    
    this.newProperties = newLinkEditorProperties;
    // Placeholder until prepare replaces it with the data interface's actual value.
    this.oldProperties = "";
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  protected void prepare()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    this.dataInterface = getCurrentReportDefinition().getDataInterface();
    
    CrystalAssert.assertTrue(this.dataInterface != null);
    
    // The old value is read once, in prepare, so undo restores what the interface held when the
    // command was prepared.
    this.oldProperties = this.dataInterface.getLinkEditorProperties();
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    this.dataInterface.setLinkEditorProperties(this.newProperties);
    // The flag is set on both redo and undo, so undoing this change still leaves the document
    // marked modified.
    getReportDocument().setModifiedFlag(true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    this.dataInterface.setLinkEditorProperties(this.oldProperties);
    getReportDocument().setModifiedFlag(true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}
