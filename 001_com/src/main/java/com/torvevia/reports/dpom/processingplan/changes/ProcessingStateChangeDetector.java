package com.torvevia.reports.dpom.processingplan.changes;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.PlatformInfo;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * ProcessingStateChangeDetector compares two ProcessingPlan objects and returns a
 * BDPStateChange describing what changed, per context and for the database fields and
 * SQL expressions in use.
 */
public final class ProcessingStateChangeDetector {
   private static final Logger LOG = Logger
         .getLogger("com.dranetor.reports.saveddata.bdpstate");

   private final PlatformInfo platformInfo = new PlatformInfo();
   private final ProcessingPlan oldPlan;
   private final Collection<Field> changedFields;
   private final ProcessingPlan newPlan;
   private BDPStateChange stateChange = null;
   private boolean databaseFieldsChanged = false;
   private Map<Integer, Set<FieldKey>> fieldKeysByContext = new HashMap<Integer, Set<FieldKey>>();

   /**
    * Creates a new ProcessingStateChangeDetector.
    * 
    * @param oldPlan The original ProcessingPlan.
    * @param newPlan The new ProcessingPlan to check for changes from oldPlan.
    * @param changedFields Field objects identified as changed by the caller.
    */
   public ProcessingStateChangeDetector(ProcessingPlan oldPlan,
         ProcessingPlan newPlan, Collection<Field> changedFields) {

      // The old plan may be null and then means everything changed; the new plan may not.
      if (newPlan == null) {
         throw new IllegalArgumentException();
      }

      this.oldPlan = oldPlan;
      this.changedFields = changedFields;
      this.newPlan = newPlan;
   }

   /**
    * Constructor not using a list of changed fields.
    * 
    * @param oldPlan The original ProcessingPlan.
    * @param newPlan The new ProcessingPlan to check for changes from the original plan.
    */
   public ProcessingStateChangeDetector(ProcessingPlan oldPlan,
         ProcessingPlan newPlan) {
      this(oldPlan, newPlan, null);
   }

   /**
    * Returns true if no context of the new plan is marked dirty and both plans are
    * equal.
    * 
    * @return boolean
    */
   private boolean isPlanUnchanged() {
      for (ContextDefinition newContext : newPlan.getContexts()) {
         // A dirty context in the new plan forces full detection even if the plans compare equal.
         if (newContext.getProcessingOptions().isAnyEnabled()) {
            return false;
         }
      }

      return oldPlan.equals(newPlan);
   }

   /**
    * Returns a BDPStateChange object indicating how the saved data for a report should be
    * updated. The result is cached after the first call.
    * 
    * @return BDPStateChange with flags indicating what changed.
    */
   public BDPStateChange detectChanges() throws DataProcessingException {
      if (stateChange != null) {
         return stateChange;
      } else if (LOG.isInfoEnabled()) {
         LOG.info("Checking for BDP processing state changes.");
      }
      // Without an old plan every context is reported changed and each gets an empty field key
      // set.
      if (oldPlan == null) {
         // Without an old plan everything is treated as changed.
         return allContextsChanged(true);
      } else if (isPlanUnchanged()) {
         return allContextsChanged(false);
      }
      List<ContextStateChange> contextStateChanges = new ArrayList<ContextStateChange>();
      // Runs before the per-context loop; its flag is passed to the BDPStateChange built at the
      // end.
      compareDatabaseFields();

      for (ContextDefinition oldContext : oldPlan.getContexts()) {
         // Matching contexts based on the context number.
         ContextDefinition newContext = newPlan.getContextDefinition(oldContext
               .getContextLevel());
         // Contexts removed in the new plan produce no entry in the result.
         if (newContext == null) {
            continue;
         }
         ContextStateChangeDetector detector = new ContextStateChangeDetector(
               oldContext, newContext);
         contextStateChanges.add(detector.detectChanges());
         // Keep track of which fields changed.
         fieldKeysByContext.put(oldContext.getContextLevel(), detector
               .getChangedFieldKeys());
      }

      // Contexts that only exist in the new plan are entirely changed.
      for (ContextDefinition newContext : newPlan.getContexts()) {
         ContextDefinition oldContext = oldPlan.getContextDefinition(newContext
               .getContextLevel());
         if (oldContext == null) {
            contextStateChanges.add(new ContextStateChange(
                  newContext.getContextLevel(), true));
            // New contexts get an empty key set, so getFieldKeys returns empty rather than null
            // for them.
            Set<FieldKey> changedFieldKeys = Collections.emptySet();
            fieldKeysByContext.put(newContext.getContextLevel(), changedFieldKeys);
         }
      }
      stateChange = new BDPStateChange(databaseFieldsChanged,
            contextStateChanges);
      if (LOG.isInfoEnabled()) {
         if (stateChange.isDatabaseFieldsChanged()) {
            LOG.info("Database fields changed");
         }
         LOG.info("Finished handling BDP processing state changes.");
      }
      return stateChange;
   }

   private BDPStateChange allContextsChanged(boolean changeState) {
      List<ContextStateChange> contextStates = new ArrayList<ContextStateChange>();
      Set<FieldKey> changedFieldKeys = Collections.emptySet();
      for (ContextDefinition newContext : newPlan.getContexts()) {
         int contextLevel = newContext.getContextLevel();
         fieldKeysByContext.put(contextLevel, changedFieldKeys);
         contextStates.add(new ContextStateChange(contextLevel,
               changeState));
      }
      this.stateChange = new BDPStateChange(changeState, contextStates);
      return stateChange;
   }

   /**
    * Returns the set of FieldKey objects that have changed for the given context, or null
    * if no changes were recorded for the context.
    * 
    * @param contextLevel int
    * @return Set of FieldKey objects
    */
   public Set<FieldKey> getFieldKeys(int contextLevel) {
      return fieldKeysByContext.get(contextLevel);
   }

   /**
    * Compares the database fields and SQL expression fields of the old and new plan.
    */
   private void compareDatabaseFields() {
      // Copies are used so that adding caller-supplied changed fields does not modify the old
      // plan's collections.
      Set<DatabaseField> oldUnmarkedDBFields = new HashSet<DatabaseField>(oldPlan
            .getDatabaseFields());
      Set<SQLExpressionField> oldUnmarkedSQLFields = new HashSet<SQLExpressionField>(
            oldPlan.getSQLExpressionFields());

      if (changedFields != null) {
         for (Field changedField : changedFields) {
            if (changedField instanceof DatabaseField) {
               // Adding changed fields to the old set makes them count as known, so a changed
               // field present in both plans is not reported here.
               oldUnmarkedDBFields.add((DatabaseField)changedField);
            } else if (changedField instanceof SQLExpressionField) {
               oldUnmarkedSQLFields.add((SQLExpressionField)changedField);
            }
         }
      }

      // More new fields than old plus changed ones means at least one is new, found without a
      // lookup; for example three new against two known.
      if (newPlan.getDatabaseFields().size() > oldUnmarkedDBFields.size()) {
         databaseFieldsChanged = true;
         return;
      }

      if (newPlan.getSQLExpressionFields().size() > oldUnmarkedSQLFields.size()) {
         databaseFieldsChanged = true;
         return;
      }

      // Only additions are detected; fields removed from the new plan leave the flag unset.
      for (DatabaseField df : newPlan.getDatabaseFields()) {
         if (!oldUnmarkedDBFields.contains(df)) {
            databaseFieldsChanged = true;
            break;
         }
      }

      if (databaseFieldsChanged) {
         return;
      }

      for (SQLExpressionField sef : newPlan.getSQLExpressionFields()) {
         if (!oldUnmarkedSQLFields.contains(sef)) {
            databaseFieldsChanged = true;
            break;
         }
      }
   }

   PlatformInfo getPlatformInfo() {
      return platformInfo;
   }
}
