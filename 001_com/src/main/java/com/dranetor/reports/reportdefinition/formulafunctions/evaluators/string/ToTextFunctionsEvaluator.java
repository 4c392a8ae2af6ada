/*
 * Turns a formula value into text for the ToText family of functions. Strings are returned as they
 * are. For every other type, default FieldProperties for the value type and the formula locale are
 * fetched from a per-thread SystemPropertiesCache. Booleans, and any value given without extra
 * arguments, are formatted through FormattedFieldValue with those defaults. Numbers given extra
 * arguments get a modified NumericFieldProperties with overrides for precision and separators, and
 * an optional format string is then applied through FormatStringParser. For dates, times and
 * date-times, the second argument is a format string passed to FormatStringParser, with optional
 * AM/PM markers for the time types. A null from the parser becomes a bad-format argument error.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.string;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormatStringParser;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.formulafunctions.string.ToTextFunctionFactory;
import com.priterio.sdk.enums.RoundingType;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.Locale;

public class ToTextFunctionsEvaluator implements FunctionEvaluator<ToTextFunctionFactory.ToTextFunctions> {
    private ToTextFunctionsEvaluator()
    {

    }

    private static ToTextFunctionsEvaluator instance = new ToTextFunctionsEvaluator();

    public static ToTextFunctionsEvaluator getInstance()
    {
        return instance;
    }

    // One SystemPropertiesCache per thread, reused across function invocations.
    private static ThreadLocal<SystemPropertiesCache> propertiesCache = new ThreadLocal<SystemPropertiesCache>(){
        @Override
        public SystemPropertiesCache initialValue() {
            // Runs on a thread's first get(). Each thread builds its own cache and only that
            // thread ever touches it, so the evaluator shares no mutable state between threads.
            return new SystemPropertiesCache();
        }
    };

    /**
     * Argument 0 is the value to convert. How any later arguments are read depends on the value's
     * type, as traced in each branch below.
     */
    public FormulaValue evaluate(FormulaValueReference[] evaluatedArgs, FormulaEnvironment formulaEnv, ToTextFunctionFactory.ToTextFunctions function) throws FormulaFunctionCallException {
        SystemPropertiesCache systemPropName = ToTextFunctionsEvaluator.propertiesCache.get();
        int argsLen = evaluatedArgs.length;
        // Requires at least the value argument before evaluatedArgs[0] is read.
        CrystalAssert.ASSERT(argsLen >= 1);
        FormulaValueReference valueRef = evaluatedArgs[0];

        if(valueRef.getFormulaValueType() == FormulaValueType.string)  // Simply return the string if first param is string already.
        {
            return valueRef.getFormulaValue();
        }

        Locale formulaLocale = formulaEnv.getFormulaContext().getLocale();
        FieldProperties formulaFieldProperties = systemPropName.getFieldProperties(valueRef.getFormulaValueType().toValueType(), formulaLocale);// Get a record keeping format strings for this type and locale
        // Booleans ignore any extra arguments and are formatted with the locale's default boolean
        // properties.
        if (valueRef.getFormulaValueType() == FormulaValueType.bool)
        {
            return StringValue.fromString(FormattedFieldValue.create(valueRef.getFormulaValue(), valueRef.getFormulaValueType().toValueType(), formulaFieldProperties, formulaLocale, false).getText());
        }
        else if (valueRef.getFormulaValueType().isNumeric())
        {
            // For numbers, use numeric field properties by default
            FormattedFieldValue ffv;
            String returnValue;
            // If a variation of the format string we support:
            //     formula writer def'd something (or everything)
            if(argsLen == 1) // If there is only a single value in the params, then the formatted num to string is issued
            {
                // With no extra arguments, the number is formatted wholly by the cached defaults
                // for its type and locale.
                ffv = FormattedFieldValue.create(valueRef.getFormulaValue(), valueRef.getFormulaValueType().toValueType(), formulaFieldProperties, formulaLocale, false);
                returnValue = ffv.getText();
            }
            else
            {
                // Number arguments, by 1-based position: value, [format string], [decimal places],
                // [thousand separator], [decimal separator]. curIdx is the 1-based position of the
                // next optional argument to read. For example, ToText(x, 2, ",", ".") reads
                // precision from position 2, the thousand separator from 3 and the decimal
                // separator from 4. ToText(x, "fmt", 2) skips past the string, then reads
                // precision from position 3.
                FormulaValue secondValue = evaluatedArgs[1].getFormulaValue();
                int curIdx = 2;

                boolean hasFormatString = false;
                String formatString = null;
                boolean isCurrency = false;

                // A CurrencyValue takes its default separators, rounding and decimal places from
                // the currency properties instead of the numeric ones.
                if (evaluatedArgs[0].getFormulaValue() instanceof CurrencyValue)
                    isCurrency = true;

                String thousandSeparator;
                String decimalSeparator;
                RoundingType roundingType;
                int  precision;

                if (isCurrency)
                {
                    thousandSeparator = formulaFieldProperties.getCurrencyFieldProperties().getThousandSymbol();
                    decimalSeparator = formulaFieldProperties.getCurrencyFieldProperties().getDecimalSymbol();

                    roundingType = formulaFieldProperties.getCurrencyFieldProperties().getRoundingType();
                    precision = formulaFieldProperties.getCurrencyFieldProperties().getDecimalPlaces();
                }
                else
                {
                    thousandSeparator = formulaFieldProperties.getNumericProperties().getThousandSymbol();
                    decimalSeparator = formulaFieldProperties.getNumericProperties().getDecimalSymbol();

                    roundingType = formulaFieldProperties.getNumericProperties().getRoundingType();
                    precision = formulaFieldProperties.getNumericProperties().getDecimalPlaces();
                }
                // origThsndSep and origDecSep keep the locale defaults, or the caller's overrides,
                // for the format-string parser, while thousandSeparator and decimalSeparator drive
                // the intermediate formatting.
                String origThsndSep = thousandSeparator;
                String origDecSep = decimalSeparator;

                if (secondValue.getFormulaValueType() == FormulaValueType.string)
                {
                    formatString = ((StringValue)secondValue).getString();

                    hasFormatString = true;
                    // With a format string, the intermediate text is rendered with no grouping and
                    // "." as the decimal mark. The parser then gets that text plus origThsndSep
                    // and origDecSep.
                    thousandSeparator = "";
                    decimalSeparator = ".";
                    curIdx++;
                }
                if (curIdx <= argsLen)
                {
                    // A precision argument must hold a NumberValue. A negative value is reported
                    // against that argument's 0-based index, curIdx - 1.
                    precision = ((NumberValue)evaluatedArgs[curIdx - 1].getFormulaValue()).getInt();
                    if (precision < 0)
                    {
                        throw new FormulaFunctionArgumentException("JRC00002566", "", FormulaResources.getFactory(),
                                                                 "InvalidNumberOfDecimalPlaces", curIdx - 1);
                    }
                    // Whenever an explicit precision is given, this rounding type replaces the one
                    // from the field properties.
                    roundingType = RoundingType.toTenBillionth;
                    curIdx++;
                }
                if (curIdx <= argsLen)
                {
                    FormulaValue thousandSeparatorVal = evaluatedArgs[curIdx-1].getFormulaValue();
                    // A separator argument that is not a string is ignored, and the default
                    // separator stays in effect.
                    if (thousandSeparatorVal.getFormulaValueType() == FormulaValueType.string)
                        origThsndSep = ((StringValue)thousandSeparatorVal).getString();
                    // with a format string the separator goes to the format string parser instead of the field properties
                    if (! hasFormatString)
                        thousandSeparator = origThsndSep;
                    curIdx++;
                }

                if (curIdx <= argsLen){
                    FormulaValue decimalSeparatorVal = evaluatedArgs[curIdx-1].getFormulaValue();
                    if (decimalSeparatorVal.getFormulaValueType() == FormulaValueType.string)
                        origDecSep = ((StringValue)decimalSeparatorVal).getString();

                    // with a format string the separator goes to the format string parser instead of the field properties
                    if (! hasFormatString)
                        decimalSeparator = origDecSep;
                    curIdx++;
                }
                // The overrides are layered over whichever base properties match the value,
                // currency or numeric.
                NumericFieldProperties formatFieldProperty = new NumericFieldProperties(isCurrency ? formulaFieldProperties.getCurrencyFieldProperties() : formulaFieldProperties.getNumericProperties(), thousandSeparator, decimalSeparator, precision, roundingType);
                // The new properties go in the currency slot for currency values and in the
                // numeric slot otherwise. Every other slot is copied from the cached defaults.
                FieldProperties fieldProperty = new FieldProperties(formulaFieldProperties.getSuppressIfDuplicate(), false, isCurrency ? formulaFieldProperties.getNumericProperties() : formatFieldProperty, isCurrency ? formatFieldProperty : formulaFieldProperties.getCurrencyFieldProperties(), formulaFieldProperties.getBooleanProperties(), formulaFieldProperties.getDateProperties(), formulaFieldProperties.getTimeProperties(), formulaFieldProperties.getDateTimeProperties(), formulaFieldProperties.getStringProperties());
                ffv = FormattedFieldValue.create(valueRef.getFormulaValue(), valueRef.getFormulaValueType().toValueType(), fieldProperty, formulaLocale, false);
                returnValue = ffv.getText();

                // If user defined a fancy format string (instead or in addition to a simple format) string
                if ( hasFormatString )
                {
                    // replace text based on the format string
                    String formattedNumber = FormatStringParser.formatNumber(formatString, origThsndSep, origDecSep, returnValue);
                    // The parser returns null when it rejects the format string. That is reported
                    // as BadNumberFormatString against argument index 1.
                    if (formattedNumber != null)
                    {
                        returnValue = formattedNumber;
                    }
                    else
                    {
                        throw new FormulaFunctionArgumentException("JRC00002567", "", FormulaResources.getFactory(),
                                                                 "BadNumberFormatString", 1);
                    }
                }

            } // if(argsLen == 1)

            // For every numeric path, the result is rebuilt from ffv's fixed and floating negative
            // prefix and suffix parts placed around returnValue. So any format-string output sits
            // inside the sign decoration of the intermediate formatting.
            return StringValue.fromString(ffv.getFixedLeadingNegPrefix() + ffv.getFloatingLeadingNegPrefix() + returnValue + ffv.getFloatingTrailingNegSuffix() + ffv.getFixedTrailingNegSuffix());

        } // else if (valueRef.getFormulaValueType().isNumeric())
        else if (valueRef.getFormulaValueType() == FormulaValueType.date)
        {
            DateValue dateValue = (DateValue)valueRef.getFormulaValue();

            String formattedText = null;
            // If a variation of the format string we support:
            //     formula writer def'd something (or everything)
            if(argsLen >= 2)
            {
                // Argument 1 must hold a StringValue. An empty format string leaves formattedText
                // null and so raises BadDateFormatString, not a default rendering.
                String formatString = ((StringValue)evaluatedArgs[1].getFormulaValue()).getString();
                if (formatString.length() > 0)
                {
                    FormatStringParser parser = new FormatStringParser();
                    formattedText = parser.formatDate(dateValue, formatString);
                }

                if (formattedText != null)
                {
                    return StringValue.fromString(formattedText);
                }
                else
                {
                    throw new FormulaFunctionArgumentException("JRC00002568", "", FormulaResources.getFactory(),
                                                             "BadDateFormatString", 1);
                }
            }
            else
            {
                FormattedFieldValue ffv;
                // Any other argument count leaves only the date, formatted with the locale's
                // default date properties.
                ffv  = FormattedFieldValue.create(dateValue, valueRef.getFormulaValueType().toValueType(), formulaFieldProperties, formulaLocale, false);
                return StringValue.fromString(ffv.getText());
            }
        }
        else if (valueRef.getFormulaValueType() == FormulaValueType.time)
        {
            TimeValue timeValue = (TimeValue)valueRef.getFormulaValue();
            String formattedText = null;
            // If a variation of the format string we support:
            //     formula writer def'd something (or everything)
            if(argsLen >= 2)
            {
                String formatString = ((StringValue)evaluatedArgs[1].getFormulaValue()).getString();
                // AM/PM markers default to the ICU locale strings, with index 0 for AM and 1 for
                // PM. Arguments 3 and 4, when present, must be strings and replace them.
                DateFormatSymbols symbols = new DateFormatSymbols(formulaLocale);
                String amMarker = symbols.getAmPmStrings()[0]; // Initially set the AM Marker to it's default value
                String pmMarker = symbols.getAmPmStrings()[1]; // Initially set the PM Marker to it's default value

                if (argsLen >= 3)
                {
                    amMarker = ((StringValue)evaluatedArgs[2].getFormulaValue()).getString();
                }
                if (argsLen >= 4)
                {
                    pmMarker = ((StringValue)evaluatedArgs[3].getFormulaValue()).getString();
                }
                // As with dates, an empty format string gives no output and ends in the
                // BadTimeFormatString exception.
                if (formatString.length() > 0)
                {
                    FormatStringParser parser = new FormatStringParser();
                    formattedText = parser.formatTime(timeValue, formatString, amMarker, pmMarker);
                }
                if (formattedText != null)
                {
                    return StringValue.fromString(formattedText);
                }
                else
                {
                    throw new FormulaFunctionArgumentException("JRC00002569", "", FormulaResources.getFactory(),
                                                             "BadTimeFormatString", 1);
                }
            }
            else
            {
                FormattedFieldValue ffv;
                // Without a format string, the time is formatted with the locale's default time
                // properties.
                ffv  = FormattedFieldValue.create(timeValue, valueRef.getFormulaValueType().toValueType(), formulaFieldProperties, formulaLocale, false);
                return StringValue.fromString(ffv.getText());
            }

        }
        else if (valueRef.getFormulaValueType() == FormulaValueType.dateTime)
        {
            DateTimeValue dateTimeValue = (DateTimeValue)valueRef.getFormulaValue();
            String formattedText = null;
            // If a variation of the format string we support:
            //     formula writer def'd something (or everything)
            if(argsLen >= 2)
            {
                // Same layout as the time branch: format string, then optional AM and PM markers
                // at positions 3 and 4.
                String formatString = ((StringValue)evaluatedArgs[1].getFormulaValue()).getString();
                DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(formulaLocale);
                String amMarker = dateFormatSymbols.getAmPmStrings()[0]; // Initially set the AM Marker to it's default value
                String pmMarker = dateFormatSymbols.getAmPmStrings()[1]; // Initially set the PM Marker to it's default value

                if (argsLen >= 3)
                {
                    amMarker = ((StringValue)evaluatedArgs[2].getFormulaValue()).getString();
                }
                if (argsLen >= 4)
                {
                    pmMarker = ((StringValue)evaluatedArgs[3].getFormulaValue()).getString();
                }
                if (formatString.length() > 0)
                {
                    FormatStringParser parser = new FormatStringParser();
                    // The parser gets both date and time parts, together with the chosen markers.
                    formattedText = parser.formatDateTime(dateTimeValue, formatString, amMarker, pmMarker);
                }
                if (formattedText != null)
                {
                    return StringValue.fromString(formattedText);
                }
                else
                {
                    throw new FormulaFunctionArgumentException("JRC00002570", "", FormulaResources.getFactory(),
                                                             "BadDateTimeFormatString", 1);
                }
            }
            else
            {
                FormattedFieldValue ffv;
                // This default path uses the formula locale, as the date and time paths do.
                ffv = FormattedFieldValue.create(dateTimeValue, valueRef.getFormulaValueType().toValueType(), formulaFieldProperties, formulaLocale, false);
                return StringValue.fromString(ffv.getText());
            }
        }
        else   // should not get here, impossible
        {
            // Reached only for a value type not handled above. If execution continues past the
            // assert, the input value itself is returned.
            CrystalAssert.ASSERT(false);
        }

        // Only the final else branch falls through to this line; every other branch returns or
        // throws earlier.
        return valueRef.getFormulaValue();

    }
}
