/*
 * Builds an undoable command that sets one colour on a whole text object. The static create checks
 * its arguments and calls the private constructor, which keeps the colour. redo writes the colour
 * to the object, tells the document's listeners that the object's format changed, and marks the
 * document modified. Undo is inherited from ChangeTextObjectCommand: it reloads the paragraphs
 * that prepareAggregate saved, and it throws if that step has not run.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextColourCommand extends ChangeTextObjectCommand
{
  /**
   * Also the last part of the logger name, so each command logs under its own category.
   */
  private static String commandName = "ChangeTextColourCommand";
  
  private static Logger logger =
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  

  private Color color;
  
  public static Command create(ReportDocument rptDoc, TextObject textObj, Color colour, boolean bAllowUndo)
    throws InvalidArgumentException
  {
    // The arguments are logged before they are checked, so a call rejected below still appears in
    // the log.
    if (logger.isEnabled(logLevel))
    {
      Object[] cmdParms =
      { "textObject=" + textObj, "color=" + colour };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rptDoc, cmdParms);
    }

    // A single null argument fails the whole call, and no command is built.
    if (rptDoc == null || textObj == null || colour == null)
    {
      throw new InvalidArgumentException();
    }

    Command cmd = new ChangeTextColourCommand(rptDoc, textObj, colour, bAllowUndo);
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, rptDoc, null);
    }
    
    return cmd;
  }

  private ChangeTextColourCommand(ReportDocument rptDoc, TextObject textObj, Color colour, boolean bAllowUndo)
  {
    super(rptDoc, commandName, textObj, bAllowUndo);
    color = colour;
  }    

  @Override
  protected void redo() throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }

    /* Change text colour. */
    TextObject txtObj = (TextObject)getReportObject();
    txtObj.setTextColour(color);
    
    /* Notify client.  */
    getReportDocument().notifyAllListeners(ChangeType.OBJECT_FORMAT_CHANGED, new ChangeObjectData(txtObj));    
    
    /* Changes made - set modified flag.  */
    getReportDocument().setModifiedFlag(true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }    
}
