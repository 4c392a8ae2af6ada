/*
 * Implements ToText and CStr, which turn a boolean, string, number, currency, date, time or
 * date-time value into text. Both names share one ConversionFunction class and are registered once
 * for each of the 28 argument signatures, giving 56 entries with the ToText entries first.
 * Evaluation picks a branch by the first argument's type and formats with a locale format taken
 * from a per-thread cache. For numbers, the optional arguments build a modified format, and a
 * format-string argument sends the result of a plain formatting pass through CustomFormatter. Date
 * and time values use CustomFormatter when a format string is given and the cached format
 * otherwise.
 */
package com.jalrolor.reports.formula.conversion;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.debug.Assert;
import com.jalrolor.reports.common.numeric.RoundingType;
import com.jalrolor.reports.crosstab.FormattedValue;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.LocaleFormatter;
import com.jalrolor.reports.crosstab.NumberFormatSpec;
import com.jalrolor.reports.formulaengine.CustomFormatter;
import com.jalrolor.reports.formulaengine.EvaluationContext;
import com.jalrolor.reports.formulaengine.FormulaFunction;
import com.jalrolor.reports.formulaengine.FormulaParameter;
import com.jalrolor.reports.formulaengine.FormulaResources;
import com.jalrolor.reports.formulaengine.FunctionArgument;
import com.jalrolor.reports.formulaengine.FunctionBase;
import com.jalrolor.reports.formulaengine.ReportException;
import com.jalrolor.reports.formulaengine.SummaryArgumentException;
import com.jalrolor.reports.formulaengine.builtin.FunctionLibrary;
import com.jalrolor.reports.formulaengine.builtin.ParameterDefinition;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The ToText and CStr conversion functions.
 */
public class ConversionFunctions implements FunctionLibrary
{

    /**
     * Filled by the static block at the end of the class: ToText entries occupy indexes 0 to 27
     * and CStr entries 28 to 55.
     */
    private static ArrayList functions = new ArrayList();

    private static ConversionFunctions instance = new ConversionFunctions();

    public static ConversionFunctions getInstance()
    {
        return instance;
    }

    private ConversionFunctions()
    {
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public FormulaFunction getFunction(int index)
    {
        return (ConversionFunction)functions.get(index);
    }

    public int getFunctionCount()
    {
        return functions.size();
    }

    private static class ConversionFunction extends FunctionBase
    {
        public ConversionFunction(String name, String abr, FormulaParameter[] params)
        {
            super(name, abr, params);
        }

        public boolean isStateless()
        {
            return true;
        }

        /**
         * Every signature yields text, so the result type does not depend on the arguments.
         */
        public FormulaValueType getResultType(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            // Each thread has its own cache, so the unsynchronized map inside it is never shared
            // between threads.
            LocaleFormatterCache formatterCache = (LocaleFormatterCache) 
            ConversionFunctions.formatterCache.get();
            
            int nargs = args.length;
            Assert.isTrue(nargs >= 1);

            FunctionArgument arg1 = args[0];
            // A string first argument is returned unchanged; no formatting applies and any further
            // arguments are ignored.
            if (arg1.getType() == FormulaValueType.string)
                return arg1.getValue(); 
            
            // The cached format is built for the JVM default locale, while the client locale is
            // passed separately to FormattedValue.create.
            LocaleFormat formatter =formatterCache.getFormatter(arg1.getType().toValueType());
            
            Locale locale = context.getClient().getLocale();
            FormattedValue strVal;

            // Booleans ignore any extra arguments and take the text the cached boolean format
            // gives.
            if (arg1.getType() == FormulaValueType.bool)
            {                    
                return StringValue.fromString
                            (FormattedValue.create
                            	(arg1.getValue(), arg1.getType().toValueType(), formatter,
                                    locale, false).getText());
            }

            // Numbers and currencies. With one argument, the value is formatted by the cached
            // format and wrapped in its outer and inner prefixes and suffixes.
            if (arg1.getType().isNumeric())
            {
                //default output, no formatting
                if (nargs == 1)
                {
                	strVal = FormattedValue.create
	                        	(arg1.getValue(), arg1.getType().toValueType(), formatter, locale, false);
                	return StringValue.fromString
                							(strVal.getOuterPrefix() + strVal.getInnerPrefix() +
                							strVal.getText() +
                							strVal.getInnerSuffix() +
                							strVal.getOuterSuffix());
                }


                // The second argument decides how the rest are read. A string makes it the format
                // string and shifts the decimal count to the third argument; otherwise it is
                // itself the decimal count. For ToText(x, 2, a, b) the count comes from args[1]
                // and the separators from args[2] and args[3]. For ToText(x, fmt, 2, a, b) they
                // come from args[2], args[3] and args[4].
                FormulaValue fval = args[1].getValue();

                // One-based position of the next optional argument; args[currArg-1] reads it, and
                // each step below advances it.
                int currArg = 2;
                boolean isCStr = false;
                String formatString = null;
                String thousandsSep;
                String decimalSep;
                RoundingType roundingFormula;
                int precision;

                //start from the currency or the number format of the locale
                boolean hasCurr = (arg1.getValue() instanceof CurrencyValue);
                // Currency values start from the currency format and other numbers from the number
                // format, so only the matching slot is replaced later.
                if (hasCurr)
                {
                    thousandsSep = formatter.getCurrencyFormat().getThousandsSeparator();
                    decimalSep = formatter.getCurrencyFormat().getDecimalSeparator();
                    roundingFormula = formatter.getCurrencyFormat().getRoundingType();
                    precision = formatter.getCurrencyFormat().getDecimalPlaces();
                }
                else
                {
                    thousandsSep = formatter.getNumberFormat().getThousandsSeparator();
                    decimalSep = formatter.getNumberFormat().getDecimalSeparator();
                    roundingFormula = formatter.getNumberFormat().getRoundingType();
                    precision = formatter.getNumberFormat().getDecimalPlaces();
                }
                // The given separators are kept apart from the ones used for formatting, because
                // the format-string path formats with fixed separators and hands the given ones
                // only to CustomFormatter.
                String givenThousandsSep = thousandsSep;
                String givenDecimalSep = decimalSep;

                //a format string as second argument: format plainly first, apply the format string afterwards
                if (fval.getFormulaValueType() == FormulaValueType.string)
                {
                    // Formats with no thousands separator and '.' as the decimal point, so
                    // CustomFormatter receives a plain numeric string.
                    isCStr = true;
                    formatString = ((StringValue)fval).getString();
                    thousandsSep = "";
                    decimalSep = ".";
                    currArg++;
                }

                // A decimal count switches rounding to BY_DECIMALS with that many places. A
                // negative count throws, naming the zero-based argument position currArg-1.
                if (currArg <= nargs)
                {
                    FunctionArgument fa2 = args[currArg-1];
                    int jpresion = ((NumberValue) fa2.getValue()).getInt();
                    if (jpresion <0 )
                    {
                        throw new SummaryArgumentException(FormulaResources.getBundle(), 
                                                           "InvalidNumberOfDecimalPlaces", 
                                                           (currArg-1));
                    }
                    roundingFormula = RoundingType.BY_DECIMALS;
                    precision = jpresion;
                    currArg++;
                }
                if (currArg <= nargs)
                {
                    // A separator argument that is not a string is skipped, and the locale
                    // separator stays. In the format-string path, the given value reaches only
                    // CustomFormatter, not the plain formatting pass.
                    FormulaValue ratherThousand = args[currArg-1].getValue();
                    if (ratherThousand.getFormulaValueType() == FormulaValueType.string)
                    	givenThousandsSep = ((StringValue) ratherThousand).getString();
                    if (!isCStr)
                    	thousandsSep = givenThousandsSep;
                    currArg++;
                }
                if (currArg <= nargs)
                {
                    // The decimal separator is handled the same way as the thousands separator.
                    FormulaValue ratherDecimal = args[currArg-1].getValue();
                    if (ratherDecimal.getFormulaValueType() == FormulaValueType.string)
                    	givenDecimalSep = ((StringValue) ratherDecimal).getString();
                    if (!isCStr)
                    	decimalSep = givenDecimalSep;
                    currArg++;
                }

                //now build the spec and replace the currency or the number format with it
                NumberFormatSpec numberFormat = new NumberFormatSpec
						    		( hasCurr ? formatter.getCurrencyFormat() : formatter.getNumberFormat(),
						    		  thousandsSep, decimalSep, precision, roundingFormula);
                // Copies every part of the cached format except the number or currency slot
                // (whichever matches the value), which receives the new spec.
                LocaleFormat newFormatter = new LocaleFormat
							       ( formatter.getCommonFormat(),
									 false /*not a style*/ ,
									 formatter.getBooleanFormat(),
									 hasCurr ? formatter.getNumberFormat() : numberFormat,
									 hasCurr ? numberFormat : formatter.getCurrencyFormat(),
									 formatter.getDateFormat(),
									 formatter.getTimeFormat(),
									 formatter.getDateTimeFormat(),
									 formatter.getStringFormat(),
									 formatter.getFontFormat(),
									 formatter.getParagraphFormat()
									);
                // Only the inner text is taken here; the prefixes and suffixes are added back
                // around it in the returned string.
                strVal = FormattedValue.create(arg1.getValue(), arg1.getType().toValueType(), newFormatter, locale, false);
                String formattedStr = strVal.getText();

                if (isCStr)
                {
                    //now that we have a purely numeric string, apply the cstr form
                    formattedStr = CustomFormatter.applyNumberFormat (formatString, givenThousandsSep, givenDecimalSep,
                                           formattedStr);
                    // A null result means CustomFormatter rejected the format string, which is
                    // reported as an error on argument 1.
                    if (formattedStr == null)
                        throw new SummaryArgumentException(FormulaResources.getBundle(), "BadNumberFormatString", 1);
                }

                //pad out dollar & sign, etc. and return the result
                return StringValue.fromString
                	(strVal.getOuterPrefix() + strVal.getInnerPrefix() +
                			 formattedStr +
                			 strVal.getInnerSuffix() +
                			 strVal.getOuterSuffix());
            }
            
            else if (arg1.getType() == FormulaValueType.date)
            {
            	
                 // With a format argument, an empty format string leaves the result null and so
                 // raises BadDateFormatString. Without one, the cached date format is used, and a
                 // null date gives empty text.
                 DateValue dv = (DateValue) arg1.getValue();

                 String result = null;
                 if (nargs >= 2)
                 {
                     String fstring = ((StringValue) args[1].getValue()).getString();
                     if (fstring.length() > 0)
                     {
                    	 result = new CustomFormatter().format(dv, fstring);
                     }
                     
                     if (result == null)
                     {
                         throw new SummaryArgumentException
                                				(FormulaResources.getBundle(), "BadDateFormatString", 1);
                     }
                     
                 }
                 else if (dv !=null)
                 {
                    strVal = FormattedValue.create(dv, dv.getValueType(), formatter, locale, false);
                    result = strVal.getText();
                 }
                 else
                 	result = "";
                 
                 return StringValue.fromString(result);
           }

           else if (arg1.getType() == FormulaValueType.time)
           {
           	
                // Follows the same rules as the date branch, except that a format string also
                // brings AM and PM markers to CustomFormatter.
                TimeValue dv = (TimeValue) arg1.getValue();


                String result = null;
                if (nargs >= 2)
                {
                    String amStr, pmStr;
                    String fstring = ((StringValue) args[1].getValue()).getString();
                    // Default AM and PM markers come from ICU's symbols for the client locale; the
                    // third and fourth arguments, when present, replace them.
                    DateFormatSymbols amPm = new DateFormatSymbols(locale);
                    String[] amPmStrings = amPm.getAmPmStrings();

                    //defaults from the locale
                    amStr = amPmStrings[0];
                    pmStr = amPmStrings[1];

                    //if we received them as args, replace the defaults computed using locale data
                    if (nargs >= 3)
                    	amStr = ((StringValue) args[2].getValue()).getString();
                    if (nargs >= 4)
                    	pmStr = ((StringValue) args[3].getValue()).getString();
                    if (fstring.length() > 0)
                    {
                         result = new CustomFormatter().format(dv, fstring, amStr, pmStr);
                    }
                    if (result == null)
                    {
                        throw new SummaryArgumentException (FormulaResources.getBundle(), "BadTimeFormatString", 1);
                    }
                }

                else if (dv !=null){
                   strVal = FormattedValue.create(dv, dv.getValueType(), formatter, locale, false);
                   result = strVal.getText();
                }
                else
                	result = "";
                
                return StringValue.fromString (result);
            }

            else if (arg1.getType() == FormulaValueType.dateTime)
            {

                // Handled exactly as the time branch, with BadDateTimeFormatString as its error.
                DateTimeValue dv = (DateTimeValue) arg1.getValue();

                String result = null;
                if (nargs >= 2)
                {
                    String amStr=null, pmStr=null ;
                    String fstring = ((StringValue) args[1].getValue()).getString();
                    DateFormatSymbols amPm = new DateFormatSymbols(locale);
                    String[] amPmStrings = amPm.getAmPmStrings();

                    //defaults from the locale
                    amStr = amPmStrings[0];
                    pmStr = amPmStrings[1];

                    //if we received them as args, replace the defaults computed using locale data
                    if (nargs >= 3)
                    	amStr = ((StringValue) args[2].getValue()).getString();
                    if (nargs >= 4)
                    	pmStr = ((StringValue) args[3].getValue()).getString();
                    if (fstring.length() > 0)
                    {
                         result = new CustomFormatter().format(dv, fstring, amStr , pmStr );
                    }
                    if (result == null)
                    {
                        throw new SummaryArgumentException
                          								(FormulaResources.getBundle(), "BadDateTimeFormatString", 1);
                    }
                }

                else if (dv !=null){
                   // This default path formats with the client locale, as the date and time
                   // branches above do.
                   strVal = FormattedValue.create (dv, dv.getValueType(), formatter, locale, false);
                   result = strVal.getText();
                }
                else
                  	result = "";

                return StringValue.fromString(result);
            }
            // Reached only for a first-argument type no branch handles; the value is then returned
            // without conversion.
            Assert.isTrue(false);
            return arg1.getValue();
        }
    }

	//a per-thread cache of formatters
	private static ThreadLocal formatterCache = new ThreadLocal()
	{
		public Object initialValue()
		{
			return new LocaleFormatterCache();
		}
    };
	
    private static class LocaleFormatterCache
    {
    	private HashMap formatters = new HashMap(); //maps value types to formatters
    	
        
    	/**
    	 * Builds the format for a value type once per thread with the JVM default locale and
    	 * returns the same object on later calls.
    	 */
    	LocaleFormat getFormatter(ValueType valueType)
    	{
    		LocaleFormat formatter = (LocaleFormat) formatters.get(valueType);
    		if (formatter == null)
    		{                    
	            formatter = LocaleFormatter.createFormat(Locale.getDefault(), valueType , new LocaleFormat());
	            formatters.put(valueType, formatter);
    		}
    		return formatter;
        }
    	
    }
    

    /**
     * 28 signatures. Number and currency each come in two families of growing length: either a
     * decimal count followed by the thousands and decimal separators, or format text followed by a
     * decimal count and the two separators. Time and date-time accept format text plus AM and PM
     * strings, while date accepts only format text.
     */
    private static final FormulaParameter[][] functionArgs =
        {   { ParameterDefinition.BOOLEAN },
            { ParameterDefinition.STRING },
            { ParameterDefinition.CURRENCY },
            { ParameterDefinition.CURRENCY , ParameterDefinition.SECOND_NUMBER },
            { ParameterDefinition.CURRENCY , ParameterDefinition.SECOND_NUMBER , ParameterDefinition.THIRD_TEXT},
            { ParameterDefinition.CURRENCY , ParameterDefinition.SECOND_NUMBER , ParameterDefinition.THIRD_TEXT, ParameterDefinition.FOURTH_TEXT},
            { ParameterDefinition.NUMBER },
            { ParameterDefinition.NUMBER, ParameterDefinition.SECOND_NUMBER },
            { ParameterDefinition.NUMBER, ParameterDefinition.SECOND_NUMBER , ParameterDefinition.THIRD_TEXT},
            { ParameterDefinition.NUMBER, ParameterDefinition.SECOND_NUMBER , ParameterDefinition.THIRD_TEXT, ParameterDefinition.FOURTH_TEXT},
            { ParameterDefinition.CURRENCY, ParameterDefinition.FORMAT_TEXT },
            { ParameterDefinition.CURRENCY, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER },
            { ParameterDefinition.CURRENCY, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER, ParameterDefinition.FOURTH_TEXT },
            { ParameterDefinition.CURRENCY, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER, ParameterDefinition.FOURTH_TEXT, ParameterDefinition.FIFTH_TEXT},
            { ParameterDefinition.NUMBER, ParameterDefinition.FORMAT_TEXT },
            { ParameterDefinition.NUMBER, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER },
            { ParameterDefinition.NUMBER, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER, ParameterDefinition.FOURTH_TEXT },
            { ParameterDefinition.NUMBER, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_NUMBER, ParameterDefinition.FOURTH_TEXT, ParameterDefinition.FIFTH_TEXT},
            { ParameterDefinition.DATE},
            { ParameterDefinition.DATE, ParameterDefinition.FORMAT_TEXT},
            { ParameterDefinition.TIME},
            { ParameterDefinition.TIME, ParameterDefinition.FORMAT_TEXT},
            { ParameterDefinition.TIME, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_TEXT},
            { ParameterDefinition.TIME, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_TEXT, ParameterDefinition.FOURTH_TEXT},
            { ParameterDefinition.DATE_TIME},
            { ParameterDefinition.DATE_TIME, ParameterDefinition.FORMAT_TEXT},
            { ParameterDefinition.DATE_TIME, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_TEXT},
            { ParameterDefinition.DATE_TIME, ParameterDefinition.FORMAT_TEXT, ParameterDefinition.THIRD_TEXT, ParameterDefinition.FOURTH_TEXT},

        };

    /**
     * Must stay below functionArgs: static initializers run in textual order, so an earlier block
     * would find it null. Each signature is registered under both names.
     */
    static
    {
        for (int i = 0; i< functionArgs.length; i++)
            functions.add(new ConversionFunction("ToText", "totext", functionArgs[i]));


        for (int i = 0; i< functionArgs.length; i++)
            functions.add(new ConversionFunction("CStr", "cstr", functionArgs[i]));
    }
}
