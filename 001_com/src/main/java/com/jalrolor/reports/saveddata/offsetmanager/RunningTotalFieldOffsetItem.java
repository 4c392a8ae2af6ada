package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.util.List;

/**
 * Snapshot of a running total definition, taken when the item is built, used to detect changes
 * that require recalculation.
 */
public class RunningTotalFieldOffsetItem extends FieldOffsetItem
{
  private FieldDefinition field = null;
  private SummaryOperation operation = null;
  private FieldDefinition resetField = null;
  private int mode = 0;
  private RunningTotalCondition condition = null;
  private RunningTotalCondition resetCondition = null;
  private boolean enabledFlag = false;

  private RunningTotalFieldOffsetItem()
  {
  }

  RunningTotalFieldOffsetItem(RunningTotalFieldDefinition definition)
  {
    super(definition, 0, 0);
    this.field = definition.jM();
    this.operation = definition.jS();
    this.condition = definition.jY();
    this.resetCondition = definition.jW();
    this.resetField = definition.jV();
    this.mode = definition.jT();
    this.enabledFlag = definition.jU();
  }

  /**
   * Returns true if any snapshotted setting differs from runningTotal, or if a formula it depends
   * on is in formulasToRecalculate.
   */
  public boolean needsRecalculation(RunningTotalFieldDefinition runningTotal, List formulasToRecalculate)
  {
    // field, condition and resetCondition must be non-null here or equals throws; resetField may
    // be null on either side.
    boolean needsRecalc = (field.equals(runningTotal.jM()) == false) || (this.operation != runningTotal.jS()) || (this.condition.equals(runningTotal.jY()) == false) || (this.resetCondition.equals(runningTotal.jW()) == false) || ((this.resetField == null) && (runningTotal.jV() != null)) || ((this.resetField != null) && (this.resetField.equals(runningTotal.jV()) == false)) || (this.mode != runningTotal.jT()) || (this.enabledFlag != runningTotal.jU());

    if (!needsRecalc)
    {
      FieldDefinition runningTotalDefinitionField = runningTotal.jM();
      if ((runningTotalDefinitionField != null) && 
        (runningTotalDefinitionField instanceof FormulaFieldDefinition))
      {
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)runningTotalDefinitionField;
        // The summarized field only matters when it is a formula.
        needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
      }
    }

    if (!needsRecalc)
    {
      RunningTotalCondition condition = runningTotal.jY();
      // For condition type a, a null or non-formula field never triggers recalculation.
      if ((condition.iu() == RunningTotalCondition.ConditionType.a))
      {
        FieldDefinition conditionField = condition.it();
        if ((conditionField != null) && 
          (conditionField instanceof FormulaFieldDefinition))
        {
          FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
          needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
        }
      }

      if (needsRecalc)
      {
        return needsRecalc;
      }

      // For condition type byte_, the field is cast without a type check, so it must be a formula
      // field or null.
      if ((condition.iu() == RunningTotalCondition.ConditionType.byte_))
      {
        FieldDefinition groupField = condition.it();
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)groupField;
        needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
      }

    }

    // The reset condition gets the same two checks as the evaluate condition.
    if (!needsRecalc)
    {
      RunningTotalCondition condition = runningTotal.jW();
      if ((condition.iu() == RunningTotalCondition.ConditionType.a))
      {
        FieldDefinition conditionField = condition.it();
        if ((conditionField != null) && 
          (conditionField instanceof FormulaFieldDefinition))
        {
          FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
          needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
        }
      }

      if (needsRecalc)
      {
        return needsRecalc;
      }

      if ((condition.iu() == RunningTotalCondition.ConditionType.byte_))
      {
        FieldDefinition groupField = condition.it();
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)groupField;
        needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
      }

    }

    // Finally the reset field, if it is a formula.
    if (!needsRecalc)
    {
      FieldDefinition conditionField = runningTotal.jV();
      if ((null != conditionField) && 
        (conditionField instanceof FormulaFieldDefinition))
      {
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
        needsRecalc = ReportState90.a(fieldFormulaDef, formulasToRecalculate);
      }
    }

    return needsRecalc;
  }
}
