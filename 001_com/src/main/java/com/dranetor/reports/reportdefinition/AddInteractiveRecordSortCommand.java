package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds information about a sort to the InteractiveSortManager for the case where the object
 * is being sorted based on an entry in the records section.  The function of this command is
 * to allow one to "un-sort" an object later.  This command, by itself, does not
 * actually cause an interactive sort...to do that use InteractiveSortCommand.
 * 
 * This class performs its own validation of the input args.
 * 
 * @see com.dranetor.reports.common.Command#perform()
 * 
 */
public final class AddInteractiveRecordSortCommand extends AddInteractiveSortCommand
{
   // The name of this command.  Used in log messages.
   private static String commandName = "AddInteractiveRecordSortCommand";

   /**
    * A logger per command, passed to the base class so perform and undo log under this command's
    * name.
    */
   private static Logger logger4 =
      LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);

   /**
    * Static create() method.
    * 
    * Some pre-conditions you might expect beyond what we check here are, like...
    * - the summary must have actually existed when the object was originally sorted.
    * 
    * @param document ReportDocument this command belongs to.
    * @param rptObjectName Name of report object to be sorted.
    * @param recordSortIndex position of the record sort (in the records area) by
    *   which we are sorting the object.
    * @return Command created.
    */
   public static Command create (final ReportDocument document,
                                 String rptObjectName,
                                 int recordSortIndex)
   {
      // Arguments are logged before validation, so rejected calls are recorded too.
      if (logger4.isEnabled(logLevel))
      {
         Object[] p_objParams = { "rptObjectName=" + rptObjectName,
                                  "recordSortIndex=" + recordSortIndex };
         CommandLogHelper.logCommand(logger4, logLevel, commandName,
                                     null, true, document, p_objParams);
      }

      // Null arguments and negative indexes are rejected; an index past the last record sort is
      // not checked here.
      if (document == null || rptObjectName == null || recordSortIndex < 0)
         throw ExceptionFactory.invalidArgumentException("JRC99999999");

      // The record sort index is stored in this subclass, and the object name in the base class.
      AddInteractiveRecordSortCommand cmdAddRecordSort =
         new AddInteractiveRecordSortCommand(document,
                                             rptObjectName,
                                             recordSortIndex);

      // Logs the command that was built.
      if (logger4.isEnabled(logLevel))
      {
         CommandLogHelper.logCommand(logger4, logLevel, commandName,
                                     cmdAddRecordSort, false, document, null);
      }

      return cmdAddRecordSort;
   }

   /**
    * Private constructor.
    */
   private AddInteractiveRecordSortCommand (final ReportDocument document,
                                            String rptObjectName,
                                            int recordSortIndex)
   {
      // Calls a constructor in AddInteractiveSortCommand.
      super(document, AddInteractiveRecordSortCommand.commandName,
            AddInteractiveRecordSortCommand.logger4,
            rptObjectName);

      // Store the record sort index we sort by.
      this.recordSortIndex = recordSortIndex;
   }

   /**
    * Add the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void addSortEntry ()
   {
      // Records that the object is sorted by the record sort at this index.
      sortManager.addRecordSortControl(objectName, recordSortIndex);
   }

   /**
    * Remove the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void removeSortEntry ()
   {
      // Undo removes the sort entry by object name only.
      sortManager.removeSortControl(objectName);
   }

   /**
    * The index of the record sort by which this object will be sorted.
    */
   private final int recordSortIndex;

}
