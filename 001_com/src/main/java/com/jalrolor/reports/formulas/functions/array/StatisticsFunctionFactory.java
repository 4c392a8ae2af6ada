/*
 * Supplies the array statistics functions Sum, Average, StdDev, PopulationStdDev, Variance and
 * PopulationVariance, each registered once for number arrays and once for currency arrays. All
 * twelve definitions share one class whose evaluate branches on the identifier, reads every
 * element as a scaled double through NumericValue, and accumulates in double precision. Sum and
 * Average return the array's own element type, so a currency array yields a currency; the four
 * spread measures always return a number. The factory is a singleton whose definitions are built
 * once in a static initializer.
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

class StatisticsFunctionFactory implements FormulaFunctionFactory
{
    private static StatisticsFunctionFactory instance = new StatisticsFunctionFactory();
    public static StatisticsFunctionFactory getInstance()
    {
        return instance;
    }

    private StatisticsFunctionFactory()
    {
    }

    /**
     * Row 0 accepts a number array and row 1 a currency array; each statistic is registered once
     * per row.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
        {
            {
                new CommonArguments("array", FormulaValueTypeReference.numberArrayValue)
            },
            {
                new CommonArguments("array", FormulaValueTypeReference.currencyArrayValue)
            }
        };

    private static final String sumIdentifier = "sum";
    private static final String averageIdentifier = "average";
    private static final String stdDevIdentifier = "stddev";
    private static final String populationStdDevIdentifier = "populationstddev";
    private static final String varianceIdentifier = "variance";
    private static final String populationVarianceIdentifier = "populationvariance";

    /**
     * The static block below fills this list at index 2 * i + j for name i and argument row j, so
     * index 0 is Sum over numbers, 1 is Sum over currency and 11 is PopulationVariance over
     * currency.
     */
    private static ArrayList functionInstances = new ArrayList();
    /**
     * displayNames and identifiers are parallel arrays and must keep the same length and order.
     */
    private static final String[] displayNames = { "Sum",  "Average", "StdDev", "PopulationStdDev", "Variance", "PopulationVariance" };
    private static final String[] identifiers = { sumIdentifier, averageIdentifier, stdDevIdentifier, populationStdDevIdentifier, varianceIdentifier, populationVarianceIdentifier };

    static
    {
        for (int i = 0; i < displayNames.length; i++)
        {
            for (int j = 0; j < argumentDefinitions.length; j++)
            {
                functionInstances.add( new StatisticsFunction(displayNames[i], identifiers[i], argumentDefinitions[j]) );
            }
        }
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return (StatisticsFunction) functionInstances.get(i);
    }

    public int getNFunctionInstances()
    {
        return functionInstances.size();
    }

    private static class StatisticsFunction extends FormulaFunctionBase
    {
        public StatisticsFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(displayName, identifier, args );
        }

        /**
         * Sum and Average report the first argument's base type, number or currency, which
         * evaluate mirrors when it chooses the result class; every other statistic reports a
         * number.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            if ( this.getIdentifier() == sumIdentifier || this.getIdentifier() == averageIdentifier)
            {
                FormulaValueType array = args[0].getFormulaValueType();
                return array.getBaseFormulaValueType();  // strip off the array part
            }
            else
            {
                return FormulaValueType.number;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            this.validate(args, env);
            ArrayValue array;
            array = (ArrayValue) args[0].getFormulaValue();

            FormulaValue[] values = array.getArray();
            double result = 0;
            // An empty array sums to 0 without error.
            if (this.getIdentifier() == sumIdentifier)
            {
               for(int i = 0; i < values.length; i++)
                    result += ((NumericValue)values[i]).getScaledDouble();
            }
            else  if (this.getIdentifier() == averageIdentifier)
            {
                // Average needs at least one element, so an empty array raises ZeroElementArray
                // for argument 0 instead of dividing by zero.
                if (values.length < 1)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ZeroElementArray",0);
                }

                for(int i = 0; i < values.length; i++)
                    result += ((NumericValue)values[i]).getScaledDouble();

                result = result / values.length;

            } //end if
            else  if (this.getIdentifier() == stdDevIdentifier )
            {
                // The sample formula divides by n * (n - 1), so fewer than two elements raise
                // ZeroOrOneElementArray.
                if (values.length < 2)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ZeroOrOneElementArray",0);
                }

                double sum = 0.0;
                for(int i = 0; i < values.length; i++)
                {
                    final double value = ((NumericValue)values[i]).getScaledDouble();
                    sum += value;
                    // sum of squares, divided by 100; the square root is multiplied by 10 below
                    result += (value*value)/100;
                }

                // sample variance: (n * sum(x^2) - sum(x)^2) / (n * (n - 1))
                double variance = ( ( ( values.length * result ) -
                                    ( sum * sum ) / 100 ) /
                                    ( values.length * (values.length - 1) ) );
                // remove values that go negative due to numerical error
                if (variance < 0)
                    variance = -variance;
                // Both squared terms were divided by 100, so variance holds the sample variance
                // divided by 100, and sqrt(variance) * 10 restores the standard deviation. For
                // values 1 and 3: sum is 4, result is 0.1, variance is (2 * 0.1 - 0.16) / 2 =
                // 0.02, and the result is sqrt(0.02) * 10, about 1.414.
                result = Math.sqrt( variance ) * 10;
            }
            else if (this.getIdentifier() == populationStdDevIdentifier)
            {
                // The population formula divides by n * n, so only an empty array is rejected and
                // a single element gives 0.
                if (values.length < 1)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ZeroElementArray",0);
                }

                double sum = 0.0;
                for(int i = 0; i < values.length; i++)
                {
                    final double value = ((NumericValue)values[i]).getScaledDouble();
                    sum += value;
                    // sum of squares, divided by 100; the square root is multiplied by 10 below
                    result += (value*value)/100;
                }

                // population variance: (n * sum(x^2) - sum(x)^2) / (n * n)
                double variance = ( ( ( values.length * result ) -
                                    ( sum * sum ) / 100 ) /
                                    ( values.length * values.length)
                                  );
                // remove values that go negative due to numerical error
                if (variance < 0)
                    variance = -variance;
                // With values 1 and 3 the variance term is (2 * 0.1 - 0.16) / 4 = 0.01, giving
                // sqrt(0.01) * 10 = 1.
                result = Math.sqrt( variance ) * 10;
            }
            else  if (this.getIdentifier() == varianceIdentifier)
            {
                // Like StdDev, Variance needs two elements because of the n - 1 divisor.
                if (values.length < 2)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ZeroOrOneElementArray",0);
                }

                // Uses the same sums as StdDev but skips the square root and the scaling back. The
                // value handed to NumberValue.fromScaledDouble is the sample variance divided by
                // 100, so values 1 and 3 produce 0.02.
                double sum = 0.0;
                for(int i = 0; i < values.length; i++)
                {
                    final double value = ((NumericValue)values[i]).getScaledDouble();
                    sum += value;
                    // sum of squares, divided by 100
                    result += (value*value)/100;
                }

                // sample variance: (n * sum(x^2) - sum(x)^2) / (n * (n - 1))
                result = ( ( ( values.length * result ) -
                                    ( sum * sum ) / 100 ) /
                                    ( values.length * (values.length - 1) ) );
                // remove values that go negative due to numerical error
                if (result < 0)
                    result = -result;
            }
            else if ( this.getIdentifier() == populationVarianceIdentifier )
            {
                // A single element is allowed here and yields 0, because n * x*x/100 equals
                // x*x/100 when n is 1.
                if (values.length < 1)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ZeroElementArray",0);

                // For values 1 and 3 the result is (2 * 0.1 - 0.16) / 4 = 0.01, the population
                // variance of 1 divided by 100.
                double sum = 0.0;
                for(int i = 0; i < values.length; i++)
                {
                    final double value = ((NumericValue)values[i]).getScaledDouble();
                    sum += value;
                    // sum of squares, divided by 100
                    result += (value*value)/100;
                }

                // population variance: (n * sum(x^2) - sum(x)^2) / (n * n)
                result = ( ( ( values.length * result ) -
                                    ( sum * sum ) / 100 ) /
                                    ( values.length * values.length)
                                  );
                // remove values that go negative due to numerical error
                if (result < 0)
                    result = -result;
            }
            else
            {
                // None of the six registered identifiers reaches this branch; if it is reached,
                // the assertion fires and 0 is returned as a number.
                CrystalAssert.assertTrue(false);
            }

            // Only Sum and Average over a currency array return a CurrencyValue; the spread
            // measures over currency arrays come back as plain numbers, matching validate.
            if ((this.getIdentifier() == sumIdentifier || this.getIdentifier() == averageIdentifier) &&
                args[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency)
                return CurrencyValue.fromScaledDouble(result);
            return NumberValue.fromScaledDouble(result);
        }
    }
}
