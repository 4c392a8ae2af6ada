/*
 * Provides eight definitions of one truncation function through a singleton factory that returns
 * them by index. Four are named Truncate for crystal syntax and four are named Fix for basic
 * syntax. Each set covers four argument shapes: number or currency, each with or without a places
 * count. validate rejects a non-integral places value and reports the first argument's type as the
 * result type. evaluate reruns validate, then reads the first argument's scaled double and the
 * places count, which defaults to 0. It passes both to NumberUtil.truncateToScale and wraps the
 * result as currency or number to match the input.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class TruncateFunctionFactory implements FormulaFunctionFactory
{
    private TruncateFunctionFactory()
    {
    }

    private static TruncateFunctionFactory instance = new TruncateFunctionFactory();

    public static TruncateFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Each row is one argument shape, and row k is used by both functionDefinitions[k] and
     * functionDefinitions[k + 4]. Reordering rows changes both the Truncate and the Fix overloads.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {CommonArguments.numX},
        {CommonArguments.numX, CommonArguments.nPlaces},
        {CommonArguments.currX},
        {CommonArguments.currX, CommonArguments.nPlaces}
    };

    /**
     * Entries i and i + 4 share an argument row, so they differ only in name, prefix and syntax.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new TruncateFunction("Truncate", "truncate", argumentDefinitions[0], Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentDefinitions[1], Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentDefinitions[2], Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentDefinitions[3], Syntax.crystalSyntax),
        // alias
        new TruncateFunction("Fix", "fix", argumentDefinitions[0], Syntax.basicSyntax),
        new TruncateFunction("Fix", "fix", argumentDefinitions[1], Syntax.basicSyntax),
        new TruncateFunction("Fix", "fix", argumentDefinitions[2], Syntax.basicSyntax),
        new TruncateFunction("Fix", "fix", argumentDefinitions[3], Syntax.basicSyntax)
    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // No range check is made: valid indices are 0 to 7, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class TruncateFunction extends FormulaFunctionBase
    {
        public TruncateFunction(String name, String prefix, FormulaFunctionArgumentDefinition[] args, Syntax s)
        {
            super(name, prefix, args, false, s);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] vals, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The check applies only to two-argument calls whose places value is non-null. For
            // example, 2.5 places raises the argument exception, while 2 passes.
            if ((vals.length == 2) && (vals[1].getFormulaValue() != null)
                && (((NumberValue) vals[1].getFormulaValue()).isIntegerValue() == false))
            {
                throw new FormulaFunctionArgumentException("JRC00002464", "", FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1);
            }
            // The result type mirrors the first argument, so a currency input declares currency
            // and a number input declares number.
            return vals[0].getFormulaValueType();
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] vals, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Repeating validate here makes evaluate reject a non-integral places count even when
            // it is called without a separate validation step.
            validate(vals, env);
            // Casting to NumericValue lets the number and currency overloads share this path.
            double x = ((NumericValue) vals[0].getFormulaValue()).getScaledDouble();
            // The one-argument forms fall back to 0 places. For example, Truncate(x) uses n = 0,
            // while Truncate(x, 2) uses n = 2.
            int n = 0;
            if (vals.length == 2)
            {
                n = ((NumberValue) (vals[1].getFormulaValue())).getInt();
            }
            // The output kind is taken from the runtime value's own type rather than from which
            // overload was matched.
            boolean isCurr = vals[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;

            double res;
            res = NumberUtil.truncateToScale(x, n);

            // Both branches rebuild from the scaled double, matching how x was read with
            // getScaledDouble.
            if (isCurr)
            {
                return CurrencyValue.fromScaledDouble(res);
            }
            else
            {
                return NumberValue.fromScaledDouble(res);
            }
        }
    }

}
