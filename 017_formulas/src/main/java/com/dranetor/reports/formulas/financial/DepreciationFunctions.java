/*
 * Supplies the SLN and SYD depreciation formulas through one shared provider instance, whose
 * getFunction index picks an entry of FUNCTIONS. Both entries are the same DepreciationFunction
 * class, told apart by identifier. validate rejects out-of-range life and period values. evaluate
 * reruns validate, reads every argument as a scaled double and computes the charge. SLN takes
 * cost, salvage and life, and SYD adds a period.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DepreciationFunctions implements FormulaFunctionProvider
{

    // singleton idiom...
    private static DepreciationFunctions INSTANCE = new DepreciationFunctions();

    /**
     * Row 0 is the three-argument list used by SLN and row 1 the four-argument list used by SYD.
     * The PERIOD entry sits at index 3, which validate and evaluate read directly.
     */
    private final static FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFS =
    {
        { FormulaFunctionArguments.COST, FormulaFunctionArguments.SALVAGE, FormulaFunctionArguments.LIFE },
        { FormulaFunctionArguments.COST, FormulaFunctionArguments.SALVAGE, FormulaFunctionArguments.LIFE, FormulaFunctionArguments.PERIOD }
    };

    // 1st slot in array...
    private final static String SLN_ID = "sln";
    // 2nd slot in array...
    private final static String SYD_ID = "syd";

    // in the order described above in ARGUMENT_DEFS array...
    private static FormulaFunctionDefinition[] FUNCTIONS =
    {
        new DepreciationFunction("SLN", SLN_ID,  ARGUMENT_DEFS[0] ),
        new DepreciationFunction("SYD", SYD_ID,  ARGUMENT_DEFS[1] )
    };

    private DepreciationFunctions() { }

    public static DepreciationFunctions getInstance()
    {
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunction(int)
     */
    public FormulaFunctionDefinition getFunction(int functionIndex)
    {
        // Index 0 is SLN and 1 is SYD; an index outside 0 to getFunctionCount() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return FUNCTIONS[functionIndex];
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunctionCount()
     */
    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }



    private static class DepreciationFunction extends BaseFormulaFunction
    {

        public DepreciationFunction(String name, String identifier,
            FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Identifiers are compared by reference, which matches because each function holds the
            // SLN_ID or SYD_ID constant passed to its constructor. For SLN only a life of exactly
            // zero is rejected.
            if (this.getIdentifier() == SLN_ID)
            {
                if (argumentValues[2].getFormulaValue() != null && ((NumericValue)argumentValues[2].getFormulaValue()).getDouble() == 0.0)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            else
            {
                // SYD needs a positive life, a positive period and a period no greater than the
                // life. For example, life 5 with period 6 fails with index 2, which points at the
                // life. Each check is skipped while its value is null.
                if (argumentValues[2].getFormulaValue() != null && ((NumberValue)argumentValues[2].getFormulaValue()).getDouble() <= 0.0)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                }
                if (argumentValues[3].getFormulaValue() != null)
                {
                    double p = ((NumberValue)argumentValues[3].getFormulaValue()).getDouble();
                    if (p <= 0.0)
                    {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
                    }
                    if (argumentValues[2].getFormulaValue() != null && p > ((NumberValue)argumentValues[2].getFormulaValue()).getDouble())
                    {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Repeats the range checks so the division below never sees a zero life; after this
            // call every argument is read without a null check.
            validate(arguments, environment);
            // scaled values, so one whole unit is 100.0
            double cost = ((NumericValue)arguments[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)arguments[1].getFormulaValue()).getScaledDouble();
            double useful = ((NumberValue)arguments[2].getFormulaValue()).getScaledDouble();
            double period;
            // The literal matches the SLN_ID constant by reference, since identical string
            // literals share one interned instance.
            if (this.getIdentifier() == "sln")
            {
                // The scale cancels in the ratio: cost 1000, salvage 100 and life 5 become 100000,
                // 10000 and 500, giving 90000 / 500 = 180, the same as 900 / 5.
                return NumberValue.fromDouble((cost - salvage) / useful);
            }
            else
            {
                Assertions.check(this.getIdentifier() == SYD_ID);
                period = ((NumberValue)arguments[3].getFormulaValue()).getScaledDouble();
                // This is the sum-of-years formula, with 100.0 standing for one unit. Cost 1000,
                // salvage 100, life 5 and period 1 give 90000 / (500 * 600) * 500 * 2 = 300,
                // matching 900 * 5 * 2 / 30 unscaled.
                return NumberValue.fromDouble((cost - salvage) / (useful * (useful + 100.0)) * (useful - period + 100.0) * 2.0);
            }
        }

    }

}
