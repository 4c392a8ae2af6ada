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

/**
 * Truncate and Fix function factory - exposes the Truncate and Fix functions
 * of Crystal, both basic and crystal forms.
 *
 */
class TruncateFixFunctionFactory implements FormulaFunctionFactory
{
    private static TruncateFixFunctionFactory INSTANCE = new TruncateFixFunctionFactory();

    private TruncateFixFunctionFactory() {}

    public static TruncateFixFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The signatures cover number and currency, each with and without a decimal-places argument.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.numX,
            CommonArguments.nPlaces
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.currX,
            CommonArguments.nPlaces
        }
    };

    //
    // Array of all functions in this class - this includes all of the
    // Truncate and Fix functions for crystal and basic syntax.
    //
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new TruncateFixFunction("Truncate", "truncate", ARGUMENTS[0], FormulaInfo.Syntax.crystalSyntax),     //1
        new TruncateFixFunction("Truncate", "truncate", ARGUMENTS[1], FormulaInfo.Syntax.crystalSyntax),     //2
        new TruncateFixFunction("Truncate", "truncate", ARGUMENTS[2], FormulaInfo.Syntax.crystalSyntax),     //3
        new TruncateFixFunction("Truncate", "truncate", ARGUMENTS[3], FormulaInfo.Syntax.crystalSyntax),     //4
        new TruncateFixFunction("Fix", "fix", ARGUMENTS[0], FormulaInfo.Syntax.basicSyntax),                 //1
        new TruncateFixFunction("Fix", "fix", ARGUMENTS[1], FormulaInfo.Syntax.basicSyntax),                 //2
        new TruncateFixFunction("Fix", "fix", ARGUMENTS[2], FormulaInfo.Syntax.basicSyntax),                 //3
        new TruncateFixFunction("Fix", "fix", ARGUMENTS[3], FormulaInfo.Syntax.basicSyntax)                  //4
    };

    /**
     * Common implementation of Truncate and Fix - this only differ in two ways:
     * factories to construct them differ because of different exposed names and different
     * syntax availability.
     * <p>Otherwise they are identical.
     */
    private static class TruncateFixFunction extends FormulaFunctionBase
    {
        public TruncateFixFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args, FormulaInfo.Syntax syntax)
        {
            super(name, identifier, args, false, syntax);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // throw an argument exception if the number of decimal places
            // is not an integer value.
            //
            if ( args.length == 2 )
            {
                // A fractional places value such as 2.5 is rejected. A missing value is left
                // unchecked until it is known.
                if (args[1].getFormulaValue() != null &&
                    !((NumberValue)args[1].getFormulaValue()).isIntegerValue()
                    )
                {
                    throw new FormulaFunctionArgumentException("JRC00002464","",FormulaResources.getResourcesFactory(), "InvalidNumberOfDecimalPlaces", 1);
                }
            }
            // The result type matches the first argument, so currency stays currency.
            return args[0].getFormulaValueType();     // return the value type of the first argument.
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            validate(args, environ);

            double n = ((NumericValue)(args[0].getFormulaValue())).getScaledDouble();     //values scaled to their inherent units

            // default behaviour when no number of decimal places given is to truncate/fix to a whole number
            int nDecimalPlaces = 0;

            if ( args.length == 2 )
            {
                // validate has already made sure this is an integral value, so getInt does not
                // lose a fractional part.
                nDecimalPlaces = ((NumberValue)args[1].getFormulaValue()).getInt();
            }

            FormulaValueType type = args[0].getFormulaValue().getFormulaValueType();
            boolean bReturnCurrencyValueType = (type == FormulaValueType.currency);

            // convert the argument to a truncated value - in total, i.e.
            // drop the decimal places, round towards zero
            // that is truncating 999.1193 to 0 decimal places will yield 999.0
            // also truncating -99.99 to 0 places will yield -99.0 .
            //
            double result = NumberUtil.truncateToScale(n, nDecimalPlaces);

            if (bReturnCurrencyValueType)
                return CurrencyValue.fromScaledDouble(result);
            else
                return NumberValue.fromScaledDouble(result);
        }
    }

//
// interface FunctionFactory
//

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return FUNCTIONS[id];
    }


    public int getNFunctionInstances()
    {
        return FUNCTIONS.length;
    }
}
