/*
 * Implements includeslowerbound and includesupperbound, which tell whether a range, or the
 * outermost range of an array of ranges, has a bound on the tested side that is itself part of the
 * range. As in the has-bound functions, the static block creates one instance per argument type
 * for each name, and the factory serves them by index. evaluate picks the side from its
 * identifier. For an array it scans for a single candidate range with
 * FormulaValueUtil.compareRanges. It normalizes that candidate with the environment's string
 * comparator and then checks both the bound value and its include flag.
 */
package com.dranetor.reports.formulas.functions.range;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class IncludesBoundFunctionFactory implements FormulaFunctionFactory
{
    // cctor
    private static IncludesBoundFunctionFactory instance = new IncludesBoundFunctionFactory();

    // Constructors

    private IncludesBoundFunctionFactory()
    {
        // do nothing
    }

    public static IncludesBoundFunctionFactory getFactory()
    {
        return instance;
    }

    /**
     * Twelve overloads: six single range types, then arrays of the same six.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        {new CommonArguments("x", FormulaValueTypeReference.numberRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.currencyRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.timeRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.stringRangeValue)},

        // arrays of ...
        {new CommonArguments("x", FormulaValueTypeReference.numberRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.currencyRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.timeRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.stringRangeArrayValue)},
    };

    private static final String includesLowerBoundName = "includeslowerbound";
    private static final String includesUpperBoundName = "includesupperbound";

    /**
     * Filled once by the static block below: indices 0 to 11 hold IncludesLowerBound in table
     * order and 12 to 23 hold IncludesUpperBound.
     */
    private static List<IncludesBoundFunction> functionInstances = new ArrayList<IncludesBoundFunction>();
    static
    {

        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            functionInstances.add(new IncludesBoundFunction("IncludesLowerBound", includesLowerBoundName, argumentDefinitions[i]));
        }

        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            functionInstances.add(new IncludesBoundFunction("IncludesUpperBound", includesUpperBoundName, argumentDefinitions[i]));
        }
    }

    // FormulaFunctionFactory overrides

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Valid indices are 0 to 23; any other index makes List.get throw
        // IndexOutOfBoundsException.
        return functionInstances.get(index);
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionInstances.size();
    }

    private static class IncludesBoundFunction extends FormulaFunctionBase
    {
        public IncludesBoundFunction(String visibleName, String token, FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(visibleName, token, argumentDefinitions);
        }

        /**
         * Always bool; no argument is inspected.
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {

            return FormulaValueType.bool;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            FormulaValue range = arguments[0].getFormulaValue();
            // True only when getIdentifier() yields the very includesLowerBoundName string object,
            // compared by reference; otherwise the upper side is tested.
            boolean getLowerBound = this.getIdentifier() == includesLowerBoundName;
            // This comparator feeds both the range comparison and the normalization below,
            // whatever the element type of the ranges.
            Comparator comparator = environment.getFormulaInfo().getStringComparator();

            // The lower-bound check keeps the range that starts first (STARTS_AT_OR_AFTER), and
            // the upper-bound check keeps the one that ends last (ENDS_AT_OR_BEFORE), so the scan
            // finds the outermost range on the side being tested.
            FormulaValueUtil.ComparisonOp comparisonOp = FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE;
            // the lower bound and the upper bound use different comparisons
            if (getLowerBound)
                comparisonOp = FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER;

            RangeValue searchRange = null;   // we are going to find the range with the bound we want
            if (range instanceof RangeValue)
            {
                searchRange = (RangeValue) range;
            }
            else
            {
                FormulaValue[] array = ((ArrayValue) range).getArray();
                // An empty array has no range to test, so the answer is FALSE rather than an
                // error.
                if (array.length == 0)
                {
                    return BooleanValue.FALSE;
                }

                // place the first element in searchrange
                searchRange = (RangeValue) array[0];
                // Starting from element 0, each later element replaces the candidate whenever
                // compareRanges(op, next, candidate) is true. For three ranges the loop tests
                // elements 1 and 2. Only the one candidate left at the end decides the result, so
                // the include flags of the other elements are never looked at.
                for (int i = 1; i < array.length; i++)
                {
                    RangeValue nextRange = (RangeValue) array[i];
                    if (FormulaValueUtil.compareRanges(comparisonOp, nextRange, searchRange, comparator))
                    {
                        searchRange = nextRange;
                    }
                }
            }

            // The single-range and array paths both end here; a null at this point, whether from
            // normalize or from the input, yields FALSE.
            searchRange = FormulaValueUtil.normalize(searchRange, comparator);
            boolean returnedValue = false;
            // Both conditions must hold: a lower bound counts only if the start value exists and
            // getIncludeStart() is true. A range with no start, or one whose start is not
            // included, gives FALSE.
            if(searchRange != null)
                returnedValue = getLowerBound ? (searchRange.getStartValue() != null && searchRange.getIncludeStart())
                        : (searchRange.getEndValue() != null && searchRange.getIncludeEnd());
            return BooleanValue.fromBoolean(returnedValue);
        }
    }
}
