/*
 * Builds an aggregatable command that sets three display options of a text object: two flags and a
 * maximum line count. It extends AggregatableChangeObjectCommand directly, so undo restores three
 * saved scalar values instead of reloading saved paragraphs. create checks the arguments and
 * validates the command. prepareAggregate records the object's current values, redo writes the
 * requested ones, and undo writes the recorded ones back. prepareAggregate therefore has to run
 * before undo; otherwise undo writes the field defaults false, false and 0.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextObjectPropertiesCommand extends AggregatableChangeObjectCommand
{

  private static String commandName = "ChangeTextObjectPropertiesCommand";

  private static Logger logger =
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

  /**
   * Each saved field pairs with the requested field below it. prepareAggregate fills the saved
   * field and undo reads it; the constructor sets the requested field and redo reads it.
   */
  private boolean savedSuppressIfDuplicate; 
  private boolean suppressIfDuplicate;
  private boolean savedSuppressEmbeddedBlankLines;
  private boolean suppressEmbeddedBlankLines;
  private int savedMaxLineCount; 
  private int maxLineCount;
  
  // this command can be created by calling the create method.
  private ChangeTextObjectPropertiesCommand(ReportDocument rptDoc, 
                                            TextObject textObject, 
                                            boolean bySuppressIfDuplicate,
                                            boolean suppressEmbeddedFieldBlankLines,
                                            int byMaxLineCount,
                                            boolean bAllowUndo)
  {
    super(rptDoc, commandName, textObject, bAllowUndo);
    suppressIfDuplicate = bySuppressIfDuplicate;
    suppressEmbeddedBlankLines = suppressEmbeddedFieldBlankLines;
    maxLineCount = byMaxLineCount;
  }

  public static AggregatableChangeObjectCommand create(ReportDocument rptDoc, 
                                 TextObject textObject, 
                                 boolean bySuppressIfDuplicate,
                                 boolean suppressEmbeddedBlankLines,
                                 int byMaxLineCount,
                                 boolean bAllowUndo) throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] cmdParms =
      { "textObj=" + textObject,
        "suppressIfDuplicate=" + bySuppressIfDuplicate,
        "suppressEmbeddedFieldBlankLines=" + suppressEmbeddedBlankLines,
        "maxLineCount=" + byMaxLineCount};
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rptDoc, cmdParms);
    }
    
    // A negative maximum line count is rejected. Zero passes this check, as does any combination
    // of the two flags.
    if (rptDoc == null || textObject == null || byMaxLineCount < 0)
    {
      throw new InvalidArgumentException();
    }
    
    AggregatableChangeObjectCommand cmd = new ChangeTextObjectPropertiesCommand(rptDoc,
                                                     textObject,
                                                     bySuppressIfDuplicate,
                                                     suppressEmbeddedBlankLines,
                                                     byMaxLineCount,
                                                     bAllowUndo);
    // Unlike the other text commands, the command is validated during creation, against the
    // object as it is when the command is created.
    cmd.validate();
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, rptDoc, null);
    }
    
    return cmd;
  }

  /**
   * Nothing is prepared here because there is no paragraph snapshot. The only state undo needs is
   * taken in prepareAggregate.
   */
  @Override
  void prepareChange()
  {
    // do nothing
  }

  @Override
  void prepareAggregate() throws CrystalException
  {
    // Logged setup start and end bracket the snapshot so it can be matched with later redo and
    // undo entries.
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel,commandName, this, true, getReportDocument());
    }
    
    // TextObject keeps the three values under the names canGrow, canShrink and maxLines: its
    // record stores them where the com.dranetor TextObject stores suppressDuplicate,
    // suppressEmbeddedLine and maxLineCount.
    TextObject textObject = (TextObject)getReportObject();
    savedSuppressIfDuplicate = textObject.isCanGrow();
    savedSuppressEmbeddedBlankLines = textObject.isCanShrink();
    savedMaxLineCount = textObject.getMaxLines();
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel,commandName, this, false, getReportDocument());
    }
  }

  @Override
  protected void redo() throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
   
    TextObject textObject = (TextObject)getReportObject();
    // The values are applied as stored, with no further check here; the checks ran in create.
    textObject.setCanGrow(suppressIfDuplicate);
    textObject.setCanShrink(suppressEmbeddedBlankLines);
    textObject.setMaxLines(maxLineCount);

    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }

  @Override
  protected void undo() throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    TextObject textObject = (TextObject)getReportObject();
    // Restores exactly what prepareAggregate read. For example, if the object had maxLines 3
    // before a redo with 5, undo sets it back to 3.
    textObject.setCanGrow(savedSuppressIfDuplicate);
    textObject.setCanShrink(savedSuppressEmbeddedBlankLines);
    textObject.setMaxLines(savedMaxLineCount);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}
