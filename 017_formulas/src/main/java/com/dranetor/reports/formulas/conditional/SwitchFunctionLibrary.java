/*
 * Provides the single Switch formula function, which takes condition/value pairs and returns the
 * value of the first pair whose Boolean condition is true. The singleton provider exposes one
 * shared definition for any index. validate requires a non-empty, even argument list, checks every
 * even-position argument is Boolean, and folds the odd-position types into one common result type.
 * evaluate calls it first, then scans the pairs in order and coerces the matching value to that
 * type, or returns that type's zero value when no condition holds.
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
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * 
 * A function with an arbitrary number of arguments, pairs of which represent
 * a conditional expression and a value. If the conditional/value pair is the first
 * one for which the condition evaluates to true, the value is returned. If no
 * conditions are true, a "zero value" for the return type of the Switch function is
 * returned.
 * 
 */
class SwitchFunctionLibrary implements FormulaFunctionProvider
{
   private static final FormulaFunctionProvider instance = new SwitchFunctionLibrary();
   /**
    * Shared definition served for every index.
    */
   public static final FormulaFunctionDefinition switchDefinition = new SwitchFunction();

   private SwitchFunctionLibrary()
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

   public FormulaFunctionDefinition getFunction(int index)
   {
      return switchDefinition;
   }
   
   private static class SwitchFunction extends BaseFormulaFunction
   {
      /**
       * All arguments are variadic; the pairing rule is enforced by validate, not by this declared
       * list.
       */
      private static final FormulaFunctionArgumentDefinition[] arguments = { FormulaFunctionArguments.remainingValuesArgument };

      public SwitchFunction()
      {
         super("Switch", "switch", arguments);
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionArgumentException 
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         // Rejects zero or an odd count, since each condition needs a value; three arguments, for
         // example, leave the last condition without one and fail here.
         if (args.length == 0 || (args.length % 2) != 0)
            throw new FormulaFunctionCallException(ErrorMessages.getResources(), "NotEnoughArguments");

         for (int i = 0; i < args.length; i += 2)
         {
            // Even positions 0, 2, 4 and on hold conditions; the reported position is the
            // zero-based index of the first non-Boolean one.
            if (args[i].getFormulaValueType() != FormulaValueType.bool)
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "NonBooleanSwitchCondition", i);
         }
         
         // Index 1 exists because the check above requires at least two arguments.
         FormulaValueType type = args[1].getFormulaValueType();
         for (int i = 3; i < args.length; i += 2)
         {
            // Folds each value type into the running common type; a null result means value i
            // cannot share a type with the earlier values, and i is reported.
            type = FormulaComparisons.commonType(type, args[i].getFormulaValueType());
            if (type == null)
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "IncompatibleSwitchTypes", i);
         }

         return type;
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         FormulaValueType type = validate(args, env);

         // Conditions are examined left to right and the first true one wins: with conditions
         // false, true, true the value at index 3 is returned and the third pair is never read.
         for (int i = 0; i < args.length; i += 2)
         {
            if (((BooleanValue)args[i].getFormulaValue()).getBoolean())
               return FormulaValue.coerce(args[i + 1].getFormulaValue(), type);
         }

         // Reached when no condition is true; the zero value keeps the result in the type validate
         // derived.
         return FormulaValue.makeZeroValue(type);
      }
   }
}
