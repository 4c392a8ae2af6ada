/*
 * Offset item for a running total that copies the definition's settings at construction so they
 * can be compared later. needsRecalculation reports true when any copied setting differs from the
 * given definition. It also reports true when a formula the total uses depends on any formula in
 * the list: its field, the field or formula of its evaluation or reset condition, or its second
 * field. The checks run in a fixed order, and each later block runs only while no earlier check
 * has hit.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.util.List;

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

  /**
   * Copies each setting that needsRecalculation compares; the offset and length start at 0.
   */
  RunningTotalFieldOffsetItem(RunningTotalFieldDefinition definition)
  {
    super(definition, 0, 0);
    this.field = definition.getField();
    this.operation = definition.getOperation();
    this.condition = definition.getEvalCondition();
    this.resetCondition = definition.getResetCondition();
    this.resetField = definition.getSecondField();
    this.mode = definition.getParameter();
    this.enabledFlag = definition.isPercentage();
  }

  public boolean needsRecalculation(RunningTotalFieldDefinition runningTotal, List formulasToRecalculate)
  {
    // Field, operation and both conditions are compared first, with a null reset field allowed on
    // either side, then mode and the percentage flag. equals is called on field, condition and
    // resetCondition, so these must be non-null. If only the operation differs, for example, the
    // result is true here and every later block is skipped.
    boolean needsRecalc = (field.equals(runningTotal.getField()) == false) || (this.operation != runningTotal.getOperation()) || (this.condition.equals(runningTotal.getEvalCondition()) == false) || (this.resetCondition.equals(runningTotal.getResetCondition()) == false) || ((this.resetField == null) && (runningTotal.getSecondField() != null)) || ((this.resetField != null) && (this.resetField.equals(runningTotal.getSecondField()) == false)) || (this.mode != runningTotal.getParameter()) || (this.enabledFlag != runningTotal.isPercentage());

    if (!needsRecalc)
    {
      // Only a formula field can depend on the listed formulas; a field of any other type leaves
      // the result false.
      FieldDefinition runningTotalDefinitionField = runningTotal.getField();
      if ((runningTotalDefinitionField != null) && 
        (runningTotalDefinitionField instanceof FormulaFieldDefinition))
      {
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)runningTotalDefinitionField;
        needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
      }
    }

    if (!needsRecalc)
    {
      RunningTotalCondition condition = runningTotal.getEvalCondition();
      // For condition type ON_FIELD_CHANGE, a null or non-formula field never triggers recalculation.
      if ((condition.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE))
      {
        FieldDefinition conditionField = condition.getField();
        if ((conditionField != null) && 
          (conditionField instanceof FormulaFieldDefinition))
        {
          FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
          needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
        }
      }

      if (needsRecalc)
      {
        return needsRecalc;
      }

      // For condition type ON_FORMULA, the field is cast without a type check, so it must be a formula
      // field or null.
      if ((condition.getConditionType() == RunningTotalCondition.ConditionType.ON_FORMULA))
      {
        FieldDefinition groupField = condition.getFormula();
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)groupField;
        needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
      }

    }

    if (!needsRecalc)
    {
      // The reset condition gets the same two checks as the evaluation condition, returning as
      // soon as the field-change check finds a dependency.
      RunningTotalCondition condition = runningTotal.getResetCondition();
      if ((condition.getConditionType() == RunningTotalCondition.ConditionType.ON_FIELD_CHANGE))
      {
        FieldDefinition conditionField = condition.getField();
        if ((conditionField != null) && 
          (conditionField instanceof FormulaFieldDefinition))
        {
          FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
          needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
        }
      }

      if (needsRecalc)
      {
        return needsRecalc;
      }

      if ((condition.getConditionType() == RunningTotalCondition.ConditionType.ON_FORMULA))
      {
        FieldDefinition groupField = condition.getFormula();
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)groupField;
        needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
      }

    }

    if (!needsRecalc)
    {
      // The last check covers the second field, and only when it is a formula.
      FieldDefinition conditionField = runningTotal.getSecondField();
      if ((null != conditionField) && 
        (conditionField instanceof FormulaFieldDefinition))
      {
        FormulaFieldDefinition fieldFormulaDef = (FormulaFieldDefinition)conditionField;
        needsRecalc = ReportState90.dependsOnAny(fieldFormulaDef, formulasToRecalculate);
      }
    }

    return needsRecalc;
  }
}
