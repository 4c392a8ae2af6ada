/*
 * Registers two overloads of IntRate, taking 4 or 5 arguments. The function derives a rate from a
 * settlement date, a maturity date, a price and a redemption value, with an optional day-count
 * basis code. validate requires maturity after settlement, a positive price, a positive redemption
 * value and a basis from 0 to 4. evaluate measures the gap between the dates with
 * FinancialHelper.financialSubtractDates under the chosen DayCountBasis, which defaults to
 * US30360. It then scales the relative gain between price and redemption by the two values
 * returned and gives the result as a number.
 */
package com.dranetor.reports.formulas.functions.financial;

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

class InterestRateForSecurityFunctionFactory implements FormulaFunctionFactory
{
	/**
	* Singleton class.
	*/

	private static final InterestRateForSecurityFunctionFactory instance =
                                    new InterestRateForSecurityFunctionFactory();


	// private constructor. No public instances.
	private InterestRateForSecurityFunctionFactory()
	{
	}

	/**
	 * Returns the one instance created when the class is initialized.
	 */
	public static InterestRateForSecurityFunctionFactory getInstance()
	{
		return instance;
	}

	// Function prototypes.

	private static final FormulaFunctionArgumentDefinition[][] argumentList = {
	 	{	
		 	CommonArguments.settlementDate,     // (0)
		 	CommonArguments.maturityDate,       // (1)
		 	CommonArguments.price,              // (2)
		 	CommonArguments.redemptionValue     // (3)
		},
		{
			CommonArguments.settlementDate,     // (0)
		 	CommonArguments.maturityDate,       // (1)
		 	CommonArguments.price,              // (2)
		 	CommonArguments.redemptionValue,    // (3)
		 	CommonArguments.basis               // (4)
		}
	};

	// Association of prototypes with functions
	private static final FormulaFunctionDefinition []overloads =
        {
            new InterestRateForSecurityFunction(argumentList[0]),
            new InterestRateForSecurityFunction(argumentList[1])
        };

	
	/* -------------------------------------------------------- */
	// FormulaFunctionFactory methods
    /* -------------------------------------------------------- */
    
    public FormulaFunctionDefinition getFunctionInstance(int nIndex)
    {
        // Index 0 is the 4-argument form and 1 is the 5-argument form; other indices make the
        // array access throw.
        return overloads[nIndex];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }	


	/***************************************************************************
	* function class implementations
	***************************************************************************/

    private static class InterestRateForSecurityFunction extends FormulaFunctionBase 
    {
        public InterestRateForSecurityFunction(FormulaFunctionArgumentDefinition [] args)
        {
            // Both overloads share this name and differ only in whether a basis is given.
            super("IntRate", "intrate", args);
        }
		
		 public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                                                        throws FormulaFunctionCallException
        {
            // The date order is checked only when both dates are non-null, by comparing their
            // getCRDate values. Equal dates are rejected as well as reversed ones, and the error
            // is reported against argument index 1.
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                if (maturityDate.getCRDate() <= settlementDate.getCRDate())
                {
                    String[] dates = {"maturityDate", "issueDate"};
                    throw new FormulaFunctionArgumentException("JRC00002371", "", FormulaResources.getFactory(), "BadOrder",dates,1);
                }
            }

            // A positive price is required; the price is also the divisor in evaluate, so zero is
            // excluded.
            if (args[2].getFormulaValue() != null && ((NumericValue)args[2].getFormulaValue()).getScaledDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002372", "", FormulaResources.getFactory(), "ArgumentOutOfRange",2);

            // The redemption value must also be above 0 and is reported against index 3.
            if (args[3].getFormulaValue() != null && ((NumericValue)args[3].getFormulaValue()).getScaledDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002373", "", FormulaResources.getFactory(), "ArgumentOutOfRange",3);

            // Only the 5-argument overload has a basis code to check.
            if (args.length == 5 && args[4].getFormulaValue() != null)
            {
                int basis = ((NumberValue)args[4].getFormulaValue()).getInt();
                // Only basis codes 0 to 4 are accepted, and they are passed to
                // DayCountBasis.forCode.
                if (basis < 0 || basis > 4)
                    throw new FormulaFunctionArgumentException("JRC00002374", "", FormulaResources.getFactory(), "ArgumentOutOfRange",4);
            }

            // The result type is always number.
            return FormulaValueType.number;
        }

    	
    	public FormulaValue evaluate(FormulaValueReference[] args,	FormulaEnvironment environment)
									    throws FormulaFunctionCallException
    	{            
            // Running validate first means an out-of-range basis code never reaches
            // DayCountBasis.forCode, and the divisor is never zero.
            validate(args, environment);

            DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            double investment = ((NumericValue)args[2].getFormulaValue()).getScaledDouble();
            double redemption = ((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            // The 4-argument form always uses this basis.
            DayCountBasis basis = DayCountBasis.US30360;
            if (args.length == 5)
                basis = DayCountBasis.forCode(
                                            ((NumberValue)args[4].getFormulaValue()).getInt());
            // The two elements of the returned array form the ratio used below: element 1 divided
            // by element 0.
            double [] daysPerYearAndDuration = FinancialHelper.financialSubtractDates(
                                          settlementDate, maturityDate, basis);

            // Example: price 95 and redemption 100 give a relative gain of 5 / 95, about 0.0526,
            // which is then multiplied by element 1 and divided by element 0 of the date result.
            double f = ((redemption - investment)  /investment) *
                        daysPerYearAndDuration[1] /daysPerYearAndDuration[0];

            // The result is a ratio of two scaled currency amounts, so it is built with fromDouble
            // rather than the fromScaledDouble used by FV and IPmt.
            return NumberValue.fromDouble(f);
        }
    }
}
