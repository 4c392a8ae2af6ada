/*
 * Supplies current field values to formulas by passing each operand to the owning engine's field
 * value source, with this context as the evaluation context.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.NullReportFormulaContext;

class KClosure extends NullReportFormulaContext {
   private final DataEngineCore owner;

   KClosure(DataEngineCore engine, ReportDefinition report) throws FormulaException {
      super(report);
      this.owner = engine;
   }

   public FormulaValue getCurValue(OperandField field) throws FormulaException {
      try {
         // The cast expects a FieldDefinition2, and any other operand raises ClassCastException. A
         // ChangeException is logged and rethrown as FormulaException, so callers see only formula
         // errors.
         return (FormulaValue)this.owner.fieldValueSource.getValue((FieldDefinition2)field, true, this);
      } catch (ChangeException e) {
         DataEngineCore.log.error("Failed to fetch group name: failed to fetch field value for " + field, e);
         throw new FormulaException(e);
      }
   }
}
