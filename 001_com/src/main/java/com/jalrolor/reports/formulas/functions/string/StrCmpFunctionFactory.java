/*
 * Implements the formula function StrCmp in two forms, two strings alone or with a third numeric
 * compare argument, both served by one function class. The factory exposes them by index through a
 * single shared instance. Validation records that the formula depends on string comparison and
 * requires any given compare value to be 0 or 1. Evaluation fetches a case-sensitive or
 * case-insensitive comparator from the formula service and returns the comparison of the two
 * strings as a number.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringComparisonMethod;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

/**
 * Implement StrCmp(s1, s2) and StrCmp(s1, s2, compare)
 */
class StrCmpFunctionFactory implements FormulaFunctionFactory
{
    // singleton instance
    private static StrCmpFunctionFactory instance = new StrCmpFunctionFactory();
    /**
     * Private so the only instance is the one returned by getInstance.
     */
    private StrCmpFunctionFactory() { }
    public static StrCmpFunctionFactory getInstance() { return instance; }

//  FormulaFunctionFactory implementation

    public FormulaFunctionDefinition getFunctionInstance(int i)
    { return functions[i]; }

    /**
     * Returns 2, so valid indexes for getFunctionInstance are 0 and 1.
     */
    public int getNFunctionInstances()
    { return functions.length; }

    // common data
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
        { CommonArguments.str1, CommonArguments.str2 },
        { CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare }
    };

    /**
     * Index 0 is the two-argument form and index 1 adds the compare argument, matching the order
     * of argumentDefinitions.
     */
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
        new StrCmpFunction(argumentDefinitions[0]),
        new StrCmpFunction(argumentDefinitions[1])
    };

    private static class StrCmpFunction extends FormulaFunctionBase
    {
        public StrCmpFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("StrCmp", "strcmp", args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            // Set before any check, so the dependency is recorded even when the compare value is
            // later rejected.
            formulaEnv.getFormulaInfo().dependsOnStringComparison(true); 

            // A null third value skips the check; the two-argument form never has one.
            if ((args.length == 3) && (args[2].getFormulaValue() != null))
            {
                int nIntVal = ((NumberValue)args[2].getFormulaValue()).getInt();
                // For example, a compare value of 2 fails here and raises BadCompareValue for
                // argument index 2.
                if (! ((nIntVal == 0) || (nIntVal == 1)))
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadCompareValue", 2);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            // Validation runs again at evaluation, so a compare value that was null during
            // validation is checked now.
            validate(args, formulaEnv);
            StringValue sValue1 = (StringValue)args[0].getFormulaValue();
            StringValue sValue2 = (StringValue)args[1].getFormulaValue();
            boolean caseInsensitive = false;
            if (args.length == 3)
            {
                // A compare value of 1 selects case-insensitive comparison; 0, or the two-argument
                // form, keeps it case-sensitive.
                caseInsensitive = ((NumberValue)args[2].getFormulaValue()).getInt() == 1;
            }

            Comparator c;
            if (caseInsensitive)
            {
                c = formulaEnv.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseInsensitive);
            }
            else
            {
                c = formulaEnv.getFormulaService().getStringComparatorForMethod(StringComparisonMethod.caseSensitive);
            }
            // The comparator is passed to compareNullable with both string values, and its int
            // result is widened and returned as a NumberValue.
            return NumberValue.fromLong(FormulaValueUtil.compareNullable(sValue1, sValue2, c));
        }
    }
}
