/*
 * Supplies the Maximum and Minimum formula functions through a singleton factory that returns
 * their two definitions by index. Both definitions use one function class, which is selected only
 * when the single argument is an array or a range. For an array, evaluation first finds the
 * extreme element. Plain values are compared with the environment's string comparator, and an
 * array of ranges is compared with range comparisons. If that element, or the argument itself, is
 * a range, it is normalized and its end (maximum) or start (minimum) bound is returned.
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

class MinMaxFunctionFactory implements FormulaFunctionFactory
{
	// Singleton factory object for this set of functions.
	private static MinMaxFunctionFactory instance = new MinMaxFunctionFactory();
	private MinMaxFunctionFactory () { }
	public static MinMaxFunctionFactory getInstance () {
		return instance;
	}
	
	private static final String maximumName = "maximum";
	private static final String minimumName = "minimum";

	private static class MinMaxFunction extends FormulaFunctionBase
		implements SelectiveFormulaFunctionDefinition
	{
		public MinMaxFunction (String name, String identifier,
			FormulaFunctionArgumentDefinition[] argumentDefinitionList)
		{
			super (name, identifier, argumentDefinitionList);
		}
		
		public boolean selects (FormulaValueReference[] argumentList)
		{
			return argumentList[0].getFormulaValueType().isRange() ||
				argumentList[0].getFormulaValueType().isArray();
		}
		
		public FormulaValueType validate (FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			// Marks the formula as depending on string comparison when the elements are strings,
			// because evaluate orders them with the environment's string comparator. The returned
			// base type is the element or bound type, not the array or range type.
			if (argumentList[0].getFormulaValueType().getBaseFormulaValueType()
				== FormulaValueType.string)
				formulaEnvironment.getFormulaInfo().dependsOnStringComparison (true);
			
			return argumentList[0].getFormulaValueType().getBaseFormulaValueType();
		}
		
		public FormulaValue evaluate (FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			validate (argumentList, formulaEnvironment);
			boolean isMaximum = (getIdentifier() == maximumName);
			
			FormulaValue arrayOrRange = argumentList[0].getFormulaValue();
			FormulaValue result = null;
			
			if (arrayOrRange instanceof ArrayValue)
			{
				FormulaValue[] array = ((ArrayValue) arrayOrRange).getArray();
				boolean valuesAreRanges =
					arrayOrRange.getFormulaValueType().isRangeArray();
				
				// An empty array has no element to return, so it is rejected as a bad first
				// argument at index 0.
				if (array.length < 1)
					throw new FormulaFunctionArgumentException ("JRC00002273", "", FormulaResources.getResources(),
						"ZeroElementArray", 0);
					
				// Initialize result to first value
				result = array[0];

				// Loop through the rest of the values
				Comparator stringComparison =
					formulaEnvironment.getFormulaInfo().getStringComparator();
				// The loop starts at 1 because result is already seeded with the first element.
				for (int i = 1; i < array.length; i++)
					if (valuesAreRanges)
					{
						// For an array of ranges, the candidate replaces the current result
						// whenever compareRanges returns false. The operator is ENDS_AT_OR_BEFORE
						// for maximum or STARTS_AT_OR_AFTER for minimum, and the current result is
						// the first operand.
						FormulaValueUtil.ComparisonOp comp =
							(isMaximum ?
								FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE :
								FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER);
						boolean comparisonResult = FormulaValueUtil.compareRanges (
							comp, (RangeValue) result, (RangeValue) array[i], stringComparison);
						if (!comparisonResult)
							result = array[i];
					}
					else
					{
						int comparisonResult =
							FormulaValueUtil.compareNullable (result, array[i],
								stringComparison);
						// Maximum replaces on a negative comparison and minimum on a positive one,
						// so a zero comparison keeps the earlier element. For example, the maximum
						// of 3, 7, 5 moves to 7 and then stays there when 7 is compared with 5.
						if ((isMaximum && comparisonResult < 0) ||
							(!isMaximum && comparisonResult > 0))
							result = array[i];
					}
				// A winning range is handed to the range step below, so the function returns one
				// of its bounds rather than the range itself.
				if (result instanceof RangeValue)
					arrayOrRange = (RangeValue) result;
			}
			
			// This step serves both a range passed directly and a range picked out of an array
			// above.
			if (arrayOrRange instanceof RangeValue)
			{
				RangeValue normalizedRange = FormulaValueUtil.normalize
					((RangeValue) arrayOrRange,
						formulaEnvironment.getFormulaInfo().getStringComparator());
				result = (isMaximum ? normalizedRange.getEndValue() :
					normalizedRange.getStartValue());
				// A missing bound comes back as null, so a zero value of the range's base type is
				// returned in its place.
				if (result == null)
					result = FormulaValue.makeZeroValue (
						normalizedRange.getFormulaValueType().getBaseFormulaValueType());
			}

			return result;
		}
	}

	private static final FormulaFunctionArgumentDefinition[] anyValueArguments =
	{
		CommonArguments.anyValue
	};

	/**
	 * Both definitions share the single anyValue argument list; index 0 is Maximum and index 1 is
	 * Minimum.
	 */
	private static FormulaFunctionDefinition[] functionDefinitions =
	{
		new MinMaxFunction ("Maximum", maximumName, anyValueArguments),
		new MinMaxFunction ("Minimum", minimumName, anyValueArguments)
	};

	/**
	 * @see FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance (int index)
	{
		// There is no explicit bounds check, so an index outside 0..1 throws
		// ArrayIndexOutOfBoundsException from the array access.
		return functionDefinitions[index];
	}

	/**
	 * @see FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances()
	{
		return functionDefinitions.length;
	}
}
