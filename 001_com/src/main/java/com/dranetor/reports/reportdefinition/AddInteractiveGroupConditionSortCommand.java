package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds information about a sort to the InteractiveSortManager for the case where the object
 * is being sorted based on a group field.  The function of this command is
 * to allow one to "un-sort" an object later.  This command, by itself, does not
 * actually cause an interactive sort...to do that use InteractiveSortCommand.
 * 
 * This class performs its own validation of the input args.
 * 
 * @see com.dranetor.reports.common.Command#perform()
 * 
 */
public final class AddInteractiveGroupConditionSortCommand extends AddInteractiveSortCommand
{
   // The name of this command.  Used in log messages.
   private static String commandName = "AddInteractiveGroupConditionSortCommand";

   /**
    * Each subclass has its own logger, named after the command, and passes it to the base class so
    * perform and undo log under that name.
    */
   private static Logger logger2 =
      LogManager.getLogger(ReportCommand.class.getName() + "." + commandName);

   /**
    * Static create() method.
    * 
    * Some pre-conditions you might expect beyond what we check here are, like...
    *  - the group must have actually existed with the same criteria when  the object was
    *    originally sorted.
    * 
    * @param document ReportDocument this command belongs to.
    * @param rptObjectName Name of report object to be sorted.
    * @param groupN The group number for which this object (already added before this
    *   command executes) will be sorted.
    * @return Command.
    */
   public static Command create (final ReportDocument document, String rptObjectName,
      int groupN)
   {
      // The log call runs before validation, so even rejected arguments are recorded.
      if (logger2.isEnabled(logLevel))
      {
         Object[] objArr = { "rptObjectName=" + rptObjectName, "groupN=" + groupN };
         CommandLogHelper.logCommand(logger2, logLevel, commandName,
            null, true, document, objArr);
      }

      // A negative group number is rejected; whether the group exists is not checked here.
      if (document == null || rptObjectName == null || groupN < 0)
         throw ExceptionFactory.invalidArgumentException("JRC99999999");

      // The object name is stored by the base class, and the group number is kept in this
      // subclass.
      AddInteractiveGroupConditionSortCommand interactiveGroupConditionSortCommand =
         new AddInteractiveGroupConditionSortCommand(document, rptObjectName, groupN);

      // A second log entry records the command that was built.
      if (logger2.isEnabled(logLevel))
      {
         CommandLogHelper.logCommand(logger2, logLevel, commandName,
            interactiveGroupConditionSortCommand, false, document, null);
      }

      return interactiveGroupConditionSortCommand;
   }

   /**
    * Private constructor.
    */
   private AddInteractiveGroupConditionSortCommand (final ReportDocument document,
      String rptObjectName, int groupN)
   {
      // Calls a constructor in AddInteractiveSortCommand.
      super(document, AddInteractiveGroupConditionSortCommand.commandName,
            AddInteractiveGroupConditionSortCommand.logger2, rptObjectName);

      // Store the groupN.
      groupIndex = groupN;
   }

   /**
    * Add the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void addSortEntry ()
   {
      // Records a group condition sort for the object, keyed by its name.
      sortManager.addGroupConditionControl(objectName, groupIndex);
   }

   /**
    * Remove the sort entry through interactiveSortManager.
    * 
    */
   @Override
   protected void removeSortEntry ()
   {
      // Undo removes the sort by object name only, whatever its kind.
      sortManager.removeSortControl(objectName);
   }

   /**
    * The group number for which this object will be sorted.
    *  
    */
   private final int groupIndex;

}
