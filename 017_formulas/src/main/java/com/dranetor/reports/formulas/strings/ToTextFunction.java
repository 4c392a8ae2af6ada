/*
 * Converts a formula value of any supported type to text. Strings are returned unchanged and
 * booleans become "True" or "False"; numbers, currencies, dates, times and date-times are
 * formatted for the client's locale, either with locale defaults or under optional arguments. For
 * numbers, argument two is a format string or a decimal count, and the optional decimals,
 * thousands separator and decimal separator follow in order, tracked by a one-based position ix.
 * Dates, times and date-times take a format string second; times and date-times also take am and
 * pm texts third and fourth.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.DateTimeFormatter;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.NumberFormatCache;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Calendar;

import java.util.Locale;

class ToTextFunction extends BaseFormulaFunction
{

    
    public ToTextFunction(String name, String fullScopedName, FormulaFunctionArgumentDefinition[] argDefinitions)
    {
        super(name, fullScopedName, argDefinitions);
    }

    
    /**
     * Reports a string result for any argument list; every check on the arguments happens in
     * evaluate.
     */
    public FormulaValueType validate(FormulaValueReference[] theArgs, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return FormulaValueType.string;
    }

    
    public FormulaValue evaluate(FormulaValueReference[] theArgs, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        int nArgs = theArgs.length;
        // At least the input value must be present, since every branch reads theArgs[0].
        Assertions.check(nArgs >= 1);
        
        FormulaValue input = theArgs[0].getFormulaValue();
        // The same value object is returned, with no copy.
        if (input.getFormulaValueType() == FormulaValueType.string) // simple
            return input;

        // The boolean text is fixed English and does not depend on the locale, which is read only
        // after this point.
        if (input.getFormulaValueType() == FormulaValueType.bool)
        {
            if (((BooleanValue)input).getBoolean())
                return StringValue.fromString("True");
            else
                return StringValue.fromString("False");
        }

        //
        // At this point we are doing some locale related "to string" conversion...
        //
        
        Locale localeToUse = environment.getFormulaClient().getLocale();
        
        if (input.getFormulaValueType().isNumeric())
        {
            double inputNumber = ((NumericValue)input).getDouble();   // Num or Currency
            // Used only by the one-argument path below; the other number paths take a
            // DecimalFormat from the same cache.
            NumberFormat numberFormat = NumberFormatCache.getNumberFormat(localeToUse);
            
            if (nArgs == 1) // ONE arg only... so localized string representation should be returned
            {
                return StringValue.fromString(numberFormat.format(inputNumber));
            }
            else
            {
                // The separators of this format's symbols are the ones later replaced by the
                // thousands and decimal arguments, so they must come from the same format that
                // produces workingNum.
                DecimalFormat deciFormat = NumberFormatCache.getDecimalFormat(localeToUse);
                DecimalFormatSymbols deciFormatSymbols = deciFormat.getDecimalFormatSymbols();

                String formatStr = null;

                FormulaValue argFormula = theArgs[1].getFormulaValue();
                // format string (optional)
                int ix = 2;     // real args start at #2
                boolean overrideCaseSeparators = false;
                // The second argument has two meanings: a string is a format string and moves ix
                // to 3, so the decimals argument becomes the third; a non-string is itself the
                // decimal count at position 2, and grouping stays on.
                if (argFormula.getFormulaValueType() == FormulaValueType.string)
                {
                    formatStr = ((StringValue)argFormula).getString();

                    overrideCaseSeparators = true;
                    // well if the format string exists then disable system default ',' for picture str usage
                    deciFormat.setGroupingUsed(false);

                    ix++;
                }
                else
                {
                    deciFormat.setGroupingUsed(true);
                }

                // Baseline text using the format's own pattern; it is the result when no decimals
                // argument follows.
                String workingNum = deciFormat.format(inputNumber);

                // decimal places
                if (ix <= nArgs)
                {
                    // ix is one-based, so theArgs[ix-1] is the argument at position ix; a negative
                    // count is reported against that zero-based argument index.
                    long precision = ((NumberValue)theArgs[ix-1].getFormulaValue()).getLong();
                    if (precision < 0)  // 0 is legal --> NO decimal point
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidNumberOfDecimalPlaces", ix-1);

                    StringBuffer patternStrBuf;
                    if (overrideCaseSeparators)
                        patternStrBuf = new StringBuffer("##0"); // if formatstr exists then place my own behind some default fmt string
                    else
                        patternStrBuf = new StringBuffer(",##0"); // force in the optional delimiter as places are asked for
                        
                    // For example ToText(1234.56, 2) builds ",##0.00" and gives "1,234.56" in a
                    // locale using ',' and '.', while a count of 0 leaves ",##0" and gives
                    // "1,235".
                    if (precision > 0 )
                    {
                        patternStrBuf.append(".");
                        for (int i = 1; i <= precision; i++)
                        {
                            patternStrBuf.append("0");
                        }
                    }
                    deciFormat.applyPattern(patternStrBuf.toString());
                    workingNum = deciFormat.format(inputNumber);
                    
                    ix++;
                }

                // thousands separator:
                String origThousands = String.valueOf(deciFormatSymbols.getGroupingSeparator());
                String thousandsSep = origThousands; // def from locale

                // optional thousands separator
                if (ix <= nArgs)
                {
                    // A non-string thousands argument is ignored but still uses up its position,
                    // so the decimal separator is always looked for at the next one.
                    FormulaValue thousandsSepSym = theArgs[ix-1].getFormulaValue();
                    if (thousandsSepSym.getFormulaValueType() == FormulaValueType.string)
                    {
                        // The new separator is kept even when a format string is present, because
                        // it is passed to DateTimeFormatter.formatNumber below.
                        thousandsSep = ((StringValue)thousandsSepSym).getString();
                        // WHEN we rec'd a fmtstr we must ignore override thousandsSep char
                        if (!overrideCaseSeparators)
                            workingNum = StringUtil.replace(workingNum, origThousands, thousandsSep);
                    }

                    ix++;
                }

                // decimal separator:
                String origDecimal = String.valueOf(deciFormatSymbols.getDecimalSeparator());
                String decimalSep = origDecimal;
                
                // optional decimal separator
                if (ix <= nArgs)
                {
                    FormulaValue decimalSepSym = theArgs[ix-1].getFormulaValue();
                    if (decimalSepSym.getFormulaValueType() == FormulaValueType.string)
                    {
                        decimalSep = ((StringValue)decimalSepSym).getString();
                        // WHEN we rec'd a fmtstr we must ignore override decimalSep char
                        if (!overrideCaseSeparators)
                        {
                            // The number is re-formatted instead of editing workingNum, so the
                            // decimal point is found in the locale's own text even when the new
                            // thousands separator equals the old decimal one; the thousands
                            // replacement is then redone on the integer part only. For example
                            // "1,234.50" with " " and "," becomes "1 234,50".
                            String plainNum = deciFormat.format(inputNumber);
                            int decPos = plainNum.indexOf(origDecimal);
                            // With no decimal point in the text, as when the count was 0, there is
                            // nothing to replace and workingNum, with any thousands replacement,
                            // is kept.
                            if (decPos >= 0)
                                workingNum = StringUtil.replace(plainNum.substring(0, decPos), origThousands, thousandsSep) + decimalSep + plainNum.substring(decPos + 1);
                        }
                    }

                    ix++;
                }

                // overrideCaseSeparators == true means fmtstr is present
                // for plain number, overrideCaseSeparators == false
                if (overrideCaseSeparators)
                {
                    // With a format string, the separators and the digits produced above are
                    // handed to DateTimeFormatter.formatNumber; a null result is reported as a bad
                    // format string on argument index 1.
                    workingNum = DateTimeFormatter.formatNumber(formatStr, thousandsSep, decimalSep, workingNum);

                    if (workingNum == null)
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadNumberFormatString", 1);
                }

                return StringValue.fromString(workingNum);
            }
        }
        else if (input.getFormulaValueType() == FormulaValueType.date)
        {
            DateValue inputDate = (DateValue)input;
            String workingDate = null;
            if (nArgs >= 2)
            {
                // When a format argument is given it must be usable; an empty string leaves
                // workingDate null and raises BadDateFormatString on argument index 1.
                String formatStr = ((StringValue)theArgs[1].getFormulaValue()).getString();
                if (formatStr.length() > 0)
                {
                    workingDate = (new DateTimeFormatter()).formatDate(inputDate, formatStr);
                }
                if (workingDate == null)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateFormatString", 1);
                }
            }
            else
            {
                int year = inputDate.getYear();
                int month = inputDate.getMonth();
                int day = inputDate.getDay();

                // Without a format, the date is shown in the locale's DEFAULT date style, built
                // through an ICU Calendar for that locale.
                Calendar somecal = Calendar.getInstance(localeToUse);
                // cal takes month from 0-11
                somecal.set(year, month - 1, day);

                workingDate = DateFormat.getDateInstance(DateFormat.DEFAULT, localeToUse).format(somecal);
            }

            return StringValue.fromString(workingDate);
        }
        else if (input.getFormulaValueType() == FormulaValueType.time)
        {
            TimeValue inputTime = (TimeValue)input;
            String workingTime = null;
            if (nArgs >= 2)
            {
                String formatStr = ((StringValue)theArgs[1].getFormulaValue()).getString();
                String amStr = null, pmStr = null;
                // The am and pm texts default to the locale's symbols and are replaced by the
                // third and fourth arguments when given.
                DateFormatSymbols fd = new DateFormatSymbols(localeToUse);
                String[] ampmStrArray = fd.getAmPmStrings();
                amStr = ampmStrArray[0]; // "am";
                pmStr = ampmStrArray[1]; // "pm";
                if (nArgs >= 3)
                    amStr = ((StringValue)theArgs[2].getFormulaValue()).getString();
                if (nArgs >= 4)
                    pmStr = ((StringValue)theArgs[3].getFormulaValue()).getString();

                // As with dates, an empty format string is rejected with BadTimeFormatString
                // rather than falling back to the default style.
                if (formatStr.length() > 0)
                {
                    workingTime = (new DateTimeFormatter()).formatTime(inputTime, formatStr, amStr, pmStr);
                }
                if (workingTime == null)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadTimeFormatString", 1);
                }
            }
            else
            {
                Calendar somecal = Calendar.getInstance(localeToUse);

                long hours = inputTime.getHours();
                long min = inputTime.getMinutes();
                long sec = inputTime.getWholeSeconds();
                // Nanoseconds are truncated to whole milliseconds; for example 1,999,999 ns
                // becomes 1 ms.
                long mil = inputTime.getNanoseconds() / 1000000L;
                int year = 0, month = 0, date = 0; // dummies

                // Only the time fields matter for the DEFAULT time style used below; the date
                // fields are set to fixed zeros.
                somecal.set(year, month, date, (int)hours, (int)min, (int)sec);
                somecal.set(Calendar.MILLISECOND, (int)mil);

                workingTime = DateFormat.getTimeInstance(DateFormat.DEFAULT, localeToUse).format(somecal);
            }

            return StringValue.fromString(workingTime);
        }
        else if (input.getFormulaValueType() == FormulaValueType.dateTime)
        {
            DateTimeValue inputDateTime = (DateTimeValue)input;
            String workingDateTime = null;
            if (nArgs >= 2)
            {
                // Same argument layout as the time branch: format string, then optional am and pm
                // texts, with an empty format rejected as BadDateTimeFormatString.
                String formatStr = ((StringValue)theArgs[1].getFormulaValue()).getString();
                String amStr = null, pmStr = null;
                DateFormatSymbols fd = new DateFormatSymbols(localeToUse);
                String[] ampmStrArray = fd.getAmPmStrings();
                amStr = ampmStrArray[0]; // "am";
                pmStr = ampmStrArray[1]; // "pm";
                if (nArgs >= 3)
                    amStr = ((StringValue)theArgs[2].getFormulaValue()).getString();
                if (nArgs >= 4)
                    pmStr = ((StringValue)theArgs[3].getFormulaValue()).getString();

                if (formatStr.length() > 0)
                {
                    workingDateTime = (new DateTimeFormatter()).formatDateTime(inputDateTime, formatStr, amStr, pmStr);
                }
                if (workingDateTime == null)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateTimeFormatString", 1);
                }
            }
            else
            {
                DateValue inputDate = inputDateTime.getDateValue();
                TimeValue inputTime = inputDateTime.getTimeValue();

                int year = inputDate.getYear();
                int month = inputDate.getMonth();
                int day = inputDate.getDay();
                long hours = inputTime.getHours();
                long min = inputTime.getMinutes();
                long sec = inputTime.getWholeSeconds();
                long mil = inputTime.getNanoseconds() / 1000000L;

                Calendar somecal = Calendar.getInstance(localeToUse);
                // Month is shifted to Calendar's zero-based months as in the date branch, and
                // milliseconds are truncated from nanoseconds as in the time branch.
                somecal.set(year, month - 1, day, (int)hours, (int)min, (int)sec);
                somecal.set(Calendar.MILLISECOND, (int)mil);

                workingDateTime = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, localeToUse).format(somecal);
            }

            return StringValue.fromString(workingDateTime);
        }

        // Reached only for a type none of the branches handle; if the check returns, the input is
        // passed back unchanged.
        Assertions.check(false);    // shouldn't reach here
        return input;
    }

}
