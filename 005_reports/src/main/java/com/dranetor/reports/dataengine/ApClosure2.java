/*
 * Resolves operands for formulas that may only read constant fields. Each operand must be a
 * CellValue with a known value type. The owning DataProcessor's evaluation-type table must mark it
 * CONSTANT, and its value then comes from the owner's constant store. A failed check raises an
 * assertion and yields null. Global formula state and the print date-time are also taken from the
 * owner.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.EvaluationType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaEvaluator;
import com.dranetor.reports.reportdefinition.CellValue;

class ApClosure2 extends FormulaEvaluator {
   
   private final DataProcessor owner;
   
   ApClosure2(DataProcessor group) {
      this.owner = group;
   }
   
   public FormulaValue getCurValue(OperandField operandField) throws FormulaException {
      if (!(operandField instanceof CellValue)) {
         // CrystalAssert.check(false, ...) reports the broken precondition, and if it returns, the
         // evaluator receives null for this operand.
         CrystalAssert.check(false, "The operand field with name of " + operandField.getOperandFieldName() + " is not an instance of FieldDefinition.");
         return null;
      } else if (operandField.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.check(false, "The formula value type of the operand field " + operandField.getOperandFieldName() + " is unknown.");
         return null;
      } else {
         CellValue definition = (CellValue)operandField;
         if (this.owner.evaluationTypes.getType(definition) == EvaluationType.CONSTANT) {
            return (FormulaValue)this.owner.getConstantValue(definition);
         } else {
            // A non-constant operand inside a constant formula is treated as a broken invariant,
            // not resolved.
            CrystalAssert.check(false, "The operand field " + operandField.getOperandFieldName() + " of a constant formula is not constant.");
            return null;
         }
      }
   }
   
   public FormulaState getGlobalFormulaState() {
      return this.owner.getGlobalFormulaState();
   }
   
   public DateTimeValue getDateTime() {
      return this.owner.getPrintInfo().getDateTime();
   }
}
