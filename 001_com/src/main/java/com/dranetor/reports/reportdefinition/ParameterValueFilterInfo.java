/*
 * Describes which values a report parameter accepts (a scalar value type, an optional lower and
 * upper bound, and a string pattern) and tests candidate values against that description. The
 * static factories check each bound against the ValueLimits range for its type, then check the
 * bounds against each other, throwing GeneralException on a bad range before calling the private
 * constructor. matches first requires the candidate's type to equal the filter's type, then
 * applies string length or pattern rules, or inclusive range rules with ValueLimits defaults,
 * depending on that type. All fields are final and are set only in the constructor.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.MaskBase;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * This class contains the information that governs parameter value
 * types, ranges and string formats.
 */
public class ParameterValueFilterInfo
{
    /**
     * Picks the branch matches takes and which ValueLimits defaults fill in missing bounds; a
     * candidate of any other type never matches.
     */
    private final ValueType valueType;

    /** may be <code>null</code> */
    private final CrystalValue lowerBound;

    /** may be <code>null</code> */
    private final CrystalValue upperBound;

    /**
     * Only forString supplies a real pattern; every other factory passes an empty string, and
     * matches reads it only for a string filter that has no length bounds.
     */
    private final String pattern;


    /**
     * Private, so instances come only from the factories; forType, forString and empty skip the
     * range checks the others perform.
     */
    private ParameterValueFilterInfo(
            ValueType valueType,
            CrystalValue lowerBound,
            CrystalValue upperBound,
            String pattern)
    {
        this.valueType = valueType;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.pattern = pattern;
    }


    public static ParameterValueFilterInfo empty()
    {
        // A bool filter with no bounds; matches accepts every bool value, because the bool branch
        // compares nothing.
        return new ParameterValueFilterInfo(
                ValueType.bool,
                null,
                null,
                "");
    }


    public static ParameterValueFilterInfo forCurrency(
            CurrencyValue lower,
            CurrencyValue upper)
    {
        // Each bound is optional and checked only when non-null, so null leaves that side open; a
        // lower bound below MIN_CURRENCY or an upper bound above MAX_CURRENCY throws JRC00001323.
        if (lower != null && lower.compareTo(ValueLimits.MIN_CURRENCY) < 0
            || upper != null && upper.compareTo(ValueLimits.MAX_CURRENCY) > 0)
        {
            throw new GeneralException("JRC00001323", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        // Equal bounds pass, giving a range that holds one value; only lower greater than upper is
        // rejected.
        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001324", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.currency,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forDate(
            DateValue lower,
            DateValue upper)
    {
        // Same two checks as forCurrency, against the date limits.
        if (lower != null && lower.compareTo(ValueLimits.MIN_DATE) < 0
            || upper != null && upper.compareTo(ValueLimits.MAX_DATE) > 0)
        {
            throw new GeneralException("JRC00001325", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001326", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.date,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forDateTime(
            DateTimeValue lower,
            DateTimeValue upper)
    {
        // Same two checks as forCurrency, against the date-time limits.
        if (lower != null && lower.compareTo(ValueLimits.MIN_DATE_TIME) < 0
            || upper != null && upper.compareTo(ValueLimits.MAX_DATE_TIME) > 0)
        {
            throw new GeneralException("JRC00001327", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001328", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.dateTime,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forNumber(
            NumberValue lower,
            NumberValue upper)
    {
        // Same two checks as forCurrency, against the number limits.
        if (lower != null && lower.compareTo(ValueLimits.MIN_NUMBER) < 0
            || upper != null && upper.compareTo(ValueLimits.MAX_NUMBER) > 0)
        {
            throw new GeneralException("JRC00001329", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001330", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.number,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forStringLength(
            NumberValue lower,
            NumberValue upper)
    {
        // Here the bounds are character counts compared as ints with 0..65535 rather than with
        // ValueLimits; for example an upper bound of 70000 throws JRC00001331. The filter type is
        // string while the bounds stay NumberValue, which matches relies on when it casts them
        // back.
        if (lower != null && lower.getInt() < 0
            || upper != null && upper.getInt() > 65535)
        {
            throw new GeneralException("JRC00001331", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001332", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.string,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forString(String pattern)
    {
        // The pattern is stored without any check; with both bounds null, matches later applies
        // the default 0..65535 length and MaskBase.isValidString to it.
        return new ParameterValueFilterInfo(ValueType.string, null, null, pattern);
    }


    public static ParameterValueFilterInfo forTime(
            TimeValue lower,
            TimeValue upper)
    {
        if (lower != null && lower.compareTo(ValueLimits.MIN_TIME) < 0
            || upper != null && upper.compareTo(ValueLimits.MAX_TIME) > 0)
        {
            throw new GeneralException("JRC00001333", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        if (lower != null && upper != null && lower.compareTo(upper) > 0)
        {
            throw new GeneralException("JRC00001334", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueRange"); //$NON-NLS-1$
        }

        return new ParameterValueFilterInfo(
                ValueType.time,
                lower,
                upper,
                "");
    }


    public static ParameterValueFilterInfo forType(ValueType valueType)
    {
        // No bounds and an empty pattern; for number, currency, date, time and dateTime, matches
        // then falls back to the full ValueLimits range.
        return new ParameterValueFilterInfo(valueType, null, null, "");
    }


    /** The scalar value type the filter accepts. */
    public ValueType getSimpleValueType()
    {
        return valueType;
    }

    /** The lower bound, or <code>null</code> when there is none. */
    public CrystalValue getMinValue()
    {
        return lowerBound;
    }

    /** The upper bound, or <code>null</code> when there is none. */
    public CrystalValue getMaxValue()
    {
        return upperBound;
    }

    /** The string pattern (edit mask); empty for every filter but a pattern filter. */
    public String getEditMask()
    {
        return pattern;
    }

    public boolean matches(CrystalValue value)
    {
        // A null value fails here with a NullPointerException, since the type is read before any
        // other check.
        ValueType matchValueType = value.getValueType();

        if (matchValueType != valueType)
        {
            return false;
        }

        if (matchValueType == ValueType.string)
        {
            StringValue stringValue = (StringValue)value;
            int length = stringValue.getLength();

            // Length bounds and pattern are exclusive: when either bound is set, the pattern is
            // never consulted.
            if (lowerBound == null && upperBound == null)
            {
                // A string without explicit bounds is still limited to the
                // default length range of 0..65535.
                if ( (length < 0) || (length > 65535) )
                    return false;

                return MaskBase.isValidString(pattern, stringValue.getString());
            }

            // At least one of these is non-null here; the casts hold because forStringLength is
            // the only factory that stores bounds on a string filter.
            NumberValue lowerLength = (NumberValue)lowerBound;
            NumberValue upperLength = (NumberValue)upperBound;

            // Both ends are inclusive: with bounds 2 and 5, lengths 1 and 6 are rejected while 2
            // and 5 pass.
            if (lowerLength != null && length < lowerLength.getInt()
                || upperLength != null && length > upperLength.getInt())
            {
                return false;
            }
        }
        else if (matchValueType != ValueType.bool)
        {
            // Reached for every type except string and bool, the types the two default helpers
            // cover.
            CrystalValue lower = lowerBoundOrDefault();
            CrystalValue upper = upperBoundOrDefault();

            // Missing bounds fall back to the type's default range, so a filter built by forType
            // still rejects values outside ValueLimits.
            if (value.compareTo(lower, null) < 0
                || value.compareTo(upper, null) > 0)
            {
                return false;
            }
        }

        // Reached by bool values, strings within their length or pattern rule, and other values
        // within their bounds.
        return true;
    }


    /**
     * Returns the stored lower bound, or the ValueLimits minimum chosen by the numeric code of the
     * filter's type; any type outside the five listed codes asserts and yields null.
     */
    private CrystalValue lowerBoundOrDefault()
    {
        if (lowerBound != null)
        {
            return lowerBound;
        }

        // The case labels are ValueType codes; the inline comments name the type each one maps to.
        switch (valueType.value())
        {
        case 6: // number
            return ValueLimits.MIN_NUMBER;
        case 7: // currency
            return ValueLimits.MIN_CURRENCY;
        case 9: // date
            return ValueLimits.MIN_DATE;
        case 10: // time
            return ValueLimits.MIN_TIME;
        case 15: // dateTime
            return ValueLimits.MIN_DATE_TIME;
        default:
            CrystalAssert.ASSERT(false);
            return null;
        }
    }


    /**
     * Mirror of lowerBoundOrDefault, returning the stored upper bound or the ValueLimits maximum
     * for the type.
     */
    private CrystalValue upperBoundOrDefault()
    {
        if (upperBound != null)
        {
            return upperBound;
        }

        switch (valueType.value())
        {
        case 6: // number
            return ValueLimits.MAX_NUMBER;
        case 7: // currency
            return ValueLimits.MAX_CURRENCY;
        case 9: // date
            return ValueLimits.MAX_DATE;
        case 10: // time
            return ValueLimits.MAX_TIME;
        case 15: // dateTime
            return ValueLimits.MAX_DATE_TIME;
        default:
            CrystalAssert.ASSERT(false);
            return null;
        }
    }


    /**
     * Returns the valueType.
     * @return ValueType
     */
    ValueType getValueType()
    {
        // Package-private twin of getSimpleValueType, returning the same field.
        return valueType;
    }


    /**
     * Returns the lowerBound.
     * @return CrystalValue
     */
    CrystalValue getLowerBound()
    {
        // Returns the same field as getMinValue, without the default that matches substitutes.
        return lowerBound;
    }


    /**
     * Returns the upperBound.
     * @return CrystalValue
     */
    CrystalValue getUpperBound()
    {
        // Returns the same field as getMaxValue, without the default that matches substitutes.
        return upperBound;
    }


    /**
     * Returns the pattern.
     * @return String
     */
    String getPattern()
    {
        // Package-private twin of getEditMask, returning the same field.
        return pattern;
    }

}
