/*
 * Holds an immutable interval between two formula values of one type, where either endpoint may be
 * missing, and converts it between two binary forms and between value types. The private
 * constructor enforces the rules: at least one endpoint, no boolean, range or array endpoints,
 * matching endpoint types, and no inclusion flag for a missing endpoint. The factories, both
 * loaders and the coercions that build new ranges all go through it, so ranges read back or
 * converted are checked in the same way. The flat form writes four flags followed by the endpoints
 * that are present. The archive form writes two flags and then hands both endpoints to
 * CrystalValue. Coercions convert each endpoint separately and keep the flags.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.Comparator;

/**
 * The RangeValue type is an immutable representation of a range between two formula values.
 * 
 */
public final class RangeValue extends FormulaValue
{

    /**
     * Lower endpoint, or null when the range has none. The constructor ensures it is never of
     * bool, range or array type.
     */
    private final FormulaValue startValue;

    private final FormulaValue endValue;

    /**
     * The inclusion flags for both endpoints are forced to false by the constructor when the
     * matching endpoint is missing.
     */
    private final boolean includeStart;

    private final boolean includeEnd;

    private RangeValue(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd)
    {
        // At least one endpoint is required because getValueType takes the range's type from
        // whichever endpoint is present.
        if (startValue == null && endValue == null)
            throw new NullPointerException("Both start and end values of a range cannot be null");

        // A missing endpoint is treated as unknown, so both sides can go through the checks below
        // without null tests.
        FormulaValueType st = (startValue == null) ? FormulaValueType.unknown : startValue.getFormulaValueType();
        FormulaValueType et = (endValue == null) ? FormulaValueType.unknown : endValue.getFormulaValueType();
        if (st.getBaseFormulaValueType() == FormulaValueType.bool || et.getBaseFormulaValueType() == FormulaValueType.bool)
            throw new IllegalArgumentException("Boolean range values are not allowed");

        if ((st.isRange() || et.isRange()))
        {
            throw new IllegalArgumentException("A range cannot contain ranges as its start or end values");
        }
        if ((st.isArray() || et.isArray()))
        {
            throw new IllegalArgumentException("A range cannot contains arrays as its start or end values");
        }

        // Types are compared only when both endpoints exist, so a date start with a null end is
        // accepted.
        if (startValue != null && endValue != null && st != et)
        {
            throw new IllegalArgumentException("The start and end values cannot have different value types");
        }

        this.startValue = startValue;
        this.endValue = endValue;
        // Clearing the flag here means store, equals and hashCode never see an included missing
        // endpoint, so (null, x, true, false) and (null, x, false, false) build equal ranges.
        this.includeStart = includeStart && startValue != null; // a missing endpoint
        this.includeEnd = includeEnd && endValue != null; // is never included
    }

    public static RangeValue fromStartAndEndValues(FormulaValue startValue, FormulaValue endValue, boolean includeStart, boolean includeEnd)
    {
        return new RangeValue(startValue, endValue, includeStart, includeEnd);
    }

    /**
     * A single value becomes the closed range [v..v], which toSingleValue turns back into v. A
     * null v throws, because both endpoints would then be missing.
     */
    public static RangeValue fromSingleValue(FormulaValue singleValue)
    {
        return new RangeValue(singleValue, singleValue, true, true);
    }

    /**
     * Writes four flags (start present, end present, include start, include end), then each
     * present endpoint in the base value type. Load reads them in exactly this order, so the two
     * methods must change together.
     */
    public void store(ValueType valueType, ExtendedDataOutput ffdata) throws IOException
    {
        assert valueType == getValueType();

        ffdata.writeBoolean(startValue != null);
        ffdata.writeBoolean(endValue != null);
        ffdata.writeBoolean(includeStart);
        ffdata.writeBoolean(includeEnd);

        if (startValue != null)
        {
            startValue.store(valueType.getBaseValueType(), ffdata);
        }
        if (endValue != null)
        {
            endValue.store(valueType.getBaseValueType(), ffdata);
        }
    }

    /**
     * Only the inclusion flags are written here. Each endpoint, which may be null, is passed to
     * CrystalValue.writeValueToArchive, and LoadFromArchive reads everything back in the same
     * order.
     */
    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException
    {
        assert valueType == getValueType();
        archive.writeBoolean(includeStart);
        archive.writeBoolean(includeEnd);
        CrystalValue.writeValueToArchive(startValue, valueType.getBaseValueType(), archive);
        CrystalValue.writeValueToArchive(endValue, valueType.getBaseValueType(), archive);
    }

    /**
     * Rebuilds the range through the factory, so the constructor's checks apply again to archived
     * data.
     */
    public static RangeValue LoadFromArchive(ValueType valueType, IInputArchive archive) throws ArchiveException
    {
        assert valueType.isRange();
        boolean includeStart = archive.readBoolean();
        boolean includeEnd = archive.readBoolean();
        FormulaValue startValue = null;
        FormulaValue endValue = null;
        startValue = (FormulaValue)CrystalValue.loadValueFromArchive(valueType.getBaseValueType(), archive);
        endValue = (FormulaValue)CrystalValue.loadValueFromArchive(valueType.getBaseValueType(), archive);
        return RangeValue.fromStartAndEndValues(startValue, endValue, includeStart, includeEnd);
    }

    /**
     * Mirrors store. The presence flags decide whether an endpoint is read at all, and absent
     * endpoints stay null.
     */
    public static RangeValue Load(ValueType valueType, ExtendedDataInput ffdata) throws IOException
    {
        assert valueType.isRange();

        boolean hasStartValue = ffdata.readBoolean();
        boolean hasEndValue = ffdata.readBoolean();
        boolean includeStart = ffdata.readBoolean();
        boolean includeEnd = ffdata.readBoolean();

        FormulaValue startValue = null;
        FormulaValue endValue = null;

        if (hasStartValue)
        {
            startValue = FormulaValue.Load(valueType.getBaseValueType(), ffdata);
        }
        if (hasEndValue)
        {
            endValue = FormulaValue.Load(valueType.getBaseValueType(), ffdata);
        }

        return RangeValue.fromStartAndEndValues(startValue, endValue, includeStart, includeEnd);
    }

    public int getEncodedSizeForArchive(ValueType valueType)
    {
        assert valueType == getValueType();
        int size = 8;
        // Absent endpoints add nothing to the size; each present endpoint adds its own archive
        // size in the base type.
        if (startValue != null)
        {
            size += startValue.getEncodedSizeForArchive(valueType.getBaseValueType());
        }
        if (endValue != null)
        {
            size += endValue.getEncodedSizeForArchive(valueType.getBaseValueType());
        }
        return size;
    }

    public int getEncodedSize(ValueType valueType)
    {
        assert valueType == getValueType();
        // For example, a closed range whose two endpoints each encode to 8 bytes gives 4 + 8 + 8 =
        // 20.
        int size = 4; // 4 boolean values - one byte each
        if (startValue != null)
        {
            size += startValue.getEncodedSize(valueType.getBaseValueType());
        }
        if (endValue != null)
        {
            size += endValue.getEncodedSize(valueType.getBaseValueType());
        }
        return size;
    }

    // /////////////////////////////////////////////////////
    // methods required by abstract FormulaValue base class
    // /////////////////////////////////////////////////////

    @Override
    public FormulaValue coerceToNumber()
    {
        // Each coercion below converts both endpoints to the target type and keeps the inclusion
        // flags, as done in coerceEndpoints.
        return coerceEndpoints(FormulaValueType.number);
    }

    @Override
    public FormulaValue coerceToCurrency()
    {
        return coerceEndpoints(FormulaValueType.currency);
    }

    @Override
    public FormulaValue coerceToDate()
    {
        return coerceEndpoints(FormulaValueType.date);
    }

    @Override
    public FormulaValue coerceToTime()
    {
        return coerceEndpoints(FormulaValueType.time);
    }

    @Override
    public FormulaValue coerceToDateTime()
    {
        // The test uses the base type, so a date range takes the day-boundary branch below instead
        // of plain endpoint coercion.
        FormulaValueType valueType = getFormulaValueType().getBaseFormulaValueType();
        if (valueType == FormulaValueType.dateTime)
        {
            return this;
        }
        else if (valueType == FormulaValueType.date)
        {
            // Date endpoints become the start or end of their day, depending on
            // whether the endpoint is included.

            DateTimeValue startDateTimeValue = null;
            if (startValue != null)
            {
                // An included start maps to the start of its day and an excluded start to the end
                // of its day, so excluding a date still excludes all of that day. For example,
                // [d1..d2] becomes [start of d1..end of d2].
                startDateTimeValue = includeStart ? ((DateValue)startValue).getStartOfDayDateTimeValue() : ((DateValue)startValue).getEndOfDayDateTimeValue();
            }

            DateTimeValue endDateTimeValue = null;
            if (endValue != null)
            {
                // This mirrors the start: an included end takes the end of its day, and an
                // excluded end takes the start.
                endDateTimeValue = includeEnd ? ((DateValue)endValue).getEndOfDayDateTimeValue() : ((DateValue)endValue).getStartOfDayDateTimeValue();
            }

            return RangeValue.fromStartAndEndValues(startDateTimeValue, endDateTimeValue, includeStart, includeEnd);
        }

        // Ranges of other base types go through the generic endpoint coercion.
        return coerceEndpoints(FormulaValueType.dateTime);
    }

    @Override
    public FormulaValue coerceToString()
    {
        return coerceEndpoints(FormulaValueType.string);
    }

    private FormulaValue coerceEndpoints(FormulaValueType targetType)
    {
        // When the base type already matches, the same immutable instance is returned and no new
        // range is built.
        if (getFormulaValueType().getBaseFormulaValueType() == targetType)
            return this;

        FormulaValue cStartValue = coerce(startValue, targetType);
        FormulaValue cEndValue = coerce(endValue, targetType);

        // If the coerced value is null and the original value is not null,
        // then the coercion is not defined
        if ((cStartValue == null && startValue != null) || (cEndValue == null && endValue != null))
        {
            // A range converts only when every present endpoint converts. Otherwise the caller
            // gets null instead of a range that has silently lost an endpoint.
            return null;
        }

        return RangeValue.fromStartAndEndValues(cStartValue, cEndValue, includeStart, includeEnd);
    }

    @Override
    public FormulaValue coerceToRange()
    {
        return this;
    }

    // ///////////////
    // Other methods
    // ///////////////

    public FormulaValue toSingleValue()
    {
        // Returns the shared endpoint only when both endpoints are present and equal, as for
        // ranges built by fromSingleValue. The inclusion flags are not consulted, so (5..5) also
        // yields 5.
        return (startValue != null && startValue.equals(endValue)) ? startValue : null;
    }

    public FormulaValue getStartValue()
    {
        return startValue;
    }

    public FormulaValue getEndValue()
    {
        return endValue;
    }

    public boolean getIncludeStart()
    {
        return includeStart;
    }

    public boolean getIncludeEnd()
    {
        return includeEnd;
    }

    // //////////////////////////////////////
    // methods required by CrystalValue base
    // /////////////////////////////////////

    public ValueType getValueType()
    {
        // The constructor guarantees that at least one endpoint exists and that both share a type,
        // so either one gives the range's type.
        return (startValue != null ? startValue.getValueType() : endValue.getValueType()).asRange();
    }

    /**
     * Two ranges are equal when both flags match and each endpoint is either null on both sides or
     * equal by equals.
     */
    public boolean equals(Object other)
    {
        if (other == this)
            return true;
        if (other == null || other.getClass() != getClass())
            return false;
        RangeValue that = (RangeValue)other;
        if (this.includeStart != that.includeStart)
            return false;
        if (this.includeEnd != that.includeEnd)
            return false;
        if ((this.startValue == null) != (that.startValue == null))
            return false;
        if (this.startValue != null && !this.startValue.equals(that.startValue))
            return false;
        if ((this.endValue == null) != (that.endValue == null))
            return false;
        if (this.endValue != null && !this.endValue.equals(that.endValue))
            return false;
        return true;
    }

    /**
     * Orders by start, then end, then includeStart, then includeEnd. Both ranges must have the
     * same range value type, or a ClassCastException is thrown.
     */
    public int compareTo(Object other, Comparator c)
    {
        if (other == this)
            return 0;

        RangeValue that = (RangeValue)other;
        if (this.getValueType() != that.getValueType())
        {
            throw new ClassCastException("Can't compare RangeValues with different valueTypes");
        }

        int result;
        if ((result = compareNullable(this.startValue, that.startValue, c)) != 0)
            return result;
        if ((result = compareNullable(this.endValue, that.endValue, c)) != 0)
            return result;
        if ((result = compareBooleans(this.includeStart, that.includeStart)) != 0)
            return result;
        if ((result = compareBooleans(this.includeEnd, that.includeEnd)) != 0)
            return result;
        return 0;
    }

    public int hashCode()
    {
        // Uses the same four fields that equals compares, so equal ranges hash alike.
        int result = 17;

        result = 37 * result + ((this.startValue == null) ? 0 : this.startValue.hashCode());
        result = 37 * result + ((this.endValue == null) ? 0 : this.endValue.hashCode());
        result = 37 * result + (this.includeStart ? 0 : 1);
        result = 37 * result + (this.includeEnd ? 0 : 1);

        return result;
    }

    @Override
    public String toString()
    {
        // A range including its start but not its end prints as r([a..b)), where a and b are the
        // endpoints' own strings; a missing endpoint prints as null.
        return "r(" + (includeStart ? "[" : "(") + startValue + ".." + endValue + (includeEnd ? "]" : ")") + ")";
    }

}
