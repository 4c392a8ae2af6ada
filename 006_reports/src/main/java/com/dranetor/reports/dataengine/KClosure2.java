/*
 * Formula context for constant formulas. An operand is resolved only when it is a FieldDefinition2
 * of known value type whose evaluation time is constant, and then the owning engine evaluates it.
 * Every other case is reported through CrystalAssert and yields null if that check returns.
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

class KClosure2 extends NullReportFormulaContext {
   private final DataEngineCore owner;

   KClosure2(DataEngineCore engine, ReportDefinition report) {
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
         // Evaluation time comes from the engine's resolver; only CONSTANT fields are evaluated
         // here, and any other time is reported as an error.
         if (this.owner.evaluationTimeResolver.getEvaluationTime(definition) == EvaluationType.CONSTANT) {
            return (FormulaValue)this.owner.evaluateField(definition);
         } else {
            CrystalAssert.check(false, "The operand field " + field.getFormulaForm() + " of a constant formula is not constant.");
            return null;
         }
      }
   }

   /**
    * Hands back the engine's own global state object instead of keeping separate state for this
    * context.
    */
   public FormulaState getGlobalFormulaState() {
      return this.owner.getGlobalFormulaState();
   }
}
