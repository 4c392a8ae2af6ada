/*
 * Computes YieldDisc, the yearly yield of a discounted security, from settlement date, maturity
 * date, price and redemption value, with an optional day-count basis as a second overload. The
 * single factory holds both definitions and serves them by index. validate requires settlement
 * strictly before maturity and positive amounts. evaluate reruns it, takes the day count from
 * BondDateHelper and divides the gain by price before scaling it to a year.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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
* Implement the "YieldDisc" formula function
 */
class YieldDiscFactory implements FormulaFunctionFactory
{
    /**
     * Eager singleton; the private constructor prevents any other instance.
     */
    private static YieldDiscFactory instance = new YieldDiscFactory();

    private YieldDiscFactory()
    {
    }

    public static YieldDiscFactory getInstance( )
    {
        return instance;
    }

	private static class YieldDiscFunction extends FormulaFunctionBase
	{
    	public YieldDiscFunction( FormulaFunctionArgumentDefinition[] args )
		{
    		super( "YieldDisc", "yielddisc", args );
		}

    	public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env )
    	throws FormulaFunctionCallException
    	{
    		//
    		// Validation Rules:
    		// 1. Args 1..3 must not be nulls
    		// 2. settlementDate < maturityDate
    		// 3. price > 0
    		// 4. redemptionValue > 0
    		// 5. optional(basis) >= 0 && basis <= 4
    		//

    		//
    		// Rule 2: settlementDate < maturityDate
    		//
    		if ( args[0].getFormulaValue() != null && args[1].getFormulaValue() != null )
    		{
    			DateTimeValue settDateVal = (DateTimeValue)args[0].getFormulaValue();
    			DateValue settDate = settDateVal.getDateValue();
    			DateTimeValue matDateVal = (DateTimeValue)args[1].getFormulaValue();
    			DateValue matDate = matDateVal.getDateValue();
    			// Throws when settlement is on or after maturity, so equal dates are rejected.
    			if ( settDate.getCRDate() >= matDate.getCRDate() )
    			{
    				java.lang.String[] sa = { "maturityDate", "settlementDate" };
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "BadOrder", sa, 1 );
    			}
    		}

    		//
    		// Rule 3: price > 0
    		//
    		if ( args[2].getFormulaValue() != null )
    		{
    			NumericValue priceVal = (NumericValue)args[2].getFormulaValue();
    			// Only the sign is checked, through getDouble; evaluate uses the scaled value.
    			double price = priceVal.getDouble();
    			if ( price <= 0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2 );
    		}

    		//
    		// Rule 4: redemptionValue > 0
    		//
    		if ( args[3].getFormulaValue() != null )
    		{
    			NumericValue redemptVal = (NumericValue)args[3].getFormulaValue();
    			double redemption = redemptVal.getDouble();
    			if ( redemption <= 0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3 );
    		}

    		//
    		// Rule 5: 0 <= basis <= 4
    		//
    		if ( args.length == 5 && args[4].getFormulaValue() != null )
    		{
    			// basis variable is optional
    			NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
    			// Read through getInt, the accessor evaluate also passes to fromValue.
    			int basis = basisVal.getInt();
    			if ( basis < 0 || basis > 4 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4 );
    		}

    		// The result is a rate, so the declared type is number.
    		return FormulaValueType.number;
    	}

		public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )
		throws FormulaFunctionCallException
		{
            // Rerun so the division below does not see unordered dates or a non-positive price.
            validate( args, env );

			DateTimeValue settDateVal = (DateTimeValue)args[0].getFormulaValue();
			DateValue settDate = settDateVal.getDateValue();

			DateTimeValue matDateVal = (DateTimeValue)args[1].getFormulaValue();
			DateValue matDate = matDateVal.getDateValue();

			NumericValue priceVal = (NumericValue)args[2].getFormulaValue();
			// Both amounts are read scaled, so the scale cancels in (redemption - price) / price
			// and the result leaves through fromDouble.
			double price = priceVal.getScaledDouble();

			NumericValue redemptVal = (NumericValue)args[3].getFormulaValue();
			double redemption = redemptVal.getScaledDouble();

			// US 30/360 applies when no basis argument is supplied.
			DayCountBasis basis = DayCountBasis.US_30_360;
			if ( args.length == 5 )
			{
				NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
				basis = DayCountBasis.fromValue( basisVal.getInt() );
			}

			double[] dayCountInfo = BondDateHelper.daysAndBasis( settDate, matDate, basis );
			int nDays = (int) dayCountInfo[0];
			double daysInBasis = dayCountInfo[1];
			// Unlike DISC, the gain is divided by price: price 98, redemption 100, 90 days on a
			// 360-day basis give (2 / 98) * 360 / 90 ≈ 0.0816.
			double rate = ( (redemption - price) / price ) * daysInBasis / nDays;
			return NumberValue.fromDouble( rate );
		}
	}

    /**
     * Row 0 is the four-argument form and row 1 adds basis, one function per row in
     * functionInstances.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
    	{
            CommonArguments.settlementDate,
			CommonArguments.maturityDate,
			CommonArguments.price,
			CommonArguments.redemptionValue
    	},
    	{
            CommonArguments.settlementDate,
			CommonArguments.maturityDate,
			CommonArguments.price,
			CommonArguments.redemptionValue,
			CommonArguments.basis
    	}
    };

    private static FormulaFunctionDefinition[] functionInstances = new FormulaFunctionDefinition[]
    {
     	new YieldDiscFunction( argumentDefinitions[0] ),
     	new YieldDiscFunction( argumentDefinitions[1] )
    };


	// Helper functions required by FormulaFunctionFactory interface
	//
	public FormulaFunctionDefinition getFunctionInstance( int instanceCount )
	{
		// The index must be below getNFunctionInstances(), or the array access throws.
		return functionInstances[instanceCount];
	}

	public int getNFunctionInstances()
	{
		return functionInstances.length;
	}
}
