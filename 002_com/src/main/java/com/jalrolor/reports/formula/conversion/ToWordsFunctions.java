/*
 * Provides ToWords, which spells a number out in words for the client locale through
 * NumberToWords.convert. Three signatures take the number alone, the number with a decimal count,
 * or the number with a decimal count and a form type; one ToWordsFunction class serves all three.
 * getResultType checks the ranges of the optional arguments, and evaluate reruns it before
 * converting. Without a decimal count, the count comes from the JVM default locale's number
 * format, held in a per-thread cache.
 */
package com.jalrolor.reports.formula.conversion;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.LocaleFormatter;
import com.jalrolor.reports.formulaengine.EvaluationContext;
import com.jalrolor.reports.formulaengine.FormulaFunction;
import com.jalrolor.reports.formulaengine.FormulaParameter;
import com.jalrolor.reports.formulaengine.FormulaResources;
import com.jalrolor.reports.formulaengine.FunctionArgument;
import com.jalrolor.reports.formulaengine.FunctionBase;
import com.jalrolor.reports.formulaengine.ParameterType2;
import com.jalrolor.reports.formulaengine.ReportException;
import com.jalrolor.reports.formulaengine.SummaryArgumentException;
import com.jalrolor.reports.formulaengine.builtin.FunctionLibrary;
import com.jalrolor.reports.formulaengine.builtin.ParameterDefinition;
import com.jalrolor.reports.formulaengine.builtin.words.NumberToWords;

import java.util.HashMap;
import java.util.Locale;

public class ToWordsFunctions implements FunctionLibrary
{

    private static ToWordsFunctions instance = new ToWordsFunctions();

    public static ToWordsFunctions getInstance()
    {
        return instance;
    }

    private ToWordsFunctions()
    {
    }

    public FormulaFunction getFunction(int index)
    {
        return functions[index];
    }
    
    public int getFunctionCount()
    {
        return functions.length;
    }

    //a per-thread cache of formatters
    private static ThreadLocal formatterCache = new ThreadLocal() {
        public Object initialValue()
        {
            return new FormatterCache2();
        }
    };
    
    private static class FormatterCache2
    {
        private HashMap formatters = new HashMap(); //maps value types to formatters
        
        
        /**
         * Creates the format for a value type once per thread with the JVM default locale and
         * reuses it on later calls.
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
    

    private static class ToWordsFunction extends FunctionBase
    {
        static final int MAX_DECIMAL_PLACES = 10;

        public ToWordsFunction(FormulaParameter[] params)
        {
            super("ToWords", "towords", params);
        }

        public FormulaValueType getResultType(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            // Marks the expression as non-constant on every type check, including the one evaluate
            // triggers.
            context.getEvaluationInfo().setNonConstant(true);

            // A decimal count outside 0 to 10 is rejected on argument index 1; for example, 11 or
            // -1 throws. A null value skips the check.
            if (args.length >= 2 && args[1].getValue() != null)
            {
                int decimalPlaces = ((NumberValue)args[1].getValue()).getInt();
                if (decimalPlaces > MAX_DECIMAL_PLACES || decimalPlaces < 0)
                {
                        throw new SummaryArgumentException(FormulaResources.getBundle(), "NDecimalPlacesOutofRange", 1);
                }
            }
                
            // The form type is read only when exactly three arguments are given and must be 0, 1
            // or 2; for example, 3 throws InvalidFormType on argument index 2.
            if (args.length == 3 && args[2].getValue() != null)
            {
                int formTypeArg = ((NumberValue)args[2].getValue()).getInt();
                if (formTypeArg > 2 || formTypeArg < 0)
                {
                        throw new SummaryArgumentException(FormulaResources.getBundle(), "InvalidFormType", 2);
                }
            }

            return FormulaValueType.string;
        }

        /**
         * Runs the argument checks again first, so a value outside the allowed ranges never
         * reaches NumberToWords.
         */
        public FormulaValue evaluate(FunctionArgument[] args, EvaluationContext context) throws ReportException
        {
            //check the args
            getResultType(args, context);

            int fractionalVal = 0;

            double doubleVal = ((NumericValue)args[0].getValue()).getDouble();
            
            int decimalPlaces;
            int formType= 0; //if not supplied, the form type is 0
            if (args.length >= 2)
            {
                decimalPlaces = ((NumberValue)args[1].getValue()).getInt();
                if (args.length == 3)
                {
                    // Without a third argument, the form type stays at 0.
                    formType = ((NumberValue)args[2].getValue()).getInt();
                }
            }
            else
            {
                // Without a decimal count, the decimal places of the default number format are
                // used, taken from the per-thread cache.
                decimalPlaces = ((FormatterCache2)formatterCache.get()).getFormatter(ValueType.number).getNumberFormat().getDecimalPlaces();
            }
            String result = NumberToWords.convert(context.getClient().getLocale(), doubleVal,
                                                        formType, decimalPlaces);
            // An empty conversion returns the shared empty string value instead of a new one.
            if (result.length() == 0)
                return StringValue.empty;
            return StringValue.fromString(result);
        }

    }

    /**
     * Declared only for the third signature; the other arguments reuse shared definitions.
     */
    static private final FormulaParameter formTypeArg = new ParameterDefinition("formtype", ParameterType2.NUMBER);
    private static final FormulaParameter[][] formArgs =
        {   { ParameterDefinition.NUMBER},
            { ParameterDefinition.NUMBER, ParameterDefinition.DECIMAL_PLACES },
            { ParameterDefinition.NUMBER, ParameterDefinition.DECIMAL_PLACES , formTypeArg}
        };


    /**
     * Index 0 takes one argument, index 1 two and index 2 three; getFunction returns them in that
     * order.
     */
    private static FormulaFunction[] functions =
    {   new ToWordsFunction(formArgs[0]),
        new ToWordsFunction(formArgs[1]),
        new ToWordsFunction(formArgs[2]),
    };
}
