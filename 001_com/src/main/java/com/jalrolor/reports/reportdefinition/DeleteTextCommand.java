package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command for deleting a range of text inside a
 * {@link com.jalrolor.reports.reportdefinition.TextObject TextObject}.
 */

public class DeleteTextCommand 
  extends ChangeTextObjectCommand 
{

// Members.

  private int startPos; ///< Delete starting with this position.

  private int endPos;   ///< Delete up to this position.


// Constructors.

  /**Constructs a new DeleteTextCommand.
   */
  private DeleteTextCommand (ReportDocument doc, TextObject obj, 
      int startPos, int endPos, boolean formatting)
  {
    // Private, so every instance goes through the argument checks in create.
    super (doc, COMMAND_NAME, obj, formatting);

    this.startPos = startPos;
    this.endPos = endPos;
  } 


// ReportCommand Requirement Implements.

  private static String COMMAND_NAME = "DeleteTextCommand";

  /**
   * The logger name is the shared ReportCommand prefix plus this command's name, so it can be
   * configured together with the other commands.
   */
  private static Logger LOG =
    LogManager.getLogger ("com.jalrolor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);


  /**Creates an instance of a DeleteTextCommand.
   *
   * @param doc The ReportDocument on which to act.
   * @param textObj The TextObject to modify.
   * @param startPos The position to start deleting.
   * @param endPos The position to stop deleting.
   * @param formatting The formatting flag passed on to the base command.
   *
   * @return The new DeleteTextCommand.
   *
   * @throws InvalidArgumentException if doc or textObj is null, startPos is
   *          negative or startPos is not below endPos.
   */
  public static Command create (ReportDocument doc, TextObject textObj, 
        int startPos, int endPos, boolean formatting)
    throws CrystalException
  {
     // Creation is logged twice. The first entry, with the raw arguments, is written before
     // validation, so a rejected call still leaves it.
     if (LOG.isEnabled (logLevel))
     {
       Object [] params =
       {
     	  "textObj=" + textObj,
     	  "startPos=" + startPos,
     	  "endPos=" + endPos
       };

       CommandLogHelper.logCreateCommand (LOG, logLevel, COMMAND_NAME,
         null, true, doc, params);
     }     

     // The range must be non-empty: startPos equal to endPos, e.g. 3 and 3, is rejected. endPos is
     // not checked against the text length here.
     if ((null == doc) 
       || (null == textObj)
       || (startPos < 0)
       || (startPos >= endPos)
       )
     {
       throw new InvalidArgumentException ();
     }

     DeleteTextCommand command = new DeleteTextCommand (doc, textObj,
       startPos, endPos, formatting);

     if (LOG.isEnabled (logLevel))
     {
       CommandLogHelper.logCreateCommand (LOG, logLevel, COMMAND_NAME,
         command, false, doc, null);
     }

     return (command);
  } 

  /**Removes the text between startPos and endPos.
   */
  @Override
  protected void redo ()
    throws CrystalException 
  {
     if (LOG.isEnabled (logLevel))
     {
    	 CommandLogHelper.logPerform (LOG, logLevel, COMMAND_NAME,
       this, true, getReportDocument());     
     }

     // The base command holds the TextObject given to create, so this cast matches what was passed
     // in.
     TextObject textObject = (TextObject) getReportObject(); 
     textObject.deleteRange (startPos , endPos);

     if (LOG.isEnabled (logLevel))
     {
    	 CommandLogHelper.logPerform (LOG, logLevel, COMMAND_NAME,
       this, false, getReportDocument());
     }
   } 

}
