/*
 * Spells a numeric value out in words in the formula's locale by calling ToWordsUtil. After the
 * function validates its arguments, argument 0 is read as a double. Optional argument 1 sets the
 * number of decimal places, and argument 2 the style id, which defaults to 0. When no precision
 * argument is given, precision is the locale's default numeric decimal-place count, read from a
 * per-thread SystemPropertiesCache. A single shared instance is handed out by getInstance.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluators.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.string.ToWordsUtil;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.formulafunctions.string.ToWordsFunctionFactory;

import java.util.Locale;

public class ToWordsFunctionsEvaluator<T extends FormulaFunctionBase> implements FunctionEvaluator<ToWordsFunctionFactory.ToWordsFunctions> {
    private ToWordsFunctionsEvaluator()
    {

    }

    private static ToWordsFunctionsEvaluator instance = new ToWordsFunctionsEvaluator<>();

    public static ToWordsFunctionsEvaluator getInstance()
    {
        return instance;
    }

    // One SystemPropertiesCache per thread, reused across function invocations.
    private static ThreadLocal<SystemPropertiesCache> propertiesCache = new ThreadLocal<SystemPropertiesCache>(){
        @Override
        public SystemPropertiesCache initialValue() {
            return new SystemPropertiesCache();
        }
    };

    public FormulaValue evaluate(FormulaValueReference[] evaluatedArgs, FormulaEnvironment formulaEnv, ToWordsFunctionFactory.ToWordsFunctions function) throws FormulaFunctionCallException {
        function.validate(evaluatedArgs, formulaEnv);
        // Any numeric value type is accepted, and each is converted to a double before being
        // spelled out.
        double d = ((NumericValue)evaluatedArgs[0].getFormulaValue()).getDouble();

        int precision = 0;
        int styleId = 0;
        Locale formulaLocale = formulaEnv.getFormulaContext().getLocale();
        // optional args 1 and 2
        if(evaluatedArgs.length >= 2){
            // Argument 1 must hold a NumberValue. Its int value is passed to ToWordsUtil
            // unchanged.
            precision = ((NumberValue)evaluatedArgs[1].getFormulaValue()).getInt();
            // The style id is read only when there are exactly three arguments; otherwise it stays
            // 0.
            if (evaluatedArgs.length == 3)
            {
                styleId = ((NumberValue)evaluatedArgs[2].getFormulaValue()).getInt();
            }
        }
        else {
            // Uses the same per-thread cache pattern as the ToText evaluator, keyed by the number
            // value type and the formula locale.
            precision = propertiesCache.get().getFieldProperties(ValueType.number, formulaLocale).getNumericProperties().getDecimalPlaces();
        }

        String words = ToWordsUtil.toWords(formulaLocale, d, styleId, precision);
        // An empty result returns the shared StringValue.empty instead of wrapping a new empty
        // string.
        return (words.length() == 0) ? StringValue.empty : StringValue.fromString(words);
    }
}
