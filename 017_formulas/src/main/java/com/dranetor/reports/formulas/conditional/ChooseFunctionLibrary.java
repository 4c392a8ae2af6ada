package com.dranetor.reports.formulas.conditional;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * 
 * A function with an arbitrary number of arguments whose return value is
 * determined by a leading Number value.  The Number value determines which
 * of the following arguments should be used for the return value.  If the
 * number is out of bounds (either less than 1 or greater than
 * the number of return values the Number is used as an index of), a "zero" 
 * value for the return type of the Choose function is returned.
 * 
 */
class ChooseFunctionLibrary implements FormulaFunctionProvider
{
   private static final FormulaFunctionProvider instance = new ChooseFunctionLibrary();
   public static final FormulaFunctionDefinition chooseDefinition = new ChooseFunction();

   private ChooseFunctionLibrary()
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
      // The index is ignored because this library holds only the one function.
      return chooseDefinition;
   }
   
   private static class ChooseFunction extends BaseFormulaFunction
   {
      private static final FormulaFunctionArgumentDefinition indexArgument = new FormulaFunctionArguments("index", FormulaValueTypeReference.numberValue);

      private static final FormulaFunctionArgumentDefinition[] arguments = {
         indexArgument,
         FormulaFunctionArguments.remainingValuesArgument
      };

      public ChooseFunction()
      {
         super("Choose", "choose", arguments);
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionArgumentException 
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         // At least the index and one value are required.
         if (args.length < 2)
            throw new FormulaFunctionCallException(ErrorMessages.getResources(), "NotEnoughArguments");
         
         // Only the values from args[1] on are combined into the common type. The index argument
         // is left out, since its Number type is declared in indexArgument and not checked here.
         FormulaValueType type = args[1].getFormulaValueType();
         for (int i = 2; i < args.length; i++)
         {
            type = FormulaComparisons.commonType(type, args[i].getFormulaValueType());
            if (type == null)
               throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "IncompatibleChooseTypes", i);
         }

         return type;
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         FormulaValueType type = validate(args, env);

         // The index is 1-based over the values, which start at args[1]. For Choose(2, a, b, c)
         // there are four args, and 2 selects args[2], which is b. An index of 0 or 4 falls
         // outside 1..3 and gives the zero value.
         int index = ((NumberValue)args[0].getFormulaValue()).getInt();
         if (1 <= index && index < args.length)
            return FormulaValue.coerce(args[index].getFormulaValue(), type);

         return FormulaValue.makeZeroValue(type);
      }
   }
}
