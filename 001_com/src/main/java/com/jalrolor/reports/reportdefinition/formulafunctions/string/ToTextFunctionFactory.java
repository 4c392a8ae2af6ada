/*
 * Provides the formula functions that turn a value into text, registered under two names with the
 * same 28 argument signatures, and formats the first argument according to its type. The static
 * block builds one ToTextFunction per signature, first for ToText and then for CStr, so
 * getFunctionInstance indexes 0 to 27 reach ToText and 28 to 55 reach CStr. At evaluation, strings
 * pass through unchanged, while booleans and single-argument numbers use default field properties
 * from a per-thread cache. Numbers with extra arguments get a FieldProperties built from those
 * arguments. Dates and times either use a format string through FormatStringParser or fall back to
 * the cached defaults.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.string;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.RoundingType;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormatStringParser;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.NumericFieldProperties;
import com.jalrolor.reports.reportdefinition.SystemFieldProperties;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Function factory for Totext, Cstr functions
 *
 */
public class ToTextFunctionFactory implements FormulaFunctionFactory {

    // ================= Public interface ===========================
    public static ToTextFunctionFactory getInstance() {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int functionNum) {
        // Casts the ArrayList element back to the function type; an index outside 0 to 55 makes
        // the ArrayList throw IndexOutOfBoundsException.
        return (ToTextFunction)functionInstances.get(functionNum);
    }

    /**
     * Number of Function instances the factory provides.
     *
     * @return Number of Function instances the factory provides
     */
    public int getNFunctionInstances() {
        // Equals twice the number of signature rows, 56, since the static block adds one instance
        // per row for each of the two names.
        return functionInstances.size();
    }

    // =====================  Implementation ========================

    private ToTextFunctionFactory() {
    } // ToTextFunctionFactory
    /**
     * Filled by the static block below; static initializers run in textual order, so this list
     * exists before that block adds to it.
     */
    private static ArrayList functionInstances = new ArrayList();
    private static ToTextFunctionFactory INSTANCE = new ToTextFunctionFactory();
    /**
     * Gives each thread its own FieldPropertiesCache, so the unsynchronized HashMap inside is only
     * ever filled and read by the thread that owns it.
     */
    private static ThreadLocal cache = new ThreadLocal() {
        public Object initialValue() {
            return new FieldPropertiesCache();
        }
    };
    /**
     * Each row is one overload, and evaluate tells them apart by the first argument's type and the
     * argument count. For numbers and currency, a numeric second argument means decimal places,
     * followed by thousands and decimal separators. A string second argument means a format
     * string, followed by decimal places, thousands and decimal separators.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        { CommonArguments.strX },
        { CommonArguments.boolX },
        { CommonArguments.numX },
        { CommonArguments.numX, CommonArguments.numY },
        { CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ },
        { CommonArguments.numX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW },
        { CommonArguments.currX },
        { CommonArguments.currX, CommonArguments.numY },
        { CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ },
        { CommonArguments.currX, CommonArguments.numY, CommonArguments.strZ, CommonArguments.strW },
        { CommonArguments.numX, CommonArguments.strY },
        { CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ },
        { CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW },
        { CommonArguments.numX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ },
        { CommonArguments.currX, CommonArguments.strY },
        { CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ },
        { CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW },
        { CommonArguments.currX, CommonArguments.strY, CommonArguments.numZ, CommonArguments.strW, CommonArguments.strQ },
        { CommonArguments.dateX },
        { CommonArguments.dateX, CommonArguments.strY },
        { CommonArguments.timeX },
        { CommonArguments.timeX, CommonArguments.strY },
        { CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ },
        { CommonArguments.timeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW },
        { CommonArguments.dateTimeX },
        { CommonArguments.dateTimeX, CommonArguments.strY },
        { CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ },
        { CommonArguments.dateTimeX, CommonArguments.strY, CommonArguments.strZ, CommonArguments.strW },
    };

    static {
        int i;
        // Runs after argumentDefinitions is set because it appears later in the class; the ToText
        // instances take list slots 0 to 27.
        for (i = 0; i < argumentDefinitions.length; i++) {
            functionInstances.add(new ToTextFunction("ToText", "totext", argumentDefinitions[i]));
        }
        // The CStr instances repeat the same signatures in slots 28 to 55, so both names behave
        // identically.
        for (i = 0; i < argumentDefinitions.length; i++) {
            functionInstances.add(new ToTextFunction("CStr", "cstr", argumentDefinitions[i]));
        }
    }

    /**
     * All instances share the same evaluate logic and choose their behaviour from the argument
     * types and count at run time, not from the signature they were built with.
     */
    private static class ToTextFunction extends FormulaFunctionBase {

        public ToTextFunction(String funcname, String alias, FormulaFunctionArgumentDefinition[] argumentDefs) {
            super(funcname, alias, argumentDefs);
        }

        /**
         * Lets null values reach evaluate, where the date, time and datetime branches turn a null
         * value given without a format argument into an empty string.
         */
        public boolean allowNullArguments() {
            return true;
        }

        /**
         * Declares a string result for every signature, so bad decimal counts or format strings
         * surface as errors only at evaluation, not at validation.
         */
        public FormulaValueType validate(
            FormulaValueReference[] arguments,
            FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
            // Arguments are checked in evaluate()
            return FormulaValueType.string;
        }

        public FormulaValue evaluate( FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            
            // Default field properties are built once per value type per thread and then reused
            // across calls.
            FieldPropertiesCache fieldPropertiesCache = (FieldPropertiesCache)cache.get();

            int argslength = arguments.length; // number of arguments passed to the function
            CrystalAssert.assertTrue(argslength >= 1);
            FormulaValueReference xArg = arguments[0];

            // A string argument is returned as the same value object, with no formatting and with
            // any further arguments ignored.
            if (xArg.getFormulaValueType() == FormulaValueType.string) {
                return xArg.getFormulaValue();
            }
            // These defaults come from the JVM default locale through the cache, while the client
            // locale read next is what FormattedFieldValue uses for the output.
            FieldProperties fieldProperties = fieldPropertiesCache.getFieldProperties(xArg.getFormulaValueType().toValueType());
            Locale locale = formulaEnvironment.getFormulaClient().getLocale();
            String str = null;
            // The boolean signature takes only the value, so it is rendered with the cached
            // defaults.
            if (xArg.getFormulaValueType() == FormulaValueType.bool) {
                str = FormattedFieldValue.create( xArg.getFormulaValue(), xArg.getFormulaValueType().toValueType(), fieldProperties, locale, false).getText();
                return StringValue.fromString(str);
            } else if (xArg.getFormulaValueType().isNumeric()) {
                boolean isCurrency = false;
                FormattedFieldValue ffv;
                // With only the value, the cached numeric or currency defaults decide the
                // separators, decimal places and rounding.
                if (argslength == 1) {
                    // default formatting
                    ffv = FormattedFieldValue.create( xArg.getFormulaValue(), xArg.getFormulaValueType().toValueType(), fieldProperties, locale, false);
                    str = ffv.getText();
                } else {
                    FormulaValue formulaVal = arguments[1].getFormulaValue();
                    // argsprocessed is the count of arguments consumed plus one, so
                    // arguments[argsprocessed - 1] is always the next unread argument; it starts
                    // at 2 because argument 1 is examined next.
                    int argsprocessed = 2;
                    boolean haveFormatString = false;
                    String formatString = null;
                    // The currency test looks at the runtime value class. It selects whether the
                    // currency or the numeric format supplies the starting symbols, decimal places
                    // and rounding, and which of the two formats is replaced below.
                    if (xArg.getFormulaValue() instanceof CurrencyValue) {
                        isCurrency = true;
                    }
                    String thousStr;
                    String decStr;
                    RoundingType rt;
                    int ndecs;
                    if(isCurrency){
                        thousStr = fieldProperties.getCurrencyFormat().getThousandSymbol();
                        decStr = fieldProperties.getCurrencyFormat().getDecimalSymbol();
                        rt = fieldProperties.getCurrencyFormat().getRoundingType();
                        ndecs = fieldProperties.getCurrencyFormat().getDecimalPlaces();
                    }else{
                        thousStr = fieldProperties.getNumericFormat().getThousandSymbol();
                        decStr = fieldProperties.getNumericFormat().getDecimalSymbol();
                        rt = fieldProperties.getNumericFormat().getRoundingType();
                        ndecs = fieldProperties.getNumericFormat().getDecimalPlaces();
                    }
                    // locale defined separators, replaced by explicit separator arguments
                    String defaultThousStr = thousStr;
                    String defaultDecStr = decStr;
                    // a string second argument is a format string
                    if (formulaVal.getFormulaValueType() == FormulaValueType.string) {
                        formatString = ((StringValue) formulaVal).getString();
                        haveFormatString = true;
                        thousStr = "";
                        decStr = ".";
                        argsprocessed++;
                    }
                    // Example: ToText(x, 2) has two arguments and argsprocessed is 2, so
                    // arguments[1] gives 2 decimal places. ToText(x, "0.00", 3) reads the places
                    // from arguments[2] instead. A negative count raises
                    // InvalidNumberOfDecimalPlaces naming that argument's array index.
                    if (argsprocessed <= argslength) {
                        ndecs = ((NumberValue) arguments[argsprocessed - 1].getFormulaValue()).getInt();
                        if (ndecs < 0) {
                            throw new FormulaFunctionArgumentException(
                                FormulaResources.getResources(),
                                "InvalidNumberOfDecimalPlaces",
                                argsprocessed - 1);
                        }
                        // An explicit decimal count replaces the format's own rounding type with
                        // RoundingType.toTenBillionth for the rendering below.
                        rt = RoundingType.toTenBillionth;
                        argsprocessed++;
                    }
                    // The next argument is the thousands separator. A string value always updates
                    // defaultThousStr, but it reaches the rendering only when there is no format
                    // string; otherwise it goes to the format-string step.
                    if (argsprocessed <= argslength) {
                        formulaVal = arguments[argsprocessed - 1].getFormulaValue();
                        if (formulaVal.getFormulaValueType() == FormulaValueType.string) {
                            defaultThousStr = ((StringValue) formulaVal).getString();
                        }
                        if (!haveFormatString) {
                            thousStr = defaultThousStr;
                        }
                        argsprocessed++;
                    }
                    // The decimal separator follows the same rule, read from the argument after
                    // the thousands separator.
                    if (argsprocessed <= argslength) {
                        formulaVal = arguments[argsprocessed - 1].getFormulaValue();
                        if (formulaVal.getFormulaValueType() == FormulaValueType.string) {
                            defaultDecStr = ((StringValue) formulaVal).getString();
                        }
                        if (!haveFormatString) {
                            decStr = defaultDecStr;
                        }
                        argsprocessed++;
                    }
                    // Builds number properties from the chosen base format, using the resolved
                    // separators, decimal count and rounding.
                    NumericFieldProperties nfp = new NumericFieldProperties(  isCurrency ? fieldProperties.getCurrencyFormat() : fieldProperties.getNumericFormat(), thousStr, decStr, ndecs, rt);
                    // Copies the cached properties but swaps in the new ones for either the
                    // currency or the numeric format, matching isCurrency; the cached object
                    // itself is not modified here.
                    FieldProperties localFP = new FieldProperties(fieldProperties.isSuppressIfDuplicate(),
                                                                  false,
                                                                  isCurrency ? fieldProperties.getNumericFormat():nfp,
                                                                  isCurrency ? nfp : fieldProperties.getCurrencyFormat(),
                                                                  fieldProperties.getBooleanFormat(),
                                                                  fieldProperties.getDateFormat(),
                                                                  fieldProperties.getTimeFormat(),
                                                                  fieldProperties.getDateTimeFormat(),
                                                                  fieldProperties.getStringFormat());
                    ffv = FormattedFieldValue.create(xArg.getFormulaValue(),
                                                xArg.getFormulaValueType().toValueType(),
                                                localFP, locale, false);

                    str = ffv.getText();

                    // formatNumber reshapes the plain rendering using the format string and the
                    // resolved separators. A null result raises BadNumberFormatString for argument
                    // 1.
                    if (haveFormatString) {
                        str = FormatStringParser.formatNumber( formatString, 
                                                    defaultThousStr, 
                                                    defaultDecStr, str);
                        if (str == null) {
                            throw new FormulaFunctionArgumentException(
                                FormulaResources.getResources(),
                                "BadNumberFormatString",
                                1);
                        }
                    }
                }
                // Both the default path and the argument path wrap the text in the outer and inner
                // left and right parts the formatted value reports. In the format-string path str
                // has been replaced, but these parts still come from the plain rendering.
                return StringValue.fromString(ffv.getOuterLeft() + ffv.getInnerLeft() + str + ffv.getInnerRight() + ffv.getOuterRight());
            } else if (xArg.getFormulaValueType() == FormulaValueType.date) {
                DateValue dateVal = (DateValue) xArg.getFormulaValue();
                if (argslength >= 2) {
                    String formatstring = ((StringValue)arguments[1].getFormulaValue()).getString();
                    // An empty format string leaves str null, so it fails with BadDateFormatString
                    // just as a format string the parser rejects does.
                    if (formatstring.length() > 0) {
                        FormatStringParser fsp = new FormatStringParser();
                        str = fsp.formatDate( dateVal, formatstring);
                    }
                    if (str == null) {
                        throw new FormulaFunctionArgumentException(
                            FormulaResources.getResources(),
                            "BadDateFormatString",
                            1);
                    }
                } else {
                    // A null date given without a format argument becomes an empty string instead
                    // of reaching the formatter.
                    if(dateVal!=null){
                        FormattedFieldValue ffv = FormattedFieldValue.create(dateVal, dateVal.getValueType(), fieldProperties, locale, false);
                        str = ffv.getText();
                    }else{
                        str ="";
                    }
                }
                return StringValue.fromString(str);
                
            } else if (xArg.getFormulaValueType() == FormulaValueType.time) {
                TimeValue timeVal = (TimeValue) xArg.getFormulaValue();
                if (argslength >= 2) {
                    String formatstring = ((StringValue)arguments[1].getFormulaValue()).getString();
                    String amStr, pmStr;
                    // AM and PM default to the ICU symbols for the client locale; a third and a
                    // fourth argument, when given, replace them.
                    DateFormatSymbols dateSymbols = new DateFormatSymbols(locale);
                    String[] ampmstrings = dateSymbols.getAmPmStrings();
                    amStr = ampmstrings[0];
                    pmStr = ampmstrings[1];
                    if (argslength >= 3) {
                        amStr = ((StringValue)arguments[2].getFormulaValue()).getString();
                    }
                    if (argslength >= 4) {
                        pmStr = ((StringValue)arguments[3].getFormulaValue()).getString();
                    }
                    // As for dates, an empty format string leaves str null and is reported as
                    // BadTimeFormatString.
                    if (formatstring.length() > 0) {
                        FormatStringParser fsp = new FormatStringParser();
                        str = fsp.formatTime( timeVal, formatstring, amStr, pmStr);
                    }
                    if (str == null) {
                        throw new FormulaFunctionArgumentException(
                            FormulaResources.getResources(),
                            "BadTimeFormatString",
                            1);
                    }
                } else {
                    // A null time given without a format argument becomes an empty string.
                    if(timeVal!=null){
                        FormattedFieldValue ffv = FormattedFieldValue.create(timeVal, timeVal.getValueType(), fieldProperties, locale, false);
                        str = ffv.getText();
                    }else{
                        str = "";
                    }
                }
                return StringValue.fromString(str);
            } else if (xArg.getFormulaValueType() == FormulaValueType.dateTime) {
                DateTimeValue dateTimeVal = (DateTimeValue) xArg.getFormulaValue();
                if (argslength >= 2) {
                    String formatstring = ((StringValue)arguments[1].getFormulaValue()).getString();
                    String amStr, pmStr;
                    DateFormatSymbols dateSymbols = new DateFormatSymbols(locale);
                    String[] ampmstrings = dateSymbols.getAmPmStrings();
                    amStr = ampmstrings[0];
                    pmStr = ampmstrings[1];
                    if (argslength >= 3) {
                        amStr = ((StringValue)arguments[2].getFormulaValue()).getString();
                    }
                    if (argslength >= 4) {
                        pmStr = ((StringValue)arguments[3].getFormulaValue()).getString();
                    }
                    // Same rule as for times: an empty or rejected format string leaves str null
                    // and raises BadDateTimeFormatString.
                    if (formatstring.length() > 0) {
                        FormatStringParser fsp = new FormatStringParser();
                        str = fsp.formatDateTime( dateTimeVal, formatstring, amStr, pmStr);
                    }
                    if (str == null) {
                        throw new FormulaFunctionArgumentException(
                            FormulaResources.getResources(),
                            "BadDateTimeFormatString",
                            1);
                    }
                } else {
                    if(dateTimeVal!=null){
                        FormattedFieldValue ffv = FormattedFieldValue.create(dateTimeVal, dateTimeVal.getValueType(), fieldProperties, locale, false);
                        str = ffv.getText();
                    }else{
                        str ="";
                    }
                }
                return StringValue.fromString(str);
            } else {
                // Cant really get here
                CrystalAssert.assertTrue(false);
                // The assertion marks this branch as unexpected; if it does not stop execution,
                // the value is returned unconverted.
                return xArg.getFormulaValue();
            }
        }
    };
    
    /**
     * Per-thread map from ValueType to default FieldProperties, filled lazily on the first request
     * for each type.
     */
    private static class FieldPropertiesCache{
        private HashMap propertiesByType;

        FieldPropertiesCache(){
            propertiesByType= new HashMap();
        }
        
        FieldProperties getFieldProperties(ValueType valueType){

            FieldProperties fieldProperties = (FieldProperties) propertiesByType.get(valueType);
            //default field properties for report global locale
            if(fieldProperties==null){
                // Built by SystemFieldProperties for Locale.getDefault() at the first request in a
                // thread. Later calls in that thread reuse this result even if the default locale
                // changes, and the client locale plays no part.
                fieldProperties = SystemFieldProperties.getFieldProperties( Locale.getDefault(), valueType, new FieldProperties());
                propertiesByType.put(valueType, fieldProperties);
            }
            
            return fieldProperties;
        }
    };

}
