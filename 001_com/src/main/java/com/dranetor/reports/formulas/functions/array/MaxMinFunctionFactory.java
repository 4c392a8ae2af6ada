/*
 * Provides the Maximum and Minimum formula functions over arrays and ranges. Both are
 * MaxMinFunction instances created in the static block and handed out by index. selects admits
 * only range or array arguments. evaluate first scans an array for its extreme element with
 * string-aware comparisons. When the chosen value, or the argument itself, is a range, it returns
 * that range's normalized end or start value.
 */
package com.dranetor.reports.formulas.functions.array;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

class MaxMinFunctionFactory implements FormulaFunctionFactory
{
   private static MaxMinFunctionFactory instance = new MaxMinFunctionFactory();
   private static final String MAXIMUM = "maximum";
   private static final String MINIMUM = "minimum";
   /**
    * One argument of any type is declared; selects then narrows the accepted kinds to ranges and
    * arrays.
    */
   private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.anyValue};
   private static FormulaFunctionDefinition[] functions;

   private MaxMinFunctionFactory()
   {
   }

   public static MaxMinFunctionFactory getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return functions[index];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   static
   {
      // Index 0 is Maximum and index 1 is Minimum, and both share one argument list.
      functions = new FormulaFunctionDefinition[]{new MaxMinFunction("Maximum", "maximum", argumentDefinitions), new MaxMinFunction("Minimum", "minimum", argumentDefinitions)};
   }

   private static class MaxMinFunction extends FormulaFunctionBase implements SelectiveFormulaFunctionDefinition
   {
      public MaxMinFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] definitions)
      {
         super(displayName, identifier, definitions);
      }

      public boolean selects(FormulaValueReference[] references)
      {
         // This definition applies only when the argument is a range or an array; for other
         // argument types it reports no match.
         return references[0].getFormulaValueType().isRange() || references[0].getFormulaValueType().isArray();
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // For string elements, the formula info is told that the outcome depends on string
         // comparison, since the string comparator decides the ordering.
         if(references[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.string)
         {
            environment.getFormulaInfo().dependsOnStringComparison(true);
         }

         return references[0].getFormulaValueType().getBaseFormulaValueType();
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         this.validate(references, environment);
         boolean isMaximum = this.getIdentifier().equals("maximum");
         FormulaValue formulaValue = references[0].getFormulaValue();
         Object result = null;
         if(formulaValue instanceof ArrayValue)
         {
            FormulaValue[] values = ((ArrayValue)formulaValue).getArray();
            boolean isRangeArray = formulaValue.getFormulaValueType().isRangeArray();
            int index;
            // An empty array has no extreme value, so it throws FormulaFunctionArgumentException
            // with the ZeroElementArray key.
            if(values.length < 1)
            {
               throw new FormulaFunctionArgumentException("JRC00002273", "", FormulaResources.getResources(), "ZeroElementArray", 0);
            }

            // The first element seeds the scan. Candidates replace it only on a strict win, so
            // among equal elements the earliest one is kept.
            result = values[0];
            Comparator stringComparator = environment.getFormulaInfo().getStringComparator();

            for(index = 1; index < values.length; ++index)
            {
               FormulaValue candidate = values[index];
               int comparison;
               if(isRangeArray)
               {
                  // The variable serves here only as a flag: 1 for maximum and 0 for minimum. It
                  // picks ENDS_AT_OR_BEFORE or STARTS_AT_OR_AFTER as the range test, and the
                  // current range is replaced when that test fails.
                  comparison = isMaximum?1:0;
                  if(!FormulaValueUtil.compareRanges(comparison != 0?FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE:FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER, (RangeValue)result, (RangeValue)candidate, stringComparator))
                  {
                     result = candidate;
                  }
               }
               else
               {
                  // Maximum replaces the current value on a negative comparison and minimum on a
                  // positive one. For example, {3, 7, 7} with maximum moves to the first 7 and
                  // keeps it, because the second comparison is 0.
                  comparison = FormulaValueUtil.compareNullable((FormulaValue)result, candidate, stringComparator);
                  if(isMaximum && comparison < 0 || !isMaximum && comparison > 0)
                  {
                     result = candidate;
                  }
               }
            }

            // A range that wins the array scan is passed to the range branch below, so the caller
            // receives one of its endpoints rather than the range itself.
            if(result instanceof RangeValue)
            {
               formulaValue = (RangeValue)result;
            }
         }

         if(formulaValue instanceof RangeValue)
         {
            // The range is normalized before an endpoint is read. Maximum takes the end value and
            // minimum the start value.
            formulaValue = FormulaValueUtil.normalize((RangeValue)formulaValue, environment.getFormulaInfo().getStringComparator());
            if(isMaximum)
            {
               result = ((RangeValue)formulaValue).getEndValue();
            }
            else
            {
               result = ((RangeValue)formulaValue).getStartValue();
            }

            // An open range end yields the zero value of the base type
            if(result == null)
            {
               result = FormulaValue.makeZeroValue(formulaValue.getFormulaValueType().getBaseFormulaValueType());
            }
         }

         return (FormulaValue)result;
      }
   }
}
