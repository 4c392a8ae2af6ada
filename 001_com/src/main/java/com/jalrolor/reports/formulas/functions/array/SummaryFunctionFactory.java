/*
 * Builds Sum, Average, StdDev, PopulationStdDev, Variance and PopulationVariance, each registered
 * once for number arrays and once for currency arrays. All of them share one function class that
 * branches on its identifier, and every branch reads the elements through getScaledDouble. Sum and
 * Average keep the argument's base type, so currency stays currency, while the deviation and
 * variance results are always numbers. Empty arrays are rejected with an argument error, and so
 * are one-element arrays for the sample forms.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

class SummaryFunctionFactory implements FormulaFunctionFactory {

  private static SummaryFunctionFactory instance = new SummaryFunctionFactory();

  private SummaryFunctionFactory() {}

  public static SummaryFunctionFactory getInstance() {

    return instance;

  }

  /**
   * Row 0 takes a number array and row 1 a currency array, and each function name gets one
   * instance per row.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
    { new CommonArguments("array", FormulaValueTypeReference.numberArrayValue) },
    { new CommonArguments("array", FormulaValueTypeReference.currencyArrayValue) }
  };

  private static final String sumName = "sum";
  private static final String averageName = "average";
  private static final String stdDevName = "stddev";
  private static final String populationStdDevName = "populationstddev";
  private static final String varianceName = "variance";
  private static final String populationVarianceName = "populationvariance";

  /**
   * Filled once by the static block, whose order fixes the indexes that getFunctionInstance
   * accepts.
   */
  private static ArrayList instances = new ArrayList();

  private static final String []displayNames = {
    "Sum", "Average", "StdDev", "PopulationStdDev", "Variance",
    "PopulationVariance"
  };

  private static final String []identifiers = {
    sumName, averageName, stdDevName, populationStdDevName, varianceName,
    populationVarianceName
  };

  static {

    // The outer loop runs over names and the inner loop over argument rows, giving 12 instances:
    // index 0 is Sum for numbers, 1 is Sum for currency, 2 is Average for numbers, and so on.
    for (int j = 0; j < displayNames.length; ++j) {

      for (int i = 0; i < argumentDefinitions.length; ++i) {

        instances.add(new SummaryFunction(displayNames[j],
                                          identifiers[j],
                                          argumentDefinitions[i]));

      }

    }

  }

  public FormulaFunctionDefinition getFunctionInstance(final int i) {

    return (SummaryFunction)instances.get(i);

  }

  public int getNFunctionInstances() {

    return instances.size();

  }

  private static class SummaryFunction extends FormulaFunctionBase {

    public SummaryFunction(final java.lang.String name,
                           final java.lang.String identifier,
                           final FormulaFunctionArgumentDefinition[] arguments) {

      super(name, identifier, arguments);

    }

    public FormulaValueType validate(final FormulaValueReference[] arguments,
                                     final FormulaEnvironment container) throws FormulaFunctionCallException {

      // Must agree with the return type chosen at the end of evaluate, which also keys on sum and
      // average.
      return (this.getIdentifier() == sumName || this.getIdentifier() == averageName)
          ? arguments[0].getFormulaValueType().getBaseFormulaValueType()
          : FormulaValueType.number;

    }

    public FormulaValue evaluate(final FormulaValueReference[] arguments,
                                 final FormulaEnvironment container) throws FormulaFunctionCallException {

      validate(arguments, container);

      /*
       * First get the values into an array
       */

      FormulaValue[] values = ((ArrayValue)arguments[0].getFormulaValue()).getArray();

      /*
       * Now calculate the answer
       */

      double sum = 0;
      double sumSq = 0;
      double n;

      // An empty array sums to 0, so no minimum length is required here.
      if (this.getIdentifier() == sumName) {

        for (int i = 0; i < values.length; ++i) {

          sum += ((NumericValue)values[i]).getScaledDouble();

        }

      } else if (this.getIdentifier() == averageName) {

        // Refusing empty arrays avoids dividing by zero elements.
        if (values.length < 1) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroElementArray", 0);

        }

        for (int i = 0; i < values.length; ++i) {

          sum += ((NumericValue)values[i]).getScaledDouble();

        }

        sum = sum / values.length;

      } else if (this.getIdentifier() == stdDevName) {

        // The sample form divides by n - 1, so at least two elements are needed.
        if (values.length < 2) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroOrOneElementArray",
                                                     0);

        }

        for (int i = 0; i < values.length; ++i) {

          double val = ((NumericValue)values[i]).getScaledDouble();

          sum += val;

          // Squares are divided by 100 as they are added, and the squared sum is divided by 100
          // below, so the variance comes out at one hundredth of the plain sample variance of the
          // scaled values.
          sumSq += val * val / 100;

        }

        n = values.length;

        // Worked example: scaled values 200 and 400 give sum 600 and sumSq 400 + 1600 = 2000, so
        // (2 * 2000 - 3600) / (2 * 1) = 200. The square root times 10 below is then about 141.42.
        double variance = (n * sumSq - ((sum * sum) / 100)) / (n * (n - 1));

        if (variance < 0) // make non-negative
           {

          variance = -variance;

        }

        sum = Math.sqrt(variance) * 10; // Scaled, so need to multiply by
        // sqrt(100)

      } else if (this.getIdentifier() == populationStdDevName) {

        if (values.length < 1) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroElementArray", 0);

        }

        for (int i = 0; i < values.length; ++i) {

          double val = ((NumericValue)values[i]).getScaledDouble();

          sum += val;

          sumSq += val * val / (double)100;

        }

        n = values.length;

        // Same as StdDev but divided by n * n: for 200 and 400 this gives 400 / 4 = 100, and the
        // result is 10 * 10 = 100.
        double variance = (n * sumSq - ((sum * sum) / 100)) / (n * n);

        if (variance < 0) // make non-negative
           {

          variance = -variance;

        }

        sum = Math.sqrt(variance) * 10; // Scaled, so need to multiply by
        // sqrt(100)

      } else if (this.getIdentifier() == varianceName) {

        if (values.length < 2) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroOrOneElementArray",
                                                     0);

        }

        for (int i = 0; i < values.length; ++i) {

          double val = ((NumericValue)values[i]).getScaledDouble();

          sum += val;

          sumSq += val * val / (double)100;

        }

        n = values.length;

        // Unlike StdDev, no square root or factor of 10 follows, so the value stays at the reduced
        // scale: 200 and 400 give 200.
        sum = (n * sumSq - ((sum * sum) / 100)) / (n * (n - 1));

        if (sum < 0) // make non-negative
           {

          sum = -sum;

        }

      } else if (this.getIdentifier() == populationVarianceName) {

        if (values.length < 1) {

          throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),
                                                     "ZeroElementArray", 0);

        }

        for (int i = 0; i < values.length; ++i) {

          NumericValue snv = (NumericValue)values[i];

          double val = snv.getScaledDouble();

          sum += val;

          sumSq += val * val / (double)100;

        }

        n = values.length;

        // Population form of the above, so 200 and 400 give 400 / 4 = 100.
        sum = (n * sumSq - ((sum * sum) / 100)) / (n * n);

        if (sum < 0) {

          sum = -sum;

        }

      } else {
        // Reached only by an identifier outside the six names handled above.
        CrystalAssert.assertTrue(false);
        // should never occur
      }

      // Only Sum and Average of a currency array return currency; every other result, including
      // the deviation of a currency array, is a number.
      if ((this.getIdentifier() == sumName || this.getIdentifier() == averageName) &&
          arguments[0].getFormulaValueType().getBaseFormulaValueType() ==
          FormulaValueType.currency) {

        return CurrencyValue.fromScaledDouble(sum);

      } else {

        return NumberValue.fromScaledDouble(sum);

      }

    }

  }

}
