package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormatterCache;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormatStringParser;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

/**
 * Implementation of ToText function.
 */

class ToTextFunction extends FormulaFunctionBase
{
    public ToTextFunction(String name,
                          String baseDocumentationName,
                          FormulaFunctionArgumentDefinition[] argumentTypes) {
        super(name, baseDocumentationName, argumentTypes);
    }

    /**
     * Null arguments are allowed, so evaluate can be reached with null values; only the dateTime
     * branch without a pattern checks for null.
     */
    public boolean allowNullArguments()
    { return true; }

    public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
    {
        return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] args, final FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // n counts the arguments in the matched signature, from 1 to 5, and it selects which
        // optional arguments are read below.
        int n = args.length;
        CrystalAssert.assertTrue(n >= 1);
        FormulaValueReference arg = args[0];

        if (arg.getFormulaValueType() == FormulaValueType.string) {
            return arg.getFormulaValue();

        } else if (arg.getFormulaValueType() == FormulaValueType.bool) {
            if (((BooleanValue)arg.getFormulaValue()).getBoolean())
                return StringValue.fromString("True");
            else
                return StringValue.fromString("False");

        } else {
            Locale locale = env.getFormulaClient().getLocale();
            if (arg.getFormulaValueType().isNumeric()) {
                double value = ((NumericValue)arg.getFormulaValue()).getDouble();
                String s = null;
                // With one argument the locale's plain number format is used and the grouping and
                // decimals handling below is skipped.
                NumberFormat simplefmt = FormatterCache.getNumberFormat(locale);
                if (n == 1) {
                    s = simplefmt.format(value);
                    return StringValue.fromString(s);
                }

                // The cached formatter is changed below through setGroupingUsed and applyPattern,
                // so its earlier state can affect later calls that share it.
                DecimalFormat fmt = FormatterCache.getDecimalFormat(locale);
                DecimalFormatSymbols syms = fmt.getDecimalFormatSymbols();
                FormulaValue argvalue = args[1].getFormulaValue();
                // pos is the 1-based index of the next optional argument; a string pattern as
                // argument 2 moves it past the pattern to 3.
                int pos = 2;
                boolean usePattern = false;
                String pattern = null;
                if (argvalue.getFormulaValueType() == FormulaValueType.string) {
                    pattern = ((StringValue)argvalue).getString();
                    usePattern = true;
                    // Grouping is turned off for a pattern because FormatStringParser applies the
                    // separators itself at the end.
                    fmt.setGroupingUsed(false);
                    pos++;
                } else {
                    fmt.setGroupingUsed(true);
                }
                s = fmt.format(value);
                // The decimals argument is optional, so s is formatted once before this point and
                // kept as is when the argument is absent.
                if (pos <= n) {
                    long decimals = ((NumberValue)args[pos-1].getFormulaValue()).getLong();
                    if (decimals < 0) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", pos-1);
                    }
                    StringBuilder spec;
                    if (usePattern) {
                        // For example, decimals = 2 gives ",##0.00" and 1234.5 formats as
                        // "1,234.50" before any separator replacement.
                        spec = new StringBuilder("##0");
                    } else {
                        spec = new StringBuilder(",##0");
                    }

                    // When decimals is 0 no decimal point is added, so the value is rounded to a
                    // whole number.
                    if (decimals > 0) {
                        spec.append(".");
                        for (int i = 1; i <= decimals; i++) {
                            spec.append("0");
                        }
                    }
                    fmt.applyPattern(spec.toString());
                    s = fmt.format(value);
                    pos++;
                }
                // The locale symbols are read from syms, which was taken before applyPattern, so
                // they are the default separators being replaced here.
                String thousands = String.valueOf(syms.getGroupingSeparator());
                String separator = thousands;
                if (pos <= n) {
                    argvalue = args[pos-1].getFormulaValue();
                    if (argvalue.getFormulaValueType() == FormulaValueType.string) {
                        thousands = ((StringValue)argvalue).getString();
                        // With a pattern the custom separators are only passed to
                        // FormatStringParser; replacing them in s here would corrupt the digits
                        // that the parser reads.
                        if (!usePattern) {
                            // Marked until the decimal step is done, so that step cannot take the
                            // new separator for the locale's decimal one.
                            s = StringUtil.replace(s, separator, "\u0000");
                        }
                    }
                    // pos moves forward even when this argument is not a string, which keeps the
                    // next optional argument on its own slot.
                    pos++;
                }
                String decimalPoint = String.valueOf(syms.getDecimalSeparator());
                String decimal = decimalPoint;
                if (pos <= n) {
                    argvalue = args[pos-1].getFormulaValue();
                    if (argvalue.getFormulaValueType() == FormulaValueType.string) {
                        decimal = ((StringValue)argvalue).getString();
                        if (!usePattern) {
                            s = StringUtil.replace(s, decimalPoint, decimal);
                        }
                    }
                    pos++;
                }
                s = StringUtil.replace(s, "\u0000", thousands);
                if (usePattern) {
                    // A null result means the pattern could not be parsed; the error refers to
                    // argument index 1, which is the pattern.
                    s = FormatStringParser.formatNumber(pattern, thousands, decimal, s);
                    if (s == null) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadNumberFormatString", 1);
                    }
                }
                return StringValue.fromString(s);

            } else if (arg.getFormulaValueType() == FormulaValueType.date) {
                DateValue date = (DateValue)arg.getFormulaValue();
                String s = null;
                if (n >= 2) {
                    String pattern = ((StringValue)args[1].getFormulaValue()).getString();
                    // An empty pattern leaves s null, so "" is reported as a bad format string and
                    // is not treated as the default format.
                    if (pattern.length() > 0) {
                        FormatStringParser parser = new FormatStringParser();
                        s = parser.formatDate(date, pattern);
                    }
                    if (s == null) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadDateFormatString", 1);
                    }
                } else {
                    Calendar c = Calendar.getInstance(locale);
                    // The calendar month is 0-based, so one is subtracted from the month of the
                    // DateValue.
                    c.set(DateValue.getYear(date), DateValue.getMonth(date) - 1, DateValue.getDay(date));
                    s = FormatterCache.getDateFormat(locale).format(c);
                }
                return StringValue.fromString(s);

            } else if (arg.getFormulaValueType() == FormulaValueType.time) {
                TimeValue time = (TimeValue)arg.getFormulaValue();
                String s = null;
                if (n >= 2) {
                    String pattern = ((StringValue)args[1].getFormulaValue()).getString();
                    // The AM and PM strings default to the locale's strings, and arguments 3 and 4
                    // override them one at a time.
                    DateFormatSymbols fs = new DateFormatSymbols(locale);
                    String[] ampmStrings = fs.getAmPmStrings();
                    String amstring = ampmStrings[0];
                    String pmstring = ampmStrings[1];
                    if (n >= 3) {
                        amstring = ((StringValue)args[2].getFormulaValue()).getString();
                    }
                    if (n >= 4) {
                        pmstring = ((StringValue)args[3].getFormulaValue()).getString();
                    }
                    if (pattern.length() > 0) {
                        FormatStringParser parser = new FormatStringParser();
                        s = parser.formatTime(time, pattern, amstring, pmstring);
                    }
                    if (s == null) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadTimeFormatString", 1);
                    }
                } else {
                    // Only the time fields are formatted here; this calendar is created without
                    // the locale, unlike in the date branches.
                    Calendar c = Calendar.getInstance();
                    c.set(0, 0, 0,   // date part set to zero
                          TimeValue.getHours(time),
                          TimeValue.getMinutes(time),
                          TimeValue.getWholeSeconds(time));
                    // Nanoseconds are truncated to whole milliseconds; for example, 1,999,999 ns
                    // gives 1 ms.
                    c.set(Calendar.MILLISECOND, (int)(TimeValue.getNanoseconds(time) / 1000000));
                    s = FormatterCache.getTimeFormat(locale).format(c);
                }
                return StringValue.fromString(s);

            } else if (arg.getFormulaValueType() == FormulaValueType.dateTime) {
                DateTimeValue dateTime = (DateTimeValue)arg.getFormulaValue();
                String s = null;
                if (n >= 2) {
                    String pattern = ((StringValue)args[1].getFormulaValue()).getString();
                    DateFormatSymbols fs = new DateFormatSymbols(locale);
                    String[] ampmStrings = fs.getAmPmStrings();
                    String amstring = ampmStrings[0];
                    String pmstring = ampmStrings[1];
                    if (n >= 3) {
                        amstring = ((StringValue)args[2].getFormulaValue()).getString();
                    }
                    if (n >= 4) {
                        pmstring = ((StringValue)args[3].getFormulaValue()).getString();
                    }
                    if (pattern.length() > 0) {
                        FormatStringParser parser = new FormatStringParser();
                        s = parser.formatDateTime(dateTime, pattern, amstring, pmstring);
                    }
                    if (s == null) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadDateTimeFormatString", 1);
                    }
                } else {
                    DateValue date = null;
                    TimeValue time = null;
                    // With a null dateTime, date and time stay null and are passed to the static
                    // getters below.
                    if (dateTime != null) {
                        date = dateTime.getDateValue();
                        time = dateTime.getTimeValue();
                    }
                    Calendar c = Calendar.getInstance(locale);
                    c.set(DateValue.getYear(date), DateValue.getMonth(date) - 1, DateValue.getDay(date),
                          TimeValue.getHours(time),
                          TimeValue.getMinutes(time),
                          TimeValue.getWholeSeconds(time));
                    c.set(Calendar.MILLISECOND, (int)(TimeValue.getNanoseconds(time) / 1000000));
                    s = FormatterCache.getDateTimeFormat(locale).format(c);
                }
                return StringValue.fromString(s);

            } else {
                // Every signature in ToTextFunctionFactory2 starts with one of the types handled
                // above, so reaching this branch breaks that rule.
                CrystalAssert.assertTrue(false);
                return arg.getFormulaValue();
            }
        }
    }
}
