/*
 * Undoable base for commands on one report section, where each subclass supplies getSection. The
 * helpers save that section's connections and restore them later. collectEntries reads each
 * connection of the section into a TargetEntry list. applyEntries walks that list and recreates
 * any link that is no longer there. Collect must run before apply, or there is nothing to restore.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAreaCommand extends ReportDefinitionCommand {
   /**
    * Section that collectEntries and applyEntries use when they are given a negative index; it
    * starts at -1 until a subclass sets it.
    */
   protected int sectionIndex;
   /**
    * Holds TargetEntry items, which collectEntries appends to and applyEntries reads in list
    * order.
    */
   protected List entries;

   protected BaseAreaCommand(ReportDocument reportdocument, String string) {
      super(reportdocument, string);
      sectionIndex = -1;
      entries = new ArrayList();
   }

   public boolean isUndoable() {
      return true;
   }

   protected abstract BlockBase getSection(int i);

   /**
    * Remembers every connection of the section so that it can be restored later.
    */
   protected void collectEntries(int i) {
      ReportDefinition definition = getReportDefinition();
      if (i < 0)
         i = sectionIndex;
      BlockBase blockbase = getSection(i);
      for (int index = 0; index < blockbase.getConnectionCount(); index++) {
         Connection connection = blockbase.getConnection(index);
         ConnectionTarget connectiontarget = connection.getTarget();
         Connector.ConnectionState connectionstate = connection.getState();
         // The target is stored as the definition's SpacingSpec rather than as the target object,
         // and applyEntries turns it back into a target through resolveTarget.
         SpacingSpec spacingspec = definition.getSpacingSpec(connectiontarget);
         TargetEntry targetentry = new TargetEntry(spacingspec,
               connectionstate);
         entries.add(targetentry);
      }
   }

   /**
    * Reconnects the remembered targets to the section where they are not connected yet.
    */
   protected void applyEntries(int i) {
      ReportDefinition definition = getReportDefinition();
      if (i < 0)
         i = sectionIndex;
      BlockBase blockbase = getSection(i);
      for (int index = 0; index < entries.size(); index++) {
         TargetEntry targetentry = (TargetEntry) entries.get(index);
         ConnectionTarget connectiontarget = definition
               .resolveTarget(targetentry.getTarget());
         Connector.ConnectionState connectionstate = targetentry.getFormat();
         // A target that already connects to the section is skipped, so a repeated apply does not
         // add a second link.
         if (connectiontarget.getConnectionTo(blockbase) == null)
            new Connection(connectiontarget, connectionstate, blockbase, 0, 0);
      }
   }

   protected static class TargetEntry {
      private SpacingSpec target;
      private Connector.ConnectionState format;

      public SpacingSpec getTarget() {
         return target;
      }

      public Connector.ConnectionState getFormat() {
         return format;
      }

      public TargetEntry(SpacingSpec spacingspec, Connector.ConnectionState connectionstate) {
         target = spacingspec;
         format = connectionstate;
      }
   }
}
