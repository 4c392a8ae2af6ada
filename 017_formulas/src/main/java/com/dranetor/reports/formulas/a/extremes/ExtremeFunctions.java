package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.Comparator;

/**
 * Supplies the Maximum and Minimum formula functions, both taking one range or array argument.
 */
class ExtremeFunctions implements FormulaFunctionProvider {

	private static ExtremeFunctions instance = new ExtremeFunctions();

	private static final String maximumName = "maximum";
	private static final String minimumName = "minimum";

	/**
	 * One definition list is shared by both functions, so changing it changes Maximum and Minimum
	 * together.
	 */
	private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
		FormulaFunctionArguments.anyValueArgument
	};
	/** Definitions for maximum and minimum. */
	private static FormulaFunctionDefinition[] definitions = {
		new ExtremeFunction("Maximum", maximumName, argumentDefinitions),
		new ExtremeFunction("Minimum", minimumName, argumentDefinitions)
	};


	private ExtremeFunctions() {
	}

	public static ExtremeFunctions getInstance() {
		return instance;
	}

	/**
	 * @see FormulaFunctionProvider#getDefinition
	 **/
	public FormulaFunctionDefinition getFunction(int index) {
		return definitions[index];
	}

	/**
	 * @see FormulaFunctionProvider#getFunctionCount
	 **/
	public int getFunctionCount() {
		return definitions.length;
	}


	private static class ExtremeFunction extends BaseFormulaFunction {

		public ExtremeFunction(
			String name,
			String identifier,
			FormulaFunctionArgumentDefinition[] definitions) {

			super(name, identifier, definitions);
		}


		/**
		 * Validates a call to Min or Max.
		 * The return value is the base formula value type of the argument.
		 **/
		public FormulaValueType validate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment) throws FormulaFunctionCallException {

			// Argument must be a range or an array.
			if ( !argReferences[0].getFormulaValueType().isRange()
				&& !argReferences[0].getFormulaValueType().isArray() ) {

				// Rejects a scalar argument at validation time, before any value is read.
				throw new FormulaFunctionCallException(
					ErrorMessages.getResources(),
							"RangeOrArrayRequired");
			}
			// Determine whether your results depend on string comparison.
			if (argReferences[0].getFormulaValueType().getBaseFormulaValueType() ==
				FormulaValueType.string) {
				// Flags string results because the outcome depends on the client's string
				// collation, not only on the data.
				environment.getFormulaInfo().dependsOnStringComparison(true);
			}

			// The result type is the element type, for example number for an array of numbers.
			return argReferences[0].getFormulaValueType().getBaseFormulaValueType();
		}

		public FormulaValue evaluate(
			FormulaValueReference[] argReferences, FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// Re-running validation here also records the string-comparison dependency for the
			// evaluated call.
			validate(argReferences, environment);

			// Determine whether this is min or max.
			boolean isMax = false;
			// This compares references, so it holds only while the identifier is the same
			// maximumName constant passed to the constructor.
			if (getIdentifier() == maximumName) {
				isMax = true;
			}

			// Get the value of the parameter.
			FormulaValue formulaValue = argReferences[0].getFormulaValue();
			FormulaValue extremeValue = null;

			// If that value is an array, we need to find the smallest/largest value in the array.
			if (formulaValue instanceof ArrayValue) {

				ArrayValue arrayValueTmp = (ArrayValue)formulaValue;
				FormulaValue[] array = arrayValueTmp.getArray();
				boolean isRangeArray = formulaValue.getFormulaValueType().isRangeArray();
				// An empty array has no extreme value, so it is reported against argument 0.
				if (array.length < 1) {
					// Arrays must have at least one element.
					throw new FormulaFunctionArgumentException(
						ErrorMessages.getResources(),
							"ZeroElementArray", 0);
				}

				// Set the initial value to the first element in the array.
				extremeValue = array[0];
				// Loop through the array, and compare each element with the extreme so far,
				// taking the smaller or larger value as appropriate.
				// Get the object that performs string comparisons for this environment.
				Comparator stringComparison = environment.getFormulaClient().getStringComparison();
				// Start at 1 because element 0 is already the seed. An element replaces the
				// extreme only when it compares strictly beyond it, so on ties the earliest
				// element is kept.
				for (int i=1; i < array.length; i++) {
					FormulaValue newValue = array[i];
					// If an array of ranges, compare ranges using specialized range logic.
					if (isRangeArray) {
						// Maximum tests the end bounds and minimum tests the start bounds. The
						// element replaces the extreme only when the operator test fails.
						if (   !FormulaComparisons.rangeOverlapsByOperator(
								(isMax ?
									FormulaComparisons.RangeOperator.endBound
									: FormulaComparisons.RangeOperator.startBound),
								(RangeValue)extremeValue,
								(RangeValue)newValue,
								stringComparison)) {
							extremeValue = newValue;
						}
					}
					else {
						// Nulls go through compareNullable, and strings use the same environment
						// comparator as the range branch.
						int compare = FormulaComparisons.compareNullable(
							extremeValue, newValue, stringComparison);
						if ( isMax && (compare<0) ||
							!isMax && (compare>0) ) {

							extremeValue = newValue;
						}
					}
				}
				// switch over to the range argument
				if (extremeValue instanceof RangeValue) {
					// A winning range is not returned as it stands; it drops into the range step
					// below, which reduces it to a single bound.
					formulaValue = extremeValue;
				}
			}

			// This step applies both to a range argument and to a range picked from a range array.
			if (formulaValue instanceof RangeValue) {

				// Determine the range that is automatically assumed if unbounded.
				FormulaValue nullValue = FormulaComparisons.normalizeRange(
					(RangeValue)formulaValue, environment.getFormulaClient().getStringComparison());

				// Maximum takes the end of the normalized range and minimum takes the start.
				if (isMax) {
					extremeValue = ((RangeValue)nullValue).getEndValue();
				}
				else {
					extremeValue = ((RangeValue)nullValue).getStartValue();
				}
				// An open side has no bound, so the zero value of the range's base type is
				// returned instead of null.
				if (extremeValue == null) {
					extremeValue = FormulaValue.makeZeroValue(
						nullValue.getFormulaValueType().getBaseFormulaValueType());
				}
			}
			// For an array of plain values, this is the chosen element itself.
			return extremeValue;
		}
	}
}
