/*
 * Builds and hands out the GetLowerBound and GetUpperBound function definitions, one of each for
 * every entry of argumentSets, so the twelve range and range-array argument types give 24
 * definitions. The formula engine walks them by index through getNFunctionInstances and
 * getFunctionInstance. Each definition is a BoundFunction. Its validate picks the result type from
 * the value's start or end. Its evaluate normalizes the range with the environment's string
 * comparator, then returns the start or the end.
 */
package com.jalrolor.reports.formulas.functions.range;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for GetLowerBound and GetUpperBound: the start or end value of a range, as the
 * com.dranetor engine's functions of the same names give it (read from saved data).
 */
class RangeBoundFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created when the class loads; with the constructor private, getInstance is the only way to
     * obtain a factory.
     */
    private static RangeBoundFunctionFactory instance = new RangeBoundFunctionFactory();

    private RangeBoundFunctionFactory() {}

    public static RangeBoundFunctionFactory getInstance()
    {
        return instance;
    }

    /** One argument set per range type and range array type; each gives a lower and an upper bound function. */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
        {new CommonArguments("x", FormulaValueTypeReference.numberRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.currencyRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.timeRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.stringRangeValue)},
        {new CommonArguments("x", FormulaValueTypeReference.numberRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.currencyRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.timeRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.dateTimeRangeArrayValue)},
        {new CommonArguments("x", FormulaValueTypeReference.stringRangeArrayValue)}
    };

    private static final String lowerBoundIdentifier = "getlowerbound";
    private static final String upperBoundIdentifier = "getupperbound";

    /** The lower bound functions (0 to 11), then the upper bound functions (12 to 23). */
    private static List<BoundFunction> boundFunctions = new ArrayList<BoundFunction>();

    /**
     * Static initializers run in textual order, so this block relies on argumentSets and
     * boundFunctions being declared above it; moved higher, it would read null.
     */
    static
    {
        // Lower bound i lands at index i and upper bound i at index i + 12; index 13, for example,
        // is GetUpperBound over a currency range, built from argumentSets[1].
        for (int i = 0; i < argumentSets.length; i++)
        {
            boundFunctions.add(new BoundFunction("GetLowerBound", lowerBoundIdentifier, argumentSets[i]));
        }
        for (int i = 0; i < argumentSets.length; i++)
        {
            boundFunctions.add(new BoundFunction("GetUpperBound", upperBoundIdentifier, argumentSets[i]));
        }
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // An index outside 0 to 23 makes ArrayList.get throw IndexOutOfBoundsException.
        return boundFunctions.get(i);
    }

    public int getNFunctionInstances()
    {
        return boundFunctions.size();
    }

    private static class BoundFunction extends FormulaFunctionBase
    {
        public BoundFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        /** The type of the bound the range has (its start, else its end); without a value, the range's element type. */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            FormulaValue value = args[0].getFormulaValue();
            if (value instanceof RangeValue)
            {
                // A range open at the start, such as start null and end 10, falls through to the
                // end value, so the result type is the type of 10.
                if (((RangeValue) value).getStartValue() != null)
                {
                    return ((RangeValue) value).getStartValue().getFormulaValueType();
                }
                else if (((RangeValue) value).getEndValue() != null)
                {
                    return ((RangeValue) value).getEndValue().getFormulaValueType();
                }
            }
            // Reached when the value is not a RangeValue or both of its ends are null; the result
            // is then whatever getNonRangeFormulaValueType returns for the declared argument type.
            return args[0].getFormulaValueType().getNonRangeFormulaValueType();
        }

        /** The start (lower) or end (upper) value of the normalized range; null where it has none. */
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Run first so that a FormulaFunctionCallException from validation stops evaluation
            // before the range is read.
            validate(args, environment);
            boolean lowerBound = getIdentifier() == lowerBoundIdentifier;
            RangeValue range = FormulaValueUtil.normalizeRange((RangeValue) args[0].getFormulaValue(),
                environment.getFormulaService().getStringComparator());
            // normalizeRange may return null; the function then yields null rather than a bound.
            if (range == null)
            {
                return null;
            }
            // Whichever end is picked is returned as it stands, null included.
            return lowerBound ? range.getStartValue() : range.getEndValue();
        }
    }
}
