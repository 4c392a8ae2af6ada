package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Document;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command to create a new subreport.
 */
public class NewSubreportDocumentCommand extends ReportCommand
{
    private static String commandName = "NewSubreportDocumentCommand";

    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

  private Document subreportDocument;
  private String subreportName;

  /**
   * Our constructor.  This command must be created via create
   * to ensure only valid instances of this class are created.
   */
  private NewSubreportDocumentCommand(ReportDocument document,
      String subreportName)
  {
    super(document, commandName);
    this.subreportName = subreportName;
  }

  /**
   * Creates this command.
   * @param parentDocument The parent document for this subreport
   * @param subreportName The name for the subreport.
   * @return The command.
   */
  public static Command create(ReportDocument parentDocument,
      String subreportName)
  {
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentDocument, null);
    }

    // Subreports may only be added under a root document, so a subreport cannot contain another.
    if ((parentDocument == null) || !parentDocument.isRoot())
    {
      throw new IllegalArgumentException();
    }

    // A null, empty or already used subreport name is refused, with no message.
    if ((subreportName == null) || (subreportName.length() == 0) ||
        (parentDocument.findSubReport(subreportName) != null))
    {
      throw new IllegalArgumentException();
    }

    NewSubreportDocumentCommand command = new NewSubreportDocumentCommand(parentDocument, subreportName);

    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentDocument, null);
    }

    return command;
  }

  /**
   * Executes the command.
   * <p>Opens a new child document of this command's document and
   * gives it the subreport name.
   */
  @Override
  public void execute()
  {
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
    }

    // The child is cast to ReportDocument to take the name, so openChild on this document must
    // return one.
    subreportDocument = getDocument().openChild();
    ((ReportDocument)subreportDocument).setReportName(this.subreportName);

    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    }
  }

  @Override
  public boolean isUndoable()
  {
    return true;
  }

  @Override
  public void undo()
  {
    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
    }

    // Removes the exact child made by execute; afterwards getSubreportDocument returns null.
    getDocument().removeChild(this.subreportDocument);
    this.subreportDocument = null;

    if (logger.isEnabled(logLevel))
    {
        CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }
  }
  
  /**
   * Returns the subreport document that is created with the execution of this Command.
   * @return  the subreport document, or null if not executed or undone.
   */
  public Document getSubreportDocument()
  {
      // Null before execute and after undo.
      return subreportDocument;
  }
}
