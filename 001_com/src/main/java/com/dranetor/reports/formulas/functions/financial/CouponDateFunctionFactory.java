package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

public class CouponDateFunctionFactory implements FormulaFunctionFactory
{
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return functions[n];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    public static CouponDateFunctionFactory getInstance()
    {
        return instance;
    }

    private CouponDateFunctionFactory()
    {
    }


    private static class CouponDateFunction extends FormulaFunctionBase
    {
        public CouponDateFunction(String name, String id, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, id, arguments);
        }

        public FormulaValueType validate(
                FormulaValueReference[] formalValues,
                FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            if (formalValues[0].getFormulaValue() != null && formalValues[1].getFormulaValue() != null)
            {
                DateValue settlement = ((DateTimeValue)formalValues[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)formalValues[1].getFormulaValue()).getDateValue();

                if (settlement.getCRDate() >= maturity.getCRDate())
                {
                    String argName [] = {"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002311", "", FormulaResources.getFactory(),
                                                               "BadOrder", argName, 1);
                }
            }

            // check frequency validity
            if (formalValues[2].getFormulaValue() != null)
            {
                int frequency = ((NumberValue)formalValues[2].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002312", "", FormulaResources.getFactory(),
                                                               "ArgumentOutOfRange", 2);
                }
            }

            return FormulaValueType.date;
        }

        public FormulaValue evaluate(FormulaValueReference[] formalValues, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Validate the arguments and if bad values are supplied then
            // an exception will be thrown
            this.validate(formalValues, env);

            DateValue settlement = ((DateTimeValue)formalValues[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)formalValues[1].getFormulaValue()).getDateValue();
            int frequency = ((NumberValue)formalValues[2].getFormulaValue()).getInt();
            int monthsPerPeriod = CouponSchedule.monthsPerPeriod(frequency);

            // coupon days will be based on maturity
            DateValue couponDate = CouponSchedule.couponDateBefore(settlement, maturity, monthsPerPeriod, false);

            if (couponDate == null)
            {
                return null;
            }

            if (getIdentifier() == CouponDateFunctionFactory.coupncdId)
            {
                return couponDate;
            }
            else if (getIdentifier() == CouponDateFunctionFactory.couppcdId)
            {
                DateValue prevCouponDate = DateTimeHelper.addInterval("m", -monthsPerPeriod, couponDate);
                prevCouponDate = CouponSchedule.adjustToDayOf(maturity, prevCouponDate);
                return prevCouponDate;
            }
            else
            {
                CrystalAssert.ASSERT(false);
                return null;
            }
        }
    }

    static private final FormulaFunctionArgumentDefinition args[][]=
    {
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.frequency
        }
    };

    static final private String coupncdId = "coupncd";
    static final private String couppcdId = "couppcd";

    private static final FormulaFunctionDefinition functions[]=
    {
            new CouponDateFunction("CoupNCD", coupncdId, args[0]),
            new CouponDateFunction("CoupPCD", couppcdId, args[0])
    };

    private static final CouponDateFunctionFactory instance=new CouponDateFunctionFactory();
}
