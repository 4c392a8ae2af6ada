package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

public class ReceivedFunctionFactory implements FormulaFunctionFactory
{
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return functions[n];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public static ReceivedFunctionFactory getInstance()
    {
        return instance;
    }

    private ReceivedFunctionFactory()
    {
    }


    private static class ReceivedFunction extends FormulaFunctionBase
    {
        public ReceivedFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super(ReceivedFunctionFactory.fn, ReceivedFunctionFactory.id, arguments);
        }

        public FormulaValueType validate(
                FormulaValueReference[] formalValues,
                FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            if ((formalValues[0].getFormulaValue() != null) && (formalValues[1].getFormulaValue() != null))
            {
                DateValue settlement = ((DateTimeValue)formalValues[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)formalValues[1].getFormulaValue()).getDateValue();


                if ((maturity.getCRDate() <= settlement.getCRDate()))
                {
                    String argName [] = {"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException("JRC00002306", "", FormulaResources.getFactory(),
                                                               "BadOrder", argName, 1);
                }
            }

            // check investment > 0
            if (formalValues[2].getFormulaValue() != null)
            {
                if (((NumericValue)formalValues[2].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002307", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 2);
                }
            }
            // check discountRate > 0
            if (formalValues[3].getFormulaValue() != null)
            {
                if (((NumericValue)formalValues[3].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002308", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 3);
                }
            }

            if (formalValues.length == 5 && formalValues[4].getFormulaValue() != null)
            {
                int basis = ((NumberValue)formalValues[4].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002309", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] formalValues, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Validate the arguments and if bad values are supplied then
            // an exception will be thrown
            this.validate(formalValues, env);

            DateValue settlement = ((DateTimeValue)formalValues[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)formalValues[1].getFormulaValue()).getDateValue();
            double investment = ((NumericValue)formalValues[2].getFormulaValue()).getScaledDouble();
            double discountRate = ((NumberValue)formalValues[3].getFormulaValue()).getDouble();

            DayCountBasis basis = DayCountBasis.US30360;
            if (formalValues.length == 5)
            {
                int basisint = ((NumberValue)formalValues[4].getFormulaValue()).getInt();
                basis = DayCountBasis.forCode(basisint);
            }

            double[] dayCountAndBasis = CouponSchedule.dayCountAndBasis(settlement, maturity, basis);
            int dsm = (int) dayCountAndBasis[0];
            double b = dayCountAndBasis[1];

            // a divisor that is not positive cannot be used
            double divisor = 1.0 - discountRate * dsm / b;

            if (divisor <= 0)
            {
                throw new FormulaFunctionCallException("JRC00002310", "", FormulaResources.getFactory(), "NumberTooBig");
            }

            double result = investment / divisor;

            return CurrencyValue.fromScaledDouble(result);
        }
    }

    static private final FormulaFunctionArgumentDefinition args[][]=
    {
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.value,
            CommonArguments.discountRate
        },
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.value,
            CommonArguments.discountRate,
            CommonArguments.basis
        }
    };

    private static final FormulaFunctionDefinition functions[]=
    {
            new ReceivedFunction(args[0]),
            new ReceivedFunction(args[1])
    };

    static final private String fn = "Received";
    static final private String id = "received";

    private static final ReceivedFunctionFactory instance=new ReceivedFunctionFactory();
}
