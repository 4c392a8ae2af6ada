/*
 * Formula context for recurring formulas: recurring operands are read from value lists supplied by
 * the caller, and constant operands are evaluated through the owning engine. Two maps give each
 * recurring field its position. Format properties use the formula map and list, and every other
 * field uses the database field map and list. Bad operand types, unknown value types, missing map
 * entries, out-of-range positions and other evaluation times are reported through CrystalAssert,
 * with null as the result if that check returns.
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
import com.jalrolor.reports.reportdefinition.FormatProperty;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.NullReportFormulaContext;

import java.util.List;
import java.util.Map;

class KClosure3 extends NullReportFormulaContext {
   /**
    * Maps a recurring formula field to its index in formulaFieldValues. The maps and lists are
    * stored by reference, not copied, so later changes made by the caller are seen here.
    */
   private final Map recurringFormulas;
   private final List formulaFieldValues;
   /**
    * Same role as recurringFormulas for database fields, indexing into databaseFieldValues.
    */
   private final Map recurringDbFields;
   private final List databaseFieldValues;
   private final DataEngineCore owner;

   KClosure3(DataEngineCore engine, ReportDefinition report, Map recurringFormulas, List formulaFieldValues, Map recurringDbFields, List databaseFieldValues) {
      super(report);
      this.owner = engine;
      this.recurringFormulas = recurringFormulas;
      this.formulaFieldValues = formulaFieldValues;
      this.recurringDbFields = recurringDbFields;
      this.databaseFieldValues = databaseFieldValues;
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
         if (this.owner.evaluationTimeResolver.getEvaluationTime(definition) == EvaluationType.RECURRING) {
            // recurring fields are looked up in the supplied value lists
            Integer index;
            // The FormatProperty test alone decides which map is searched, so a format property
            // listed only in the database map is not found.
            if (definition instanceof FormatProperty) {
               index = (Integer)this.recurringFormulas.get(definition);
               if (index == null) {
                  CrystalAssert.check(false, "Can not find the field " + definition.getFieldName() + " in recurring formula list");
                  return null;
               } else {
                  int position = index;
                  // The position is checked against the list size. With index 2, a list of three
                  // values returns the third one, while a list of two fails the check.
                  if (position >= 0 && position < this.formulaFieldValues.size()) {
                     return (FormulaValue)this.formulaFieldValues.get(position);
                  } else {
                     CrystalAssert.check(false, "No formula field value is found for field" + definition.getFieldName());
                     return null;
                  }
               }
            } else {
               index = (Integer)this.recurringDbFields.get(definition);
               if (index == null) {
                  CrystalAssert.check(false, "Can not find the field " + definition.getFieldName() + " in recurring database field list");
                  return null;
               } else {
                  int position = index;
                  if (position >= 0 && position < this.databaseFieldValues.size()) {
                     return (FormulaValue)this.databaseFieldValues.get(position);
                  } else {
                     CrystalAssert.check(false, "No database field value is found for field" + definition.getFieldName());
                     return null;
                  }
               }
            }
         } else if (this.owner.evaluationTimeResolver.getEvaluationTime(definition) == EvaluationType.CONSTANT) {
            // Constant operands are evaluated directly by the engine, as in the constant-formula
            // context.
            return (FormulaValue)this.owner.evaluateField(definition);
         } else {
            CrystalAssert.check(false, "Unsupported evaluation type");
            return null;
         }
      }
   }

   /**
    * Shares the engine's global formula state rather than keeping its own.
    */
   public FormulaState getGlobalFormulaState() {
      return this.owner.getGlobalFormulaState();
   }
}
