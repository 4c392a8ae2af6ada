/*
 * Resolves operands for formulas evaluated record by record. Recurring fields are read from value
 * lists prepared by the caller. Two maps give each recurring formula field or database field its
 * Integer index into the matching list, so each map must stay aligned with the list passed beside
 * it. Constant fields are read from the DataProcessor's constant store. Every other case asserts
 * and returns null.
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
import com.dranetor.reports.reportdefinition.FormulaUtil;

import java.util.List;
import java.util.Map;

class ApClosure3 extends FormulaEvaluator {
   
   private final DataProcessor m_resolver;
   
   /**
    * Maps a recurring formula definition to its index in formulaFieldValues.
    */
   private final Map recurringFormulas;
   
   private final List formulaFieldValues;
   
   /**
    * Maps a recurring non-formula definition to its index in databaseFieldValues.
    */
   private final Map recurringDbFields;

   private final List databaseFieldValues;
   
   ApClosure3(DataProcessor fieldResolver, Map recurringFormulas, List formulaFieldValues, Map recurringDbFields, List databaseFieldValues) {
      this.m_resolver = fieldResolver;
      this.recurringFormulas = recurringFormulas;
      this.formulaFieldValues = formulaFieldValues;
      this.recurringDbFields = recurringDbFields;
      this.databaseFieldValues = databaseFieldValues;
   }
   
   public FormulaValue getCurValue(OperandField operandField) throws FormulaException {
      if (!(operandField instanceof CellValue)) {
         CrystalAssert.check(false, "The operand field with name of " + operandField.getOperandFieldName() + " is not an instance of FieldDefinition.");
         return null;
      } else if (operandField.getFormulaValueType() == FormulaValueType.unknown) {
         CrystalAssert.check(false, "The formula value type of the operand field " + operandField.getOperandFieldName() + " is unknown.");
         return null;
      } else {
         CellValue definition = (CellValue)operandField;
         // Whether a field is recurring comes from the DataProcessor's evaluation-type table,
         // while the constant check further down asks the definition itself.
         if (this.m_resolver.evaluationTypes.getType(definition) == EvaluationType.RECURRING) {
            Integer index;
            int i;
            // FormulaUtil definitions use the formula map and list, and any other recurring
            // definition uses the database map and list.
            if (definition instanceof FormulaUtil) {
               index = (Integer)this.recurringFormulas.get(definition);
               if (index == null) {
                  CrystalAssert.check(false, "Can not find the field " + definition.getName() + " in recurring formula list");
                  return null;
               }
               i = index;
               // The index must lie in [0, size). For example, index 3 with a list of 3 values
               // asserts and returns null.
               if ((i < 0) || (i >= this.formulaFieldValues.size())) {
                  CrystalAssert.check(false, "No formula field value is found for field" + definition.getName());
                  return null;
               }
               return (FormulaValue)this.formulaFieldValues.get(i);
            }

            // Reached only for definitions that are not FormulaUtil, so a formula field is never
            // looked up in the database map.
            index = (Integer)this.recurringDbFields.get(definition);
            if (index == null) {
               CrystalAssert.check(false, "Can not find the field " + definition.getName() + " in recurring database field list");
               return null;
            }
            i = index;
            if ((i < 0) || (i >= this.databaseFieldValues.size())) {
               CrystalAssert.check(false, "No database field value is found for field" + definition.getName());
               return null;
            }
            return (FormulaValue)this.databaseFieldValues.get(i);
         }
         // Non-recurring fields are resolved only if constant; any other evaluation type asserts
         // and returns null.
         if (definition.getEvaluationType() == EvaluationType.CONSTANT) {
       	  return (FormulaValue)this.m_resolver.getConstantValue(definition);
         } else {
       	  CrystalAssert.check(false, "Unsupported evaluation type");
       	  return null;
         }
       }

      
   }
   
   public FormulaState getGlobalFormulaState() {
      return this.m_resolver.getGlobalFormulaState();
   }
}
