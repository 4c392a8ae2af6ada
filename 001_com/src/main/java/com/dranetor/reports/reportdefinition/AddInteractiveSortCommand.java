package com.dranetor.reports.reportdefinition;

import org.apache.logging.log4j.Logger;

/**
 * This abstract class is the superclass for all commands that put information about 
 * an interactive sort into interactiveSortManager.
 * 
 */
public abstract class AddInteractiveSortCommand extends ReportCommand
{
   /**
    * Package-private constructor.
    * 
    * @param document the ReportDocument this command belongs to.
    * @param commandName the name of this command, used in log messages.
    * @param classLogger the logger of the current subclass of AddInteractiveSortCommand.
    * @param rptObjectName  The name of the ReportObject that is being sorted.
    */
   AddInteractiveSortCommand (final ReportDocument document, String commandName,
                              final Logger classLogger,
                              final String rptObjectName)
   {
      // Calls the protected ReportCommand's constructor.
      super(document, commandName);

      // The subclass's logger is used so perform and undo log under that command's own name.
      logger = classLogger;
      objectName = rptObjectName;
      // The sort manager is looked up once, when the command is built, and that same manager is
      // used for both perform and undo.
      sortManager = getReportDefinition().getInteractiveSortManager();
   }

   /**
    * Add the sort entry through interactiveSortManager.  To be defined in a 
    * specific sort case subclass.
    */
   protected abstract void addSortEntry ();

   /**
    * Passes the sort entry to the sortManager.
    */
   @Override
   protected final void perform ()
   {
      // Logs before and after the change, so a failure inside addSortEntry shows only the first
      // entry.
      if (logger.isEnabled(logLevel))
      {
         CommandLogHelper.logPerform(logger, logLevel, getCommandName(),
                                     this, true, getDocument());
      }

      addSortEntry();
      // The document is marked modified only after the entry has been added; if addSortEntry
      // throws, the flag is not set.
      getDocument().setModified(true);

      if (logger.isEnabled(logLevel))
      {
         CommandLogHelper.logPerform(logger, logLevel, getCommandName(),
                                     this, false, getDocument());
      }
   }

   /**
    * Remove the sort entry through interactiveSortManager.  To be defined in a 
    * specific sort case class.
    */
   protected abstract void removeSortEntry ();

   /**
    * Removes the sort entry through the sortManager.
    * 
    */
   @Override
   protected final void undo ()
   {
      // Undo uses the same log-before, log-after pattern as perform.
      if (logger.isEnabled(logLevel))
      {
         CommandLogHelper.logUndo(logger,
                                  logLevel,
                                  getCommandName(),
                                  this,
                                  true,
                                  getDocument());
      }

      // Undo also marks the document modified, because removing the entry changes the document
      // again.
      removeSortEntry();
      getDocument().setModified(true);

      if (logger.isEnabled(logLevel))
      {
         CommandLogHelper.logUndo(logger, logLevel,
                                  getCommandName(),
                                  this, false, getDocument());
      }
   }

   /**
    * For undo API.
    * @return The "undoable" property.
    */
   @Override
   public final boolean isUndoable ()
   {
      // This method is final, so every interactive sort command is undoable.
      return true;
   }

   /**
    * The logger dedicated to the current command.
    *  
    */
   private final Logger logger;

   /** 
    * The name of the ReportObject that is being sorted. 
    *  
    */
   final String objectName;

   /**
    * A manager class used to hold sort records.
    */
   final InteractiveSortManager sortManager;

}
