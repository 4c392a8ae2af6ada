/*
 * Converts one formula value to text: strings are returned unchanged, booleans become "True" or
 * "False", and numbers, dates, times and date-times are formatted either with the client locale's
 * defaults or with the optional arguments that follow. For numbers, the optional arguments are
 * read in order through a running position: an optional format string, a count of decimal places,
 * a grouping separator and a decimal separator. When a format string is present, it is applied
 * last by FormatStringParser to ungrouped text. Dates, times and date-times take a format string,
 * and times and date-times also take optional AM and PM strings that default to the locale's. An
 * empty format string, or one the parser returns null for, raises an argument exception.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormatStringParser;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.common.locale.FormatterCache;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

/**
 * <p>
 * Converts a value to text, with optional formatting arguments depending on the value's type.
 * </p>
 */
class ToTextFunction extends FormulaFunctionBase
{
    /**
     * The name, internal name and argument list are supplied by the caller, so one class serves
     * every argument form it is registered with.
     */
    public ToTextFunction(String name, String internalName, FormulaFunctionArgumentDefinition[] arguments )
    {
        super( name, internalName, arguments );
    }

    /**
     * Reports a string result without inspecting the arguments; the checks on decimal places and
     * format strings happen only in evaluate.
     */
    public FormulaValueType validate( FormulaValueReference[] crargs, FormulaEnvironment env ) throws FormulaFunctionCallException
    {
        return FormulaValueType.string;
    }

    public FormulaValue evaluate( FormulaValueReference[] crargs, FormulaEnvironment env ) throws FormulaFunctionCallException
    {
        String rv = null;

        int argcount = crargs.length;
        // The value to convert is required; every branch below reads crargs[0].
        Assertions.check( argcount >= 1 );
        FormulaValue argument = crargs[ 0 ].getFormulaValue();

        if ( argument.getFormulaValueType() == FormulaValueType.string )
        {
            // A string argument is returned as the same value object.
            return argument;
        }
        else if ( argument.getFormulaValueType() == FormulaValueType.bool )
        {
            if ( ( ( BooleanValue ) argument ).getBoolean() )
            {
                // The boolean words are fixed English text and do not follow the client locale,
                // which is only fetched after this point.
                return StringValue.fromString( "True" );
            }
            else
            {
                return StringValue.fromString( "False" );
            }

        }

        Locale locale = env.getFormulaClient().getLocale();

        // See if we're operating on a numeric type
        if ( argument.getFormulaValueType().isNumeric() )
        {

            NumericValue nval = ( NumericValue ) argument;
            double number = nval.getDouble();

            NumberFormat numberFormatter = FormatterCache.GetDecimalFormatter( locale );

            // if there are no more arguments, return the number in the default number format
            if ( argcount == 1 )
            {
                // With only the value given, the number is formatted by the locale's decimal
                // formatter without any change to its grouping or pattern.
                rv = numberFormatter.format( number );
                return StringValue.fromString( rv );
            }

            DecimalFormat decimalFormatter = FormatterCache.GetDecimalFormatter( locale );
            DecimalFormatSymbols symbols = decimalFormatter.getDecimalFormatSymbols();
            // currentarg is the 1-based position of the next optional argument, so
            // crargs[currentarg - 1] is the one read; it starts at 2 for crargs[1] and is
            // incremented for each position consumed or skipped.
            int currentarg = 2;

            // get additional numeric formatting options here
            FormulaValue fval = crargs[ 1 ].getFormulaValue();
            boolean comParsed = false;
            String compatstr = null;
            // A string in position 2 selects format-string mode. Grouping is then off and both
            // separators are handed to FormatStringParser instead of being substituted.
            if ( fval.getFormulaValueType() == FormulaValueType.string )
            {
                // have a format string
                comParsed = true;
                compatstr = ( ( StringValue ) fval ).getString();

                // no grouping
                decimalFormatter.setGroupingUsed( false );

                // With the format string taking position 2, decimal places move to position 3 and
                // the separators to positions 4 and 5.
                currentarg++;
            }
            else
            {
                // grouping is always used
                decimalFormatter.setGroupingUsed( true );
            }

            // This text is kept only when no decimal-places argument follows; otherwise it is
            // replaced below.
            rv = decimalFormatter.format( number );

            if ( currentarg <= argcount )
            {
                // When position 2 is not a string, this reads it as the decimal-places count, e.g.
                // the 2 in ToText(x, 2).
                NumberValue numval = ( NumberValue ) crargs[ currentarg - 1 ].getFormulaValue();
                long numDecimal = numval.getLong();
                if ( numDecimal < 0 )
                {
                    // Negative counts are rejected, and the reported index is the 0-based argument
                    // position, e.g. 1 for ToText(x, -1).
                    throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                            "InvalidNumberOfDecimalPlaces", currentarg - 1 );
                }

                // Make pattern string
                StringBuffer pattern;
                // With a format string, grouping is left to FormatStringParser, so the pattern has
                // none; otherwise ",##0" groups the integer part by threes.
                if ( comParsed )
                {
                    pattern = new StringBuffer( "##0" );
                }
                else
                {
                    pattern = new StringBuffer( ",##0" );
                }

                // Zero decimals gives an integer pattern with no decimal point, and n decimals
                // appends a point and n zeros. For example, 2 gives ",##0.00", so 1234.5 formats
                // as 1,234.50 in a locale using comma grouping and a period decimal point.
                if ( numDecimal > 0 )
                {
                    pattern.append( "." );
                    for ( int i = 1;
                         i <= numDecimal;
                         i++ )
                    {
                        pattern.append( "0" );
                    }
                }

                decimalFormatter.applyPattern( pattern.toString() );
                rv = decimalFormatter.format( number );
                currentarg++;

            }

            String groupingSymbol = String.valueOf( symbols.getGroupingSeparator() );
            String groupSeparator = groupingSymbol;
            // ungrouped keeps the text from before any group-separator substitution, so a later
            // decimal-separator substitution can redo both replacements in one pass on the
            // original.
            String ungrouped = rv;
            if ( currentarg <= argcount )
            {
                FormulaValue groupval = crargs[ currentarg - 1 ].getFormulaValue();
                // A non-string value in this position is skipped, keeping the locale's separator,
                // but it still consumes the position so a decimal separator can follow it.
                if ( groupval.getFormulaValueType() == FormulaValueType.string )
                {
                    // Replace default group separator with one given by user
                    groupSeparator = ( ( StringValue ) groupval ).getString();

                    // the replacement is only done here when no format string was given
                    if ( !comParsed )
                    {
                        rv = StringUtil.replace( rv, groupingSymbol, groupSeparator );
                    }
                }
                currentarg++;
            }

            String decimalSymbol = String.valueOf( symbols.getDecimalSeparator() );
            String numberSeparator = decimalSymbol;
            if ( currentarg <= argcount )
            {
                FormulaValue numberval = crargs[ currentarg - 1 ].getFormulaValue();
                if ( numberval.getFormulaValueType() == FormulaValueType.string )
                {
                    // Replace default decimal separator with one given by user
                    numberSeparator = ( ( StringValue ) numberval ).getString();

                    // the replacement is only done here when no format string was given
                    if ( !comParsed )
                    {
                        // Working from ungrouped keeps a new separator from being replaced again.
                        // With locale symbols , and . and user symbols . and , the text 1,234.50
                        // becomes 1.234,50; two successive replacements would instead give
                        // 1.234.50 and then 1,234,50.
                        rv = replaceSeparators( ungrouped, groupingSymbol, groupSeparator, decimalSymbol, numberSeparator );
                    }
                }
                currentarg++;
            }

            if ( comParsed )
            {
                // The parser receives the ungrouped number text and both separators, whether
                // default or user-supplied; a null result means it rejected the format string,
                // reported against argument index 1.
                rv = FormatStringParser.formatNumber( compatstr, groupSeparator, numberSeparator, rv );
                if ( rv == null )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                            "BadNumberFormatString", 1 );
                }
            }
        }
        else
        {
            if ( argument.getFormulaValueType() == FormulaValueType.date )
            {
                DateValue dateval = ( DateValue ) argument;
                if ( argcount >= 2 )
                {
                    String formatString = ( ( StringValue ) crargs[ 1 ].getFormulaValue() ).getString();

                    // An empty format string leaves rv null and is therefore reported as
                    // BadDateFormatString, the same as one the parser cannot handle.
                    if ( formatString.length() > 0 )
                    {
                        rv = ( new FormatStringParser() ).formatDate( dateval, formatString );
                    }

                    if ( rv == null )
                    {
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                                "BadDateFormatString", 1 );
                    }
                }
                else
                {
                    Calendar calendar = Calendar.getInstance( locale );
                    // Calendar months are zero-based, so a DateValue month of 1 for January is set
                    // as 0.
                    calendar.set( dateval.getYear(), dateval.getMonth() - 1, dateval.getDay() );
                    rv = FormatterCache.GetShortDateFormatter( calendar, locale ).format( calendar );
                }
            }
            else if ( argument.getFormulaValueType() == FormulaValueType.time )
            {
                TimeValue timeval = ( TimeValue ) argument;
                if ( argcount >= 2 )
                {
                    String formatString = ( ( StringValue ) crargs[ 1 ].getFormulaValue() ).getString();
                    DateFormatSymbols dfs = new DateFormatSymbols( locale );
                    // Index 0 of the locale's AM/PM strings is the AM marker and index 1 the PM
                    // marker; the optional third and fourth arguments override them.
                    String[] amPmStrings = dfs.getAmPmStrings();
                    String amString = amPmStrings[ 0 ];
                    String pmString = amPmStrings[ 1 ];

                    if ( argcount >= 3 )
                    {
                        amString = ( ( StringValue ) crargs[ 2 ].getFormulaValue() ).getString();
                    }
                    if ( argcount >= 4 )
                    {
                        pmString = ( ( StringValue ) crargs[ 3 ].getFormulaValue() ).getString();
                    }

                    // As for dates, an empty format string leaves rv null and is reported as
                    // BadTimeFormatString.
                    if ( formatString.length() > 0 )
                    {
                        rv = ( new FormatStringParser() ).formatTime( timeval, formatString, amString, pmString );
                    }
                    if ( rv == null )
                    {
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                                "BadTimeFormatString", 1 );
                    }
                }
                else
                {
                    // Year, month and day are set to zero; the time formatter shows only the time
                    // fields.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set( 0, 0, 0,
                            timeval.getHours(),
                            timeval.getMinutes(),
                            timeval.getWholeSeconds() );
                    // The six-field set leaves milliseconds at the value obtained from
                    // getInstance, so they are set explicitly. Nanoseconds are truncated, e.g.
                    // 123,456,789 ns gives 123 ms.
                    calendar.set( Calendar.MILLISECOND, ( int ) ( timeval.getNanoseconds() / 1000000 ) );

                    rv = FormatterCache.GetTimeFormatter( calendar, locale ).format( calendar );
                }
            }
            else if ( argument.getFormulaValueType() == FormulaValueType.dateTime )
            {
                DateTimeValue datetimeval = ( DateTimeValue ) argument;
                if ( argcount >= 2 )
                {
                    String formatString = ( ( StringValue ) crargs[ 1 ].getFormulaValue() ).getString();
                    DateFormatSymbols dfs = new DateFormatSymbols( locale );
                    String[] amPmStrings = dfs.getAmPmStrings();
                    String amString = amPmStrings[ 0 ];
                    String pmString = amPmStrings[ 1 ];

                    if ( argcount >= 3 )
                    {
                        amString = ( ( StringValue ) crargs[ 2 ].getFormulaValue() ).getString();
                    }
                    if ( argcount >= 4 )
                    {
                        pmString = ( ( StringValue ) crargs[ 3 ].getFormulaValue() ).getString();
                    }

                    // As in the other branches, an empty format string leaves rv null and raises
                    // BadDateTimeFormatString.
                    if ( formatString.length() > 0 )
                    {
                        rv = ( new FormatStringParser() ).formatDateTime( datetimeval, formatString, amString, pmString );
                    }
                    if ( rv == null )
                    {
                        throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                                "BadDateTimeFormatString", 1 );
                    }
                }
                else
                {
                    DateValue dateval = datetimeval.getDateValue();
                    TimeValue timeval = datetimeval.getTimeValue();

                    Calendar calendar = Calendar.getInstance( locale );
                    // Date and time parts are merged into one calendar using the zero-based month,
                    // and milliseconds are then set separately, as in the time branch.
                    calendar.set( dateval.getYear(),
                            dateval.getMonth() - 1,
                            dateval.getDay(),
                            timeval.getHours(),
                            timeval.getMinutes(),
                            timeval.getWholeSeconds() );
                    calendar.set( Calendar.MILLISECOND, ( int ) ( timeval.getNanoseconds() / 1000000 ) );

                    rv = FormatterCache.GetShortDateTimeFormatter( calendar, locale ).format( calendar );
                }
            }
            else
            {
                // Any other value type is flagged through the assertion helper and returned
                // unchanged rather than converted.
                Assertions.check( false );
                return argument;
            }
        }

        return StringValue.fromString( rv );
    }

    /**
     * Scans the text once, left to right, into a new buffer, so a substituted separator is never
     * scanned again. At each position the grouping symbol is tried before the decimal symbol. Both
     * symbols are built from single characters, so every match advances at least one position and
     * the loop ends.
     */
    private static String replaceSeparators( String text, String groupingSymbol, String groupSeparator,
            String decimalSymbol, String decimalSeparator )
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while ( i < text.length() )
        {
            if ( text.startsWith( groupingSymbol, i ) )
            {
                sb.append( groupSeparator );
                i += groupingSymbol.length();
            }
            else if ( text.startsWith( decimalSymbol, i ) )
            {
                sb.append( decimalSeparator );
                i += decimalSymbol.length();
            }
            else
            {
                sb.append( text.charAt( i ) );
                i++;
            }
        }
        return sb.toString();
    }
}
