package com.dranetor.reports.formulas.functions.financial;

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

public class NPerFunctionFactory implements FormulaFunctionFactory
{
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return functions[n];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public static NPerFunctionFactory getInstance()
    {
        return instance;
    }

    private NPerFunctionFactory()
    {
    }


    private static class NPerFunction extends FormulaFunctionBase
    {
        public NPerFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super(NPerFunctionFactory.fn, NPerFunctionFactory.id, arguments);
        }

        public FormulaValueType validate(
                FormulaValueReference[] formalValues,
                FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // check paymentType
            if (formalValues.length == 5 && formalValues[4].getFormulaValue() != null)
            {
                int paymentType = ((NumberValue)formalValues[4].getFormulaValue()).getInt();
                if (paymentType != 0 && paymentType != 1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002397", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formalValues, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Validate the arguments and if bad values are supplied then
            // an exception will be thrown
            this.validate(formalValues, env);

            double interestRate = ((NumberValue)formalValues[0].getFormulaValue()).getDouble();
            double payment = ((NumericValue)formalValues[1].getFormulaValue()).getScaledDouble();
            double presentValue = ((NumericValue)formalValues[2].getFormulaValue()).getScaledDouble();
            double futureValue = 0;
            if (formalValues.length >= 4)
            {
                futureValue = ((NumericValue)formalValues[3].getFormulaValue()).getScaledDouble();
            }
            int paymentType = 0;
            if (formalValues.length == 5)
            {
                paymentType = ((NumberValue)formalValues[4].getFormulaValue()).getInt();
            }

            double result = 0;
            if (interestRate == 0)
            {
                result = -(presentValue + futureValue) / payment * 100;
            }
            else
            {
                double numerator = payment * (1 + interestRate * paymentType) - interestRate * futureValue;
                double denominator = presentValue * interestRate + payment * (1 + interestRate * paymentType);
                result = Math.log(numerator / denominator) / Math.log(1 + interestRate) * 100;
            }

            return NumberValue.fromScaledDouble(result);
        }
    }

    static private final FormulaFunctionArgumentDefinition args[][]=
    {
        {
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue
        },
        {
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue
        },
        {
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType
        }
    };

    private static final FormulaFunctionDefinition functions[]=
    {
            new NPerFunction(args[0]),
            new NPerFunction(args[1]),
            new NPerFunction(args[2])
    };

    static final private String fn = "NPer";
    static final private String id = "nper";

    private static final NPerFunctionFactory instance=new NPerFunctionFactory();
}
