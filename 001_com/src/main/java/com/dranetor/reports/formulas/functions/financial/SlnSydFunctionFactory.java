/*
 * Provides the SLN and SYD depreciation formula functions through one SlnSydFunction class that
 * branches on its identifier. SLN takes cost, salvage and life and returns (cost - salvage) /
 * life. SYD also takes a period and returns that period's sum-of-years'-digits share of cost -
 * salvage. Both read scaled doubles but return through fromDouble, because the scaling cancels in
 * each ratio. The factory is a stateless singleton holding the two instances.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

// implements the Sln and Syd functions
class SlnSydFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Private, so the static instance below is the only factory object.
     */
    private SlnSydFunctionFactory() {}

    static private final SlnSydFunctionFactory instance = new SlnSydFunctionFactory();

    public static SlnSydFunctionFactory getInstance() { return instance; }

    static private class SlnSydFunction extends FormulaFunctionBase
    {
        public SlnSydFunction(String p_displayName, String p_identifier, FormulaFunctionArgumentDefinition[] p_argumentInfo)
        {
            super(p_displayName, p_identifier, p_argumentInfo);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // SLN only rejects a zero life
            if (this.getIdentifier() == "sln")
            {
                // For SLN, only a life of exactly 0 is rejected, and a negative life passes. The
                // == on the identifier compares references. It matches because the instance was
                // built with the slnName constant, which is the same interned literal.
                if (args[2].getFormulaValue() != null && ((NumericValue)args[2].getFormulaValue()).getDouble() == 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002440", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange", 2);
                }
            }
            else
            {
                // SYD requires life > 0. Because of the else-if, the period checks run only when
                // life is null or positive.
                if (args[2].getFormulaValue() != null && ((NumberValue)args[2].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002441", "", FormulaResources.getResources(),
                                        "ArgumentOutOfRange", 2);
                }
                else if (args[3].getFormulaValue() != null)
                {
                    double period = ((NumberValue)args[3].getFormulaValue()).getDouble();
                    // The period must be positive and no greater than life. The comparison with
                    // life is skipped when life is null, and a period past life is reported
                    // against argument 2, the life.
                    if (period <= 0)
                        throw new FormulaFunctionArgumentException("JRC00002442", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 3);
                    else if (args[2].getFormulaValue() != null && period > ((NumberValue)args[2].getFormulaValue()).getDouble())
                        throw new FormulaFunctionArgumentException("JRC00002443", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            // Runs first, so a zero life throws before the division below.
            validate(args, fenv);

            double cost = ((NumericValue)args[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)args[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)args[2].getFormulaValue()).getScaledDouble();

            if (this.getIdentifier() == "sln")
            {
                // The scaling cancels here. Cost 1000, salvage 100 and life 5 are 100000, 10000
                // and 500 scaled, giving 90000 / 500 = 180, already the unscaled yearly amount.
                return NumberValue.fromDouble((cost - salvage)/life);
            }
            else
            {
                // Worked example with the same inputs and period 1 (scaled 100): 90000 / (500 *
                // 600) = 0.3, times (500 - 100 + 100) = 500 gives 150, times 2 gives 300. The
                // result is again unscaled.
                CrystalAssert.ASSERT(getIdentifier() == "syd");
                // life and period are scaled values, so one period counts as 100
                return NumberValue.fromDouble((cost - salvage)/(life*(life+100.0)) * (life-((NumberValue)args[3].getFormulaValue()).getScaledDouble()+100.0) * 2);
            }
        }
    }

    /**
     * Index 0 is SLN's three-argument list and index 1 is SYD's four-argument list.
     */
    static private final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life },
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period },
    };

    /**
     * These literals become the identifiers that validate and evaluate compare against with ==.
     */
    static private final String slnName = "sln";
    static private final String sydName = "syd";

    // Function instances are static - there is no state in them
    static private final FormulaFunctionDefinition[] functionInstances =
    {
        new SlnSydFunction("SLN", slnName, argumentDefinitions[0]),
        new SlnSydFunction("SYD", sydName, argumentDefinitions[1]),
    };

    /**
     * Returns index 0 (SLN) or 1 (SYD). Any other index throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nArgs) { return functionInstances[nArgs]; }

    /**
     * The number of function instances provided by this factory.
     *
     * @return The number of function instances
     */
    public int getNFunctionInstances() { return functionInstances.length; }

}
