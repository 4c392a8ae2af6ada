/*
 * Supplies Count and DistinctCount, two definitions of one CountFunction class that take a single
 * argument of any declared type but accept only arrays or date and time ranges. For an array the
 * result is its length, or the number of values left after dropping those equal to an earlier one
 * under the client's string comparison. For a range the result is the inclusive number of days or
 * time units between the endpoints. One is subtracted for each excluded endpoint, and the result
 * never goes below zero. evaluate calls validate first, so unsupported types fail before any value
 * is read.
 */
package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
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

/*****************************************************************************
class Count and DistinctCount functions
*****************************************************************************/
class CountFunctions implements FormulaFunctionProvider
{
	/*-------------------------------------------------------------------------
	  Singleton
	-------------------------------------------------------------------------*/
	private static CountFunctions instance = new CountFunctions();

	public static CountFunctions getInstance()
	{
		return instance;
	}

	private CountFunctions()
	{
	}


	/*-------------------------------------------------------------------------
	  impl of FormulaFunctionProvider interface
	-------------------------------------------------------------------------*/

	public FormulaFunctionDefinition getFunction(int i)
	{
		return functions[i];
	}

	public int getFunctionCount()
	{
		return functions.length;
	}

	/*-------------------------------------------------------------------------
	  definition of functions
	-------------------------------------------------------------------------*/

	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
	    {
	        { 
	                new FormulaFunctionArguments("x", FormulaValueTypeReference.anyValue)
	        }
	    };
	
	private static final String countIdentifier = "count";
	private static final String distinctCountIdentifier = "distinctcount";

	/**
	 * Count sits at index 0 and DistinctCount at index 1. Both share the single-argument list
	 * defined above, which its earlier position in the source initializes first.
	 */
	private static FormulaFunctionDefinition[] functions =
	{
	    new CountFunction("Count", countIdentifier, argumentDefinitions[0]),
	    new CountFunction("DistinctCount", distinctCountIdentifier, argumentDefinitions[0])
	};


	/***************************************************************************
	class CountFunction
	***************************************************************************/
	
	private static class CountFunction extends BaseFormulaFunction
	{
		/**
		 * Added to a time count that comes out zero or negative, so the range is counted as
		 * running past the end of one day into the next.
		 */
		private static final int SECONDS_PER_DAY = 24 * 60 * 60;
		
		public CountFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] arg)
		{
			super(displayName, identifier, arg);
		}
			
		/*-------------------------------------------------------------------------
		  impl of FormulaFunction interface
		-------------------------------------------------------------------------*/
	
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
            // Arrays of any element type are allowed, and ranges only of dates or times; any other
            // type, including a single non-range value, is an error.
            FormulaValueType argType = args[0].getFormulaValueType();
	        if (argType.isArray())
	        {
	            return FormulaValueType.number;
	        }
	        else if (argType.isRange())
	        {
	            // Codes 9 and 10 are the date and time type values, as their labels say; a range
	            // of any other base type fails here.
	            switch (argType.getBaseFormulaValueType().value()) 
	            {
                case 9:  // date
                case 10: // time
                    return FormulaValueType.number;

                default:
                    throw new FormulaFunctionCallException(
                        ErrorMessages.getResources(), "DateOrTimeRangeRequired");
	            }
	        }
	        else
	        {
	            throw new FormulaFunctionCallException(ErrorMessages.getResources(), "RangeOrArrayRequired");
	        }
		}
	
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			// Rejects unsupported types before the casts below, which is why the range switch can
			// treat its default as unreachable.
			validate(args, env);
			
            FormulaValueType argType = args[0].getFormulaValueType();
	        if (argType.isArray())
	        {
	            FormulaValue[] data = ((ArrayValue) args[0].getFormulaValue()).getArray();
	            // Count is the plain array length, so repeated entries are all counted; only
	            // DistinctCount replaces this value.
	            int count = data.length;
                if (this.getIdentifier() == distinctCountIdentifier)
                {
                    // The client's string comparator is passed to every equality test, so whether
                    // two strings count as the same depends on it.
                    Comparator comparison = env.getFormulaClient().getStringComparison();
                    ArrayList values = new ArrayList();
                    for (int i = 0; i < data.length; i++)
                    {
                        // The first element is added without a search; each later one is kept only
                        // if no kept value equals it, so [1, 1, 2] gives 2.
                        if (values.size() == 0 || !containsValue(values, data[i], comparison))
                        {
                            values.add(data[i]);
                        }
                    }
                    count = values.size();
                }
                return NumberValue.fromLong(count);
	        }
	        // else it's a range
            Assertions.check(argType.isRange());
	        
	        RangeValue range = (RangeValue) args[0].getFormulaValue();
	        int count = 0;
	        switch (argType.getBaseFormulaValueType().value())
	        {
            case 9: // date
            {
                // A range missing either endpoint leaves count at 0, and the clamp below keeps the
                // later decrements from taking it under 0.
                if (range.getStartValue() != null && range.getEndValue() != null)
                {
                    DateValue startDateValue = (DateValue) range.getStartValue();
                    DateValue endDateValue = (DateValue) range.getEndValue();
                    int startDate = startDateValue.getCRDate();
                    int endDate = endDateValue.getCRDate();
                    // Inclusive day count: start day 10 to end day 12 gives 3. If the end precedes
                    // the start, the count goes negative and is clamped to 0 below.
                    count = endDate - startDate + 1;
                }
                break;
            }
            case 10: // time
            {
                if (range.getStartValue() != null && range.getEndValue() != null)
                {
                    TimeValue startTimeValue = (TimeValue) range.getStartValue();
                    TimeValue endTimeValue = (TimeValue) range.getEndValue();
                    int startTime = startTimeValue.getCRTime();
                    int endTime = endTimeValue.getCRTime();
                    // Inclusive count of time units. When the end is earlier than the start, say
                    // start 100 and end 50, the raw count is -49 and adding SECONDS_PER_DAY gives
                    // 86351.
                    count = endTime - startTime + 1;
                    if (count < 1)
                    {
                        count += SECONDS_PER_DAY;
                    }
                }
                break;
            }
            default:
            {
                // Unreachable after validate; returns 0 if the assertion does not stop execution.
                Assertions.check(false);
                return NumberValue.fromLong(0);
            }
	        }
            // Each excluded endpoint removes one unit: a 3-day range that excludes both ends
            // counts 1.
            if (!range.getIncludeStart())
            {
                --count;
            }
            if (!range.getIncludeEnd())
            {
                --count;
            }
            // Clamps reversed, empty or open-ended ranges to 0; for example, an inclusive count of
            // 1 that excludes both ends would otherwise be -1.
            if (count < 0)
            {
                count = 0;  
            }
            return NumberValue.fromLong(count);
		}
	
		// NOTE: this is an O(n^2) implementation.  Could do better.
        private boolean containsValue(ArrayList values, FormulaValue value, Comparator stringComparison)
        {
            // Returns true at the first kept value that valuesEqual reports equal to value, and
            // false when none matches.
            int n = values.size();
            for (int i = 0; i < n; i++)
            {
                if (FormulaComparisons.valuesEqual((FormulaValue) values.get(i), value, stringComparison))
                {
                    return true;
                }
            }
            return false;
        }
	}
}
