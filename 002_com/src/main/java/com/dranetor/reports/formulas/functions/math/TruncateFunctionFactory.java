/*
 * Provides the Truncate and Fix formula functions, which pass a number or currency value and an
 * optional decimal-place count, defaulting to zero, to NumberUtil.truncateFractional. A static
 * table of four argument shapes (number, number with places, currency, currency with places) is
 * paired with two names, giving eight definitions. The Truncate definitions are for Crystal syntax
 * and the Fix definitions for Basic syntax. All eight share one TruncateFunction class. Its
 * validate checks the place count, and its evaluate validates again, truncates the scaled value
 * and rebuilds a value of the same kind as the first argument.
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
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class TruncateFunctionFactory
    implements FormulaFunctionFactory
{


    private TruncateFunctionFactory()
    {
    }

    public static TruncateFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int nInstance)
    {
        // Indices 0 to 3 are the Truncate overloads in argument-list order and 4 to 7 the Fix
        // overloads in the same order, so index 5 is Fix taking a number and a place count.
        return overloads[nInstance];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }

    private static TruncateFunctionFactory instance = new TruncateFunctionFactory();
    private static final FormulaFunctionArgumentDefinition argumentList[][] = {
        {
            CommonArguments.numX
        }, {
            CommonArguments.numX, CommonArguments.nPlaces
        }, {
            CommonArguments.currX
        }, {
            CommonArguments.currX, CommonArguments.nPlaces
        }
    };
    private static final FormulaFunctionDefinition overloads[] = {
        new TruncateFunction("Truncate", "truncate", argumentList[0], FormulaInfo.Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentList[1], FormulaInfo.Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentList[2], FormulaInfo.Syntax.crystalSyntax),
        new TruncateFunction("Truncate", "truncate", argumentList[3], FormulaInfo.Syntax.crystalSyntax), new TruncateFunction("Fix", "fix", argumentList[0], FormulaInfo.Syntax.basicSyntax), new TruncateFunction("Fix", "fix", argumentList[1], FormulaInfo.Syntax.basicSyntax), new TruncateFunction("Fix", "fix", argumentList[2], FormulaInfo.Syntax.basicSyntax), 
        new TruncateFunction("Fix", "fix", argumentList[3], FormulaInfo.Syntax.basicSyntax)
    };

    private static class TruncateFunction extends FormulaFunctionBase
    {

        public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            // Only the two-argument overloads carry a place count; a non-null value such as 2.5
            // throws an argument exception naming index 1, while 2 passes. The returned type is
            // the first argument's own type, so a currency call reports currency.
            if (args.length == 2 && args[1].getFormulaValue() != null && !((NumberValue)args[1].getFormulaValue()).isIntegerValue())
                throw new FormulaFunctionArgumentException("JRC00002464", "", FormulaResources.getFactory(), "InvalidNumberOfDecimalPlaces", 1);
            else
                return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            // Repeated here so a fractional place count is rejected before getInt reads it below.
            validate(args, scriptEnv);
            NumericValue numX = (NumericValue)args[0].getFormulaValue();
            // Read in scaled form so it can be rebuilt below with the matching fromScaledDouble
            // factory.
            double num = numX.getScaledDouble();
            int nPlaces = 0;
            // A one-argument call keeps nPlaces at 0, so Truncate(x) uses zero places.
            if (args.length == 2)
                nPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
            // The kind comes from the runtime value rather than the overload's declared argument,
            // and it decides which value class wraps the result.
            boolean isCurrency = args[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            double truncatedNum = NumberUtil.truncateFractional(num, nPlaces);
            if (isCurrency)
                return CurrencyValue.fromScaledDouble(truncatedNum);
            else
                return NumberValue.fromScaledDouble(truncatedNum);
        }

        public TruncateFunction(String name, String identifier, FormulaFunctionArgumentDefinition arguments[], FormulaInfo.Syntax innateSyntax)
        {
            super(name, identifier, arguments, false, innateSyntax);
        }
    }

}
