package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

/**
 * Immutable filter for allowed parameter values: a value type plus an optional min and max or, for
 * strings, a wildcard pattern. For string filters, min and max bound the string length rather than
 * the value.
 */
public class ParameterValueFilterInfo
{
    private final ValueType valueType;
    private final CrystalValue minValue;
    private final CrystalValue maxValue;
    private final String pattern;

    /**
     * Constructor takes in all the info for the parameter filter.
     * 
     * @param valueType
     * @param minValue
     * @param maxValue
     * @param pattern
     */
    private ParameterValueFilterInfo(ValueType valueType, CrystalValue minValue, CrystalValue maxValue, String pattern)
    {
        this.valueType = valueType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.pattern = pattern;
    }

    /** Convenience method to generate a completely empty info. */
    public static ParameterValueFilterInfo empty()
    {
        // NONE type with no bounds, so matches accepts only values of type NONE.
        return new ParameterValueFilterInfo(ValueType.unknownType, null, null, "");
    }

    /**
     * Convenience method for generating a currency range filter.
     * 
     * @param minValue Min allowed value of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed value of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a value is outside the allowed limits or min value is greater than max value
     */
    public static ParameterValueFilterInfo forCurrencyRange(CurrencyValue minValue, CurrencyValue maxValue) throws InvalidArgumentException
    {
        // Each bound is checked against the type's fixed limits, then against the other bound. A
        // null bound skips both checks and falls back to the limit in matches.
        if ((minValue != null && minValue.compareTo(ValueConstants.MIN_CURRENCY) < 0) || (maxValue != null && maxValue.compareTo(ValueConstants.MAX_CURRENCY) > 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.currencyType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a date range filter.
     * 
     * @param minValue Min allowed value of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed value of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a value is outside the allowed limits or min value is greater than max value
     */
    public static ParameterValueFilterInfo forDateRange(DateValue minValue, DateValue maxValue) throws InvalidArgumentException
    {
        if ((minValue != null && minValue.compareTo(ValueConstants.MIN_DATE) < 0) || (maxValue != null && maxValue.compareTo(ValueConstants.MAX_DATE) > 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.dateType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a date-time range filter.
     * 
     * @param minValue Min allowed value of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed value of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a value is outside the allowed limits or min value is greater than max value
     */
    public static ParameterValueFilterInfo forDateTimeRange(DateTimeValue minValue, DateTimeValue maxValue) throws InvalidArgumentException
    {
        if ((minValue != null && minValue.compareTo(ValueConstants.MIN_DATE_TIME) < 0) || (maxValue != null && maxValue.compareTo(ValueConstants.MAX_DATE_TIME) > 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.dateTimeType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a number range filter.
     * 
     * @param minValue Min allowed value of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed value of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a value is outside the allowed limits or min value is greater than max value
     */
    public static ParameterValueFilterInfo forNumberRange(NumberValue minValue, NumberValue maxValue) throws InvalidArgumentException
    {
        if ((minValue != null && minValue.compareTo(ValueConstants.MIN_NUMBER) < 0) || (maxValue != null && maxValue.compareTo(ValueConstants.MAX_NUMBER) > 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        // For example, min 10 with max 5 throws, while min 5 with max null is accepted.
        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.numberType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a string length range filter.
     * 
     * @param minValue Min allowed length of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed length of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a length is outside 0 to 65534 or min value is greater than max value
     */
    public static ParameterValueFilterInfo forIntegerRange(NumberValue minValue, NumberValue maxValue) throws InvalidArgumentException
    {
        // Bounds are lengths, compared as ints, and must fit in 0 to 65534. For example, min 2 and
        // max 10 allows strings of 2 to 10 characters. The result is a STRING filter, which
        // matches treats as a length range.
        if ((minValue != null && minValue.getInt() < 0) || (maxValue != null && maxValue.getInt() > 65534))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.stringType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a string/pattern filter.
     * 
     * @param pattern New pattern
     * @return An appropriate parameter value filter info
     */
    public static ParameterValueFilterInfo forPattern(String pattern)
    {
        // A pattern filter has no length bounds, so matches tests the pattern instead.
        return new ParameterValueFilterInfo(ValueType.stringType, null, null, pattern);
    }

    /**
     * Convenience method for generating a time range filter.
     * 
     * @param minValue Min allowed value of the parameter (can be <code>null</code>)
     * @param maxValue Max allowed value of the parameter (can be <code>null</code>)
     * @return An appropriate parameter value filter info
     * @throws InvalidArgumentException if a value is outside the allowed limits or min value is greater than max value
     */
    public static ParameterValueFilterInfo forTimeRange(TimeValue minValue, TimeValue maxValue) throws InvalidArgumentException
    {
        if ((minValue != null && minValue.compareTo(ValueConstants.MIN_TIME) < 0) || (maxValue != null && maxValue.compareTo(ValueConstants.MAX_TIME) > 0))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        if (minValue != null && maxValue != null && minValue.compareTo(maxValue) > 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidParameterValueRange");
        }

        return new ParameterValueFilterInfo(ValueType.timeType, minValue, maxValue, "");
    }

    /**
     * Convenience method for generating a filter for a generic type.
     * 
     * @param valueType New value type
     * @return An appropriate parameter value filter info
     */
    public static ParameterValueFilterInfo forType(ValueType valueType)
    {
        // No bounds are set, so matches falls back to the type's default limits. A type without
        // one hits the assert in getMinimum.
        return new ParameterValueFilterInfo(valueType, null, null, "");
    }

    /**
     * Convenience method to see if a parameter value is allowed by this filter.
     * 
     * @param value Value to test for validity
     * @return <code>true</code> if the value is allowed, <code>false</code> otherwise.
     */
    public boolean matches(CrystalValue value)
    {
        // A value of another type never matches, whatever its range.
        ValueType valueType = value.getValueType();
        if (valueType != this.valueType)
        {
            return false;
        }
        // Now we check if the value is between the min & max defined.
        if (valueType == ValueType.stringType)
        {
            // Locals needed for strings
            NumberValue min;
            NumberValue max;
            StringValue strValue = (StringValue)value;
            int strValueLength = strValue.getLength();
            // With either length bound set, only the length is checked and the pattern is not
            // used. For example, with min 2 and max 4, a five-character string fails and a
            // three-character one passes.
            if (this.minValue != null || this.maxValue != null)
            {
                min = (NumberValue)this.minValue;
                max = (NumberValue)this.maxValue;
                if ((min != null && strValueLength < min.getInt())
                    || (max != null && strValueLength > max.getInt()))
                {
                    return false;
                }
            }
            else if (strValueLength >= 0 && strValueLength <= 65534)
            {
                return StringUtil.MatchStringPattern(strValue.getString(), this.pattern, true);
            }
            else
            {
                return false;
            }
        }
        else
        {
            // Locals used for rest of types
            if (valueType != ValueType.unknownType)
            {
                CrystalValue min;
                CrystalValue max;
                min = getMinimum();
                max = getMaximum();
                // A missing bound is replaced by the type's default limit, so one-sided ranges
                // still work.
                if (value.compareTo(min, null) < 0 || value.compareTo(max, null) > 0)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The minimum of the numeric-range is limited & can be specified.
     * 
     * @return if the numeric supports a minumum and this value is not <code>null,</code> then it
     * uses it. Otherwise, uses a default minimum.
     */
    private CrystalValue getMinimum()
    {
        if (this.minValue != null)
        {
            return this.minValue;
        }
        // Only the listed type codes have a default limit; any other code fires the assert and
        // returns null.
        switch (valueType.getCode())
        {
            case 6:
                return ValueConstants.MIN_NUMBER;
            case 7:
                return ValueConstants.MIN_CURRENCY;
            case 9:
                return ValueConstants.MIN_DATE;
            case 10:
                return ValueConstants.MIN_TIME;
            case 15:
                return ValueConstants.MIN_DATE_TIME;
            default:
                CrystalAssert.assertTrue(false);
                return null;
        }
    }

    /**
     * The maximum of the numeric-range is limited & can be specified.
     * 
     * @return if the numeric supports a maximum and this value is not <code>null,</code> then it
     * uses it. Otherwise, uses a default maximum.
     */
    private CrystalValue getMaximum()
    {
        if (this.maxValue != null)
        {
            return this.maxValue;
        }
        // Same codes as getMinimum.
        switch (valueType.getCode())
        {
            case 6:
                return ValueConstants.MAX_NUMBER;
            case 7:
                return ValueConstants.MAX_CURRENCY;
            case 9:
                return ValueConstants.MAX_DATE;
            case 10:
                return ValueConstants.MAX_TIME;
            case 15:
                return ValueConstants.MAX_DATE_TIME;
            default:
                CrystalAssert.assertTrue(false);
                return null;
        }
    }

    /** Getter method. */
    ValueType getValueType()
    {
        return this.valueType;
    }

    /** Getter method. */
    CrystalValue getMinValue()
    {
        return this.minValue;
    }

    /** Getter method. */
    CrystalValue getMaxValue()
    {
        return this.maxValue;
    }

    /** Getter method. */
    String getPattern()
    {
        return this.pattern;
    }
}
