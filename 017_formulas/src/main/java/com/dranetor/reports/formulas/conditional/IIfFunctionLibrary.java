/*
 * Provides the single IIf formula function, which returns its second or third argument depending
 * on a Boolean first argument. The singleton provider exposes one shared definition whatever index
 * is asked for. validate works out the common type of the two branch arguments; evaluate calls it
 * first, then coerces the chosen branch's value to that type so both outcomes share one result
 * type.
 */
package com.dranetor.reports.formulas.conditional;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * 
 * A function with three arguments: a Boolean condition, a Then expression
 * and an Else expression.  Return value is the result of the Then expression 
 * if the condition evaluates to true, Else expression if false.
 * 
 */
class IIfFunctionLibrary implements FormulaFunctionProvider
{
   private static final FormulaFunctionProvider instance = new IIfFunctionLibrary();
   /**
    * Shared definition returned by getFunction for every index.
    */
   public static final FormulaFunctionDefinition iifDefinition = new IIfFunction();

   private IIfFunctionLibrary()
   {
   }

   public static FormulaFunctionProvider getInstance()
   {
      return instance;
   }

   public int getFunctionCount()
   {
      return 1;
   }

   /**
    * The index is ignored, since getFunctionCount reports a single function.
    */
   public FormulaFunctionDefinition getFunction(int index)
   {
      return iifDefinition;
   }
   
   private static class IIfFunction extends BaseFormulaFunction
   {
      private static final FormulaFunctionArgumentDefinition conditionArgument = new FormulaFunctionArguments("condition", FormulaValueTypeReference.booleanValue);
      /**
       * Both branches accept any type here; their compatibility with each other is enforced in
       * validate instead.
       */
      private static final FormulaFunctionArgumentDefinition truePartArgument = new FormulaFunctionArguments("truePart", FormulaValueTypeReference.anyValue);
      private static final FormulaFunctionArgumentDefinition falsePartArgument = new FormulaFunctionArguments("falsePart", FormulaValueTypeReference.anyValue);

      private static final FormulaFunctionArgumentDefinition[] arguments = { conditionArgument, truePartArgument, falsePartArgument };

      public IIfFunction()
      {
         super("IIf", "iif", arguments);
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         // A null result from commonType means the Then and Else types have no common type, and
         // the call is rejected.
         FormulaValueType type = FormulaComparisons.commonType(args[1].getFormulaValueType(), args[2].getFormulaValueType());
         if (type == null)
            throw new FormulaFunctionCallException(ErrorMessages.getResources(), "IncompatibleThenElseTypes");

         return type;
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         FormulaValueType type = validate(args, env);
         // Index 1 when the condition is true, 2 otherwise; getFormulaValue is called only on the
         // selected argument, and its value is coerced to the common type.
         return FormulaValue.coerce(args[((BooleanValue)args[0].getFormulaValue()).getBoolean() ? 1 : 2].getFormulaValue(), type);
      }
   }
}
