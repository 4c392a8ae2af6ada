/*
 * Provides the array statistics Sum, Average, StdDev, PopulationStdDev, Variance and
 * PopulationVariance to the formula engine. Each is registered twice, once for number arrays and
 * once for currency arrays, so the static block builds twelve definitions. A caller fetches a
 * definition by index through getFunction, calls validate to learn the result type, and calls
 * evaluate to compute the value; evaluate runs validate itself first. All six functions share one
 * AggregateFunction class, which picks its computation by comparing its identifier with the string
 * constants below. Only Sum and Average can keep a currency result type.
 */
package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/*****************************************************************************
class AggregateFunctions
*****************************************************************************/
class AggregateFunctions implements FormulaFunctionProvider
{
	/*-------------------------------------------------------------------------
	  Singleton
	-------------------------------------------------------------------------*/

	private static AggregateFunctions instance = new AggregateFunctions();

	public static AggregateFunctions getInstance()
	{
		return instance;
	}

	private AggregateFunctions()
	{
	}


	/*-------------------------------------------------------------------------
      Definitions
	-------------------------------------------------------------------------*/

	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
	{
	    {
	        new FormulaFunctionArguments("array", FormulaValueTypeReference.numberArrayValue)
	    },
	    {
	        new FormulaFunctionArguments("array", FormulaValueTypeReference.currencyArrayValue)
	    }
	};

	/**
	 * These identifier constants are compared by reference with ==, so the identifier given to the
	 * constructor has to be one of these constant objects. An equal string built at run time would
	 * not match.
	 */
	private static final String sumIdentifier = "sum";
	private static final String averageIdentifier = "average";
	private static final String stdDevIdentifier = "stddev";
	private static final String populationStdDevIdentifier = "populationstddev";
	private static final String varianceIdentifier = "variance";
	private static final String populationVarianceIdentifier = "populationvariance";
	
	/**
	 * Holds the twelve definitions in the order the static block adds them. For each name, the
	 * number-array overload comes first and the currency-array overload second: index 0 is Sum
	 * over numbers, 1 is Sum over currency, 2 is Average over numbers, and so on.
	 */
	private static ArrayList functions = new ArrayList();
	
	/**
	 * Parallel to identifiers below: entry i of both arrays forms one function, so the two arrays
	 * must keep the same length and order.
	 */
	private static final String displayNames[] =
	{ 
	    "Sum", "Average",
	    "StdDev", "PopulationStdDev",
	    "Variance", "PopulationVariance",
	    };

	private static final String identifiers[] = 
	    {
	        sumIdentifier, averageIdentifier,
	        stdDevIdentifier, populationStdDevIdentifier,
	        varianceIdentifier, populationVarianceIdentifier,
	    };
	
	/**
	 * Runs after the fields above are initialized because it comes after them in the source. Moved
	 * above displayNames, identifiers, argumentDefinitions or functions, it would read nulls. Six
	 * names times two argument lists gives 12 definitions.
	 */
	static
	{
	        
	    for (int i = 0; i < displayNames.length; i++) {
	        for (int j = 0; j < argumentDefinitions.length; j++) {
	            functions.add(new AggregateFunction(displayNames[i], identifiers[i], argumentDefinitions[j]));   
	        }
	    }
	}

	
	/*-------------------------------------------------------------------------
	  impl of FormulaFunctionProvider interface
	-------------------------------------------------------------------------*/

	public FormulaFunctionDefinition getFunction(int i)
	{
	    // The index follows the order described at the functions list; an index outside 0 to 11
	    // makes ArrayList.get throw IndexOutOfBoundsException.
	    return (AggregateFunction) functions.get(i);
	}

	public int getFunctionCount()
	{
	    return functions.size();
	}

	/*-------------------------------------------------------------------------

	class AggregateFunction

	-------------------------------------------------------------------------*/

	private static class AggregateFunction extends BaseFormulaFunction
	{
		public AggregateFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] arg)
		{
			super(displayName, identifier, arg);
		}


		/*-------------------------------------------------------------------------
		  validate method
		-------------------------------------------------------------------------*/
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
		    // Sum and Average return the array's element type, so a currency array yields
		    // currency; the four spread measures always report a plain number.
		    if (this.getIdentifier() == sumIdentifier || this.getIdentifier() == averageIdentifier)
		    {
		        return args[0].getFormulaValueType().getBaseFormulaValueType();
		    }
		    return FormulaValueType.number;
		}


		/*-------------------------------------------------------------------------
		  evaluate method
		-------------------------------------------------------------------------*/
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			// The returned type is not kept here; the end of this method re-derives the
			// currency-or-number choice from the same two tests.
			validate(args, env);
			
			// Every element is read as a NumericValue. The argument definitions admit only number
			// and currency arrays.
			FormulaValue[] data = ((ArrayValue) args[0].getFormulaValue()).getArray();
			// Accumulator shared by all branches. It is a running sum for Sum and Average, and the
			// running sum of squares divided by 100 for the spread measures; its final value is
			// passed to the result constructor.
			double result = 0;

			if (this.getIdentifier() == sumIdentifier)
			{
			    for (int i = 0; i < data.length; i++)
			    {
			        // An empty array skips the loop and yields 0 rather than an error.
			        result += ((NumericValue) data[i]).getScaledDouble();
			    }
			}
            else if (this.getIdentifier() == averageIdentifier)
            {
                // Average needs at least one element to divide by; an empty array reports
                // ZeroElementArray against argument 0.
                if (data.length < 1)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ZeroElementArray", 0);
                }
                else
                {
                    for (int i = 0; i < data.length; i++)
                    {
                        result += ((NumericValue) data[i]).getScaledDouble();
                    }
                    // Example: scaled values 2, 4 and 9 give 15 / 3 = 5.
                    result /= data.length;
                }
            }
            else if (this.getIdentifier() == stdDevIdentifier)
            {
                // The sample formulas divide by n(n-1), which is zero for fewer than two elements,
                // so such arrays are rejected first.
                if (data.length < 2)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ZeroOrOneElementArray", 0);
                }
                else
                {
                    double sum = 0;
                    for (int i = 0; i < data.length; i++)
                    {
                        double value = ((NumericValue) data[i]).getScaledDouble();
                        sum += value;
                        result += value*value/100.0;  // Squares are scaled down by 100.
                    }
                    // Computes (n * sum of squares - sum^2) / (n(n-1)), the sample variance, with
                    // both terms carrying the same division by 100. For values 1, 2 and 3 the
                    // squares give 0.14 and the sum is 6, so (0.14*3 - 36/100) / 6 = 0.01.
                    double Sxx = (result*data.length - sum*sum/100.0) / ((double) (data.length*(data.length-1)));
                    // In exact arithmetic n times the sum of squares is never below the square of
                    // the sum, so a negative value comes only from floating-point cancellation.
                    // Flipping its sign keeps Math.sqrt from returning NaN.
                    if (Sxx < 0.0)
                    {
                        Sxx = -Sxx;
                    }
                    // Continuing the example, sqrt(0.01) * 10 = 1, which is the sample deviation
                    // of 1, 2 and 3.
                    result = Math.sqrt(Sxx) * 10.0;  // Undo the earlier scaling.
                }
            }
            else if (this.getIdentifier() == populationStdDevIdentifier)
            {
                // The population forms divide by n squared, so only an empty array has to be
                // rejected.
                if (data.length < 1)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ZeroElementArray", 0);
                }
                else
                {
                    double sum = 0;
                    for (int i = 0; i < data.length; i++)
                    {
                        double value = ((NumericValue) data[i]).getScaledDouble();
                        sum += value;
                        result += value*value/100.0;  // Squares are scaled down by 100.
                    }
                    // Same as the sample form but divided by n*n. For 1, 2 and 3 this gives 0.06 /
                    // 9, and the root times 10 is about 0.816.
                    double Sxx = (result*data.length - sum*sum/100.0) / ((double) (data.length*data.length));
                    if (Sxx < 0.0)
                    {
                        Sxx = -Sxx;
                    }
                    result = Math.sqrt(Sxx) * 10.0;  // Undo the earlier scaling.
                }
            }
            else if (this.getIdentifier() == varianceIdentifier)
            {
                if (data.length < 2)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ZeroOrOneElementArray", 0);
                }
                else
                {
                    double sum = 0;
                    for (int i = 0; i < data.length; i++)
                    {
                        double value = ((NumericValue) data[i]).getScaledDouble();
                        sum += value;
                        result += value*value/100.0;  // Squares are scaled down by 100.
                    }
                    // The variance is passed on as computed, still carrying the division by 100
                    // applied to the squares: for 1, 2 and 3 the value passed on is 0.01.
                    result = (result*data.length - sum*sum/100.0) / ((double) (data.length*(data.length-1)));
                    if (result < 0.0)
                    {
                        result = -result;
                    }
                }
            }
            else if (this.getIdentifier() == populationVarianceIdentifier)
            {
                if (data.length < 1)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ZeroElementArray", 0);
                }
                else
                {
                    double sum = 0;
                    for (int i = 0; i < data.length; i++)
                    {
                        double value = ((NumericValue) data[i]).getScaledDouble();
                        sum += value;
                        result += value*value/100.0;  // Squares are scaled down by 100.
                    }
                    // Population variance divides by n*n; for 1, 2 and 3 this gives 0.06 / 9,
                    // about 0.00667.
                    result = (result*data.length - sum*sum/100.0) / ((double) (data.length*data.length));
                    if (result < 0.0)
                    {
                        result = -result;
                    }
                }
            }
			else
			{
			    // Reached only by an identifier outside the six constants; if the check returns,
			    // result stays 0 and a number is returned.
			    Assertions.check(false);
			}
			// Mirrors validate: only Sum and Average over a currency array produce currency, so
			// the runtime value matches the declared type.
			if ((this.getIdentifier() == sumIdentifier || this.getIdentifier() == averageIdentifier) &&
			        args[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.currency)
			{
			    return CurrencyValue.fromScaledDouble(result);
			}
			else
			{
			    return NumberValue.fromScaledDouble(result);
			}
		}
	}
}
