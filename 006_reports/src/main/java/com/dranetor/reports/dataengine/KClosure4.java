/*
 * Formula context that resolves only constant operands, evaluating each through the owning engine
 * and sharing the engine's formula state. It asserts only on operands that are not
 * FieldDefinition2 or whose value type is unknown. A field with any other evaluation time quietly
 * yields null, so formulas can be evaluated as far as their constant parts allow without raising
 * an assertion.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.EvaluationType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.NullReportFormulaContext;

class KClosure4 extends NullReportFormulaContext {
   private final DataEngineCore owner;

   KClosure4(DataEngineCore engine, ReportDefinition report) {
      super(report);
      this.owner = engine;
   }

   public FormulaValue getCurValue(OperandField field) throws FormulaException {
      if (!(field instanceof FieldDefinition2)) {
         CrystalAssert.check(false, "The operand field with name of " + field.getFormulaForm() + " is not an instance of FieldDefinition.");
         return null;
      } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.check(false, "The formula value type of the operand field " + field.getFormulaForm() + " is unknown.");
         return null;
      } else {
         FieldDefinition2 definition = (FieldDefinition2)field;
         if (this.owner.evaluationTimeResolver.getEvaluationTime(definition) == EvaluationType.CONSTANT) {
            FormulaValue value = (FormulaValue)this.owner.evaluateField(definition);
            return value;
         } else {
            // Null here stands for a non-constant operand and is not reported, so callers see null
            // for any such field.
            return null;
         }
      }
   }

   public FormulaState getGlobalFormulaState() {
      return this.owner.getGlobalFormulaState();
   }
}
