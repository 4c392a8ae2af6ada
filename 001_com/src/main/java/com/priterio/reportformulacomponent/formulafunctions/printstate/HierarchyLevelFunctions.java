/*
 * Implements the HierarchyLevel function. Evaluation turns the numeric argument into a
 * HierarchyLevelRequest and asks the current formula context for that request's value, so the
 * result depends entirely on the context. Compile-time evaluation and null arguments are refused.
 * Validation always reports a number result without inspecting the arguments. A context failure is
 * logged at WARN with the request's formula form and rethrown as a call exception.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HierarchyLevelFunctions extends FormulaFunctionBase
{
   private static final Logger logger;
   
   public HierarchyLevelFunctions(final String s, final String s2, final FormulaFunctionArgumentDefinition[] array) {
      super(s, s2, array);
   }
   
   @Override
   public boolean allowCompileTimeEvaluation(final FormulaValueReference[] array, final FormulaEnvironment environment) {
      // Always left to run time, because the result is read from the formula context's current
      // state.
      return false;
   }
   
   @Override
   public boolean allowNullArguments() {
      // Null arguments are refused, so evaluate can treat array[0] as holding a numeric value.
      return false;
   }
   
   @Override
   public boolean isFieldValue() {
      return false;
   }
   
   @Override
   public boolean isVariableValue() {
      return false;
   }
   
   @Override
   public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
      return FormulaValueType.number;
   }
   
   @Override
   public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
      // fromValue casts the argument to NumericValue; for example, an argument of 3 yields the
      // shared THREE request.
      final HierarchyLevelRequest fromValue = HierarchyLevelRequest.fromValue(array[0].getFormulaValue());
      try {
         return environment.getFormulaContext().getCurValue(fromValue);
      }
      catch (FormulaClientException e) {
         if (HierarchyLevelFunctions.logger.isEnabled(Level.WARN)) {
            // For level 3 the message reads "Could not get HierarchyLevel (3): " followed by the
            // exception.
            HierarchyLevelFunctions.logger.warn("Could not get " + fromValue.getFormulaForm() + ": " + e);
         }
         throw new FormulaFunctionCallException("RCIRFC00000016", "", e);
      }
   }
   
   static {
      logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctions");
   }
}
