/*
 * Builds a singleton factory of twenty-one formula functions, each wrapping one argument's text in
 * a fixed opening and closing tag. A static block pairs each of seven argument sets with the data,
 * column and row tags. The engine reaches the functions by index through getNFunctionInstances and
 * getFunctionInstance. Each function reports a string result in validate, and in evaluate turns
 * its single argument into text before adding its tags.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.xcelsius;

import com.ibm.icu.text.DecimalFormat;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormatterCache;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Supplies ToXMLData, ToXMLColumn and ToXMLRow, which wrap a value's text in data, column or row
 * tags, as the com.dranetor engine's functions of those names do for a new report.
 */
public class ToXMLFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Filled once by the static block below; it must be assigned before that block runs, since
     * static initializers run in textual order.
     */
    private static List<ToXMLFunction> functions = new ArrayList<ToXMLFunction>();

    private static ToXMLFunctionFactory instance = new ToXMLFunctionFactory();

    private ToXMLFunctionFactory()
    {
    }

    public static ToXMLFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index i holds argument set i / 3 with tag kind i % 3 (0 data, 1 column, 2 row), so index
        // 4 is the column function taking a boolean; an index outside 0 to 20 makes the list
        // throw.
        return functions.get(i);
    }

    public int getNFunctionInstances()
    {
        return functions.size();
    }

    /** One argument set per accepted type; each gives the data, column and row function. */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = {
        {CommonArguments.strX},
        {CommonArguments.boolX},
        {CommonArguments.numX},
        {CommonArguments.currX},
        {CommonArguments.dateX},
        {CommonArguments.timeX},
        {CommonArguments.dateTimeX}
    };

    /**
     * Relies on argumentSets above being assigned already; seven sets times three tags gives
     * twenty-one entries, kept in set order.
     */
    static
    {
        for (int i = 0; i < argumentSets.length; i++)
        {
            functions.add(new ToXMLFunction("ToXMLData", "toxmldata", argumentSets[i], "<data>", "</data>"));
            functions.add(new ToXMLFunction("ToXMLColumn", "toxmlcolumn", argumentSets[i], "<column>", "</column>"));
            functions.add(new ToXMLFunction("ToXMLRow", "toxmlrow", argumentSets[i], "<row>", "</row>"));
        }
    }

    private static class ToXMLFunction extends FormulaFunctionBase
    {
        /**
         * Tag text placed around the converted value exactly as given, with nothing added between.
         */
        private final String prefix;
        private final String suffix;

        ToXMLFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments, String prefix, String suffix)
        {
            super(name, identifier, arguments);
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Every accepted argument type yields a string, so the arguments are not inspected.
            return FormulaValueType.string;
        }

        /**
         * A string as it is (no markup escaped), a number, currency, date or time as its number
         * (a date or time as its OLE date) with ten decimals and a dot, a boolean as True or False.
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Each function is defined with a single argument, so only index 0 is read.
            FormulaValue value = arguments[0].getFormulaValue();
            String text;
            if (value instanceof StringValue)
            {
                text = ((StringValue) value).getString();
            }
            else if (value instanceof BooleanValue)
            {
                text = ((BooleanValue) value).getBoolean() ? "True" : "False";
            }
            else
            {
                double number;
                if (value instanceof DateTimeValue)
                {
                    number = ((DateTimeValue) value).getOleDate();
                }
                else if (value instanceof DateValue)
                {
                    number = ((DateValue) value).getOleDate();
                }
                else if (value instanceof TimeValue)
                {
                    number = ((TimeValue) value).getOleDate();
                }
                else
                {
                    // Any value not matched above, such as a number or currency, is read through
                    // NumericValue.
                    number = ((NumericValue) value).getDouble();
                }
                // Locale.US keeps the decimal separator a dot whatever the user's locale; the
                // pattern is applied on every call because the formatter comes from a shared
                // cache.
                DecimalFormat format = FormatterCache.getDecimalFormat(Locale.US);
                format.applyPattern(".0000000000");
                // The pattern requires no integer digit and exactly ten decimals, so 1.5 becomes
                // 1.5000000000 and 0.25 becomes .2500000000.
                text = format.format(number);
            }
            // For ToXMLRow given the string abc, the result is <row>abc</row>.
            return StringValue.fromString(prefix + text + suffix);
        }
    }
}
