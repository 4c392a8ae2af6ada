/*
 * Registers the HasLowerBound and HasUpperBound formula functions, one overload per scalar or
 * array range argument type, and answers them by checking whether the start or end value is
 * non-null. A static block builds twenty-four function objects into a shared list, lower-bound
 * ones first, and the singleton hands them out by index. Each function object picks the bound to
 * test from the identifier it was built with. For an array every element must have the bound, and
 * a null argument, an empty array or a null element yields false.
 */
package com.dranetor.reports.formulas.bounds;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * 
 * Functions for testing whether a range ValueType has an upper or lower,
 * known or unknown bound.
 * 
 * Boolean HasLowerBound(Range r)
 * Returns true if r has a known lower bound, false otherwise.
 * 
 * Boolean HasUpperBound(Range r)
 * Returns true if r has a known upper bound, false otherwise.
 * 
 * For an array of ranges, true is returned only if every range has the bound.
 * 
 */
class HasBoundLibrary implements FormulaFunctionProvider
{
   /**
    * Single shared provider; the constructor is private, so getInstance is the only way to reach
    * it.
    */
   private static HasBoundLibrary instance = new HasBoundLibrary();

   /**
    * Identifier of the lower-bound functions; evaluate compares identifiers against this exact
    * String object, so lower-bound functions must be built with this constant.
    */
   private static final String lowerBoundKey = "haslowerbound";
   private static final String upperBoundKey = "hasupperbound";

   /**
    * Scalar range types sit at rows 0 to 5 and their array forms at 6 to 11; each row becomes one
    * overload of each function.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentSets = 
   {
      /* 0  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.numberRangeValue)},
      /* 1  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.currencyRangeValue)},
      /* 2  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.dateRangeValue)},
      /* 3  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.timeRangeValue)},
      /* 4  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.dateTimeRangeValue)},
      /* 5  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.stringRangeValue)},
      /* 6  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.numberRangeArrayValue)},
      /* 7  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.currencyRangeArrayValue)},
      /* 8  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.dateRangeArrayValue)},
      /* 9  */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.timeRangeArrayValue)},
      /* 10 */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.dateTimeRangeArrayValue)},
      /* 11 */  {new FormulaFunctionArguments("x", FormulaValueTypeReference.stringRangeArrayValue)}
   };

   private static ArrayList functions = new ArrayList();
   static
   {
      // Lower-bound overloads take indices 0 to 11 and upper-bound ones 12 to 23, in argumentSets
      // order, so index 14 is HasUpperBound on a date range.
      for (int i = 0; i < argumentSets.length; ++i)
         functions.add(new HasBoundFunction("HasLowerBound", lowerBoundKey, argumentSets[i]));

      for (int i = 0; i < argumentSets.length; ++i)
         functions.add(new HasBoundFunction("HasUpperBound", upperBoundKey, argumentSets[i]));
   }

   private HasBoundLibrary()
   {
   }

   public static HasBoundLibrary getInstance()
   {
      return instance;
   }

   /**
    * index must lie in 0..getFunctionCount()-1, otherwise ArrayList.get throws IndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunction(int index)
   {
      return (HasBoundFunction)functions.get(index);
   }

   public int getFunctionCount()
   {
      return functions.size();
   }

   private static class HasBoundFunction extends BaseFormulaFunction
   {
      public HasBoundFunction(String translationKey, String identifier, FormulaFunctionArgumentDefinition[] argSet)
      {
         super(translationKey, identifier, argSet);
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         // The result type is Boolean for every overload, and no argument checks are made here.
         return FormulaValueType.bool;
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         validate(args, env);

         FormulaValue arg = args[0].getFormulaValue();

         boolean hasBoundResult;
         // Reference comparison: true only when getIdentifier returns the lowerBoundKey object
         // passed in by the static block, so those overloads test start values and the rest test
         // end values.
         boolean lowerBound = this.getIdentifier() == lowerBoundKey;

         // A null value is routed here rather than to the array branch, where the cast would pass
         // but getArray would fail; it yields false.
         if (arg == null || arg instanceof RangeValue)
         {
            RangeValue theRange = (RangeValue)arg;

            if (theRange == null)
               return BooleanValue.FALSE;

            // A bound is known when the stored start or end value is non-null, and whether it is
            // inclusive is not considered; HasLowerBound on a range with a null start gives false.
            hasBoundResult = (lowerBound) ? theRange.getStartValue() != null : theRange.getEndValue() != null;
            return BooleanValue.fromBoolean(hasBoundResult);
         }
         else  // array case
         {
            // Any value that is neither null nor a RangeValue is taken to be an array of ranges.
            ArrayValue rangeArray = (ArrayValue)arg;

            FormulaValue[] tempArray = rangeArray.getArray();
            // An empty array gives false rather than being vacuously true.
            if (tempArray.length == 0)
               return BooleanValue.FALSE;

            RangeValue range;
            for (int i = 0; i < tempArray.length; ++i)
            {
               range = (RangeValue)tempArray[i];

               if (range == null)
                  return BooleanValue.FALSE;

               // Stops at the first element lacking the bound: HasLowerBound on [1 to 5, up to 9]
               // passes the first element and returns false at the second, whose start is null.
               hasBoundResult = (lowerBound) ? range.getStartValue() != null : range.getEndValue() != null;
               if (hasBoundResult == false)
                  return BooleanValue.FALSE;
            }
         }

         // Reached only from the array branch after every element passed, as with HasUpperBound on
         // [1 to 5, 2 to 8].
         return BooleanValue.TRUE;
      }
   }
}
