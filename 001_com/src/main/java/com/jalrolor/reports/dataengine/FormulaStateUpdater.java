package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.reportdefinition.IDataSource;

import java.util.Map;

/**
 * FormulaStateUpdater stores a formula state as a snapshot in a data source.
 */
public class FormulaStateUpdater
{
   /**
    * Stores a snapshot of the given formula state in the data source and applies it.
    * @param section the data source to set the state in
    * @param formulas the formula state
    */
   public static void updateState (final IDataSource section, final Map<FormulaVariable, FormulaValue> formulas)
   {
      // Builds a used-before-printing snapshot from the given values. The snapshot is installed first
      // and then applied, so restoreCapturedState works with the new snapshot.
      GlobalFormulaState newState = new GlobalFormulaState (formulas);
      SavedDataSource saved = (SavedDataSource) section;
      saved.setFormulaSnapshot (newState.takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed.USED_BEFORE_PRINTING));
      saved.restoreCapturedState();
   }

}
