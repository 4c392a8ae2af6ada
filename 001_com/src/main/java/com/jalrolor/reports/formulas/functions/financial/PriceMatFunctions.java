/*
 * Computes a bond price from settlement, maturity and issue dates, an interest rate and a yield,
 * with an optional day-count basis. Index 0 takes five arguments and index 1 adds a sixth, the
 * basis. Both definitions are the same class with the same name. validate enforces issue <
 * settlement < maturity, non-negative rates and a basis of 0 to 4. evaluate calls validate, asks
 * BondDateHelper.daysAndBasis for day counts over three date ranges, and combines them into a
 * currency value scaled by 100.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

/** "Price at Maturity": Given a bond's settlement date, maturity date,
 *  issue date, interest rate and yield, compute the
 *  bond price.
 **/

class PriceMatFunctions implements FormulaFunctionFactory
{
    private static PriceMatFunctions instance = new PriceMatFunctions();

    private PriceMatFunctions()
    {
    }

    public static PriceMatFunctions getInstance()
    {
        return instance;
    }

    /**
     * Row 0 lacks a basis and row 1 appends it as the sixth argument. validate and evaluate tell
     * the rows apart by inputs.length == 6.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    static {
        FormulaFunctionArgumentDefinition[] priceMatArguments = new FormulaFunctionArgumentDefinition[5];
        priceMatArguments[0] = CommonArguments.settlementDate;
        priceMatArguments[1] = CommonArguments.maturityDate;
        priceMatArguments[2] = CommonArguments.issueDate;
        priceMatArguments[3] = CommonArguments.interestRate;
        priceMatArguments[4] = CommonArguments.yield;
        FormulaFunctionArgumentDefinition[] priceMatBasisArguments = new FormulaFunctionArgumentDefinition[6];
        priceMatBasisArguments[0] = CommonArguments.settlementDate;
        priceMatBasisArguments[1] = CommonArguments.maturityDate;
        priceMatBasisArguments[2] = CommonArguments.issueDate;
        priceMatBasisArguments[3] = CommonArguments.interestRate;
        priceMatBasisArguments[4] = CommonArguments.yield;
        priceMatBasisArguments[5] = CommonArguments.basis;
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { priceMatArguments, priceMatBasisArguments };
    }

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
        new PriceMatFunction( argumentDefinitions[0] ),
        new PriceMatFunction( argumentDefinitions[1] )
    };

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return functionDefinitions[id];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    // private classes

    private static class PriceMatFunction extends FormulaFunctionBase
    {
        public PriceMatFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super( "PriceMat", "pricemat", args );
        }

        public FormulaValueType validate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Date order is checked only when all three dates are present. The dates are compared
            // through getCRDate on their date parts.
            if ((inputs[0].getFormulaValue() != null) &&
                (inputs[1].getFormulaValue() != null) &&
                (inputs[2].getFormulaValue() != null))
            {
                DateValue settlementDate = ((DateTimeValue)inputs[0].getFormulaValue()).getDateValue();
                DateValue maturityDate   = ((DateTimeValue)inputs[1].getFormulaValue()).getDateValue();
                DateValue issueDate      = ((DateTimeValue)inputs[2].getFormulaValue()).getDateValue();
                // Equal dates also fail, since both tests use >=. The String array fills the
                // message, and the last number is the argument index reported.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", new String[] { "maturityDate", "settlementDate" }, 1);
                if (issueDate.getCRDate() >= settlementDate.getCRDate())
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", new String[] { "settlementDate", "issueDate" }, 0);
            }
            // Zero is allowed for both interest and yield; only negative values are rejected.
            if ((inputs[3].getFormulaValue() != null) &&
                (((NumberValue) inputs[3].getFormulaValue()).getDouble() < 0))
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }

            if ((inputs[4].getFormulaValue() != null) &&
                (((NumberValue) inputs[4].getFormulaValue()).getDouble() < 0))
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }

            if (inputs.length == 6 && inputs[5].getFormulaValue() != null)
            {
                // basis is read with getInt, and only 0 through 4 pass; these are the values
                // evaluate later hands to DayCountBasis.fromValue.
                int basisInt = ((NumberValue)inputs[5].getFormulaValue()).getInt();
                if (basisInt < 0 || basisInt > 4)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 5);
            }

            // The declared result type is currency, matching the CurrencyValue that evaluate
            // returns.
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // An order or range violation throws here, before any date or rate is read below.
            validate(inputs, env);

            DateValue settlementDate = ((DateTimeValue)inputs[0].getFormulaValue()).getDateValue();
            DateValue maturityDate   = ((DateTimeValue)inputs[1].getFormulaValue()).getDateValue();
            DateValue issueDate      = ((DateTimeValue)inputs[2].getFormulaValue()).getDateValue();
            double    interestRate   = ((NumberValue) inputs[3].getFormulaValue()).getDouble();
            double    yieldRate      = ((NumberValue) inputs[4].getFormulaValue()).getDouble();
            DayCountBasis basis      = DayCountBasis.US_30_360;
            // Without a basis argument, DayCountBasis.US_30_360 is used.
            if (inputs.length == 6)
                basis = DayCountBasis.fromValue(((NumberValue) inputs[5].getFormulaValue()).getInt());

            // each result holds the day count and the days per year
            double[] dim = BondDateHelper.daysAndBasis(settlementDate, maturityDate, basis);
            // The day count is truncated to int when taken from index 0.
            int    daysSettlToMat  = (int) dim[0];
            double frac1           = dim[1];

            dim = BondDateHelper.daysAndBasis(issueDate, settlementDate, basis);
            int    daysIssueToSettl = (int) dim[0];
            double frac2            = dim[1];

            dim = BondDateHelper.daysAndBasis(issueDate, maturityDate, basis);
            int    daysIssueToMat = (int) dim[0];
            double frac3          = dim[1];

            // All three terms divide by frac2, the days-per-year figure of the issue-to-settlement
            // range. Example: issue-to-maturity 360, settlement-to-maturity 180,
            // issue-to-settlement 180, frac2 360, rate 0.06, yield 0.05. That gives 1.06 / 1.025 -
            // 0.03, about 1.004146, returned as 100.4146.
            double result = (1.0 + daysIssueToMat * interestRate / frac2) /
                            (1.0 + daysSettlToMat * yieldRate / frac2) -
                            daysIssueToSettl * interestRate / frac2;

            return CurrencyValue.fromDouble(result * 100.0);
        }
    }
}
