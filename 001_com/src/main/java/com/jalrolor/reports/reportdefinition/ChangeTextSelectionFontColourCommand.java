/*
 * Builds an undoable command that formats a range of characters in a text object, rather than the
 * whole object, with a font, a colour and a character spacing value. create checks the document,
 * the object and the index range. The constructor turns the font and colour into a
 * FontColourProperties holder bound to the report's font manager. redo passes that holder, the
 * spacing and the range to applyFormatToRange, then notifies listeners and marks the document
 * modified. Undo comes from ChangeTextObjectCommand, which reloads the paragraphs that
 * prepareAggregate saved.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.FontDesc;
import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeTextSelectionFontColourCommand extends ChangeTextObjectCommand
{

  private static String commandName = "ChangeTextSelectionFontColourCommand";

  private static Logger logger =
    LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    
  /**
   * Built once in the constructor; the caller may leave out either the font or the colour.
   */
  private FontColourProperties fontColourProperties ;
  /**
   * The range passed to applyFormatToRange. create guarantees that startPos is at least 0 and
   * lower than endPos.
   */
  private int startPos;
  private int endPos;
  private int characterSpacing;

  public static Command create( ReportDocument rptDoc,
                                TextObject textObject,
                                FontDesc fontDescript,
                                Color newFontColour,
                                int characterSpacing,
                                int startPos,
                                int endPos,
                                boolean bAllowUndo )
        throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] cmdParms =
      {         
        "textObject=" + textObject,
        "fontDescription=" + fontDescript,
        "fontColour=" + newFontColour,
        "characterSpacing=" + characterSpacing,
        "startPos=" + startPos,
        "endPos=" + endPos
      };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rptDoc, cmdParms);
    }
    
    // The font and colour may be null; only the document and the object are required.
    if (rptDoc == null || textObject == null)
    {
      throw new InvalidArgumentException();
    }
    
    // check start and end pos parameters.
    ChangeTextObjectCommand.ArgumentChecks.validateSelectionIndices(startPos, endPos);

    Command cmd = new ChangeTextSelectionFontColourCommand( rptDoc,
                                                  textObject,
                                                  fontDescript,
                                                  newFontColour,
                                                  characterSpacing,
                                                  startPos,
                                                  endPos,
                                                  bAllowUndo);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand( logger, logLevel, commandName, cmd, false, rptDoc, null );                                   
    }
    
    return cmd;
  }

  private ChangeTextSelectionFontColourCommand(ReportDocument rptDoc, 
                                               TextObject textObject,
                                               FontDesc fontDescript,
                                               Color newFontColour,
                                               int characterSpacing,
                                               int startPos,
                                               int endPos,
                                               boolean bAllowUndo)
  {
  	super(rptDoc, commandName, textObject, bAllowUndo);
    
    // With no font, the holder is built from the font manager alone and takes the colour only if
    // one was given.
    if(fontDescript == null)
    {
      this.fontColourProperties = new FontColourProperties(rptDoc.getReportDefinition().getFontManager() );    
      
      if( newFontColour != null )
      {
        this.fontColourProperties.setColour( newFontColour );
      }
    }
    else
    {
      FontManager fontManager = rptDoc.getReportDefinition().getFontManager();
        // A given font is mapped to the manager's logical font, and the colour is passed along
        // even when it is null.
        this.fontColourProperties = new FontColourProperties( fontManager, fontManager.getLogicalFont( fontDescript ), newFontColour );        
    }
    
    this.startPos = startPos;
    this.endPos = endPos;
    this.characterSpacing = characterSpacing;
    
  }

  @Override
  protected void redo() throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    // change the font and text selection properties of the object
    TextObject textObject = (TextObject)this.getReportObject();
    // The range and the spacing go to the object in one call, and every redo uses the same holder.
    textObject.applyFormatToRange(fontColourProperties, characterSpacing, startPos, endPos);
    
    getReportDocument().notifyAllListeners( ChangeType.OBJECT_FORMAT_CHANGED, 
                                            new ChangeObjectData( textObject ) );
                                            
    // Marked modified only after listeners have been told of the format change.
    getReportDocument().setModifiedFlag(true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}
