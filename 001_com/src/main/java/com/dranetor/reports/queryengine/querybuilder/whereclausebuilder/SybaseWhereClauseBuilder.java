package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * <p>Where clause builder for querying the Sybase database</p>
 */
public class SybaseWhereClauseBuilder extends WhereClauseBuilder
{
    /**
     * This constructor is invoked to construct a where clause builder.
     * @param nameBuilder the name builder to be used
     * @param valueBuilder the value builder to be used
     * @param whereClauseOptionNamePrefix the where clause option name prefix.
     */
    public SybaseWhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder, String whereClauseOptionNamePrefix)
    {
        // Call the superclasses constructor.
        super(nameBuilder, valueBuilder, whereClauseOptionNamePrefix);
    }

    /**
     * Adjusts the selection operator, if necessary, based on the value type and value.
     * @param fieldInfo the field whose operator we are adjusting
     * @param selectionOperator the selection operator to adjust if required
     * @param value the value type and value
     * @return the adjusted selection operator
     */
    protected RangeOperator adjustSelectionOperator(FieldInfo fieldInfo, RangeOperator selectionOperator, CrystalValue value)
    {

        // A null value, an array of values or a range is returned unchanged, so only a single
        // scalar value reaches the date-time handling below.
        if ((value == null) || value instanceof ArrayValue || value instanceof RangeValue)
        {
            // Leave it alone for Null values and range values and arrays
            return selectionOperator;
        }

        // When the value is a date-time, the field's declared type decides the branch. A date-time
        // value compared against a field of another type therefore skips the adjustment.
        ValueType valueType = (value.getValueType() == ValueType.dateTime) ? fieldInfo.dataType : value.getValueType();

        if (valueType == ValueType.dateTime)
        {
            // The cast holds because valueType can only be dateTime here when the value's own type
            // is dateTime.
            TimeValue timeValue = ((DateTimeValue) value).getTimeValue();
            // Seconds is the seconds part of the time value. The branches below split it at 30,
            // for example 15 seconds goes down and 45 goes up.
            double seconds = timeValue.getSeconds();

            // When seconds are exactly zero, nothing is lost by dropping them, so the operator
            // needs no change.
            if (seconds == 0)
            {
                // The time part was truncated
                return selectionOperator;
            }

            // Below 30 seconds the value is treated as rounded down to the minute. At 30 or more
            // it is treated as rounded up. Only the listed operators are considered, and equality
            // and other operators pass through unchanged.
            if (seconds < 30)
            {
                // The time part was truncated downwards
                if (selectionOperator == RangeOperator.lessThan)
                {
                    // Only the local parameter is reassigned here; the caller gets it from the
                    // return value.
                    selectionOperator = RangeOperator.notGreaterThan;
                }
                else if (selectionOperator == RangeOperator.notLessThan)
                {
                    selectionOperator = RangeOperator.greaterThan;
                }

            }
            else
            {
                // The time part was truncated upwards
                if (selectionOperator == RangeOperator.notGreaterThan)
                {
                    // As above, the adjusted operator reaches the caller as the return value.
                    selectionOperator = RangeOperator.lessThan;
                }
                else if (selectionOperator == RangeOperator.greaterThan)
                {
                    selectionOperator = RangeOperator.notLessThan;
                }
            }
        }
        return selectionOperator;
    }
}
