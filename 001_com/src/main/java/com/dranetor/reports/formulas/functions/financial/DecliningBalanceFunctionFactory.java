package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.NumberUtil;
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

public class DecliningBalanceFunctionFactory implements FormulaFunctionFactory
{
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return functions[n];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public static DecliningBalanceFunctionFactory getInstance()
    {
        return instance;
    }

    private DecliningBalanceFunctionFactory()
    {
    }


    private static class DecliningBalanceFunction extends FormulaFunctionBase
    {
        public DecliningBalanceFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super(DecliningBalanceFunctionFactory.fn, DecliningBalanceFunctionFactory.id, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] formalValues,
                                         FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // check cost greater than or equals to 0
            if (formalValues[0].getFormulaValue() != null)
            {
                double cost = ((NumericValue)formalValues[0].getFormulaValue()).getDouble();
                if (cost < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002323", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 0);
                }
            }
            // Salvage greater than or equals to 0
            if (formalValues[1].getFormulaValue() != null)
            {
                double salvage = ((NumericValue)formalValues[1].getFormulaValue()).getDouble();
                if (salvage < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002324", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 1);
                }
            }
            // Life greater than zero
            if (formalValues[2].getFormulaValue() != null)
            {
                double lifetime = ((NumericValue)formalValues[2].getFormulaValue()).getDouble();
                if (lifetime <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002325", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 2);
                }
            }
            // Period greater than zero and within bounds
            if (formalValues[3].getFormulaValue() != null)
            {
                double period = ((NumberValue)formalValues[3].getFormulaValue()).getDouble();
                if (period <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002326", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 3);
                }

                // check period is in bound
                double lifetime = 0;
                double month = 12;
                if (formalValues[2].getFormulaValue() != null)
                {
                    lifetime = ((NumberValue)formalValues[2].getFormulaValue()).getDouble();
                    if (formalValues.length == 5 && formalValues[4].getFormulaValue() != null)
                    {
                        month = ((NumberValue)formalValues[4].getFormulaValue()).getDouble();
                    }

                    // period Life + 1 is only allowed when the first year is not a full 12 months
                    if (((period <= 0) || (period > (lifetime + 1))) || ((period == (lifetime + 1)) && (month == 12)
                    ))
                    {
                        throw new FormulaFunctionArgumentException("JRC00002327", "", FormulaResources.getFactory(),
                                                                   "ArgumentOutOfRange", 3);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formalValues,
                                     FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Validate the arguments and if bad values are supplied then
            // an exception will be thrown
            this.validate(formalValues, env);

            double cost = ((NumericValue)formalValues[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)formalValues[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)formalValues[2].getFormulaValue()).getDouble();
            double period = ((NumberValue)formalValues[3].getFormulaValue()).getDouble();
            period = Math.floor(period);
            double month = 12;
            if (formalValues.length == 5)
            {
                month = ((NumberValue)formalValues[4].getFormulaValue()).getDouble();
                month = Math.floor(month);
            }

            double result;

            // depreciation for first period = cost * rate * month / 12
            // depreciation for a later period = (cost - total depreciation from prior periods) * rate
            // the period after the last full year gets the remaining (12 - month) months
            if (cost == 0)
            {
                return NumberValue.zero;
            }
            else
            {
                double rate = 1 - Math.pow(salvage / cost, 1.0 / life);

                rate = NumberUtil.roundFractional(rate, 5);

                result = 0;
                double totalDepreciation = cost * rate * month / 12;
                double prevDepreciation = totalDepreciation;
                if (period > 1)
                {
                    // prevDepreciation ends as the depreciation of the requested period
                    for (int i = 1; i < period; i++)
                    {
                        prevDepreciation = (cost - totalDepreciation) * rate;
                        totalDepreciation += prevDepreciation;
                    }
                }
                totalDepreciation -= prevDepreciation;

                if (period == (life + 1))
                {
                    result = (cost - totalDepreciation) * rate * (12 - month) / 12;
                }
                else
                {
                    result = prevDepreciation;
                }

            }

            return NumberValue.fromScaledDouble(result);
        }
    }

    static private final FormulaFunctionArgumentDefinition args[][] =
    {
        {
            CommonArguments.cost,
            CommonArguments.salvage,
            CommonArguments.life,
            CommonArguments.period
        },
        {
            CommonArguments.cost,
            CommonArguments.salvage,
            CommonArguments.life,
            CommonArguments.period,
            CommonArguments.month
        }
    };

    private static final FormulaFunctionDefinition functions[]=
    {
            new DecliningBalanceFunction(args[0]),
            new DecliningBalanceFunction(args[1])
    };

    static final private String fn = "DB";
    static final private String id = "db";

    private static final DecliningBalanceFunctionFactory instance=new DecliningBalanceFunctionFactory();
}
