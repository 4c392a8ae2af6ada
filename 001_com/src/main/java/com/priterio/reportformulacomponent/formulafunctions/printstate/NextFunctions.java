/*
 * Implements a formula function that returns a field's next value; it is registered as Next under
 * crystal syntax and as NextValue under basic syntax. Validation accepts only formula-referenced
 * or special RFCFieldDefinition fields and takes the result type from the field. Evaluation reads
 * the next value from an RFCReportFormulaContext and logs it at debug level. A context failure is
 * logged at WARN and rethrown as an argument error on argument 0.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NextFunctions extends FormulaFunctionBase
{
   private static final Logger logger;
   
   public NextFunctions(final String s, final String s2, final FormulaFunctionArgumentDefinition[] array, final FormulaInfo.Syntax syntax) {
      // Passes the syntax through, along with fixed false and true flags whose meaning lies in
      // FormulaFunctionBase.
      super(s, s2, array, false, syntax, true);
   }
   
   @Override
   public boolean allowCompileTimeEvaluation(final FormulaValueReference[] array, final FormulaEnvironment environment) {
      // Never evaluated at compile time, because the value comes from the context's next value.
      return false;
   }
   
   @Override
   public boolean isFieldValue() {
      // Marks the result as a field value.
      return true;
   }
   
   @Override
   public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
      final OperandField fieldDef = ((OperandFieldReference)array[0]).getOperandField();
      if (fieldDef instanceof RFCFieldDefinition) {
         final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)fieldDef;
         if (rfcFieldDefinition.isFormulaReferenced() || rfcFieldDefinition.isSpecial()) {
            // The result type equals the field's own type; for example, a number field gives a
            // number.
            return fieldDef.getFormulaValueType();
         }
         // Other RFC fields fail with FieldHasNoPrevOrNextValue and non-RFC fields fail with
         // FieldRequiredHere, both against argument 0.
         throw new FormulaFunctionArgumentException("RCIRFC00000021", "", FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
      }
      else {
         throw new FormulaFunctionArgumentException("RCIRFC00000022", "", FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
      }
   }
   
   @Override
   public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
      final OperandField fieldDef = ((OperandFieldReference)array[0]).getOperandField();
      try {
         // Both casts are unchecked: the context must be an RFCReportFormulaContext, and the
         // returned value is treated as a FormulaValue.
         final FormulaValue nextValue = (FormulaValue)((RFCReportFormulaContext)environment.getFormulaContext()).getNextValue(fieldDef);
         if (NextFunctions.logger.isDebugEnabled()) {
            NextFunctions.logger.debug("The next value of field " + fieldDef.getFormulaForm() + " is: " + nextValue);
         }
         return nextValue;
      }
      catch (FormulaClientException e) {
         if (NextFunctions.logger.isEnabled(Level.WARN)) {
            NextFunctions.logger.warn("Could not get the next value of field " + fieldDef.getFormulaForm() + ": " + e);
         }
         // Wrapped as an argument error on argument 0, with the cause kept.
         throw new FormulaFunctionArgumentException("RCIRFC00000023", "", e, 0);
      }
   }
   
   static {
      logger = LogManager.getLogger("com.priterio.reportformulacomponent.formulafunctions.printstate.NextFunctions");
   }
}
