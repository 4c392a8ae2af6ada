/*
 * Supplies the Count and DistinctCount formula functions, which count the elements of an array or
 * the discrete values in a date or time range. Both definitions share one class. accepts restricts
 * them to arrays and date or time ranges, validate always reports a number, and evaluate branches
 * on the identifier and the argument type. DistinctCount compares elements with the formula
 * service's string comparator, so string equality follows that comparator.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.Comparator;

class CountFunctionFactory implements FormulaFunctionFactory
{
    private static CountFunctionFactory instance = new CountFunctionFactory();
    public static CountFunctionFactory getInstance()
    {
        return instance;
    }

    private CountFunctionFactory()
    {
    }

    private static final FormulaFunctionArgumentDefinition[] anyValueArguments =
    {
        CommonArguments.anyValue
    };

    private static final String countIdentifier = "count";
    private static final String distinctCountIdentifier = "distinctcount";

    /**
     * Index 0 is Count and index 1 is DistinctCount; getFunctionInstance indexes this array
     * directly, so an index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
     */
    private static FormulaFunctionDefinition[] functionDefinitions =
    {
        new CountFunction("Count", countIdentifier,anyValueArguments),
        new CountFunction("DistinctCount", distinctCountIdentifier,anyValueArguments)
    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }


    private static class CountFunction extends FormulaFunctionBase implements SelectiveFormulaFunctionDefinition
    {
        public CountFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(displayName, identifier, args );
        }

        /**
         * Selects this definition only when the first argument is an array of any element type, a
         * date range or a time range; other range types are not accepted.
         */
        public boolean accepts(FormulaValueReference [] args)
        {
            FormulaValueType type1 = args[0].getFormulaValueType();
            return  type1.isArray()                          ||
                    type1 == FormulaValueType.dateRange ||
                    type1 == FormulaValueType.timeRange;
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            this.validate(args, env);
            FormulaValueType type1 = args[0].getFormulaValueType();
            if (type1.isArray())
            {
                ArrayValue array = (ArrayValue) args[0].getFormulaValue();
                FormulaValue[] values = array.getArray();
                int length = values.length;
                // handle distinctcount
                if (getIdentifier() ==  distinctCountIdentifier)
                {
                    // Elements are kept in first-seen order, and each new one is compared with
                    // every kept element, so the work grows with the square of the array length.
                    // For example [1, 2, 1] keeps 1 and 2, giving 2, while Count on the same array
                    // gives 3.
                    Comparator stringComparator = env.getFormulaService().getStringComparator();
                    ArrayList distinctValues = new ArrayList();
                    for (int i = 0; i < values.length; i++)
                    {
                        if (distinctValues.size() == 0 || !containsValue(distinctValues, values[i], stringComparator))
                        {
                            distinctValues.add(values[i]);
                        }
                    }
                    length = distinctValues.size();
                } //end if
                // Count returns the raw array length, repeated elements included.
                return NumberValue.fromLong(length);
            } //end if
            else
            {
                // A non-array argument reaches this point only through accepts, so it must be a
                // date or time range.
                CrystalAssert.assertTrue(type1.isRange() );

                RangeValue range = (RangeValue) args[0].getFormulaValue();

                // l stays 0 when either bound is missing, so an open-ended range counts as 0 after
                // the endpoint adjustments below.
                int l = 0;

                // first determine the number of values in this fashion, fix up end points later
                switch (type1.getBaseFormulaValueType().value())
                {
                  // This case reads DateValue bounds and counts whole days inclusive of both ends:
                  // start 100 and end 104 give 104 - 100 + 1 = 5.
                  case 9:
                  {
                    if (range.getStartValue() != null && range.getEndValue() != null)
                    {
                      DateValue dateValue0 = (DateValue)range.getStartValue();
                      DateValue dateValue1 = (DateValue)range.getEndValue();
                      l = dateValue1.getCRDate() - dateValue0.getCRDate() + 1;
                    }
                    break;
                  }
                  case 10:
                  {
                    if (range.getStartValue() != null && range.getEndValue() != null)
                    {
                      TimeValue value0 = (TimeValue)range.getStartValue();
                      TimeValue value1 = (TimeValue)range.getEndValue();
                      l = value1.getCRTime() - value0.getCRTime() + 1;
                      // When the end time is earlier than the start, the range is taken to wrap
                      // and 86400 (24*60*60) is added; for start 10 and end 5, l is 5 - 10 + 1 =
                      // -4, then 86396.
                      if (l < 1)
                      {
                          l += (24*60*60);    // add 24 hours if result is less than 1
                      }
                    }
                    break;
                  }
                  default:
                  {
                    // No other base type passes accepts; if one arrives, the assertion fires and 0
                    // is returned.
                    CrystalAssert.assertTrue(false);
                    return NumberValue.fromLong(0L);
                  }
                } //end switch

                // adjust for the endpoints: subtract a value for each exclusive bound
                if (!range.getIncludeStart())
                            l--;
                // With both ends exclusive, start 100 and end 104 give 5 - 2 = 3, while a range
                // from 100 to 100 with both ends exclusive drops to -1 and is clamped to 0 below.
                if (!range.getIncludeEnd())
                    l--;

                // must prevent the number of values from becoming negative
                if (l < 0) l = 0;

                return NumberValue.fromLong(l);
            } //end else
        }

        /**
         * Linear search using FormulaValueUtil.equalValues, which receives the string comparator
         * so string elements are matched by that comparator.
         */
        private boolean containsValue(ArrayList list, FormulaValue value, Comparator stringComparator)
        {
            for (int i = 0; i < list.size(); i++)
            {
                if (FormulaValueUtil.equalValues((FormulaValue)list.get(i),value,stringComparator)) return true;
            }
            return false;
        }

        private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    }

}
