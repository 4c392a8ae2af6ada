/*
 * Provides Sum, Average, StdDev, PopulationStdDev, Variance and PopulationVariance over number
 * arrays and currency arrays. A static initializer builds twelve definitions, one per function and
 * element type, all backed by SummaryFunction, which branches on its identifier. Every branch
 * reads each element as a scaled double, accumulates in double precision and wraps the result back
 * as a scaled value. The result is currency for Sum and Average over currency arrays and a number
 * otherwise. Average and the population statistics reject empty arrays, and the sample statistics
 * also reject single-element arrays, each with an argument error.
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

class SummaryFunctions implements FormulaFunctionFactory
{
    private SummaryFunctions()
    {        
    }
    
    private static SummaryFunctions instance = new SummaryFunctions();

    static public SummaryFunctions getInstance()
    {
        return instance;
    }
    
    /**
     * Row 0 takes a number array and row 1 a currency array. Each function is registered once per
     * row.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = 
    {
        {new CommonArguments("array", FormulaValueTypeReference.numberArrayValue)},
        {new CommonArguments("array", FormulaValueTypeReference.currencyArrayValue)}
    };
    
    private static final String sumName = "sum";    
    private static final String averageName = "average";    
    private static final String stdDevName = "stddev";    
    private static final String populationStdDevName = "populationstddev";    
    private static final String varianceName = "variance";    
    private static final String populationVarianceName = "populationvariance";    

    private static List functions = new ArrayList();

    private static final  String[] displayNames =
        { "Sum",       "Average",       "StdDev",       "PopulationStdDev",       "Variance",       "PopulationVariance"};
    private static final String[] identifiers = 
        {sumName,      averageName,     stdDevName,     populationStdDevName,     varianceName,     populationVarianceName};

    /**
     * The outer loop runs over names and the inner over types, so index 2k is function k over
     * numbers and 2k+1 is function k over currency. For example, index 3 is Average over currency.
     */
    static
    {
        for (int i=0; i<displayNames.length; i++)
        {
            for (int j=0; j<argumentDefinitions.length; j++)
            {
                functions.add(new SummaryFunction(displayNames[i],identifiers[i],argumentDefinitions[j]));
            }
        }
    }

    public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
    {
        return (FormulaFunctionDefinition)functions.get(functionIndex);
    }

    public int getNFunctionInstances()
    {
        return functions.size();
    }

    private static class SummaryFunction extends FormulaFunctionBase
    {
        public SummaryFunction(String string, String identifier, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitions)
        {
            super(string, identifier, formulaFunctionArgumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
                                            throws FormulaFunctionCallException
        {
            // Sum and Average keep the element type, so currency stays currency. The spread
            // statistics always yield number.
            if (getIdentifier() == sumName || getIdentifier() == averageName)
            {
                return allArguments[0].getFormulaValueType().getBaseFormulaValueType();
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
                                            throws FormulaFunctionCallException
        {
            // The return value of validate is unused here, and the same type test is repeated at
            // the end.
            validate(allArguments,formulaEnvironment);
            FormulaValue[] array = ((ArrayValue)allArguments[0].getFormulaValue()).getArray();

            double value = 0;
            // Sum of an empty array stays 0 and raises no error.
            if (getIdentifier() == sumName)
            {
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue)array[i]).getScaledDouble();
                    value += doubleItem;
                }
            }
            else if (getIdentifier() == averageName)
            {
                // Average needs at least one element so that the division below is not by zero.
                if (array.length<1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002265", "", FormulaResources.getFactory(), "ZeroElementArray", 0);
                }
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue)array[i]).getScaledDouble();
                    value += doubleItem;
                }
                value = value/array.length;
            }
            else if (getIdentifier() == stdDevName)
            {
                if (array.length<2)
                {
                    throw new FormulaFunctionArgumentException("JRC00002266", "", FormulaResources.getFactory(), "ZeroOrOneElementArray", 0);
                }
                // beta collects the sum of x, and value collects the sum of x squared divided by
                // 100, over the scaled doubles.
                double beta = 0;
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue)array[i]).getScaledDouble();
                    beta+=doubleItem;
                    value += doubleItem * doubleItem/100;
                }
                // (n times the sum of x²/100, minus (sum of x)² / 100) divided by n(n-1) equals
                // the sample variance divided by 100. For example, 200 and 400 give (2 × 2000 -
                // 3600) / 2 = 200.
                double backwardsVariance = (value*array.length - beta*beta/100)/(array.length*(array.length-1));
                // Rounding in the subtraction can leave a tiny negative value. Flipping its sign
                // keeps Math.sqrt from returning NaN.
                if (backwardsVariance < 0)
                {
                    backwardsVariance = -backwardsVariance;
                }
                value = (backwardsVariance);
                // Multiplying by 10 undoes the 100 inside the square root: sqrt(200) × 10 ≈
                // 141.42, the sample deviation of 200 and 400.
                value = Math.sqrt(value)* 10;
            }
            else if (getIdentifier() == populationStdDevName)
            {
                if (array.length<1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002267", "", FormulaResources.getFactory(), "ZeroElementArray", 0);
                }
                double beta = 0;
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue) array[i]).getScaledDouble();
                    beta+=doubleItem;
                    value += doubleItem * doubleItem/100;
                }
                // Uses the same sums divided by n squared for the population form. For example,
                // 200 and 400 give (4000 - 3600) / 4 = 100, so the result below is sqrt(100) × 10
                // = 100.
                double backwardsVariance = (value*array.length - beta*beta/100)/(array.length*array.length);
                if (backwardsVariance < 0)
                {
                    backwardsVariance = -backwardsVariance;
                }
                value = (backwardsVariance);
                value = Math.sqrt(value)* 10;
            }
            else if (getIdentifier() == varianceName)
            {
                if (array.length<2)
                {
                    throw new FormulaFunctionArgumentException("JRC00002268", "", FormulaResources.getFactory(), "ZeroOrOneElementArray", 0);
                }
                double beta = 0;
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue) array[i]).getScaledDouble();
                    beta+=doubleItem;
                    value += doubleItem * doubleItem/100;
                }
                // Unlike the deviation branches, the result is kept at this scale with no square
                // root. For example, 200 and 400 give 200.
                value = (value*array.length - beta*beta/100)/(array.length*(array.length-1));
                if (value < 0)
                {
                    value = -value;
                }
            }
            else if (getIdentifier() == populationVarianceName)
            {
                if (array.length<1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002269", "", FormulaResources.getFactory(), "ZeroElementArray", 0);
                }
                double beta = 0;
                for (int i=0; i<array.length; i++)
                {
                    double doubleItem = ((NumericValue) array[i]).getScaledDouble();
                    beta+=doubleItem;
                    value += doubleItem * doubleItem/100;
                }
                // Population form of the same sums. For example, 200 and 400 give (4000 - 3600) /
                // 4 = 100.
                value = (value*array.length - beta*beta/100)/(array.length*array.length);
                if (value < 0)
                {
                    value = -value;
                }
            }
            else
            {
                // Not reached for the six registered identifiers. If the assert does not stop
                // execution, value stays 0.
                CrystalAssert.ASSERT(false);
            }

            // The base type is read from the argument again, so only Sum and Average over a
            // currency array return a CurrencyValue. Every other case returns a NumberValue.
            if ((getIdentifier() == sumName || getIdentifier() == averageName)
                && allArguments[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency)
            {
                return CurrencyValue.fromScaledDouble(value);
            }
            else
            {
                return NumberValue.fromScaledDouble(value);
            }
        }

    }

}
