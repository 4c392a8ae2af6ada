package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Evaluates a formula with a formula environment.
 */
class FormulaEvaluator {
   private static final Logger LOGGER = LogManager.getLogger("com.dranetor.reports.formulas.Evaluator");
   
   private final FormulaEnvironment environment;
   
   // evaluates the compiled code in this environment
   final Simplifier nodeEvaluator;

   /**
    * Constructs an instance of a Evaluator for the given environment.
    */
   public FormulaEvaluator(FormulaEnvironment environment) {
      this.environment = environment;
      // The simplifier is created in value mode for this environment and reused for every
      // evaluate call.
      this.nodeEvaluator = new Simplifier(this.environment,true);
   }

   /**
    * Evaluates the formula of this formula's environment.
    *
    * @return The result formula value.
    */
   public FormulaValue evaluate() throws FormulaException {
      FormulaInfo info = environment.getFormulaInfo();
      FormulaDefinitionBase def = environment.getFormula();
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Evaluating formula " + def.getFormulaForm() + "...");
      }
      // Evaluation needs code from an earlier compile; without it this throws rather than
      // returning a value.
      if (!info.hasValidCode()) {
         throw new IllegalStateException("Formula needs to be compiled first: " + def.getFormulaForm());
      }
      try {
         FormulaValue value = nodeEvaluator.simplifyToValue(info.getExpression());
         if (value != null) {
            // A non-null result must have the formula's declared type; a null result is returned
            // unchecked.
            CrystalAssert.ASSERT(value.getFormulaValueType() == def.getFormulaValueType());
         }
         if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Formula " + def.getFormulaForm() + " evaluated to: "  + value);
         }
         return value;
      }
      catch (FormulaException e) {
         if (LOGGER.isEnabled(Level.WARN)) {
            LOGGER.warn("Formula " + def.getFormulaForm() + " could not be evaluated: " + e);
         }
         // The failure is logged at warn level, then rethrown unchanged to the caller.
         throw e; 
      }
   }

}
