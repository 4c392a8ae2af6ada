/*
 * Implements haslowerbound and hasupperbound, which report whether a range, or every range in an
 * array of ranges, has a start or end value at all. The static block builds one HasBoundFunction
 * per argument type for each name, and the factory exposes them by index. Each instance declares a
 * boolean result without checking its arguments. evaluate picks the bound to test from the
 * instance's own identifier.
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
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

class HasBoundFunctionFactory implements FormulaFunctionFactory
{
    // cctor
    private static HasBoundFunctionFactory instance = new HasBoundFunctionFactory();

    // Constructors

    private HasBoundFunctionFactory()
    {
        // do nothing
    }

    public static HasBoundFunctionFactory getFactory()
    {
        return instance;
    }

    private static final String hasLowerBoundName = "haslowerbound";
    private static final String hasUpperBoundName = "hasupperbound";

    /**
     * Twelve one-argument overloads: six single range types, then the same six as arrays of
     * ranges.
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

    /**
     * Filled once by the static block. Indices 0 to 11 are HasLowerBound for the twelve argument
     * types in table order, and 12 to 23 are HasUpperBound in the same order, so index 6 is
     * HasLowerBound over number-range arrays.
     */
    private static List<HasBoundFunction> functionInstances = new ArrayList<HasBoundFunction>();

    static
    {
        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            functionInstances.add(new HasBoundFunction("HasLowerBound", hasLowerBoundName, argumentDefinitions[i]));
        }

        for (int i = 0; i < argumentDefinitions.length; i++)
        {
            functionInstances.add(new HasBoundFunction("HasUpperBound", hasUpperBoundName, argumentDefinitions[i]));
        }
    }
    // FormulaFunctionFactory overrides

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Valid indices run from 0 to getNFunctionInstances() - 1, which is 23; any other index
        // makes List.get throw IndexOutOfBoundsException.
        return functionInstances.get(index);
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionInstances.size();
    }

    private static class HasBoundFunction extends FormulaFunctionBase
    {
        public HasBoundFunction(
            String visibleName,
            String token,
            FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super(visibleName, token, argumentDefinitions);
        }

        /**
         * Always reports bool, whatever the arguments are.
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {

            return FormulaValueType.bool;
        }

        /**
         * Supports haslowerbound and hasupperbound
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            validate(arguments, environment);

            FormulaValue range = arguments[0].getFormulaValue();
            // True only when getIdentifier() yields the very hasLowerBoundName string object,
            // since == compares references; any other identifier selects the upper-bound test.
            boolean getLowerBound = this.getIdentifier() == hasLowerBoundName;
            if (range instanceof RangeValue)
            {

                RangeValue r = (RangeValue) range;
                if (r==null)
                    return BooleanValue.FALSE;
                // Only presence is tested, so a start value counts as a lower bound whatever the
                // range's include flag says.
                return BooleanValue.fromBoolean(
                    getLowerBound ? (r.getStartValue() != null) : (r.getEndValue()  != null));
            }
            else
            {
                // Anything that is not a RangeValue is treated as an array of ranges; every
                // declared argument type is either a range or an array of ranges.
                FormulaValue[] array = ((ArrayValue) range).getArray();
                if (array.length == 0)
                {
                    return BooleanValue.FALSE; // [] returns false
                }

                // does every range have has(low|up)erbound == TRUE?
                for (int i = 0; i < array.length; i++)
                {
                    // The result is TRUE only if every element has the bound. For [r1, r2] where
                    // r2 has no end, hasupperbound returns FALSE as soon as r2 is reached, and a
                    // null element also gives FALSE.
                    RangeValue r = (RangeValue) array[i];
                    if (r ==null)
                        return BooleanValue.FALSE;
                    boolean thisValue = getLowerBound ? (r.getStartValue() != null) : (r.getEndValue()  != null);
                    if (!thisValue)
                    {
                        return BooleanValue.FALSE;
                    }
                }
                return BooleanValue.TRUE;
            }
        }
    }
}
