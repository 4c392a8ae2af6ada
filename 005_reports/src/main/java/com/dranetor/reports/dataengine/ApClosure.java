/*
 * Resolves each formula operand to its current value by passing it to the owning DataProcessor's
 * value resolver. A FormatException is logged and rethrown as a FormulaException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FieldFormulaHandler;

class ApClosure extends FieldFormulaHandler {
   
   private final DataProcessor owner;
   
   ApClosure(DataProcessor group) throws FormulaException {
      this.owner = group;
   }
   
   public FormulaValue getCurValue(OperandField operandField) throws FormulaException {
      try {
         // Operands reaching here must be CellValue instances, because the cast is not preceded by
         // a type check.
         return (FormulaValue)this.owner.valueResolver.resolve((CellValue) operandField, true, null);
      } catch (FormatException ex) {
         DataProcessor.log.error("Failed to fetch group name: failed to fetch field value", ex);
         throw new FormulaException(ex);
      }
   }
}
