/*
 * Registers the IncludesLowerBound and IncludesUpperBound formula functions over twelve scalar and
 * array range signatures, and reports whether a range's tested bound exists and is inclusive. A
 * static block fills a shared list with twenty-four function objects, lower-bound ones first,
 * served by index from the singleton. For an array, evaluate first picks one element through
 * pairwise FormulaComparisons tests on the tested bound, using the client's string comparator. The
 * single range or chosen element is then normalized, and its start or end value and include flag
 * decide the result.
 */
package com.dranetor.reports.formulas.bounds;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 
 * Functions for testing whether a range or an array of range ValueTypes
 * includes its upper or lower bound.
 * 
 * Boolean IncludesLowerBound(Range r or Range[] r)
 * Returns true if r has a known lower bound that is included, false otherwise.
 * 
 * Boolean IncludesUpperBound(Range r or Range[] r)
 * Returns true if r has a known upper bound that is included, false otherwise.
 * 
 */
class IncludesBoundLibrary implements FormulaFunctionProvider
{
   private static IncludesBoundLibrary instance = new IncludesBoundLibrary();

   /**
    * Scalar range types at rows 0 to 5, their array forms at 6 to 11; each row yields one overload
    * of each function.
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

   /**
    * Identifier compared by reference in evaluate; lower-bound functions must be built with this
    * exact constant.
    */
   private static final String includesLowerBoundKey = "includeslowerbound";
   private static final String includesUpperBoundKey = "includesupperbound";

   private static ArrayList functions = new ArrayList();
   static
   {
      // Indices 0 to 11 are IncludesLowerBound and 12 to 23 IncludesUpperBound, in argumentSets
      // order.
      for (int i = 0; i < argumentSets.length; ++i)
         functions.add(new IncludesBoundFunction("IncludesLowerBound", includesLowerBoundKey, argumentSets[i]));

      for (int i = 0; i < argumentSets.length; ++i)
         functions.add(new IncludesBoundFunction("IncludesUpperBound", includesUpperBoundKey, argumentSets[i]));
   }

   private IncludesBoundLibrary()
   {
   }

   public static IncludesBoundLibrary getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunction(int index)
   {
      return (IncludesBoundFunction)functions.get(index);
   }

   public int getFunctionCount()
   {
      return functions.size();
   }

   private static class IncludesBoundFunction extends BaseFormulaFunction
   {
      public IncludesBoundFunction(String translationKey, String identifier, FormulaFunctionArgumentDefinition[] argSet)
      {
         super(translationKey, identifier, argSet);
      }

     /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         // Result type is Boolean for every overload; nothing is checked here.
         return FormulaValueType.bool;
      }

      /**
       * @throws com.dranetor.reports.formulas.FormulaFunctionCallException 
       */
      public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
      {
         validate(args, env);

         FormulaValue arg = args[0].getFormulaValue();
         // Reference equality: true only for functions whose identifier is the
         // includesLowerBoundKey object given in the static block.
         boolean lowerBound = this.getIdentifier() == includesLowerBoundKey;

         // Comparator from the formula client, handed both to the element comparison and to
         // normalizeRange so string ranges are ordered by the same rule in each step.
         Comparator stringComparison = env.getFormulaClient().getStringComparison();
         RangeValue range = null;
         // Values that are not a RangeValue fall to the else branch and are taken to be arrays of
         // ranges.
         if (arg instanceof RangeValue)
         {
            range = (RangeValue)arg;        
         }
         else  // array case
         {
            ArrayValue rangeArray = (ArrayValue)arg;
            FormulaValue[] tempArray = rangeArray.getArray();

            // With no element to test the answer is false.
            if (tempArray.length == 0)
               return BooleanValue.FALSE;

            // The candidate starts as the first element, which is why the loop begins at index 1.
            RangeValue tempRange = (RangeValue)tempArray[0];
            RangeValue range2;
            // Start bound for the lower-bound functions, end bound otherwise, so elements are
            // compared only on the bound being tested.
            FormulaComparisons.RangeOperator rangeBound = 
               lowerBound ? FormulaComparisons.RangeOperator.startBound : FormulaComparisons.RangeOperator.endBound;


            for (int i = 1; i < tempArray.length; i++)
            {
               range2 = (RangeValue)tempArray[i];
               // An element replaces the candidate when this test returns true with it first and
               // the current candidate second; the last replacement wins. With three elements
               // where only element 2 against element 0 tests true, element 2 is chosen; if no
               // test is true, element 0 stays.
               if (FormulaComparisons.rangeOverlapsByOperator(rangeBound, range2, tempRange, stringComparison))
                  tempRange = range2;
            }
            range = tempRange;
         }
         
         /* At this point, range is either the range passed in, or the element
          * of the array chosen by comparing the ranges on the tested bound.
          * It is normalized before testing whether it includes that bound.
          */
         range = FormulaComparisons.normalizeRange(range, stringComparison);
         // Stays false when normalization leaves no range.
         boolean includesBound = false;
         if (range != null)
         {
            // Inclusion needs both a known bound and its include flag: a non-null start whose
            // include flag is false gives false, as does a null start even with the flag set.
            includesBound = lowerBound
                  ? range.getStartValue() != null && range.getIncludeStart()
                  : range.getEndValue() != null && range.getIncludeEnd();
         }

         return BooleanValue.fromBoolean(includesBound);

      }//end public FormulaValue evaluate
   }//end private static class IncludesBoundFunction extends BaseFormulaFunction
}
