package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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

public class DollarFractionFunctionFactory implements FormulaFunctionFactory
{
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return functions[n];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public static DollarFractionFunctionFactory getInstance()
    {
        return instance;
    }

    private DollarFractionFunctionFactory()
    {
    }


    private static class DollarFractionFunction extends FormulaFunctionBase
    {
        public DollarFractionFunction(String name, String id, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, id, arguments);
        }

        public FormulaValueType validate(
                FormulaValueReference[] formalValues,
                FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // check the fraction base is greater than zero
            if (formalValues[1].getFormulaValue() != null)
            {
                double sixteen = ((NumberValue)formalValues[1].getFormulaValue()).getDouble();
                if (sixteen <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002342", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 1);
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

            double numericDollar = ((NumberValue)formalValues[0].getFormulaValue()).getDouble();
            double sixteen = ((NumberValue)formalValues[1].getFormulaValue()).getDouble();
            if (numericDollar == 0)
            {
                return NumberValue.zero;
            }
            double sign = numericDollar / Math.abs(numericDollar);
            numericDollar = numericDollar * sign;

            int wholePart = (int)Math.floor(numericDollar);
            double fractionPart = numericDollar - wholePart;


            int power10 = (int) Math.ceil(Math.log(sixteen) / Math.log(10));
            double result = 0;

            if (getIdentifier() == dollardeId)
            {
                result = sign * (wholePart + fractionPart * Math.pow(10, power10) / sixteen);
            }
            else
            {
                result = sign * (wholePart + fractionPart * sixteen / Math.pow(10, power10));
            }

            return NumberValue.fromDouble(result);
        }
    }

    static private final FormulaFunctionArgumentDefinition args[][]=
    {
        {
            CommonArguments.fractionNumber,
            CommonArguments.fractionBase
        }
    };

    static final private String dollardeId = "dollarde";
    static final private String dollarfrId = "dollarfr";

    private static final FormulaFunctionDefinition functions[]=
    {
            new DollarFractionFunction("DollarDE", dollardeId, args[0]),
            new DollarFractionFunction("DollarFR", dollarfrId, args[0])
    };

    private static final DollarFractionFunctionFactory instance=new DollarFractionFunctionFactory();
}
