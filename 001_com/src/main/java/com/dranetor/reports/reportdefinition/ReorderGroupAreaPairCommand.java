package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command can re-order the pairs of Group Header / Group Footer
 * areas (AreaPairs in the form model).  We try to use a completely generic
 * re-ordering operation.
 *
 * It reorders them based on a list of object descriptions.  The pairs do
 * not need to follow any convention.  The only requirement is that
 * <em> the passed in list of groups must be of the same size as the actual
 * list of groups</em>.  If you don't provide the exact number of pairs,
 * this command will throw an exception.
 *
 */
public class ReorderGroupAreaPairCommand extends ReportCommand
{
   /**
    * The command name
    */
   private static final String commandName = "ReorderGroupAreaPairCommand";

   /**
    * ReorderGroupAreaPairCommand is undoable
    * @return true
    */
   @Override
   public boolean isUndoable()
   {
      return true;
   }

   private static Logger log = LogManager.getLogger(
      "com.dranetor.reports.reportdefinition.ReportCommand." + ReorderGroupAreaPairCommand.commandName);

   /**
    * Reorders the group areas in the property definitions
    *
    * @param targetOwner the report to reorder
    * @param groupAreaPairs the new ordering
    *
    * @return the command.
    * @exception IllegalArgumentException thrown if the new ordering does not match the report's group area pairs
    */
   public static ReportCommand create(ReportDocument targetOwner,
                                      List<AreaPair.GroupAreaPair> groupAreaPairs)
   {

      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         String loggingText = "groupAreaPairList=" + CommandLogHelper.collectionToString(groupAreaPairs);
         Object[] otherInputs = {loggingText};
         CommandLogHelper.logCommand(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   null, true, targetOwner, otherInputs);
      }

      // Null checks are assert-only and come after the first log call, which already uses both
      // arguments.
      assert targetOwner != null && groupAreaPairs != null;
      ReorderGroupAreaPairCommand command = new ReorderGroupAreaPairCommand(targetOwner, groupAreaPairs);

      // validation will throw exception if problems encountered
      command.validatePairs();

      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logCommand(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   command, false, targetOwner, null);
      }

      return command;
   }

   /**
    * Constructor.
    *
    * @param targetOwner the report to reorder
    * @param groupAreaPairs the new ordering
    */
   private ReorderGroupAreaPairCommand(ReportDocument targetOwner,
                                       List<AreaPair.GroupAreaPair> groupAreaPairs)
   {
      super(targetOwner, ReorderGroupAreaPairCommand.commandName);

      // save new structure, copying to disconnect from caller
      this.requestedPairs = new ArrayList<AreaPair.GroupAreaPair>(groupAreaPairs);
   }


   /**
    * The list of group header/group footer pairs.
    */
   private final List<AreaPair.GroupAreaPair> requestedPairs;


   /**
    * Validates whether the groupAreaPairs list
    * matches the AreaPairs in the reports.
    */
   private void validatePairs()
   {
      // do some size consistency checks.
      if (this.requestedPairs.size() != ReportHelper.getGroupAreaPairs(this.getReportDefinition()).size())
      {
         throw new IllegalArgumentException();
      }
      else
      {
         // all of the pairs must exist in the list to be reordered
         List<AreaPair.GroupAreaPair> existingPairs = ReportHelper.getGroupAreaPairs(this.getReportDefinition());
         // Size equality plus containing every existing pair makes the request a permutation when
         // pairs are distinct; a duplicate could still pass if two existing pairs are equal.
         if (!this.requestedPairs.containsAll(existingPairs))
         {
            throw new IllegalArgumentException();
         }
      }
   }

   /**
    * The indexes of the new ordering of pairs of the form p[j] = i when
    * areaPair_i is in the j'th location.  This is because you can create
    * the group pair list, copy it, reorder that copy, and then compute the
    * indexes to get back to the original order.
    */
   private int[] newIndices;


   /**
    * Computes the indexes of the new ordering of pairs of the
    * form p[j] = i when areaPair_i is in the j'th location.
    */
   @Override
   protected void setup()
   {
      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logSetup(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, true, getDocument());
      }

      // as a safety measure, validate that we're not adding/removing/changing the
      // groups
      this.validatePairs();

      // Get a copy of the group list, which is not rooted to the owner (meaning
      // we can reshuffle it all we want and it won't happen to the model)
      ReportDefinitionModel ownerReport = this.getReportDefinition();
      // A separate list, so reordering or searching it cannot change the model.
      List<AreaPair.GroupAreaPair> copy = new ArrayList<>();

      for (AreaPair.GroupAreaPair areaPair : ReportHelper.getGroupAreaPairs(ownerReport))
      {
         copy.add(areaPair);
      }

      assert copy.size() == this.requestedPairs.size();

      // one index per pair
      this.newIndices = new int[this.requestedPairs.size()];

      // go through the NEW ORDERING of pairs, and find each isolated pair
      // inside the original order
      for (int i = 0; i < this.requestedPairs.size(); i++)
      {
         // get the index of the thing in the new position
         AreaPair.GroupAreaPair structureAtI = this.requestedPairs.get(i);
         // indexOf uses equals, so each requested pair must equal exactly one existing pair; an
         // unmatched pair would give -1.
         int indexInOriginalOrder = copy.indexOf(structureAtI);
         this.newIndices[i] = indexInOriginalOrder;
      }

      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logSetup(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, false, getDocument());
      }
   }

   /**
    * Change the ordering of the group pairs according to our copied in, validated list.
    */

   @Override
   protected void perform()
   {
      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logPerform(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, true, getDocument());
      }

      ReportDefinitionModel model = this.getReportDefinition();

      // use the new indexes to find each original object in its new location
      List<AreaPair.GroupAreaPair> originals = ReportHelper.getGroupAreaPairs(model);
      AreaPair[] newOrder = new AreaPair[originals.size()];
      for (int i = 0; i < originals.size(); i++)
      {
         // Using [2,0,1] on [A,B,C] gives [C,A,B].
         newOrder[i] = originals.get(this.newIndices[i]);
      }

      // reattach all of the areas
      model.reorderGroupAreaPairs(newOrder);

      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logPerform(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, false, getDocument());
      }
   }

   /**
    * Change the ordering of the group pairs back to the order we remembered from captureState
    */
   @Override
   protected void undo()
   {
      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logUndo(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, true, getDocument());
      }

      ReportDefinitionModel model = this.getReportDefinition();

      List<AreaPair.GroupAreaPair> originals = ReportHelper.getGroupAreaPairs(model);
      AreaPair[] newOrder = new AreaPair[originals.size()];
      for (int i = 0; i < originals.size(); i++)
      {
         AreaPair.GroupAreaPair objectToMove = originals.get(i);
         // The inverse of apply: the pair now at i goes back to position newIndices[i]; [C,A,B]
         // with [2,0,1] returns [A,B,C].
         newOrder[this.newIndices[i]] = objectToMove;
      }
      // reattach all of the areas
      model.reorderGroupAreaPairs(newOrder);



      if (ReorderGroupAreaPairCommand.log.isEnabled(ReorderGroupAreaPairCommand.logLevel))
      {
         CommandLogHelper.logUndo(ReorderGroupAreaPairCommand.log, ReorderGroupAreaPairCommand.logLevel, ReorderGroupAreaPairCommand.commandName,
                   this, false, getDocument());
      }

   }
}
