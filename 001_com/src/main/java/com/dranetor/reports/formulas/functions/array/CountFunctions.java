/*
 * Supplies the Count and DistinctCount formula functions, both backed by one CountFunction class
 * that branches on the identifier it was built with. The definition is selective: it claims a call
 * only when the single argument is an array, a date range or a time range, and it always types the
 * result as a number. Arrays are counted by element, and DistinctCount collapses equal elements
 * using the environment's string comparator. Ranges are counted as whole days or seconds between
 * their endpoints, minus one for each excluded endpoint.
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

class CountFunctions implements FormulaFunctionFactory
{
    private CountFunctions()
    {        
    }
    
    private static CountFunctions instance = new CountFunctions();

    static public CountFunctions getInstance()
    {
        return instance;
    }
    
    private static final FormulaFunctionArgumentDefinition anyValueArguments[] = 
    {
        CommonArguments.anyValue
    };
    
    private static final String countName = "count";    
    private static final String distinctCountName = "distinctcount";
    
    /**
     * Index 0 is Count and index 1 is DistinctCount. Both take one argument of any type, so
     * narrowing to arrays and ranges happens in selects.
     */
    private static FormulaFunctionDefinition [] functions = 
    {
        (FormulaFunctionDefinition)new CountFunction("Count",countName,anyValueArguments),
        (FormulaFunctionDefinition)new CountFunction("DistinctCount",distinctCountName,anyValueArguments)
    };

    public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
    {
        return functions[functionIndex];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class CountFunction extends FormulaFunctionBase implements SelectiveFormulaFunctionDefinition
    {
        public CountFunction(String string, String identifier, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitions)
        {
            super(string, identifier, formulaFunctionArgumentDefinitions);
        }

        /**
         * Only the first argument's type is checked. For example, a number array or a time range
         * is selected, but a plain string is not.
         */
        public boolean selects(FormulaValueReference[] allArguments)
        {
            FormulaValueType type = allArguments[0].getFormulaValueType();
            return type.isArray() || type == FormulaValueType.dateRange || type == FormulaValueType.timeRange;
        }
        
        /**
         * Performs no checks, because argument shape is left to selects. The result type is number
         * for any input.
         */
        public FormulaValueType validate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
                                            throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
                                            throws FormulaFunctionCallException
        {
            validate(allArguments,formulaEnvironment);
            FormulaValueType valueType = allArguments[0].getFormulaValueType();

 
            if (valueType.isArray())
            {
                int count;
                FormulaValue[] array = ((ArrayValue)allArguments[0].getFormulaValue()).getArray();
                count = array.length;
                // The identifier is compared by reference with the constant this instance was
                // constructed with.
                if (getIdentifier() == distinctCountName)
                {
                    // Kept elements stay in first-seen order. Each element is compared against
                    // every kept one, so the work grows with the square of the array length. For
                    // example, three elements where the comparator finds the first and third equal
                    // give a count of 2.
                    Comparator comparator = formulaEnvironment.getFormulaInfo().getStringComparator();
                    List list = new ArrayList();
                    for (int i=0; i<array.length; i++)
                    {
                        //This is not efficient, but it works okay for small arrays
                        if (list.size() == 0 || !containsEqualValue(list,array[i],comparator))
                        {
                            list.add(array[i]);
                        }
                    }
                    count = list.size();
                }
                return NumberValue.fromLong(count);
            }
            CrystalAssert.ASSERT(valueType.isRange());

            RangeValue value = (RangeValue)allArguments[0].getFormulaValue();
            
            // Stays 0 when either endpoint is null, so an open-ended range ends up 0 after the
            // clamp below.
            int result = 0;
            switch (valueType.getBaseFormulaValueType().value())
            {
                case 9: // date
                    if (value.getStartValue() != null && value.getEndValue() != null)
                    {
                        DateValue startValue = (DateValue)value.getStartValue();
                        DateValue endValue = (DateValue)value.getEndValue();
                        // Inclusive day span: start day 100 and end day 104 give 104 - 100 + 1 =
                        // 5, before endpoint exclusion.
                        result = endValue.getCRDate() - startValue.getCRDate() +1;
                    }
                    break;
                case 10: // time
                    if (value.getStartValue() != null && value.getEndValue() != null)
                    {
                        TimeValue startValue = (TimeValue)value.getStartValue();
                        TimeValue endValue = (TimeValue)value.getEndValue();
                        // Worked wrap: start 82800 and end 3600 give 3600 - 82800 + 1 = -79199,
                        // and adding 86400 makes 7201.
                        result = endValue.getCRTime() - startValue.getCRTime() + 1;
                        if (result <1)
                        {
                            result = result + SECONDS_PER_DAY;   //add 24 hours when the end time is before the start time
                        }
                    }
                    break;
                default:
                    CrystalAssert.ASSERT(false);
                    return NumberValue.fromLong(0);
            }
            // Each excluded endpoint removes one. A 5-day span with both ends open becomes 3. A
            // one-day span with both ends open becomes -1 and is clamped to 0 below.
            if (!value.getIncludeStart())
            {
                result--;
            }
            if (!value.getIncludeEnd())
            {
                result--;
            }
            if (result<0)
            {
                result = 0;
            }
            return NumberValue.fromLong(result);
        }
        
        /**
         * Linear scan using FormulaValueUtil.equalsValues, so equality follows that helper and the
         * comparator rather than object identity.
         */
        private boolean containsEqualValue(List list, FormulaValue left, Comparator comparator)
        {
            for (int i=0; i<list.size(); i++)
            {
                FormulaValue right = (FormulaValue)list.get(i);
                if (FormulaValueUtil.equalsValues(right,left,comparator))
                {
                    return true;
                }
            }
            return false;
        }
        private static final int SECONDS_PER_DAY = 24*60*60;
    }

}
