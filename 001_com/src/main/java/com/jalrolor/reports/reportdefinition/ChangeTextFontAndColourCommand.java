/*
 * Builds an aggregatable, undoable command that applies a font, a colour and an int value to a
 * whole text object in one step. The constructor puts all three into a TextFontProperties holder.
 * prepareChange validates the command, then merges the requested font into the object's current
 * font and stores the result back in the holder. redo applies the holder to the object, notifies
 * listeners of a format change and marks the document modified. Undo comes from
 * ChangeTextObjectCommand, which reloads the paragraphs that prepareAggregate saved.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextFontAndColourCommand extends ChangeTextObjectCommand
{
  private static String commandName = "ChangeTextFontAndColourCommand";
  
  private static Logger logger =
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    
  /**
   * Holds the values that redo applies; prepareChange replaces its font with the merged result.
   */
  TextObject.TextFontProperties fontProperties = new TextObject.TextFontProperties();
  
  public static AggregatableChangeObjectCommand create(ReportDocument rptDoc, TextObject textObj, FontDesc fontDesc, Color colour, int characterSpacing,
    boolean bAllowUndo)
    throws InvalidArgumentException 
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] cmdParms =
        { "textObject=" + textObj, "font=" + fontDesc, "colour=" + colour, "characterSpacing=" + characterSpacing };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rptDoc, cmdParms);
    }

    // Only the four object arguments are checked for null; characterSpacing is not range-checked
    // here.
    if (rptDoc == null || textObj == null || fontDesc == null || colour == null)
    {
      throw new InvalidArgumentException();
    }

    AggregatableChangeObjectCommand cmd = new ChangeTextFontAndColourCommand(rptDoc, textObj, fontDesc, colour, characterSpacing, bAllowUndo);
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, rptDoc, null);
    }
    
    return cmd;
  }

  private ChangeTextFontAndColourCommand(ReportDocument rptDoc, TextObject textObj, FontDesc fontDesc, Color colour, int characterSpacing, boolean bAllowUndo)
  {
    super(rptDoc, commandName, textObj, bAllowUndo);
    fontProperties.setFont(fontDesc);
    fontProperties.setColour(colour);
    fontProperties.setRotation(characterSpacing);
  }
  
  
  @Override
  void prepareChange() throws CrystalException
  {
    // Runs the inherited validate() before the object's current font is read.
    super.prepareChange();
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    TextObject textObject = (TextObject)getReportObject();
    FontDesc fontDescript = textObject.getFontProperties().getFont();
    // The object's font description absorbs the requested one through mergeFrom, and redo later
    // applies that merged result rather than the caller's FontDesc. If prepareChange does not run
    // before redo, the holder still carries the request as it was given.
    fontDescript.mergeFrom(fontProperties.getFont());
    fontProperties.setFont(fontDescript);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }

  @Override
  void prepareAggregate() throws CrystalException
  {
   // Only delegates. The base class marks setup as applied and saves the paragraphs that undo
   // later reloads.
   super.prepareAggregate();
  }

  @Override
  protected void redo() throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    /* Change text font and colour. */
    TextObject textObj = (TextObject)getReportObject();
    textObj.applyFontProperties(fontProperties); 
    
    /* Notify client.  */
    ChangeObjectData objData = new ChangeObjectData( textObj );
    getReportDocument().notifyAllListeners(ChangeType.OBJECT_FORMAT_CHANGED, objData);
    
    getReportDocument().setModifiedFlag(true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }  
  
}
