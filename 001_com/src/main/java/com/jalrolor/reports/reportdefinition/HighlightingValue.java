/*
 * Holds one typed constant (number, currency, boolean, date, time, datetime or string), with each
 * kind a subclass wrapping a CrystalValue. Static factories build the right subclass from a
 * CrystalValue, from a ValueType, or from one of two stored forms. readValue reads a
 * HighlightingValueType code from a plain archive, while readRecord scans a TSLV record archive
 * for record types 344 to 350. Once the subclass is chosen, both readers hand the archive to its
 * readFrom or readFromRecord to load the rest. coerce converts between compatible kinds through
 * the CrystalValue coercions, and toDisplayString renders the value as formula-style text through
 * the private formatters.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.archive.TslvRecordNotFoundException;
import com.jalrolor.reports.common.enums.CurrencyPosition;
import com.jalrolor.reports.common.enums.FormatValueStyle;
import com.jalrolor.reports.common.enums.NegativeType;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

/**
 * Subclasses supply getValue, getValueType and the archive methods. The base class supplies the
 * factories, coercion and display text, and its defaults treat a value as a non-empty constant.
 */
public abstract class HighlightingValue
{

    public abstract CrystalValue getValue();

    /**
     * Picks the subclass from the ValueType code and casts value to the matching CrystalValue
     * class. Only codes 6 to 11 and 15 are accepted. Any other code, such as the 13 that
     * formatValue also treats as a string, yields null, as does a null value.
     */
    static HighlightingValue fromCrystalValue( CrystalValue value )
    {
        if ( value == null )
        {
            return null;
        }
        switch ( value.getValueType().getCode() )
        {
            case 6: // number
                return new NumberHighlightingValue( ( NumberValue ) value );
            case 7: // currency
                return new CurrencyHighlightingValue( ( CurrencyValue ) value );
            case 8: // boolean
                return new BooleanHighlightingValue( ( BooleanValue ) value );
            case 9: // date
                return new DateHighlightingValue( ( DateValue ) value );
            case 10: // time
                return new TimeHighlightingValue( ( TimeValue ) value );
            case 15: // datetime
                return new DateTimeHighlightingValue( ( DateTimeValue ) value );
            case 11: // string
                return new StringHighlightingValue( ( StringValue ) value );
        }
        return null;
    }

    /**
     * Unlike fromCrystalValue, any type for which isNumericOrFloating holds maps to an empty
     * NumberHighlightingValue, not only code 6. Other unlisted codes give null, and valueType must
     * be non-null because it is dereferenced at once.
     */
    static HighlightingValue createForType( ValueType valueType )
    {
        if ( valueType.isNumericOrFloating() )
        {
            return new NumberHighlightingValue();
        }
        switch ( valueType.getCode() )
        {
            case 7: // currency
                return new CurrencyHighlightingValue();
            case 8: // boolean
                return new BooleanHighlightingValue();
            case 9: // date
                return new DateHighlightingValue();
            case 10: // time
                return new TimeHighlightingValue();
            case 15: // datetime
                return new DateTimeHighlightingValue();
            case 11: // string
                return new StringHighlightingValue();
        }
        return null;
    }

    public abstract ValueType getValueType();

    /**
     * A stored endpoint is a fixed value.
     */
    boolean isConstant()
    {
        return true;
    }

    /**
     * ValueType objects are compared with ==, so this base test holds only when getValueType
     * returns that very instance.
     */
    boolean matchesType( ValueType valueType )
    {
        return getValueType() == valueType;
    }

    /**
     * Base default: a value is never empty unless a subclass overrides this.
     */
    boolean isEmpty()
    {
        return false;
    }

    /**
     * Returns null for a null value, and returns value itself when its type already equals
     * valueType. If matchesType rejects the target, it also returns null. Otherwise it builds a
     * new value from the CrystalValue: currency to number via coerceToNumber, number to currency
     * via coerceToCurrency, datetime to date, and date to datetime. Boolean, string and time
     * targets give null.
     */
    static HighlightingValue coerce( ValueType valueType, HighlightingValue value )
    {
        if ( value == null )
        {
            return null;
        }
        if ( valueType == value.getValueType() )
        {
            return value;
        }
        // The assert runs only with assertions enabled; the check below gives the same rejection
        // as a null result when they are off.
        assert ( value.matchesType( valueType ) );
        if ( !value.matchesType( valueType ) )
        {
            return null;
        }
        HighlightingValue result = null;
        CrystalValue v = value.getValue();
        // For a numeric target, a non-currency source is passed through unchanged and keeps its
        // own ValueType.
        if ( valueType.isNumericOrFloating() )
        {
            // Coerce to number
            if ( value.getValueType() == ValueType.currencyType )
            {
                result = fromCrystalValue( ( ( CurrencyValue ) v ).coerceToNumber() );
            }
            else
            {
                result = value;
            }
            assert ( result instanceof NumberHighlightingValue );
        }
        else
        {
            // Each handled case returns at once, while boolean, string, time and unlisted targets
            // break out with result still null.
            switch ( valueType.getCode() )
            {
                case 8: // boolean
                case 11: // string
                case 10: // time
                    assert ( false ) : "Can't be coerced!";
                    break;
                case 7: // currency
                    assert ( value.getValueType().isScalarNumeric() && value.getValueType() != ValueType.currencyType );
                    // The cast to NumberValue relies on the source being a scalar numeric type
                    // other than currency, as the assert above states.
                    result = fromCrystalValue( ( ( NumberValue ) v ).coerceToCurrency() );
                    assert ( result instanceof CurrencyHighlightingValue );
                    return result;
                case 9: // date
                    assert ( value.getValueType() == ValueType.dateTimeType );
                    result = fromCrystalValue( ( ( DateTimeValue ) v ).coerceToDate() );
                    assert ( result instanceof DateHighlightingValue );
                    return result;
                case 15: // datetime
                    assert ( value.getValueType() == ValueType.dateType );
                    result = fromCrystalValue( ( ( DateValue ) v ).coerceToDateTime() );
                    assert ( result instanceof DateTimeHighlightingValue );
                    return result;
                default:
                    assert ( false ) : "Case not handled";
            }
        }
        return result;
    }

    /**
     * Typed constants for the stored value kind, with codes -1 to 6. The constructor is private,
     * so the shared instances below are the only ones apart from those fromCode makes for unlisted
     * codes.
     */
    public static final class HighlightingValueType
    {
        public static final int UNKNOWN_CODE = -1;
        public static final int STRING_CODE = 0;
        public static final int CURRENCY_CODE = 1;
        public static final int NUMBER_CODE = 2;
        public static final int DATE_CODE = 3;
        public static final int DATETIME_CODE = 4;
        public static final int TIME_CODE = 5;
        public static final int BOOLEAN_CODE = 6;
        public static final HighlightingValueType UNKNOWN_TYPE = new HighlightingValueType( UNKNOWN_CODE );
        public static final HighlightingValueType STRING_TYPE = new HighlightingValueType( STRING_CODE );
        public static final HighlightingValueType CURRENCY_TYPE = new HighlightingValueType( CURRENCY_CODE );
        public static final HighlightingValueType NUMBER_TYPE = new HighlightingValueType( NUMBER_CODE );
        public static final HighlightingValueType DATE_TYPE = new HighlightingValueType( DATE_CODE );
        public static final HighlightingValueType DATETIME_TYPE = new HighlightingValueType( DATETIME_CODE );
        public static final HighlightingValueType TIME_TYPE = new HighlightingValueType( TIME_CODE );
        public static final HighlightingValueType BOOLEAN_TYPE = new HighlightingValueType( BOOLEAN_CODE );
        private int code = UNKNOWN_CODE;

        private HighlightingValueType( int t )
        {
            this.code = t;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Known codes return the shared constants, so callers can compare by identity. Any other
         * code trips the assert; with assertions off, it returns a new instance carrying that
         * code, which is identical to none of the constants.
         */
        public final static HighlightingValueType fromCode( int code )
        {
            switch ( code )
            {
                case UNKNOWN_CODE:
                    return UNKNOWN_TYPE;
                case STRING_CODE:
                    return STRING_TYPE;
                case CURRENCY_CODE:
                    return CURRENCY_TYPE;
                case NUMBER_CODE:
                    return NUMBER_TYPE;
                case DATE_CODE:
                    return DATE_TYPE;
                case DATETIME_CODE:
                    return DATETIME_TYPE;
                case TIME_CODE:
                    return TIME_TYPE;
                case BOOLEAN_CODE:
                    return BOOLEAN_TYPE;
                default:
                    assert ( false );
            }
            return new HighlightingValueType( code );
        }
    }

    public abstract void writeTo( IOutputArchive oa ) throws SaveLoadException, ArchiveException;

    /**
     * Reads the kind code with readCount, creates an empty subclass for it, then lets the subclass
     * read its own data. Codes outside 0 to 6, including UNKNOWN_CODE, leave value null and end in
     * a NullPointerException, or in an AssertionError first when assertions are on.
     */
    public static HighlightingValue readValue( IInputArchive ia )
        throws ArchiveException, SaveLoadException
    {
        HighlightingValueType valueType = HighlightingValueType.fromCode( ia.readCount() );
        HighlightingValue value = null;
        switch ( valueType.getCode() )
        {
            case HighlightingValueType.STRING_CODE:
                value = new StringHighlightingValue();
                break;
            case HighlightingValueType.CURRENCY_CODE:
                value = new CurrencyHighlightingValue();
                break;
            case HighlightingValueType.NUMBER_CODE:
                value = new NumberHighlightingValue();
                break;
            case HighlightingValueType.DATE_CODE:
                value = new DateHighlightingValue();
                break;
            case HighlightingValueType.DATETIME_CODE:
                value = new DateTimeHighlightingValue();
                break;
            case HighlightingValueType.TIME_CODE:
                value = new TimeHighlightingValue();
                break;
            case HighlightingValueType.BOOLEAN_CODE:
                value = new BooleanHighlightingValue();
                break;
            default:
                assert ( false );
                break;
        }
        if ( value == null )
        {
            throw new java.lang.NullPointerException();
        }
        value.readFrom( ia );
        return value;
    }

    public abstract void readFrom( IInputArchive ia ) throws ArchiveException, SaveLoadException;

    /**
     * Writes record type 343 and ends it at once, so the header record carries no fields of its
     * own.
     */
    protected void writeHeader( ITslvOutputRecordArchive oa ) throws SaveLoadException,
        ArchiveException
    {
        oa.writeRecordInfo( 343, 1792, 4 );
        oa.endRecord();
    }

    /**
     * Reads the empty header record that writeHeader writes.
     */
    protected void readBaseRecord( ITslvInputRecordArchive ra ) throws SaveLoadException
    {
        try
        {
            ra.readRecordInfoAt( 343, 1792, 101 );
            ra.endRecord();
        }
        catch ( ArchiveException e )
        {
            // Any archive failure while reading the header is raised as a SaveLoadException with
            // the ErrorLoadingHighlightingItem message key.
            throw new SaveLoadException( ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem" );
        }
    }

    /**
     * Moves forward, ending every record of another type, until it meets type 344 to 350, where
     * the id is 344 plus the HighlightingValueType code (344 string, 346 number, 350 boolean).
     * Record type 101 stops the scan with TslvRecordNotFoundException. The matching record is not
     * ended here; readFromRecord continues reading from it.
     */
    static HighlightingValue readRecord( ITslvInputRecordArchive ra ) throws SaveLoadException
    {
        boolean foundRecord = false;
        RecordType recordType = null;
        // skip records until one of the highlighting value records is found
        while ( !foundRecord )
        {
            // A new RecordInfo is passed on each pass, and only the returned RecordType is kept.
            recordType = ra.readRecordType( new RecordInfo() );
            switch ( recordType.typeId )
            {
                case 101:
                    throw new TslvRecordNotFoundException();
                case 344:
                case 345:
                case 346:
                case 347:
                case 348:
                case 349:
                case 350:
                    foundRecord = true;
                    break;
                default:
                    // Ending a non-matching record skips its remaining content, so the next
                    // readRecordType starts at the following record.
                    ra.endRecord();
                    break;
            }
        }
        HighlightingValue value = null;
        // The loop exits only on 344 to 350, so each id reaching this switch picks exactly one
        // subclass.
        switch ( recordType.typeId )
        {
            case 344:
                value = new StringHighlightingValue();
                break;
            case 345:
                value = new CurrencyHighlightingValue();
                break;
            case 346:
                value = new NumberHighlightingValue();
                break;
            case 347:
                value = new DateHighlightingValue();
                break;
            case 348:
                value = new DateTimeHighlightingValue();
                break;
            case 349:
                value = new TimeHighlightingValue();
                break;
            case 350:
                value = new BooleanHighlightingValue();
                break;
            default:
                throw new SaveLoadException( ReportDefinitionResources.getFactory(),
                    "ErrorLoadingHighlightingItem" );
        }
        value.readFromRecord( ra );
        return value;
    }

    protected abstract void readFromRecord( ITslvInputRecordArchive ra ) throws SaveLoadException;

    /**
     * Consumes the same header record as readBaseRecord, but without the try block, so archive
     * errors are not turned into the ErrorLoadingHighlightingItem exception here.
     */
    void skipRecord( ITslvInputRecordArchive ia ) throws SaveLoadException
    {
        ia.readRecordInfoAt( 343, 1792, 101 );
        ia.endRecord();
    }

    /**
     * Passes crystalStyleValue every time, so a date renders as CDate (y, m, d) and a boolean as
     * True or False.
     */
    public String toDisplayString()
    {
        return formatValue( getValueType(), getValue(), FormatValueStyle.crystalStyleValue );
    }

    /**
     * Returns an empty string for a null value or for a type that isFormattable rejects. The
     * switch dispatches on fieldType, not on the value's own class, so each cast assumes value
     * matches fieldType.
     */
    private static String formatValue( ValueType fieldType, CrystalValue value,
                                       FormatValueStyle style )
    {
        if ( value == null )
            return "";

        if ( !isFormattable( fieldType ) )
        {
            return "";
        }

        switch ( fieldType.getCode() )
        {
            case 11: // string
            // Codes 11 and 13 are both read as StringValue.
            case 13:
                return ( ( StringValue ) value ).getString();
            // Java matches case labels regardless of order, so this default takes the remaining
            // formattable codes 0 to 7 and casts them to NumericValue.
            default: // numeric types
                return formatNumeric( fieldType, ( NumericValue ) value, style );

            case 8: // boolean
                return ( ( BooleanValue ) value ).getBoolean() ? "True" : "False";

            case 9: // date
                return formatDate( ( DateValue ) value, style );
            case 10: // time
                return formatTime( ( TimeValue ) value, style );

            case 15: // datetime
                return formatDateTime( ( DateTimeValue ) value, style );
        }
    }

    private static String formatNumeric( ValueType valueType, NumericValue value,
                                         FormatValueStyle style )
    {
        String resultNumber = null;

        // Formatting settings are built from scratch on each call rather than taken from a report
        // field.
        FieldProperties fp = new FieldProperties();
        NumericFieldProperties rnfproperties = fp.getNumericFormat();
        rnfproperties.setSuppressIfZero( false );
        rnfproperties.setNegativeType( NegativeType.leadingMinus );
        rnfproperties.setUseReverseSign( false );
        rnfproperties.setUseThousandsSeparators( false );
        rnfproperties.setDecimalSymbol( "." );

        // Whole numbers get zero decimal places: 12.0 equals its long value 12, so it prints as
        // 12. A value whose double and long forms differ keeps the format's default places. This
        // limit is set only on the numeric format, not on currencyFp.
        if ( value.getDouble() == value.getLong() )
        {
            rnfproperties.setDecimalPlacesLimited( 0 );
        }

        //default currency formatting
        NumericFieldProperties currencyFp = fp.getCurrencyFormat();
        currencyFp.setSuppressIfZero( false );
        currencyFp.setNegativeType( NegativeType.leadingMinus );
        currencyFp.setUseReverseSign( false );
        currencyFp.setUseThousandsSeparators( false );
        currencyFp.setDecimalSymbol( "." );
        currencyFp.setCurrencySymbol( "$" );
        currencyFp.setUseOneCurrencySymbolPerPage( false );
        currencyFp.setCurrencyPositionType( CurrencyPosition.leadingCurrencyOutsideNegative );

        resultNumber = FormattedFieldValue.create(
            value, valueType, fp, null, true ).getText();

        // For currency in style value 2, the first character, the leading one-character symbol set
        // above, is dropped and the rest is wrapped, so "$25.00" becomes "CCur (25.00)".
        if ( valueType.getCode() == 7 ) // currency
        {
            switch ( style.value() )
            {
                case 2:
                    resultNumber = "CCur (" + resultNumber.substring( 1 ) + ")";
                    break;
                default:
                    break;
            }
        }

        return resultNumber;
    }

    /**
     * Chooses the DateTime prefix for style value 0 and CDateTime for 1 or 2; any other style
     * leaves the prefix empty. Seconds are a double, so 30 seconds print as 30.0.
     */
    private static String formatDateTime( DateTimeValue dateTimeValue, FormatValueStyle style )
    {
        int year, month, day, hour, minute;
        double second;
        String resultDate = "";

        switch ( style.value() )
        {
            case 0:
                resultDate = "DateTime (";
                break;
            case 1:
            case 2:
                resultDate = "CDateTime (";
                break;
        }
        DateValue dateValue = dateTimeValue.getDateValue();
        // A missing date, or one equal to fromCRDate(-1), prints as zeros. The time part is
        // handled the same way, using fromCRTime(-1).
        if ( ( dateValue == null ) || ( dateValue.equals( DateValue.fromCRDate( -1 ) ) ) )
        {
            resultDate = resultDate + "0, 0, 0, ";
        }
        else
        {
            year = dateValue.getYear();
            month = dateValue.getMonth();
            day = dateValue.getDay();
            resultDate = resultDate + year + ", " + month + ", " + day + ", ";
        }
        TimeValue timeValue = dateTimeValue.getTimeValue();
        if ( ( timeValue != null ) && ( !timeValue.equals( TimeValue.fromCRTime( -1 ) ) ) )
        {
            hour = timeValue.getHours();
            minute = timeValue.getMinutes();
            second = timeValue.getSeconds();
            resultDate = resultDate + hour + ", " + minute + ", " + second + ")";
        }
        else
            resultDate = resultDate + "0, 0, 0)";

        return resultDate;
    }

    /**
     * Produces Time (h, m, s), with a C prefix for the basic and crystal styles, and zeros for a
     * null time or fromCRTime(-1). For example, 9 h 5 m 30 s in crystal style gives CTime (9, 5,
     * 30.0).
     */
    private static String formatTime( TimeValue timeValue, FormatValueStyle style )
    {
        int hour, minute;
        double second;
        String resultValue = null;

        if ( ( timeValue != null ) && ( !timeValue.equals( TimeValue.fromCRTime( -1 ) ) ) )
        {
            hour = timeValue.getHours();
            minute = timeValue.getMinutes();
            second = timeValue.getSeconds();
            resultValue = "Time (" + hour + ", " + minute + ", " + second + ")";
        }
        else
        {
            resultValue = "Time (0, 0, 0)";
        }
        if ( style == com.jalrolor.reports.common.enums.FormatValueStyle.basicStyleValue
            || style == com.jalrolor.reports.common.enums.FormatValueStyle.crystalStyleValue )
        {
            resultValue = "C" + resultValue;
        }
        return resultValue;
    }

    /**
     * Follows the formatTime pattern: Date (y, m, d) with a C prefix for the basic and crystal
     * styles, and zeros for a null date or fromCRDate(-1).
     */
    private static String formatDate( DateValue dateValue, FormatValueStyle style )
    {
        int year, month, day;
        String resultValue = null;

        if ( ( dateValue != null ) && ( !dateValue.equals( DateValue.fromCRDate( -1 ) ) ) )
        {
            year = dateValue.getYear();
            month = dateValue.getMonth();
            day = dateValue.getDay();
            resultValue = "Date (" + year + ", " + month + ", " + day + ")";
        }
        else
        {
            resultValue = "Date (0, 0, 0)";
        }
        if ( style == com.jalrolor.reports.common.enums.FormatValueStyle.basicStyleValue
            || style == com.jalrolor.reports.common.enums.FormatValueStyle.crystalStyleValue )
        {
            resultValue = "C" + resultValue;
        }
        return resultValue;
    }

    /**
     * Accepts codes 0 to 11, 13 and 15. Any other code, such as 12 or 14, makes formatValue return
     * an empty string.
     */
    private static boolean isFormattable( ValueType type )
    {
        boolean formattable = false;
        switch ( type.getCode() )
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 15:
                formattable = true;
                break;
        }
        return formattable;
    }
}
