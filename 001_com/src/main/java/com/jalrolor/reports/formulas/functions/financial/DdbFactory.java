package com.jalrolor.reports.formulas.functions.financial;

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
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Factory for DDB, with and without the factor argument.
 */
class DdbFactory implements FormulaFunctionFactory
{
    
    private static DdbFactory ms_instance = new DdbFactory();
    
    /**
     * No public constructor - getInstance instead
     */
    private DdbFactory()
    {
    }
    
    /**
     * Get the one and only instance of this factory.
     */
    public static DdbFactory getInstance()
    {
        return ms_instance;
    }
    
    /**
     * Declared before ms_functions, which reads these rows during static initialisation.
     */
    private static final FormulaFunctionArgumentDefinition[][] ms_argumentSets  =
    {
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period },
        { CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.factor },
    };
    
    private static FormulaFunctionDefinition[] ms_functions =
    {
        new DdbFunction(ms_argumentSets[0]),
        new DdbFunction(ms_argumentSets[1]),
    };
    
    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return ms_functions[i];
    }
    
    /**
     * @see FormulaFunctionFactory#getNFunctionInstances
     */
    public int getNFunctionInstances()
    {
        return ms_functions.length;
    }
    
    private static class DdbFunction extends FormulaFunctionBase
    {
        
        public DdbFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("DDB", "ddb", arguments);
        }
        
        /**
         * Each argument is range-checked only when its value is known. goodCountArgs records
         * whether all four required ones are known, and the cross checks run only then. Cost and
         * salvage may be zero, but life, period and factor must be positive.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            boolean goodCountArgs = true;
            if (args[0].getFormulaValue() != null)
            {
                double cost = ((NumericValue) args[0].getFormulaValue()).getDouble();
                if (cost < 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 0);
                }
            }
            else
            {
                goodCountArgs = false;
            }
            double salvage;
            if (args[1].getFormulaValue() != null)
            {
                salvage = ((NumericValue) args[1].getFormulaValue()).getDouble();
                if (salvage < 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 1);
                }
            }
            else
            {
                goodCountArgs = false;
            }
            double life;
            if (args[2].getFormulaValue() != null)
            {
                life = ((NumberValue) args[2].getFormulaValue()).getDouble();
                if (life <= 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            else
            {
                goodCountArgs = false;
            }
            if (args[3].getFormulaValue() != null)
            {
                double per = ((NumberValue) args[3].getFormulaValue()).getDouble();
                if (per <= 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                }
            }
            else
            {
                goodCountArgs = false;
            }
            if (args.length == 5)
            {
                if (args[4].getFormulaValue() != null)
                {
                    double factor = ((NumberValue) args[4].getFormulaValue()).getDouble();
                    if (factor <= 0)
                    {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                    }
                }
            }
            // Values are read again here because the earlier locals are either scoped to their
            // blocks or possibly unassigned.
            if (goodCountArgs)
            {
                double cost = ((NumericValue) args[0].getFormulaValue()).getDouble();
                salvage = ((NumericValue) args[1].getFormulaValue()).getDouble();
                life = ((NumberValue) args[2].getFormulaValue()).getDouble();
                double per = ((NumberValue) args[3].getFormulaValue()).getDouble();
                // Both cross-argument failures are reported with index 5.
                if (per > life || cost < salvage)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 5);
                }
            }
            return FormulaValueType.number;
        }
        
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(args, env);
            double cost = ((NumericValue) args[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue) args[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue) args[2].getFormulaValue()).getScaledDouble();
            // The period is floored before the division by 100 below, so a read value of 350.7
            // becomes 3.5.
            double per = Math.floor(((NumberValue) args[3].getFormulaValue()).getScaledDouble());
            // The default factor is 200; a given factor is floored like the period.
            double factor = 200;
            if (args.length == 5)
            {
                factor = Math.floor(((NumberValue) args[4].getFormulaValue()).getScaledDouble());
            }
            double r;
            // Factor 200 and life 500 give a rate of 0.4.
            double rate = factor / life;
            per /= 100;
            double value = cost;
            // Later periods start from cost reduced by (1 - rate) per elapsed period: cost 1000,
            // rate 0.4 and period 3 give 360.
            if (per > 1)
            {
                if (rate < 1)
                {
                    value *= Math.pow((1 - rate), (per - 1));
                }
                else
                {
                    // With a rate of 1 or more, 1 - rate is zero or negative, so zero is returned
                    // without taking that power.
                    return NumberValue.zero;
                }
            }
            // Depreciation is value * rate, capped so the book value never drops below salvage,
            // and never below 0. With value 360, salvage 100 and rate 0.4, 144 is under the cap of
            // 260, so the result is 144.
            double maxSalvage = value - salvage;
            double maxDepreciation = value * rate;
            if (maxSalvage > maxDepreciation)
            {
                r = maxDepreciation;
            }
            else if (maxSalvage >= 0)
            {
                r = maxSalvage;
            }
            else
            {
                r = 0;
            }
            return NumberValue.fromScaledDouble(r);
        }
    }
}
