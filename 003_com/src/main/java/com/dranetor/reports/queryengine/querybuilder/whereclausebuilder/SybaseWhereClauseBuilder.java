package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * WHERE clause building for Sybase. The only special handling is for
 * date-time values with a non-zero seconds part: the operator is adjusted
 * depending on whether the seconds are below 30. The adjusted operator is
 * returned to the caller.
 */
public class SybaseWhereClauseBuilder extends WhereClauseBuilder
{
    /**
     * Constructor
     * @param nameBuilder name builder
     * @param valueBuilder value builder
     */
    public SybaseWhereClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
    }


    /**
     * Only a single value is considered here. Null, array and range values return at once, and the
     * base class passes each element or bound of those back through here one at a time.
     */
    @Override
    protected RangeOperator adjustOperator(FieldInfo field, RangeOperator op, CrystalValue valueObj)
    {
         // do nothing for null, array, range and non-datetime values
        if (valueObj == null || valueObj instanceof ArrayValue || valueObj instanceof RangeValue)
        {
            return op;
        }
        // A date-time value is judged by the field's declared type, the same choice the base class
        // makes when converting the value. A date-time value against a field of another type is
        // left alone.
        ValueType type = valueObj.getValueType() == ValueType.dateTime ? field.dataType : valueObj.getValueType();
        if (type != ValueType.dateTime)
        {
            return op;
        }

        // Adjust the operator depending on the seconds part of the time value.
        double utcSec = ((DateTimeValue)valueObj).getTimeValue().getSeconds();
        // Times with a zero seconds part need no change.
        if (utcSec == 0)
        {
            return op;
        }
        // Seconds below 30 and seconds from 30 up use different mappings. Any operator not listed
        // in either branch stays as it is.
        if (utcSec < 30.0)
        {
            if (op == RangeOperator.lessThan)
            {
                op = RangeOperator.notGreaterThan;
            }
            else if (op == RangeOperator.notLessThan)
            {
                op = RangeOperator.greaterThan;
            }
        }
        else
        {
            if (op == RangeOperator.notGreaterThan)
            {
                op = RangeOperator.lessThan;
            }
            else if (op == RangeOperator.greaterThan)
            {
                op = RangeOperator.notLessThan;
            }
        }
        return op;
     }

}
