/*
 * Provides Truncate for crystal syntax and Fix for basic syntax, each in four overloads: number or
 * currency input, with or without a decimal-place count. A singleton factory exposes eight
 * TruncationFunction definitions by ordinal from a fixed array. On each call, evaluate first
 * repeats validation. It then reads the first argument's scaled double and truncates it with
 * NumberUtil.truncateToScale. Finally it rewraps the result as currency or number to match the
 * input's runtime type.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TruncationFunctionFactory implements FormulaFunctionFactory
{
    private TruncationFunctionFactory()
    {
    }

    private static TruncationFunctionFactory instance = new TruncationFunctionFactory();
    public static TruncationFunctionFactory getInstance() { return instance; }

    private static class TruncationFunction extends FormulaFunctionBase
    {
        public TruncationFunction(String name, String basicSyntaxName, FormulaFunctionArgumentDefinition[] arguments, FormulaInfo.Syntax syntax)
        {
            // Instances differ only in name, argument list and syntax, and the boolean passed to
            // the base constructor is false for all eight.
            super(name, basicSyntaxName, arguments, false, syntax);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // If arguments.length == 2, the nPlaces argument must be an int.
            if (arguments.length == 2 && arguments[1].getFormulaValue() != null)
            {
                // A null second value skips this check. A non-integer such as 2.5 raises
                // InvalidNumberOfDecimalPlaces, reported against argument index 1.
                if (!((NumberValue) arguments[1].getFormulaValue()).isIntegerValue())
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "InvalidNumberOfDecimalPlaces", 1);
            }
            // The result type echoes the first argument, so currency in means currency out.
            return arguments[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Validation runs again here so that a non-integer nPlaces is rejected before getInt
            // converts it.
            validate(arguments, env);

            NumericValue number = (NumericValue) arguments[0].getFormulaValue();
            // The value is read with getScaledDouble, and the result is rebuilt with the matching
            // fromScaledDouble, so both ends use the same scale.
            double theNumber = number.getScaledDouble();
            // The one-argument overloads fall back to zero places; for example, Truncate(3.79)
            // uses 0, while Truncate(3.79, 1) uses 1.
            int nPlaces = 0;
            if (arguments.length == 2)
                nPlaces = ((NumberValue) arguments[1].getFormulaValue()).getInt();

            // The wrapper is chosen from the runtime value's type, not from which overload was
            // matched.
            boolean monetary = (arguments[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency);

            double scaledResult = NumberUtil.truncateToScale(theNumber, nPlaces);

            return ( monetary ) ? (NumericValue) CurrencyValue.fromScaledDouble(scaledResult) : (NumericValue) NumberValue.fromScaledDouble(scaledResult);
        }
    }

    /**
     * Row order matters, because truncateFunctions picks these rows by position 0 to 3.
     */
    private final static FormulaFunctionArgumentDefinition [][] TruncateArguments =
    {
        // Truncate(number x)
        { CommonArguments.numX },
        // Truncate(number x, number nPlaces)
        { CommonArguments.numX, CommonArguments.nPlaces },
        // Truncate(currency x)
        { CommonArguments.currX },
        // Truncate(currency x, number nPlaces)
        { CommonArguments.currX, CommonArguments.nPlaces },
    };

    /**
     * Ordinals 0 to 3 are Truncate and ordinals 4 to 7 are Fix, and each group follows the row
     * order of TruncateArguments.
     */
    private final static FormulaFunctionDefinition [] truncateFunctions =
    {
        new TruncationFunction("Truncate", "truncate", TruncateArguments[0], FormulaInfo.Syntax.crystalSyntax),
        new TruncationFunction("Truncate", "truncate", TruncateArguments[1], FormulaInfo.Syntax.crystalSyntax),
        new TruncationFunction("Truncate", "truncate", TruncateArguments[2], FormulaInfo.Syntax.crystalSyntax),
        new TruncationFunction("Truncate", "truncate", TruncateArguments[3], FormulaInfo.Syntax.crystalSyntax),
        new TruncationFunction("Fix", "fix", TruncateArguments[0], FormulaInfo.Syntax.basicSyntax),
        new TruncationFunction("Fix", "fix", TruncateArguments[1], FormulaInfo.Syntax.basicSyntax),
        new TruncationFunction("Fix", "fix", TruncateArguments[2], FormulaInfo.Syntax.basicSyntax),
        new TruncationFunction("Fix", "fix", TruncateArguments[3], FormulaInfo.Syntax.basicSyntax),
    };

    public FormulaFunctionDefinition getFunctionInstance(int ordinal)
    {
        // There is no bounds check, so an ordinal outside 0 to getNFunctionInstances() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return truncateFunctions[ordinal];
    }
    
    /**
     * The count is taken from the array length, so adding or removing a definition above changes
     * it with no other edit.
     */
    public int getNFunctionInstances() { return truncateFunctions.length; }

    
}
