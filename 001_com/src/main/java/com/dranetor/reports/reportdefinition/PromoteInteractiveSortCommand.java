/*
 * Makes an existing interactive sort field the active sort with a chosen direction, as an undoable
 * report command. create validates the arguments and looks up both the field's sort info and the
 * sort currently active at the same group position; the private constructor stores these. perform
 * promotes the field, and undo promotes the stored neighbour with that neighbour's direction; both
 * mark the document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.enums.SortDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PromoteInteractiveSortCommand extends ReportCommand {

   private static String commandName = "PromoteInteractiveSortCommand"; //$NON-NLS-1$

   /**
    * The logger name is ReportCommand's class name followed by this command's name.
    */
   private static Logger log = LogManager.getLogger(ReportCommand.class.getName() + '.' + commandName);

   private final InteractiveSortManager.InteractiveSortInfo sortInfo;

   private final SortDirection direction;

   /**
    * Captured in create before any change is made; undo promotes it again with the direction it
    * reports at undo time.
    */
   private final InteractiveSortManager.InteractiveSortInfo neighborSortInfo;

   private final InteractiveSortManager sortManager;

   /**
    * 
    * @param document
    * @param key
    *           The sort field key
    * @param direction
    *           The sort order
    * @return command
    */
   public static Command create(ReportDocument document, InteractiveSortManager.SortFieldKey key, SortDirection direction) {
      // The request is logged before validation, so rejected calls are logged too.
      if (log.isEnabled(logLevel)) {
         Object[] params = {"newSortInfo=" + key, "newDirection=" + direction};
         CommandLogHelper.logCommand(log, logLevel, commandName, null, true, document, params);
      }

      if (document == null || key == null || direction == null) {
         throw ExceptionFactory.invalidArgumentException("JRC99999999");
      }
      // Only ascending or descending order is accepted; any other SortDirection constant is
      // rejected.
      if (direction != SortDirection.ascendingOrder && direction != SortDirection.descendingOrder) {
         throw ExceptionFactory.invalidArgumentException("JRC99999999");
      }
      InteractiveSortManager manager = document.getReportDefinition().getInteractiveSortManager();
      InteractiveSortManager.InteractiveSortInfo newSortInfo = manager.getSortInfo(key);
      // A key that the document's sort manager does not know is rejected as an invalid argument.
      if (newSortInfo == null) {
         throw ExceptionFactory.invalidArgumentException("JRC99999999");
      }

      // The neighbour is the sort now active at the same position (the record sort, group -1, or
      // the field's group). A field without a neighbour is rejected, since undo needs one to
      // restore.
      InteractiveSortManager.InteractiveSortInfo neighbourSortInfo = manager.getSortInfo(newSortInfo.getGroupN());
      if (neighbourSortInfo == null) {
         throw ExceptionFactory.invalidArgumentException("JRC99999999");
      }

      PromoteInteractiveSortCommand result = new PromoteInteractiveSortCommand(document, newSortInfo, direction,
            neighbourSortInfo);

      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logCommand(log, logLevel, commandName, result, false, document, null);
      }
      return result;
   }

   private PromoteInteractiveSortCommand(ReportDocument document,
                                         InteractiveSortManager.InteractiveSortInfo sortInfo,
                                         SortDirection direction,
                                         InteractiveSortManager.InteractiveSortInfo neighborSortInfo) {
      super(document, commandName);
      this.sortInfo = sortInfo;
      this.direction = direction;
      this.neighborSortInfo = neighborSortInfo;
      // The manager is looked up once here and reused by perform and undo.
      sortManager = getReportDefinition().getInteractiveSortManager();
   }

   /**
    * Promotes the sort field with the new direction and marks the document as changed.
    */
   @Override
   protected void perform() {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, getDescription(), this, true, getReportDocument());
      }

      // Promotes by the stored sort field key with the direction chosen in create.
      sortManager.promote(sortInfo.getSortFieldKey(), direction);
      getReportDocument().setModified(true);

      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logPerform(log, logLevel, getDescription(), this, false, getReportDocument());
      }
   }

   @Override
   protected void undo() {
      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, getDescription(), this, true, getReportDocument());
      }

      // The sort that was active before is restored by promoting it again, not by reversing the
      // earlier promotion.
      sortManager.promote(neighborSortInfo.getSortFieldKey(), neighborSortInfo.getDirection());
      getReportDocument().setModified(true);

      if (log.isEnabled(logLevel)) {
         CommandLogHelper.logUndo(log, logLevel, getDescription(), this, false, getReportDocument());
      }
   }

   @Override
   public boolean isUndoable() {
      return true;
   }

}
