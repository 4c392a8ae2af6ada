/*
 * Resolves operands for formulas limited to constant fields. It reads each constant value from the
 * owning DataProcessor and shares that owner's global formula state.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.EvaluationType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaEvaluator;
import com.dranetor.reports.reportdefinition.CellValue;

class ApClosure4 extends FormulaEvaluator {
   
   private final DataProcessor owner;
   
   ApClosure4(DataProcessor group) {
      this.owner = group;
   }
   
   public FormulaValue getCurValue(OperandField operandField) throws FormulaException {
      // An operand that is not a CellValue, or whose value type is unknown, trips an assertion and
      // resolves to null.
      if (!(operandField instanceof CellValue)) {
         CrystalAssert.check(false, "The operand field with name of " + operandField.getOperandFieldName() + " is not an instance of FieldDefinition.");
         return null;
      } else if (operandField.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.check(false, "The formula value type of the operand field " + operandField.getOperandFieldName() + " is unknown.");
         return null;
      } else {
         CellValue definition = (CellValue)operandField;
         // The CONSTANT test uses the owner's evaluation-type table, not the definition's own
         // evaluation type.
         if (this.owner.evaluationTypes.getType((definition)) == EvaluationType.CONSTANT) {
            return (FormulaValue)this.owner.getConstantValue(definition);
         }
         // A non-constant operand returns null without any assertion, so the evaluator sees a
         // missing value rather than a failure.
         return null;
      }
   }
   
   public FormulaState getGlobalFormulaState() {
      return this.owner.getGlobalFormulaState();
   }
}
