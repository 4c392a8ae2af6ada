/*
 * Registers the array summary functions Sum, Average, StdDev, PopulationStdDev, Variance and
 * PopulationVariance, and evaluates them over arrays of number or currency values. The static
 * block builds one ArraySummaryFunction for each pairing of a name with an argument list. It
 * stores them in a shared list, which the formula engine reads through getNFunctionInstances and
 * getFunctionInstance. Each function dispatches on its identifier string inside evaluate. It works
 * on the scaled double of every element and converts the result back with fromScaledDouble.
 */
package com.dranetor.reports.formulas.functions.array;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

class ArraySummaryFunctionFactory implements FormulaFunctionFactory
{
   private static ArraySummaryFunctionFactory instance = new ArraySummaryFunctionFactory();
   /**
    * There are two single-argument lists, one taking a number array and one taking a currency
    * array. Registering every name once per list gives each function a number-array and a
    * currency-array overload.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{new CommonArguments("array", FormulaValueTypeReference.numberArrayValue)}, {new CommonArguments("array", FormulaValueTypeReference.currencyArrayValue)}};
   private static final String SUM = "sum";
   private static final String AVERAGE = "average";
   private static final String STDDEV = "stddev";
   private static final String POPULATION_STDDEV = "populationstddev";
   private static final String VARIANCE = "variance";
   private static final String POPULATION_VARIANCE = "populationvariance";
   /**
    * After the static block runs, this list holds twelve definitions in name-major order. Index 0
    * is Sum over number arrays, 1 is Sum over currency arrays, 2 is Average over number arrays,
    * and so on up to 11, PopulationVariance over currency arrays.
    */
   private static List functions;
   private static final String[] displayNames;
   private static final String[] identifiers;

   private ArraySummaryFunctionFactory()
   {
   }

   public static ArraySummaryFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * The index must lie in 0 to getNFunctionInstances() - 1; ArrayList.get throws
    * IndexOutOfBoundsException outside that range.
    */
   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return (FormulaFunctionDefinition)functions.get(index);
   }

   public int getNFunctionInstances()
   {
      return functions.size();
   }

   static
   {
      functions = new ArrayList();
      displayNames = new String[]{"Sum", "Average", "StdDev", "PopulationStdDev", "Variance", "PopulationVariance"};
      identifiers = new String[]{"sum", "average", "stddev", "populationstddev", "variance", "populationvariance"};

      // One function per name for each of the number and currency array argument lists
      for(int nameIndex = 0; nameIndex < displayNames.length; ++nameIndex)
      {
         for(int definitionIndex = 0; definitionIndex < argumentDefinitions.length; ++definitionIndex)
         {
            functions.add(new ArraySummaryFunction(displayNames[nameIndex], identifiers[nameIndex], argumentDefinitions[definitionIndex]));
         }
      }

   }

   private static class ArraySummaryFunction extends FormulaFunctionBase
   {
      public ArraySummaryFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] definitions)
      {
         super(displayName, identifier, definitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // Sum and Average keep the element type of the array, so a currency array yields
         // currency. Every other function yields number, because deviations and variances are
         // plain statistics.
         return !this.getIdentifier().equals("sum") && !this.getIdentifier().equals("average") ? FormulaValueType.number : references[0].getFormulaValueType().getBaseFormulaValueType();
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         // The type that validate returns is discarded here; the final return statement repeats
         // the same type decision.
         this.validate(references, environment);
         // The argument is cast to ArrayValue and each element to NumericValue. All arithmetic
         // below runs on getScaledDouble values.
         FormulaValue[] values = ((ArrayValue)references[0].getFormulaValue()).getArray();
         double result = 0.0D;
         // An empty array falls through the loop, so Sum of an empty array returns zero with no
         // error.
         if(this.getIdentifier().equals("sum"))
         {
            for(int index = 0; index < values.length; ++index)
            {
               result += ((NumericValue)values[index]).getScaledDouble();
            }
         }
         else if(this.getIdentifier().equals("average"))
         {
            // The empty array is rejected before the division below, which would otherwise compute
            // 0.0 / 0 and yield NaN.
            if(values.length < 1)
            {
               throw new FormulaFunctionArgumentException("JRC00002265", "", FormulaResources.getResources(), "ZeroElementArray", 0);
            }

            for(int index = 0; index < values.length; ++index)
            {
               result += ((NumericValue)values[index]).getScaledDouble();
            }

            // For example, scaled elements 100, 200 and 600 sum to 900, and dividing by 3 gives
            // 300.
            result /= (double)values.length;
         }
         else
         {
            // Squares are divided by 100 and roots multiplied by 10 to stay in the scaled representation
            double sum;
            if(this.getIdentifier().equals("stddev"))
            {
               // The sample forms need at least two elements because the divisor n * (n - 1) is
               // zero when n is 1.
               if(values.length < 2)
               {
                  throw new FormulaFunctionArgumentException("JRC00002266", "", FormulaResources.getResources(), "ZeroOrOneElementArray", 0);
               }

               double elementSum = 0.0D;
               double sumOfSquares = 0.0D;

               double value;
               for(int index = 0; index < values.length; ++index)
               {
                  value = ((NumericValue)values[index]).getScaledDouble();
                  elementSum += value;
                  sumOfSquares += (value * value) / 100.0D;
               }

               // This is n * sum of squares minus the squared sum, over n * (n - 1). Scaled
               // elements 200 and 400 give elementSum 600 and sumOfSquares (40000 + 160000) / 100
               // = 2000. The variance is (4000 - 360000 / 100) / 2 = 200, so the result is
               // sqrt(200) * 10, about 141.42.
               double variance = (sumOfSquares * values.length - (elementSum * elementSum) / 100.0D) / (values.length * (values.length - 1));
               // Floating-point cancellation can leave a tiny negative value when all elements are
               // nearly equal. Flipping the sign keeps Math.sqrt from returning NaN.
               if(variance < 0.0D)
               {
                  variance = -variance;
               }

               result = Math.sqrt(variance);
               result *= 10.0D;
            }
            else if(this.getIdentifier().equals("populationstddev"))
            {
               // The population form divides by n * n, so one element is enough; only an empty
               // array is rejected.
               if(values.length < 1)
               {
                  throw new FormulaFunctionArgumentException("JRC00002267", "", FormulaResources.getResources(), "ZeroElementArray", 0);
               }

               sum = 0.0D;
               double sumOfSquares = 0.0D;

               double value;
               for(int index = 0; index < values.length; ++index)
               {
                  value = ((NumericValue)values[index]).getScaledDouble();
                  sum += value;
                  sumOfSquares += (value * value) / 100.0D;
               }

               // Scaled elements 200 and 400 give (4000 - 3600) / 4 = 100, so the result is
               // sqrt(100) * 10 = 100.
               double variance = (sumOfSquares * values.length - (sum * sum) / 100.0D) / (values.length * values.length);
               if(variance < 0.0D)
               {
                  variance = -variance;
               }

               result = Math.sqrt(variance);
               result *= 10.0D;
            }
            else
            {
               double sumOfSquares;
               if(this.getIdentifier().equals("variance"))
               {
                  if(values.length < 2)
                  {
                     throw new FormulaFunctionArgumentException("JRC00002268", "", FormulaResources.getResources(), "ZeroOrOneElementArray", 0);
                  }

                  sum = 0.0D;
                  sumOfSquares = 0.0D;

                  double value;
                  for(int index = 0; index < values.length; ++index)
                  {
                     value = ((NumericValue)values[index]).getScaledDouble();
                     sum += value;
                     sumOfSquares += (value * value) / 100.0D;
                  }

                  // This is the same sample formula as StdDev but without the square root and the
                  // multiply by 10. Scaled elements 200 and 400 therefore return 200.
                  result = (sumOfSquares * values.length - (sum * sum) / 100.0D) / (values.length * (values.length - 1));
                  if(result < 0.0D)
                  {
                     result = -result;
                  }
               }
               else if(this.getIdentifier().equals("populationvariance"))
               {
                  if(values.length < 1)
                  {
                     throw new FormulaFunctionArgumentException("JRC00002269", "", FormulaResources.getResources(), "ZeroElementArray", 0);
                  }

                  sum = 0.0D;
                  sumOfSquares = 0.0D;

                  double value;
                  for(int index = 0; index < values.length; ++index)
                  {
                     value = ((NumericValue)values[index]).getScaledDouble();
                     sum += value;
                     sumOfSquares += (value * value) / 100.0D;
                  }

                  // With scaled elements 200 and 400, this population form returns (4000 - 3600) /
                  // 4 = 100.
                  result = (sumOfSquares * values.length - (sum * sum) / 100.0D) / (values.length * values.length);
                  if(result < 0.0D)
                  {
                     result = -result;
                  }
               }
               else
               {
                  // An identifier outside the six names trips the assertion, and result stays 0.0.
                  CrystalAssert.ASSERT(false);
               }
            }
         }

         // The result is a CurrencyValue only for Sum or Average over a currency array; every
         // other case builds a NumberValue from the scaled double.
         return (!this.getIdentifier().equals("sum") && !this.getIdentifier().equals("average") || references[0].getFormulaValueType().getBaseFormulaValueType() != FormulaValueType.currency)?NumberValue.fromScaledDouble(result):CurrencyValue.fromScaledDouble(result);
      }
   }
}
