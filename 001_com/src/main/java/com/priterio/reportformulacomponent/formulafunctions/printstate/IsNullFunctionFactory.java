/*
 * Provides two boolean formula functions, PreviousIsNull at index 0 and NextIsNull at index 1,
 * which test whether a field's previous or next value is null. Both extend IsNullFunction, which
 * validates the argument and runs the evaluation; they differ only in two hooks that pick the
 * context's previous or next accessors. Evaluation needs an RFCReportFormulaContext. If the
 * context reports no neighbouring value the answer is true; otherwise the neighbouring value is
 * fetched and tested with FormulaService.isNull. The static initializer creates the logger before
 * the two functions and the factory instance.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCReportFormulaContext;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IsNullFunctionFactory implements FormulaFunctionFactory
{
   /**
    * Shared by both functions for the debug output in evaluate.
    */
   private static final Logger logger;
   public static FormulaFunction previousIsNullFunction;
   public static FormulaFunction nextIsNullFunction;
   private static FormulaFunctionFactory instance;
   
   private IsNullFunctionFactory() {
   }
   
   public static FormulaFunctionFactory getInstance() {
      return IsNullFunctionFactory.instance;
   }
   
   @Override
   public FormulaFunctionDefinition getFunctionInstance(final int n) {
      // The order of these cases must agree with the count of 2 from getNFunctionInstances.
      switch (n) {
         case 0: {
            return IsNullFunctionFactory.previousIsNullFunction;
         }
         case 1: {
            return IsNullFunctionFactory.nextIsNullFunction;
         }
         default: {
            throw new IndexOutOfBoundsException();
         }
      }
   }
   
   @Override
   public int getNFunctionInstances() {
      return 2;
   }
   
   static {
      // Assigned first so the logger exists before either function built below is used.
      logger = LogManager.getLogger("com.priterio.reportformulacomponent.formulafunctions.printstate.IsNullFunctionEvaluator");
      IsNullFunctionFactory.previousIsNullFunction = new PreviousIsNullFunction();
      IsNullFunctionFactory.nextIsNullFunction = new NextIsNullFunction();
      instance = new IsNullFunctionFactory();
   }
   
   private static class PreviousIsNullFunction extends IsNullFunction
   {
      private PreviousIsNullFunction() {
         super("PreviousIsNull", "previousisnull");
      }
      
      @Override
      CrystalValue getValue(final OperandField field, final RFCReportFormulaContext context) throws FormulaClientException {
         // Supplies the previous value of the field from the context.
         return context.getPrevValue(field);
      }
      
      @Override
      boolean hasValue(final RFCReportFormulaContext context) {
         // When this returns false, evaluate answers true without calling getValue.
         return context.hasPrevValue();
      }
   }
   
   private static class NextIsNullFunction extends IsNullFunction
   {
      private NextIsNullFunction() {
         super("NextIsNull", "nextisnull");
      }
      
      @Override
      CrystalValue getValue(final OperandField field, final RFCReportFormulaContext context) throws FormulaClientException {
         // Supplies the next value of the field from the context.
         return context.getNextValue(field);
      }
      
      @Override
      boolean hasValue(final RFCReportFormulaContext context) {
         // When this returns false, evaluate answers true without calling getValue.
         return context.hasNextValue();
      }
   }
   
   private abstract static class IsNullFunction extends FormulaFunctionBase
   {
      /**
       * Holds the single entry anyTypeOfField, so only array[0] is read.
       */
      private static final FormulaFunctionArgumentDefinition[] argumentDefinitions;
      
      /**
       * Subclass hook that supplies the neighbouring value of the field from the context.
       */
      abstract CrystalValue getValue(final OperandField p0, final RFCReportFormulaContext p1) throws FormulaClientException;
      
      /**
       * Subclass hook that tells whether a neighbouring value exists; evaluate checks it before
       * calling getValue.
       */
      abstract boolean hasValue(final RFCReportFormulaContext p0);
      
      private IsNullFunction(final String s, final String s2) {
         super(s, s2, IsNullFunction.argumentDefinitions);
      }
      
      @Override
      public boolean allowCompileTimeEvaluation(final FormulaValueReference[] array, final FormulaEnvironment environment) {
         // The result depends on the context's neighbouring values, so it is always left to run
         // time.
         return false;
      }
      
      @Override
      public FormulaValueType validate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
         // The cast assumes the argument definition delivers an OperandFieldReference.
         final OperandField fieldDef = ((OperandFieldReference)array[0]).getOperandField();
         if (fieldDef instanceof RFCFieldDefinition) {
            final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)fieldDef;
            // Only formula-referenced or special fields are accepted. Any other RFCFieldDefinition
            // fails with FieldHasNoPrevOrNextValue, and a non-RFC field fails with
            // FieldRequiredHere, both naming argument 0.
            if (rfcFieldDefinition.isFormulaReferenced() || rfcFieldDefinition.isSpecial()) {
               return FormulaValueType.bool;
            }
            throw new FormulaFunctionArgumentException("RCIRFC00000017", "", FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
         }
         else {
            throw new FormulaFunctionArgumentException("RCIRFC00000018", "", FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
         }
      }
      
      @Override
      public FormulaValue evaluate(final FormulaValueReference[] array, final FormulaEnvironment environment) throws FormulaFunctionCallException {
         final OperandField fieldDef = ((OperandFieldReference)array[0]).getOperandField();
         try {
            // The cast assumes evaluation runs under an RFCReportFormulaContext; another context
            // type throws ClassCastException, which is not caught here.
            final RFCReportFormulaContext rfcReportFormulaContext = (RFCReportFormulaContext)environment.getFormulaContext();
            if (!this.hasValue(rfcReportFormulaContext)) {
               // A missing neighbour counts as null, so NextIsNull returns true when the context
               // has no next value.
               return BooleanValue.TRUE;
            }
            final CrystalValue value = this.getValue(fieldDef, rfcReportFormulaContext);
            if (IsNullFunctionFactory.logger.isDebugEnabled()) {
               IsNullFunctionFactory.logger.debug("The next value of field " + fieldDef.getFormulaForm() + " is: " + value);
            }
            // True when FormulaService judges the neighbouring value null for this field.
            return BooleanValue.fromBoolean(FormulaService.isNull(value, fieldDef, rfcReportFormulaContext, this));
         }
         catch (FormulaClientException e) {
            // Failures are reported against argument 0, with the cause kept.
            throw new FormulaFunctionArgumentException("RCIRFC00000019", "", e, 0);
         }
         catch (OperandField.NullNotAllowedException ex) {
            throw new FormulaFunctionArgumentException("RCIRFC00000020", "", ex, 0);
         }
      }
      
      static {
         argumentDefinitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyTypeOfField };
      }
   }
}
