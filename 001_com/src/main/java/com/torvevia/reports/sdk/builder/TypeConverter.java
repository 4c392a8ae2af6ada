/*
 * Stateless static conversions between SDK data enums and values and the report engine's own
 * types. Each enum converter switches on the integer value() of its argument. The value-type and
 * link-operator conversions throw IllegalArgumentException for unlisted codes, while the join
 * conversions return null for null input or unlisted codes. toCrystalValue turns a raw Java object
 * into a CrystalValue according to a FieldValueType. The toParameterValue overloads unwrap
 * discrete, range and constant parameter values and feed them through toCrystalValue.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.IDFFieldLink;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.Value;

import java.util.Calendar;
import java.util.Date;

public final class TypeConverter
{
    private TypeConverter()
    {
    }

    /**
     * The SDK fields report their type as the other FieldValueType class; the code is the same.
     */
    public static ValueType toValueType(com.jalrolor.sdk.occa.report.data.FieldValueType type)
    {
        // Bridges the other FieldValueType class by re-reading its integer code through from_int,
        // so both overloads share the one switch below.
        return toValueType(FieldValueType.from_int(type.value()));
    }

    /**
     * Maps by numeric code, for example 7 to currency, 11 to string and 255 to unknown. Any code
     * not listed falls to the default branch.
     */
    public static ValueType toValueType(FieldValueType type)
    {
        int value = type.value();
        switch (value)
        {
            case 7:
                return ValueType.currency;
            case 8:
                return ValueType.bool;
            case 15:
                return ValueType.dateTime;
            case 9:
                return ValueType.date;
            case 10:
                return ValueType.time;
            case 4:
                return ValueType.int32s;
            case 5:
                return ValueType.int32u;
            case 6:
                return ValueType.number;
            case 11:
                return ValueType.string;
            case 0:
                return ValueType.int8s;
            case 1:
                return ValueType.int8u;
            case 2:
                return ValueType.int16s;
            case 3:
                return ValueType.int16u;
            case 13:
                return ValueType.memo;
            case 14:
                return ValueType.blob;
            case 255:
                return ValueType.unknown;
            default:
                // With assertions enabled the assert fails first; without them, an unlisted code
                // still ends in IllegalArgumentException, so no null is ever returned.
                assert false : "Unable to Map to value Type";
                throw new IllegalArgumentException();
        }
    }

    /**
     * Operator codes are single bit values (1, 2, 4 up to 2048). A combined value such as 5
     * matches no case and throws.
     */
    public static IDFFieldLink.LinkType toLinkType(FieldLinkOperator operator)
    {
        int value = operator.value();
        switch (value)
        {
            case 1:
                return IDFFieldLink.LinkType.And;
            case 2:
                return IDFFieldLink.LinkType.Or;
            case 4:
                return IDFFieldLink.LinkType.Equal;
            case 8:
                return IDFFieldLink.LinkType.NotEqual;
            case 16:
                return IDFFieldLink.LinkType.LessThan;
            case 64:
                return IDFFieldLink.LinkType.GreaterThan;
            case 128:
                return IDFFieldLink.LinkType.GreaterOrEqual;
            case 32:
                return IDFFieldLink.LinkType.LessOrEqual;
            case 256:
                return IDFFieldLink.LinkType.Plus;
            case 512:
                return IDFFieldLink.LinkType.Minus;
            case 1024:
                return IDFFieldLink.LinkType.Multiply;
            case 2048:
                return IDFFieldLink.LinkType.Divide;
            default:
                assert false : "Invalid FieldLinkOperator passed to conversion";
                throw new IllegalArgumentException();
        }

    }

    /**
     * A null object always yields null, whatever the type. Only codes 6, 8, 11, 9, 10, 15 and 7
     * are converted, and each casts obj to the Java type expected for that code. A mismatched
     * object therefore throws ClassCastException, and any other code throws
     * IllegalArgumentException.
     */
    public static CrystalValue toCrystalValue(FieldValueType type, Object obj)
    {
        if (obj == null)
        {
            return null;
        }

        int value = type.value();
        switch (value)
        {
            case 6:
            {
                // Any Number subtype is accepted, because the value is read through doubleValue.
                return NumberValue.fromDouble(((Number) obj).doubleValue());
            }
            case 8:
            {
                Boolean b = (Boolean) obj;
                return BooleanValue.fromBoolean(b.booleanValue());
            }
            case 11:
            {
                return StringValue.fromString((String) obj);
            }
            case 9:
            {
                Date d = (Date) obj;
                // Calendar.getInstance uses the default time zone, so the fields read depend on
                // it. Calendar.MONTH is zero-based, hence the plus one: January gives 0 and is
                // stored as month 1.
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                return DateValue.fromYMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            }
            case 10:
            {
                Date d = (Date) obj;
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // The last argument is in nanoseconds, so milliseconds are multiplied by one
                // million; for example, 250 ms becomes 250000000.
                return TimeValue.fromHMSN(c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND),c.get(Calendar.MILLISECOND)*1000000);
            }
            case 15:
            {
                Date d = (Date)obj;
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                // Date and time parts are taken from the same Calendar, so both halves come from a
                // single reading of the Date.
                return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),TimeValue.fromHMSN(c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND),c.get(Calendar.MILLISECOND)*1000000));
            }
            case 7:
            {
                return CurrencyValue.fromDouble(((Number) obj).doubleValue());
            }

        }
        // Reached only when no case returned, that is, for a non-null object whose type code is
        // not handled above.
        assert false : "Unable to convert from CrystalValue";
        throw new IllegalArgumentException();

    }

    /**
     * Null input returns null instead of throwing, unlike toValueType and toLinkType.
     */
    public static IDFTableJoin.EnforceType toEnforceType(TableJoinEnforced enforced)
    {
        if (enforced == null)
            return null;
        
        switch (enforced.value())
        {
            case 2:
                return IDFTableJoin.EnforceType.EnforcedFrom;
            case 4:
                return IDFTableJoin.EnforceType.EnforcedTo;
            case 8:
                return IDFTableJoin.EnforceType.EnforcedBoth;
            case 1:
                return IDFTableJoin.EnforceType.NotEnforced;
            default:
                assert false : "invalid TableJoinEnforced type";
                // With assertions disabled, an unlisted code returns null, the same result as null
                // input.
                return null;
        }
    }
    
    /**
     * Follows the same rules as toEnforceType: null input or an unlisted code gives null, and
     * codes are single bit values from 1 to 512.
     */
    public static IDFTableJoin.JoinType toJoinType(TableJoinOperator operator)
    {
        if (operator==null)
            return null;
        
        switch (operator.value())
        {
            case 1:
                return IDFTableJoin.JoinType.InnerJoin;
            case 2:
                return IDFTableJoin.JoinType.LeftOuterJoin;
            case 4:
                return IDFTableJoin.JoinType.RightOuterJoin;
            case 8:
                return IDFTableJoin.JoinType.FullOuterJoin;
            case 16:
                return IDFTableJoin.JoinType.UnionJoin;
            case 32:
                return IDFTableJoin.JoinType.CrossJoin;
            case 64:
                return IDFTableJoin.JoinType.ParalleleJoin;
            case 128:
                return IDFTableJoin.JoinType.SeriesJoin;
            case 256:
                return IDFTableJoin.JoinType.ProductJoin;
            case 512:
                return IDFTableJoin.JoinType.TableRelationJoin;
            default:
                assert false : "invalid TableJoinOperator";
                return null;
        }
        
        
    }
    
    
    public static CrystalValue toParameterValue(Value value, com.jalrolor.sdk.occa.report.data.FieldValueType bipTypeCode)
    {
        return toParameterValue(value, FieldValueType.from_int(bipTypeCode.value()));
    }

    /**
     * Discrete and constant values convert their single wrapped object. A range converts both ends
     * with the same type code, and each bound is inclusive only when its bound type equals
     * inclusive.
     */
    public static CrystalValue toParameterValue( Value value, FieldValueType bipTypeCode)
    {
        if( value instanceof IParameterFieldDiscreteValue )
            return TypeConverter.toCrystalValue(bipTypeCode, ((IParameterFieldDiscreteValue)value).getValue());
        else if( value instanceof IParameterFieldRangeValue )
        {
            IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue)value;
            CrystalValue start = TypeConverter.toCrystalValue( bipTypeCode, rangeValue.getBeginValue());
            CrystalValue end = TypeConverter.toCrystalValue( bipTypeCode, rangeValue.getEndValue() );
            // The casts to FormulaValue hold for every non-null result of toCrystalValue's handled
            // types, and a null end passes through the cast unchanged.
            return RangeValue.fromStartAndEndValues( 
                    (FormulaValue)start, (FormulaValue)end, 
                    rangeValue.getLowerBoundType()==RangeValueBoundType.inclusive, 
                    rangeValue.getUpperBoundType()==RangeValueBoundType.inclusive);
        }
        else if( value instanceof IConstantValue)
            return TypeConverter.toCrystalValue( bipTypeCode, ((IConstantValue)value).getValue() );
        
        // Any other Value subtype, including null, yields null.
        return null;
    }
    
}
