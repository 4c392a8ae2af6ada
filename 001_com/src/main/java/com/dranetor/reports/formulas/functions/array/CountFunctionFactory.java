/*
 * Provides Count and DistinctCount, two instances of one counting function that return a number
 * for an array, a date range or a time range. selects limits the function to those argument types,
 * validate always reports a number, and evaluate branches on the first argument's type. For arrays
 * it returns the element count, or for DistinctCount the number of values left after dropping any
 * value equal, under the formula's string comparator, to one already kept. For ranges it counts
 * whole days or seconds between the bounds, then subtracts one for each excluded bound and never
 * goes below zero.
 */
package com.dranetor.reports.formulas.functions.array;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CountFunctionFactory implements FormulaFunctionFactory
{

    /**
     * Eager singleton; the private constructor prevents other instances.
     */
    private static CountFunctionFactory instance = new CountFunctionFactory();

    public static CountFunctionFactory getInstance()
    {
        return instance;
    }

    private CountFunctionFactory()
    {
    }

    private static final FormulaFunctionArgumentDefinition[] countArguments =
        {
            CommonArguments.anyValue
        };
    private static final String countIdentifier = "count";
    /**
     * evaluate compares getIdentifier() with this field using ==, and the DistinctCount instance
     * is built with this same constant, so the comparison depends on the identifier coming back as
     * this same string object.
     */
    private static final String distinctCountIdentifier = "distinctcount";

    /**
     * The Count and DistinctCount function instances.
     */
    private static FormulaFunctionDefinition[] functionInstances =
        {
            new CountingFunction("Count", countIdentifier, countArguments),
            new CountingFunction("DistinctCount", distinctCountIdentifier, countArguments)
        };

    /**
     * Returns the function instance at the given index.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes the array directly, so an out-of-range index throws
        // ArrayIndexOutOfBoundsException; index 0 is Count and 1 is DistinctCount.
        return functionInstances [index];
    }


    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

    /**
     * Counts the elements (or distinct elements) of an array, or the days or seconds in a date or time range.
     */
    private static class CountingFunction extends FormulaFunctionBase implements SelectiveFormulaFunctionDefinition
    {
        /**
         * Added to a time-range count that would otherwise be below one, so a range that crosses
         * midnight gets a positive number of seconds.
         */
        private static final int SECONDS_PER_DAY = 24 * 60 * 60;

        public CountingFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        /**
         * Returns true if the argument is an array, a date range or a time range.
         */
        public boolean selects(FormulaValueReference[] arguments)
        {
            // Only the first argument's type is inspected, so at least one argument must be
            // present.
            FormulaValueType formulaType = arguments[0].getFormulaValueType();
            return formulaType.isArray() ||
                formulaType == FormulaValueType.dateRange ||
                formulaType == FormulaValueType.timeRange;
        }

        /**
         * No argument check happens here; which types are accepted is left to selects.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            FormulaValueType formulaType = arguments[0].getFormulaValueType();

            if (formulaType.isArray())
            {
                ArrayValue array = (ArrayValue)arguments[0].getFormulaValue();
                FormulaValue[] valueArray = array.getArray();
                int length = valueArray.length;

                // Only DistinctCount takes this branch; Count keeps the raw array length,
                // duplicates included.
                if (getIdentifier() == distinctCountIdentifier)
                {                    
                    Comparator StringComparator = environment.getFormulaInfo().getStringComparator();
                    List distinctArray = new ArrayList();                    

                    // A value is kept only if no kept value equals it, so the first of each group
                    // of equal values survives. For example, [a, b, a, c] keeps a, b and c, giving
                    // 3. The pairwise scan costs time quadratic in the array length.
                    for (int i = 0; i < valueArray.length; ++i)
                    {                        
                        if (!(distinctArray.size() == 0) && containsEqualValue(distinctArray, valueArray[i], StringComparator)) continue;
                        distinctArray.add(valueArray[i]);
                    }
                    length = distinctArray.size();
                }

                return NumberValue.fromLong(length);
            }

            // Any non-array argument reaching this point is expected to be a range, as
            // selects allows.
            CrystalAssert.ASSERT(formulaType.isRange());
            // Either bound may be null; the branches below then leave count at 0 before the
            // open-bound adjustment.
            RangeValue range = (RangeValue)arguments[0].getFormulaValue();
            int count = 0;
            switch (formulaType.getBaseFormulaValueType().value())
            {
                case 9: // date
                {
                    // Difference in days...
                    if (range.getStartValue() != null && range.getEndValue() != null)
                    {
                        DateValue startValue = (DateValue)range.getStartValue();
                        DateValue endValue = (DateValue)range.getEndValue();

                        // Both bounds are counted, so day numbers 100 and 104 give 104 - 100 + 1 =
                        // 5 before the open-bound adjustment.
                        count = endValue.getCRDate() - startValue.getCRDate() + 1;
                    }
                    break;
                }
                case 10: // time
                {
                    if (range.getStartValue() != null && range.getEndValue() != null)
                    {
                        TimeValue startValue = (TimeValue)range.getStartValue();
                        TimeValue endValue = (TimeValue)range.getEndValue();

                        // An end earlier than the start is treated as wrapping past midnight:
                        // start 86399 and end 1 give 1 - 86399 + 1 = -86397, plus 86400 = 3
                        // seconds.
                        count = endValue.getCRTime() - startValue.getCRTime() + 1;
                        if (count < 1)
                        {
                            count += SECONDS_PER_DAY;
                        }
                    }
                    break;
                }
                // Any other base type returns 0 at once, skipping the open-bound adjustment.
                default:
                    CrystalAssert.ASSERT(false);
                    return NumberValue.fromLong(0L);
            }

            // Now, we need to compensate if the result is open on either bound...
            if (!range.getIncludeStart())
                count--;
            if (!range.getIncludeEnd())
                count--;

            // Each excluded bound removes one from the inclusive count, so 100 to 104 with both
            // ends open gives 5 - 2 = 3. A single-day range with both ends open (1 - 2) or a null
            // bound can drive the count negative, so it is clamped to 0.
            if (count < 0)
                count = 0;

            return NumberValue.fromLong(count);
        }

        /**
         * Returns true if the list holds a value equal to the given one.
         */
        private boolean containsEqualValue(List<FormulaValue> distinctArray, FormulaValue value, Comparator<String> StringComparator)
        {            
            // Linear search with FormulaValueUtil.equalsValues; the string comparator is passed
            // through so string elements compare under the formula's comparison rules.
            for (int i = 0; i < distinctArray.size(); ++i) 
            {                                            
                if (FormulaValueUtil.equalsValues(distinctArray.get(i), value, StringComparator))
                {
                    return true;
                }
            }

            return false;
        }
    }
}
