/*
 * Builds an undoable command that sets the alignment of a whole text object. create rejects any
 * null argument, the private constructor keeps the AlignmentType, and redo writes it to the object
 * through setAlignment. Validation, paragraph saving and undo are inherited from
 * ChangeTextObjectCommand, whose undo reloads the paragraphs saved in prepareAggregate.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextObjectAlignmentCommand extends ChangeTextObjectCommand
{
  private static String commandName = "ChangeTextObjectAlignmentCommand";
  
  private static Logger logger =
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  
  private AlignmentType alignment;
  
  public static Command create(ReportDocument rptDoc, TextObject textObj, AlignmentType align, boolean bAllowUndo)
    throws CrystalException
  {
    // Logging happens before the null check, so rejected calls are still recorded.
    if (logger.isEnabled(logLevel))
    {
      Object[] cmdParms =
      { "textObject=" + textObj, "alignment=" + align };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rptDoc, cmdParms);
    }

    // Every argument except bAllowUndo is an object and must be non-null.
    if (rptDoc == null || textObj == null || align == null)
    {
      throw new InvalidArgumentException();
    }

    Command cmd = new ChangeTextObjectAlignmentCommand(rptDoc, textObj, align, bAllowUndo);
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, rptDoc, null);
    }
    
    return cmd;
  }

  private ChangeTextObjectAlignmentCommand(ReportDocument rptDoc, TextObject textObj, AlignmentType align, boolean bAllowUndo)
  {
    super(rptDoc, commandName, textObj, bAllowUndo);
    alignment = align;
  }  

  @Override
  protected void redo() throws CrystalException 
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
 
    /* Change text object alignment. */
    TextObject txtObj = (TextObject)getReportObject();
    txtObj.setAlignment(alignment);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }   
}
