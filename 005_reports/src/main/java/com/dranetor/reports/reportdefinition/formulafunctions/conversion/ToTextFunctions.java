/*
 * Registers the ToText and CStr formula functions and converts one value into a string. Both names
 * share one argument table and one evaluate method, so each signature behaves the same under
 * either name. Evaluation goes by the first argument's type. Strings pass through unchanged and
 * booleans get default formatting. Numbers and currency can take decimal places, separator symbols
 * and a format string. Dates, times and date-times can take a format string, and times and
 * date-times also take AM and PM strings. Default formats come from a per-thread cache keyed by
 * value type, while the text is produced for the formula client's locale.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.conversion;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormatStringFormatter;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.CustomNumberFormat;
import com.dranetor.reports.reportdefinition.DefaultFormatProvider;
import com.dranetor.reports.reportdefinition.FormattedValue;
import com.dranetor.reports.reportdefinition.ValueFormatSet;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ToTextFunctions implements FormulaFunctionFactory
{
    /**
     * Each row is one accepted signature, with the value to convert first. Number and currency
     * rows follow one of two orders: value, decimal places, thousands symbol, decimal symbol; or
     * value, format string, decimal places, thousands symbol, decimal symbol. Time and date-time
     * rows add a format string, an AM string and a PM string.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][] = {
        {
            CommonArguments.boolX
        }, {
            CommonArguments.strX
        }, {
            CommonArguments.numX
        }, {
            CommonArguments.numX, CommonArguments.numY
        }, {
            CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ
        }, {
            CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW
        }, {
            CommonArguments.currX
        }, {
            CommonArguments.currX, CommonArguments.numY
        }, {
            CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ
        }, {
            CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW
        }, {
            CommonArguments.numX, CommonArguments.strY
        }, {
            CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ
        }, {
            CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW
        }, {
            CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ
        }, {
            CommonArguments.currX, CommonArguments.strY
        }, {
            CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ
        }, {
            CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW
        }, {
            CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ
        }, {
            CommonArguments.dateX
        }, {
            CommonArguments.dateX, CommonArguments.strY
        }, {
            CommonArguments.timeX
        }, {
            CommonArguments.timeX, CommonArguments.strY
        }, {
            CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ
        }, {
            CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW
        }, {
            CommonArguments.dateTimeX
        }, {
            CommonArguments.dateTimeX, CommonArguments.strY
        }, {
            CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ
        }, {
            CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW
        }
    };
    /**
     * Holds the definitions in registration order: indexes 0 to 27 are ToText, one per row of
     * argumentDefinitions, and 28 to 55 are CStr in the same row order. It must be declared above
     * the static block, because static initializers run in text order and the block adds to it.
     */
    private static ArrayList functions = new ArrayList();
    private static ToTextFunctions instance = new ToTextFunctions();
    /**
     * Gives each thread its own format cache, so the unsynchronized HashMap inside it is not
     * shared between threads that evaluate formulas at once.
     */
    private static ThreadLocal formatCache = new ThreadLocal() {
            public Object initialValue()
            {
                return new ToTextFormatCache();
            }
        };

    private ToTextFunctions()
    {
    }

    public static ToTextFunctions getInstance()
    {
        return instance;
    }

    /**
     * The index must lie in 0 to getFunctionCount() - 1; ArrayList throws
     * IndexOutOfBoundsException otherwise.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return (FormulaFunctionDefinition)functions.get(i);
    }

    public int getFunctionCount()
    {
        return functions.size();
    }

    /**
     * Both loops reuse the same argument rows, so a ToText signature and its CStr twin accept
     * identical arguments and give identical results; only the names passed to the base class
     * differ.
     */
    static 
    {
        for(int i = 0; i < argumentDefinitions.length; i++)
            functions.add(new TextConversionFunction("ToText", "totext", argumentDefinitions[i]));

        for(int i = 0; i < argumentDefinitions.length; i++)
            functions.add(new TextConversionFunction("CStr", "cstr", argumentDefinitions[i]));
    }

 /** object to store ToText format information in thread local storage */
 	 private static class ToTextFormatCache {
		private HashMap cache = new HashMap();

		/**
		 * Builds the default format for a value type on first request and keeps it in this
		 * thread's map. The default is taken from the JVM default locale at that moment, not the
		 * formula client's locale, so a later change of the default locale does not reach entries
		 * already cached on this thread.
		 */
		ValueFormatSet getFormat(ValueType type) {
			ValueFormatSet f = (ValueFormatSet) cache.get(type);
			if (f == null) {
				f = DefaultFormatProvider.getDefaultFormat(Locale.getDefault(),
						type,
						new ValueFormatSet());
				cache.put(type, f);
			}
			return f;
		}
	}

    /**
     * Single implementation behind every ToText and CStr definition; validate declares a string
     * result whatever the arguments.
     */
    private static class TextConversionFunction extends FormulaFunctionBase
    {

        public FormulaValueType validate(FormulaValueReference formulavaluereference[], FormulaEnvironment formulaenvironment)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        /**
         * Strings are returned before any format lookup. Every other path reads the cached default
         * format for the value's type and uses the client's locale, and builds its text with
         * FormattedValue unless a format string is given.
         */
        public FormulaValue evaluate(FormulaValueReference aformulavaluereference[], FormulaEnvironment formulaenvironment)
            throws FormulaFunctionCallException
        {
            ToTextFormatCache toTextFormatCache = (ToTextFormatCache)ToTextFunctions.formatCache.get();
            int i = aformulavaluereference.length;
            // Every signature in the table starts with the value argument, so at least one
            // argument must be present.
            CrystalAssert.assertTrue(i >= 1);
            FormulaValue formulavalue = aformulavaluereference[0].getFormulaValue();
            if(formulavalue.getFormulaValueType() == FormulaValueType.string)
                return formulavalue;
            ValueFormatSet format = toTextFormatCache.getFormat(formulavalue.getValueType());
            Locale locale = formulaenvironment.getFormulaClient().getLocale();
            if(formulavalue.getFormulaValueType() == FormulaValueType.bool)
            {
                FormattedValue fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), format, locale, false);
                return StringValue.fromString(fmt.getText());
            }
            if(formulavalue.getFormulaValueType().isNumeric())
            {
                double d = ((NumericValue)formulavalue).getDouble();
                boolean flag = false;
                // Currency values edit the currency part of the format set; all other numeric
                // values edit the number part.
                if(formulavalue instanceof CurrencyValue)
                    flag = true;
                FormattedValue fmt = null;
                String s;
                // With only the value, the default format for its type is used unchanged.
                if(i == 1)
                {
                    fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), format, locale, false);
                    s = fmt.getText();
                } else
                {
                    RoundingType roundingType = null;
                    int n_dec_places = 0;
                    String thousands = null;
                    String decimal = null;
                    RoundingType origRoundingType = null;
                    int origNDecimalPlaces = 0;
                    String origThouSym = null;
                    String origDecSym = null;
                    // i_arg is the 1-based position of the next optional argument; the value is
                    // position 1, so reading starts at position 2, array index i_arg - 1.
                    int i_arg = 2;
                    if(flag)
                    {
                        origThouSym = format.getCurrencyFormat().getThousandSymbol();
                        origDecSym = format.getCurrencyFormat().getDecimalSymbol();
                        origRoundingType = format.getCurrencyFormat().getRoundingType();
                        origNDecimalPlaces = format.getCurrencyFormat().getNDecimalPlaces();
                    } else
                    {
                        origThouSym = format.getNumberFormat().getThousandSymbol();
                        origDecSym = format.getNumberFormat().getDecimalSymbol();
                        origRoundingType = format.getNumberFormat().getRoundingType();
                        origNDecimalPlaces = format.getNumberFormat().getNDecimalPlaces();
                    }
                    // The working settings start as copies of the default format's symbols,
                    // rounding and decimal places; each optional argument below replaces one of
                    // them.
                    thousands = origThouSym;
                    decimal = origDecSym;
                    roundingType = origRoundingType;
                    n_dec_places = origNDecimalPlaces;
                    String format_string = null;
                    boolean no_format_string = true;
                    FormulaValue v;
                    // A string in position 2 selects the format-string signature. The number is
                    // then first formatted with no thousands symbol and a period as decimal
                    // symbol. Any symbols given later, or else the defaults, go to
                    // FormatStringFormatter instead of to the number format.
                    if(aformulavaluereference[i_arg - 1].getFormulaValue().getFormulaValueType() == FormulaValueType.string)
                    {
                        format_string = ((StringValue)aformulavaluereference[i_arg - 1].getFormulaValue()).getString();
                        no_format_string = false;
                        thousands = "";
                        decimal = ".";
                        i_arg++;
                    }
                    // Decimal places, if present, switch rounding to a fixed count of places; a
                    // negative count is rejected, with the argument's 0-based position in the
                    // error. Example: ToText(x, 2) sets n_dec_places to 2 and i_arg to 3.
                    if(i_arg <= i)
                    {
                        NumberValue ndecimals = (NumberValue)aformulavaluereference[i_arg - 1].getFormulaValue();
                        int val = ndecimals.getInt();
                        if(val < 0)
                        {
                            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "InvalidNumberOfDecimalPlaces", i_arg - 1);
                        } else
                        {
                            roundingType = RoundingType.roundToDecimalPlaces;
                            n_dec_places = val;
                        }
                        i_arg++;
                    }
                    // Thousands symbol. Without a format string it goes straight into the number
                    // format; with one it is kept in origThouSym for the format-string step, and
                    // thousands stays empty. Example: ToText(1234.5, 2, ",") sets thousands to ","
                    // while decimal keeps the default symbol.
                    if(i_arg <= i)
                    {
                        v = aformulavaluereference[i_arg - 1].getFormulaValue();
                        if(v.getFormulaValueType() == FormulaValueType.string)
                            origThouSym = ((StringValue)v).getString();
                        if(no_format_string)
                            thousands = origThouSym;
                        i_arg++;
                    }
                    // Decimal symbol, routed the same way as the thousands symbol.
                    if(i_arg <= i)
                    {
                        v = aformulavaluereference[i_arg - 1].getFormulaValue();
                        if(v.getFormulaValueType() == FormulaValueType.string)
                            origDecSym = ((StringValue)v).getString();
                        if(no_format_string)
                            decimal = origDecSym;
                        i_arg++;
                    }
                    // Copies the matching default number or currency format with the chosen
                    // symbols, places and rounding, then builds a format set in which only that
                    // part is replaced and every other part is the default.
                    CustomNumberFormat numeric_format = new CustomNumberFormat(flag ? format.getCurrencyFormat() : format.getNumberFormat(), thousands, decimal, n_dec_places, roundingType);
                    ValueFormatSet new_format = new ValueFormatSet(format.getCommonFormat(), false, !flag ? numeric_format : format.getNumberFormat(), flag ? numeric_format : format.getCurrencyFormat(), format.getBooleanFormat(), format.getDateFormat(), format.getTimeFormat(), format.getDateTimeFormat(), format.getStringFormat());
                    fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), new_format, locale, false);
                    s = fmt.getText();
                    // The format string is applied to the plain digits produced above. A null
                    // result means the string could not be used, and the error names position 1,
                    // the format-string argument.
                    if(!no_format_string)
                    {
                        s = FormatStringFormatter.formatNumber(format_string, origThouSym, origDecSym, s);
                        if(s == null)
                            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadNumberFormatString", 1);
                    }
                }
                // On both the default and the custom path, the text is wrapped in the left and
                // right inner and alternate inner affixes that FormattedValue reported.
                return StringValue.fromString((new StringBuffer()).append(fmt.getLeftInnerAffix()).append(fmt.getLeftAltInnerAffix()).append(s).append(fmt.getRightAltInnerAffix()).append(fmt.getRightInnerAffix()).toString());
            }
            if(formulavalue.getFormulaValueType() == FormulaValueType.date)
            {
                DateValue dateval = (DateValue)formulavalue;
                String s;
                // With a format string, the date is formatted by FormatStringFormatter alone. An
                // empty format string leaves s null, so it is reported as a bad format string,
                // just like one the formatter rejects.
                if(i >= 2)
                {
                    String s_format = ((StringValue)aformulavaluereference[1].getFormulaValue()).getString();
                    s = null;
                    if(s_format.length() > 0)
                    {
                        s = (new FormatStringFormatter()).formatDate(dateval, s_format);
                    }
                    if(s == null)
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadDateFormatString", 1);
                } else
                {
                    FormattedValue fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), format, locale, false);
                    s = fmt.getText();
                }
                return StringValue.fromString(s);
            }
			if(formulavalue.getFormulaValueType() == FormulaValueType.time)
			 {
				 TimeValue timeVal = (TimeValue)formulavalue;
				 String s;
				 if(i >= 2)
				 {
					 String s_format = ((StringValue)aformulavaluereference[1].getFormulaValue()).getString();
					 // AM and PM default to the first and second entries of ICU's AM/PM strings
					 // for the client locale; the third and fourth arguments replace them in that
					 // order.
					 DateFormatSymbols dfs = new DateFormatSymbols(locale);
					 String amString = dfs.getAmPmStrings()[0];
					 String pmString = dfs.getAmPmStrings()[1];
					 if(i >= 3)
						amString = ((StringValue)aformulavaluereference[2].getFormulaValue()).getString();
					 if(i >= 4)
						pmString = ((StringValue)aformulavaluereference[3].getFormulaValue()).getString();
					 s = null;
					 if(s_format.length() > 0)
					 {
						s = (new FormatStringFormatter()).formatTime(timeVal, s_format, amString, pmString);
					 }

					 // An empty format string, or one formatTime cannot use, raises
					 // BadTimeFormatString against position 1.
					 if(s == null)
						throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadTimeFormatString", 1);
				 }
				 else
				 {
					FormattedValue fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), format, locale, false);
					s = fmt.getText();
				 }
				 return StringValue.fromString(s);
			}
			if(formulavalue.getFormulaValueType() == FormulaValueType.dateTime)
			 {
				 DateTimeValue dateval = (DateTimeValue)formulavalue;
				 String s;
				 // Same steps as the time path: format string in the second argument, optional AM
				 // and PM strings in the third and fourth, defaults from the client locale, and an
				 // error when the format string is empty or unusable.
				 if(i >= 2)
				 {
					 String s_format = ((StringValue)aformulavaluereference[1].getFormulaValue()).getString();
					 DateFormatSymbols dfs = new DateFormatSymbols(locale);
					 String amString = dfs.getAmPmStrings()[0];
					 String pmString = dfs.getAmPmStrings()[1];
					 if(i >= 3)
						amString = ((StringValue)aformulavaluereference[2].getFormulaValue()).getString();
					 if(i >= 4)
						pmString = ((StringValue)aformulavaluereference[3].getFormulaValue()).getString();
					 s = null;
					 if(s_format.length() > 0)
					 {
						s = (new FormatStringFormatter()).formatDateTime(dateval, s_format, amString, pmString);
					 }
					 if(s == null)
						throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadDateTimeFormatString", 1);
				 }
				 else
				 {
					// Like the date and time paths, the default date-time text uses the
					// client locale.
					FormattedValue fmt = FormattedValue.forValue(formulavalue, formulavalue.getValueType(), format, locale, false);
					s = fmt.getText();
				 }
				return StringValue.fromString(s);
			 }
			// Reached only when the first argument has none of the types handled above; the
			// assertion flags it and the value is returned unconverted.
			CrystalAssert.assertTrue(false);
			return formulavalue;
		}

		/**
		 * s and s1 are the two name forms passed to the base class, "ToText"/"totext" or
		 * "CStr"/"cstr" from the static block.
		 */
		public TextConversionFunction(String s, String s1, FormulaFunctionArgumentDefinition aformulafunctionargumentdefinition[])
        {
            super(s, s1, aformulafunctionargumentdefinition);
        }
    }

}
