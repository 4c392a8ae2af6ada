package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds information about a sort to the InteractiveSortManager for the case where the object
 * is being sorted based on a sort of a summary in a group.  The function of this command is
 * to allow one to "un-sort" an object later.  This command, by itself, does not
 * actually cause an interactive sort...to do that use InteractiveSortCommand.
 * 
 * This class performs its own validation of the input args.
 * 
 * @see com.dranetor.reports.common.Command#perform()
 * 
 */
public final class AddInteractiveGroupSummarySortCommand extends AddInteractiveSortCommand
{
   // The name of this command.  Used in log messages.
   private static String commandName = "AddInteractiveGroupSummarySortCommand";

   /**
    * A logger per command, passed to the base class so perform and undo log under this command's
    * name.
    */
   private static Logger logger3 =
      LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);

   /**
    * Static create() method.
    * 
    * Some pre-conditions you might expect beyond what we check here are, like...
    * - the summary must have actually existed with the same criteria when the object
    *   was originally sorted.
    * - the summary must belong to a group level.
    * 
    * @param document ReportDocument this command belongs to.
    * @param rptObjectName Name of report object to be sorted.
    * @param summarySortIndex SummarySort index inside the group for which this object will
    *   be sorted.
    * @return Command.
    */
   public static Command create (final ReportDocument document,
                                 String rptObjectName,
                                 int summarySortIndex)
   {
      // Arguments are logged before validation, so invalid calls are also recorded.
      if (logger3.isEnabled(logLevel))
      {
         Object[] p_objParams = { "rptObjectName=" + rptObjectName,
                                  "groupSummarySortIndex=" + summarySortIndex };
         CommandLogHelper.logCommand(logger3, logLevel, commandName,
                                     null, true, document, p_objParams);
      }

      // Only null arguments and negative indexes are rejected; whether the summary sort exists or
      // belongs to a group level is not checked here.
      if (document == null || rptObjectName == null || summarySortIndex < 0)
         throw ExceptionFactory.invalidArgumentException("JRC99999999");

      // The constructor is private, so every instance has passed the checks above.
      AddInteractiveGroupSummarySortCommand cmdAddSummarySort =
         new AddInteractiveGroupSummarySortCommand(document,
                                                   rptObjectName,
                                                   summarySortIndex);

      // Logs the command once it has been built.
      if (logger3.isEnabled(logLevel))
      {
         CommandLogHelper.logCommand(logger3, logLevel, commandName,
                                     cmdAddSummarySort, false, document, null);
      }

      return cmdAddSummarySort;
   }

   /**
    * Private constructor.
    */
   private AddInteractiveGroupSummarySortCommand (final ReportDocument document,
                                                  String rptObjectName,
                                                  int summarySortIndex)
   {
      // Calls a constructor in AddInteractiveSortCommand.
      super(document, AddInteractiveGroupSummarySortCommand.commandName,
            AddInteractiveGroupSummarySortCommand.logger3,
            rptObjectName);

      // Store the summary sort index we sort by.
      this.summarySortIndex = summarySortIndex;
   }

   /**
    * Add the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void addSortEntry ()
   {
      // Records that the object is sorted by the summary sort at this index within its group.
      sortManager.addGroupSummaryControl(objectName, summarySortIndex);
   }

   /**
    * Remove the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void removeSortEntry ()
   {
      // Undo removes every sort entry for this object name, not just the group summary one.
      sortManager.removeSortControl(objectName);
   }

   /**
    * The summary sort index for which this object will be sorted.
    *  
    */
   private final int summarySortIndex;
}
