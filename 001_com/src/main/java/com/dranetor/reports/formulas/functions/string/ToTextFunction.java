package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.locale.FormatterCache;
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
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

///////////////////////////////////////////////////////////////
/**
 * A class which represents all of the different implementations
 * of the ToText() function.
 */
class ToTextFunction extends FormulaFunctionBase
{
    /**
     * Constructor.
     *
     * @param functionName the display name of the function.
     * @param functionNameIL the lower-case name of the function.
     * @param args the arguments to the function.
     */
    public ToTextFunction( String functionName, String functionNameIL,
        FormulaFunctionArgumentDefinition[] args )
    {
        // One class serves all 28 ToText overloads; the argument definitions decide which branch
        // of evaluate applies.
        super( functionName, functionNameIL, args );
    }


    /**
     * Implementation of FormulaFunctionBase.allowNullArguments().
     * We support null arguments; evaluate() returns an empty string
     * when the first argument has no value.
     *
     * @return true, so that null arguments are always legal.
     */
    public boolean allowNullArguments()
    {
        // Null arguments are allowed so that evaluate, not the framework, decides what an unset
        // value produces.
        return true;
    }


    /**
     * Part of the implementation of FormulaFunctionBase.
     * Calling ToText() on any object type is legal, so if we get this
     * far in evaluate() we will guarantee that we can perform the ToText function.
     *
     * @return the string result type, since that's always what we'll evaluate to.
     */
    public FormulaValueType validate( FormulaValueReference[] args,
        FormulaEnvironment formulaEnvironment )
    throws FormulaFunctionCallException
    {
        // Validation always accepts and always reports a string result. Bad decimal counts and bad
        // format strings are reported only during evaluate.
        return FormulaValueType.string;
    }


    /**
     * Part of the implementation of FormulaFunctionBase.
     * ToText() is quite complex -- there are many different allowable
     * arguments.  This code examines each of them in turn and tries to
     * figure out how to format them.
     */
    public FormulaValue evaluate( FormulaValueReference[] args,
        FormulaEnvironment fe )
    throws FormulaFunctionCallException
    {
        // The number of arguments picks the overload. For numbers the optional arguments are read
        // in order through the cursor pos.
        int nargs = args.length;
        CrystalAssert.ASSERT( nargs >= 1 );

        // Before we do anything, check if we've received a NoValue argument.
        // If so, we should promptly return an empty string.
        //
        FormulaValueReference inputRef = args[0];
        // This check applies only to the first argument; a null in a later argument is not checked
        // here.
        if ( inputRef.getFormulaValue() == null )
            return StringValue.empty;

        //
        // Step one: handle the case where we get a string argument.
        // Return that string directly to our caller.
        //
        if ( inputRef.getFormulaValueType() == FormulaValueType.string )
            return inputRef.getFormulaValue();

        //
        // Step two: handle the case where we get a bool argument.
        // Return either "True" or "False".
        //
        if ( inputRef.getFormulaValueType() == FormulaValueType.bool )
        {
            boolean b = ((BooleanValue) inputRef.getFormulaValue()).getBoolean();
            return b ? StringValue.fromString( "True" )
                : StringValue.fromString( "False" );
        }

        //
        // Get this out of the way quickly, in case we need it to format
        // timevalues, number or currency values, etc.
        //
        Locale locale = fe.getFormulaContext().getLocale();


        //
        // Step three: handle numeric arguments.
        //
        if ( inputRef.getFormulaValueType().isNumeric() )
        {
            // If this is a value of one of the three different numeric
            // types, it's really always a double under the covers...
            //
            double a0 = ((NumericValue) inputRef.getFormulaValue()).getDouble();
            String result;

            // If the user hasn't specified any format string(s) at all,
            // return the default translation of the number into a string.
            //
            if ( nargs == 1 )
            {
                // With a single argument, the number uses the locale's default decimal format,
                // grouping included.
                NumberFormat nf = FormatterCache.GetDecimalFormatter( locale );
                result = nf.format( a0 );
            }
            else
            {
                //
                // We'll start with the decimal format symbols, which give
                // us default separators for thousands and decimal.
                //
                DecimalFormat decimalFormatter = FormatterCache.GetDecimalFormatter( locale );
                // The separators are read before any pattern is applied. They are the locale
                // defaults that get replaced later.
                DecimalFormatSymbols dfs = decimalFormatter.getDecimalFormatSymbols();

                // We'll figure out the numbers in the formatter we produce,
                // and then process the grouping value if and only if the
                // user used a pattern which says to do grouping.
                //
                FormulaValue layoutPattern = args[1].getFormulaValue();

                // pos is the one-based number of the next argument to read. When the second
                // argument is a format string, pos moves to 3, so the decimal count is then the
                // third argument.
                int pos = 2;
                String formatString = null;
                boolean usePattern = false;
                if ( layoutPattern.getFormulaValueType() == FormulaValueType.string )
                {
                    formatString = ((StringValue) layoutPattern).getString();
                    usePattern = true;
                    // Grouping is turned off in pattern mode because FormatStringParser inserts
                    // the chosen group separator itself.
                    decimalFormatter.setGroupingUsed( false );
                    pos++;
                }
                else
                {
                    decimalFormatter.setGroupingUsed( true );
                }

                // This result is used only when no decimal-places argument follows; otherwise it
                // is reformatted below.
                result = decimalFormatter.format( a0 );

                // Next, we look at the decimal value.  This replaces the pattern
                // of the formatter and formats the number again.
                //
                if ( pos <= nargs )
                {
                    long decimalValue =
                        ((NumberValue) args[ pos - 1 ].getFormulaValue()).getLong();
                    // Zero is allowed and gives a whole number with no decimal point. Only
                    // negative values are rejected.
                    if ( decimalValue < 0 )
                    {
                        throw new FormulaFunctionArgumentException( "JRC00002490", "",
                            FormulaResources.getResources(), "InvalidNumberOfDecimalPlaces", pos - 1 );
                    }

                    StringBuilder sb;

                    // With a format string the decimal pattern leaves out grouping.
                    //
                    if ( usePattern )
                    {
                        // For example, a decimal count of 2 gives "##0.00" here, and ",##0.00"
                        // without a format string, so 1234.5 becomes "1,234.50" in a comma locale.
                        sb = new StringBuilder( "##0" );
                    }
                    else
                    {
                        sb = new StringBuilder( ",##0" );
                    }

                    if ( decimalValue > 0 )
                    {
                        // Insert the decimal point itself.
                        sb.append( "." );

                        // Now insert the appropriate number of zeros...
                        //
                        for ( int i = 1; i <= decimalValue; i++ )
                        {
                            sb.append( "0" );
                        }
                    }

                    // Applying the pattern changes the formatter returned by FormatterCache; the
                    // code shown does not show whether that formatter is shared.
                    decimalFormatter.applyPattern( sb.toString() );

                    result = decimalFormatter.format( a0 );

                    // Move past the decimal-places argument.
                    pos++;
                }

                // Now we need to deal with the problem of separations...
                //
                String newGroupSeparatorStr = String.valueOf( dfs.getGroupingSeparator() );

                // The locale's default separator is kept so it can be found and replaced in the
                // formatted text.
                String origSeparatorStr = newGroupSeparatorStr;

                if ( pos <= nargs )
                {
                    FormulaValue formulaValue = args[ pos - 1 ].getFormulaValue();
                    // A separator argument that is not a string is skipped; the cursor still
                    // advances past it.
                    if ( formulaValue.getFormulaValueType() == FormulaValueType.string )
                    {
                        newGroupSeparatorStr = ((StringValue) formulaValue).getString();

                        // If we used a pattern, then we have no work to do in this area.
                        // Otherwise, we need to process our result string to substitute
                        // in the user's desired separator string.
                        //
                        if ( !usePattern )
                        {
                            // Every occurrence of the locale's separator is marked here and takes
                            // the user's string (any length, even empty) after the decimal step, so
                            // that step cannot take a new separator for the locale's decimal one.
                            result = StringUtil.replace( result, origSeparatorStr, "\u0000" );
                        }
                    }
                    pos++;
                }

                // Next, we deal with the decimal separator.
                //
                String newDecimalSeparatorStr = String.valueOf( dfs.getDecimalSeparator() );
                String origDecimalSeparatorStr = newDecimalSeparatorStr;

                if ( pos <= nargs )
                {
                    FormulaValue formulaValue = args[ pos - 1 ].getFormulaValue();
                    if ( formulaValue.getFormulaValueType() == FormulaValueType.string )
                    {
                        newDecimalSeparatorStr = ((StringValue) formulaValue).getString();
                        // If we used a pattern, then we have no work to do in this area.
                        // Otherwise, we need to process our result string to substitute
                        // in the user's desired separator string.
                        //
                        if ( !usePattern )
                        {
                            result = StringUtil.replace( result, origDecimalSeparatorStr,
                                newDecimalSeparatorStr );
                        }
                    }
                    pos++;
                }
                result = StringUtil.replace( result, "\u0000", newGroupSeparatorStr );


                // Now that we've gotten the values necessary out of the format string,
                // parse it if we've received the optional parameter.
                //
                if ( usePattern )
                {
                    // A null result means the format string was rejected. The error points at
                    // argument 1, the format string.
                    result = FormatStringParser.formatNumber( formatString,
                        newGroupSeparatorStr,
                        newDecimalSeparatorStr,
                        result );
                    if ( result == null )
                    {
                        throw new FormulaFunctionArgumentException(
                            "JRC00002491", "",
                            FormulaResources.getResources(), "BadNumberFormatString", 1 );
                    }
                }
            }
            return StringValue.fromString( result );
        }

        //
        // Step four: handle date args.
        //
        if ( inputRef.getFormulaValueType() == FormulaValueType.date )
        {
            DateValue dateValue = (DateValue) inputRef.getFormulaValue();
            String result = null;

            if ( nargs >= 2 )
            {
                String formatString = ((StringValue) args[1].getFormulaValue()).getString();
                // An empty format string leaves result null, so it is reported as a bad format
                // rather than falling back to the default.
                if ( formatString.length() > 0 )
                {
                    FormatStringParser fsp = new FormatStringParser();
                    result = fsp.formatDate( dateValue, formatString );
                }
                if ( result == null )
                {
                    throw new FormulaFunctionArgumentException( "JRC00002492", "",
                        FormulaResources.getResources(), "BadDateFormatString", 1 );
                }
            }
            else
            {
                //
                // If we have no format string, we'll translate this into a short
                // date, according to the localized format.
                //
                Calendar gc = Calendar.getInstance(locale);
                // The calendar months are zero-based, while DateValue months evidently start at 1,
                // hence the minus one.
                gc.set( DateValue.getYear( dateValue ),
                        DateValue.getMonth( dateValue ) -1,
                        DateValue.getDay( dateValue ) );
                result = FormatterCache.GetShortDateFormatter( gc, locale ).format( gc );
            }
            return StringValue.fromString( result );
        }

        //
        // Step five: handle time value args.
        //
        if ( inputRef.getFormulaValueType() == FormulaValueType.time )
        {
            TimeValue timeValue = (TimeValue) inputRef.getFormulaValue();
            String result = null;

            if ( nargs >= 2 )
            {
                String formatString = ((StringValue) args[1].getFormulaValue()).getString();

                // Optional third and fourth arguments give the AM/PM strings.
                //
                // Grab the defaults from the locale-specific defaults.
                //
                String[] ampmStrings = new DateFormatSymbols( locale ).getAmPmStrings();
                // ICU returns index 0 for AM and index 1 for PM.
                String amString = ampmStrings[ 0 ];
                String pmString = ampmStrings[ 1 ];

                if ( nargs >= 3 )
                {
                    amString = ((StringValue) args[2].getFormulaValue()).getString();
                }

                if ( nargs >= 4 )
                {
                    pmString = ((StringValue) args[3].getFormulaValue()).getString();
                }

                if ( formatString.length() > 0 )
                {
                    FormatStringParser fsp = new FormatStringParser();
                    result = fsp.formatTime( timeValue, formatString, amString, pmString );
                }
                if ( result == null )
                {
                    throw new FormulaFunctionArgumentException( "JRC00002493", "",
                        FormulaResources.getResources(), "BadTimeFormatString", 1 );
                }
            }
            else
            {
                //
                // If we have no format string, we'll translate this into a
                // time string, according to the localized format.
                //
                Calendar gc = Calendar.getInstance(locale);
                // The date fields are set to 0 because only the time fields affect the time
                // formatter's output.
                gc.set( 0, 0, 0,
                    /* hours    (24-hour) */ TimeValue.getHours( timeValue ),
                    /* minute */ TimeValue.getMinutes( timeValue ),
                    /* second */ TimeValue.getWholeSeconds( timeValue ) );

                // The milliseconds are set separately.
                gc.set(Calendar.MILLISECOND, (int) (TimeValue.getNanoseconds( timeValue ) / 1000000L));

                result = FormatterCache.GetTimeFormatter( gc, locale ).format( gc );

            }
            return StringValue.fromString( result );
        }

        //
        // Step six: handle dateTime value args.
        //
        if ( inputRef.getFormulaValueType() == FormulaValueType.dateTime )
        {
            DateTimeValue dtValue = (DateTimeValue) inputRef.getFormulaValue();
            String result = null;

            if ( nargs >= 2 )
            {
                String formatString = ((StringValue) args[1].getFormulaValue()).getString();

                // Optional third and fourth arguments give the AM/PM strings.
                //
                // Grab the defaults from the locale-specific defaults.
                //
                String[] ampmStrings = new DateFormatSymbols( locale ).getAmPmStrings();
                String amString = ampmStrings[ 0 ];
                String pmString = ampmStrings[ 1 ];

                if ( nargs >= 3 )
                {
                    amString = ((StringValue) args[2].getFormulaValue()).getString();
                }

                if ( nargs >= 4 )
                {
                    pmString = ((StringValue) args[3].getFormulaValue()).getString();
                }

                if ( formatString.length() > 0 )
                {
                    FormatStringParser fsp = new FormatStringParser();
                    result = fsp.formatDateTime( dtValue, formatString, amString, pmString );
                }
                if ( result == null )
                {
                    throw new FormulaFunctionArgumentException( "JRC00002494", "",
                        FormulaResources.getResources(), "BadDateTimeFormatString", 1 );
                }
            }
            else
            {
                //
                // If we have no format string, we'll translate this into a SHORT
                // format, according to the localized format.
                //
                DateValue dateValue = null;
                TimeValue time = null;

                // dtValue is known not to be null here, because a null first argument already
                // returned an empty string.
                if ( dtValue != null )
                {
                    dateValue = dtValue.getDateValue();
                    time = dtValue.getTimeValue();
                }

                Calendar gc = Calendar.getInstance(locale);

                // The calendar's month is zero-based.
                //
                gc.set( DateValue.getYear( dateValue ),
                        DateValue.getMonth( dateValue ) - 1,
                        DateValue.getDay( dateValue ),
                        TimeValue.getHours( time ),
                        TimeValue.getMinutes( time ),
                        TimeValue.getWholeSeconds( time ) );

                gc.set(Calendar.MILLISECOND, (int) (TimeValue.getNanoseconds( time ) / 1000000L));

                // Without a format string the result is the locale's short date-time form.
                result = FormatterCache.GetShortDateTimeFormatter( gc, locale ).format( gc );
            }
            return StringValue.fromString( result );
        }

        // Unexpected argument type: assert, and then return the value
        // as-is to the caller.
        //
        CrystalAssert.ASSERT( false );
        // Any other type falls through unchanged after the assertion, rather than throwing.
        return inputRef.getFormulaValue();
    }
}
