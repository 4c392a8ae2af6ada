/*
 * Defines a one-entry formula function factory whose single function, HasValue, takes one field
 * argument and yields a boolean. That argument must resolve to a report parameter field. The
 * factory and the function object are created once in the static initializer and handed out
 * through getInstance and getFunctionInstance(0). Validation and evaluation both go through
 * getParameterFieldDefinition, so a non-parameter argument is rejected at validation with the same
 * error evaluation would raise. Evaluation answers true outright for a parameter that has default
 * values; otherwise it asks the formula context for the parameter's current value and tests that
 * value for null.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.NullFormulaContext;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCParameterFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

public class HasValueFunctionFactory implements FormulaFunctionFactory
{
   /**
    * Set once in the static initializer; getInstance returns it.
    */
   private static FormulaFunctionFactory instance;
   public static FormulaFunction hasValueFunction;
   
   private HasValueFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return HasValueFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // Only index 0 exists, matching the count of 1 from getNFunctionInstances; any other index
      // throws.
      if (n != 0) {
         throw new IndexOutOfBoundsException();
      }
      return HasValueFunctionFactory.hasValueFunction;
   }
   
   @Override
   public int getNFunctionInstances() {
      return 1;
   }
   
   static {
      instance = new HasValueFunctionFactory();
      hasValueFunction = new HasValueFunction();
   }
   
   private static class HasValueFunction extends FormulaFunctionBase
   {
      /**
       * Holds a single entry, CommonArguments.anyField, so array[0] is the only argument the
       * methods below read.
       */
      private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
      
      private HasValueFunction() {
         super("HasValue", "hasvalue", HasValueFunction.argumentDefinitions);
      }
      
      @Override
      public boolean allowCompileTimeEvaluation(final FormulaValueReference[] array, final FormulaEnvironment environment) {
         // Compile-time evaluation is allowed whenever a real formula context is present; with a
         // NullFormulaContext there is no current parameter value to read, so evaluation waits
         // until run time.
         return !(environment.getFormulaContext() instanceof NullFormulaContext);
      }
      
      private RFCParameterFieldDefinition getParameterFieldDefinition(final FormulaValueReference[] array) throws FormulaFunctionArgumentException {
         // The cast is unchecked, so it relies on the anyField definition delivering an
         // OperandFieldReference in position 0.
         final OperandField fieldDef = ((OperandFieldReference)array[0]).getOperandField();
         if (fieldDef instanceof RFCParameterFieldDefinition) {
            return (RFCParameterFieldDefinition)fieldDef;
         }
         // The trailing 0 is the index of the offending argument.
         throw new FormulaFunctionArgumentException("RCIRFC00000013", "", FormulaFunctionResources.getFactory(), "ParameterFieldRequiredHere", 0);
      }
      
      @Override
      public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
         this.getParameterFieldDefinition(array);
         return FormulaValueType.bool;
      }
      
      @Override
      public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
         final RFCParameterFieldDefinition parameterFieldDefinition = this.getParameterFieldDefinition(array);
         // A parameter with default values counts as having a value without the context being
         // read, so the null test below runs only for parameters without defaults.
         if (parameterFieldDefinition.hasDefaultValues()) {
            return BooleanValue.TRUE;
         }
         try {
            final FormulaContext formulaContext = environment.getFormulaContext();
            // Returns the negation of FormulaService's null test on the current value, so a
            // parameter whose current value is null yields false.
            return BooleanValue.fromBoolean(!FormulaService.isNull(formulaContext.getCurValue(parameterFieldDefinition), parameterFieldDefinition, formulaContext, this));
         }
         catch (FormulaClientException e) {
            // Both failures are reported against argument 0, with the cause kept.
            throw new FormulaFunctionArgumentException("RCIRFC00000014", "", e, 0);
         }
         catch (OperandField.NullNotAllowedException ex) {
            throw new FormulaFunctionArgumentException("RCIRFC00000015", "", ex, 0);
         }
      }
      
      static {
         argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField };
      }
   }
}
