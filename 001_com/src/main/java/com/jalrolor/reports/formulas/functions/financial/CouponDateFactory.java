/*
 * Provides two formula functions, CoupNCD and CoupPCD, which share one signature (settlement date,
 * maturity date, frequency) and one implementation class that branches on its identifier. Callers
 * reach them by index through getFunctionInstance, and getNFunctionInstances gives the count.
 * validate checks date order and frequency when those argument values are present, and it reports
 * a date result type. evaluate runs validate again and converts the frequency to months per period
 * through BondDateHelper. It then asks BondDateHelper for a coupon date; for CoupPCD it moves that
 * date back one period and clamps it against maturity.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

class CouponDateFactory implements FormulaFunctionFactory
{
    /**
     * The constructor is private, so this eager singleton is the only instance, and getInstance
     * hands it out.
     */
    private static CouponDateFactory instance = new CouponDateFactory();
    private CouponDateFactory() {}
    public static CouponDateFactory getInstance() { return instance; }

	/**
	 * A single signature row that both functions share.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
	{
		{ //  CoupDate(DateTime, DateTime, Number)
			CommonArguments.settlementDate,
			CommonArguments.maturityDate,
			CommonArguments.frequency,
		},
	};

	/**
	 * evaluate compares these constants by reference with ==, so an identifier only matches when
	 * it is one of these same string objects.
	 */
	private static final String couponNcdIdentifier = "coupncd";
	private static final String couponPcdIdentifier = "couppcd";

	/**
	 * The array order fixes the signature ids: index 0 is CoupNCD and index 1 is CoupPCD.
	 */
	private static FormulaFunctionDefinition[] functions =
	{
		new CouponDateFunction("CoupNCD",couponNcdIdentifier, argumentDefinitions[0]),
		new CouponDateFunction("CoupPCD",couponPcdIdentifier, argumentDefinitions[0]),
	};

	public FormulaFunctionDefinition getFunctionInstance(int signatureId)
	{
		// There is no bounds check, so an id outside 0 to length-1 throws
		// ArrayIndexOutOfBoundsException.
		return functions[signatureId];
	}

	public int getNFunctionInstances()
	{
		return functions.length;
	}

	private static class CouponDateFunction extends FormulaFunctionBase
	{
		public CouponDateFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] signature)
		{
			super(name, identifier, signature);
		}

		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                                                            throws FormulaFunctionCallException
		{
			// Each check runs only when its argument values are non-null. A call whose values are
			// not yet known passes and still reports the date type.
			if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
			{
				DateValue settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
				DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();

				// Equal dates fail as well, so settlement must be strictly earlier than maturity.
				if (settlement.getCRDate() >= maturity.getCRDate())
				{
					String[] params = new String[2];
					params[0] = "maturityDate";
					params[1] = "settlementDate";
					throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
									"BadOrder",
									params,
									1);
				}
			}

			// Only 1, 2 or 4 pass. For example, a frequency of 3 throws ArgumentOutOfRange for
			// argument index 2.
			if ((args[2].getFormulaValue() != null) &&
			   (((NumberValue) args[2].getFormulaValue()).getInt() != 1) &&
			   (((NumberValue) args[2].getFormulaValue()).getInt() != 2) &&
			   (((NumberValue) args[2].getFormulaValue()).getInt() != 4))
			{
				throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
								"ArgumentOutOfRange",
								2);

			}

			return FormulaValueType.date;
		}

		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                                                            throws FormulaFunctionCallException
        {
        	// Running validate again here enforces the order and frequency rules at evaluation
        	// time too, before the unchecked casts below.
        	validate(args, env);

        	DateValue settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
        	DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
        	// Despite its name, this holds the months per period returned by monthsPerPeriod. It
        	// is used below as a month count.
        	int frequency = BondDateHelper.monthsPerPeriod(
                                            ((NumberValue) args[2].getFormulaValue()).getInt());

        	DateValue couponDate = BondDateHelper.findCouponDate(settlement,
                                                                    maturity, frequency, false);
        	// When the helper finds no coupon date, the function result is null instead of a date.
        	if (couponDate == null)
        	{
        		return null;
        	}

        	if (getIdentifier() == couponNcdIdentifier)
        	{
        		return couponDate;
        	}
        	else if (getIdentifier() == couponPcdIdentifier)
        	{
    			// CoupPCD steps the coupon date back by that many months, using the "m" unit with
    			// a negative count, then passes the result through clampToDate together with
    			// maturity.
    			return (BondDateHelper.clampToDate(maturity,
                            DateTimeHelper.addToDate("m", -frequency, couponDate)));
        	}
        	else
        	{
        	    // This is reached only for an identifier other than the two constants, which the
        	    // functions array never creates.
        	    CrystalAssert.assertTrue(false);
        	}

        	// Code never gets here
        	return null;
        }
	}
}
