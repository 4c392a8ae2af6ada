/*
 * Computes DISC, the discount rate of a security, from settlement date, maturity date, price and
 * redemption, with an optional day-count basis in a second overload. The single factory exposes
 * both definitions by index. validate checks that settlement comes strictly before maturity and
 * that price and redemption are positive. evaluate reruns those checks, takes the day count from
 * BondDateHelper and turns the discount, (redemption - price) / redemption, into a yearly rate.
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

class DiscFactory implements FormulaFunctionFactory
{
    /**
     * Created once at class load; the private constructor keeps it the only factory.
     */
    private static DiscFactory instance = new DiscFactory();

    private DiscFactory()
    {
    }

    public static DiscFactory getInstance( )
    {
        return instance;
    }

	private static class DiscFunction extends FormulaFunctionBase
	{
    	public DiscFunction( FormulaFunctionArgumentDefinition[] args )
		{
    		super( "DISC", "disc", args );
		}

    	public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env )
    	throws FormulaFunctionCallException
    	{
    		//
    		// Validation Rules:
    		// 1. Args 1..4 must not be nulls
    		// 2. settlementDate < maturityDate
    		// 3. price > 0
    		// 4. redemption > 0
    		// 5. optional basis or 0 <= basis <= 4
    		//

    		//
    		// Rule 2: settlementDate < maturityDate
    		//
    		if ( args[0].getFormulaValue() != null && args[1].getFormulaValue() != null )
    		{
    			// settDate holds args[1] and matDate holds args[0] here, so the test throws when
    			// the second argument is on or before the first. Settlement must therefore be
    			// strictly earlier than maturity, and equal dates are rejected.
    			DateTimeValue settDateVal = (DateTimeValue)args[1].getFormulaValue();
    			DateValue settDate = settDateVal.getDateValue();
    			DateTimeValue matDateVal = (DateTimeValue)args[0].getFormulaValue();
    			DateValue matDate = matDateVal.getDateValue();
    			if ( settDate.getCRDate() <= matDate.getCRDate() )
    			{
    				java.lang.String[] sa = { "maturityDate", "interestDate" };
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "BadOrder", sa, 1 );
    			}
    		}

    		//
    		// Rule 3: price > 0
    		//
    		if ( args[2].getFormulaValue() != null )
    		{
    			NumericValue priceVal = (NumericValue)args[2].getFormulaValue();
    			// Only the sign is tested here, through getDouble; evaluate reads the scaled form.
    			double price = priceVal.getDouble();
    			if ( price <= 0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2 );
    		}

    		//
    		// Rule 4: redemption > 0
    		//
    		if ( args[3].getFormulaValue() != null )
    		{
    			NumericValue redemptVal = (NumericValue)args[3].getFormulaValue();
    			double redemption = redemptVal.getDouble();
    			if ( redemption <= 0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3 );
    		}


    		//
    		// Rule 5: (0 <= basis <= 4)
    		//
            if ( args.length == 5 && args[4].getFormulaValue() != null )
            {
                // basis varible is optional
                NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
                // Read through getInt, the same accessor evaluate passes to fromValue, so the code
                // range-checked is the one used.
                int basis = basisVal.getInt();
                if ( basis < 0 || basis > 4 )
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4 );
            }

    		// Number rather than currency, since the result is a rate and not an amount.
    		return FormulaValueType.number;
    	}

		public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )
		throws FormulaFunctionCallException
		{
            // Repeated so the division below never runs on unordered dates or non-positive
            // amounts.
            validate( args, env );

			DateTimeValue settDateVal = (DateTimeValue)args[0].getFormulaValue();
			DateValue settDate = settDateVal.getDateValue();

			DateTimeValue matDateVal = (DateTimeValue)args[1].getFormulaValue();
			DateValue matDate = matDateVal.getDateValue();

			NumericValue priceVal = (NumericValue)args[2].getFormulaValue();
			// Price and redemption are both read scaled, so their scale cancels in the ratio and
			// the rate leaves through fromDouble unscaled.
			double price = priceVal.getScaledDouble();

			NumericValue redemptVal = (NumericValue)args[3].getFormulaValue();
			double redemption = redemptVal.getScaledDouble();

			// Defaults to US 30/360 when no basis argument is given.
			DayCountBasis basis = DayCountBasis.US_30_360;
			if ( args.length == 5 )
			{
				NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
				basis = DayCountBasis.fromValue( basisVal.getInt() );
			}

			double[] dayCountInfo = BondDateHelper.daysAndBasis( settDate, matDate, basis );
			int nDays = (int) dayCountInfo[0];
			double daysInBasis = dayCountInfo[1];
			// Example: redemption 100, price 98, 90 days on a 360-day basis give (2 / 100) * 360 /
			// 90 = 0.08.
			double rate = ( (redemption - price) / redemption) * daysInBasis / nDays;
			return NumberValue.fromDouble( rate );
		}
	}

    /**
     * Row 0 is the four-argument form and row 1 adds basis; each row becomes one entry of
     * functionInstances.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
    	{
            CommonArguments.settlementDate,
			CommonArguments.maturityDate,
			CommonArguments.price,
			CommonArguments.redemptionPrice
    	},
    	{
            CommonArguments.settlementDate,
			CommonArguments.maturityDate,
			CommonArguments.price,
			CommonArguments.redemptionPrice,
			CommonArguments.basis
    	}
    };

    private static FormulaFunctionDefinition[] functionInstances = new FormulaFunctionDefinition[]
    {
     	new DiscFunction( argumentDefinitions[0] ),
     	new DiscFunction( argumentDefinitions[1] )
    };


	// Helper functions required by FormulaFunctionFactory interface
	//
	public FormulaFunctionDefinition getFunctionInstance( int instanceCount )
	{
		// The index must lie in 0 to getNFunctionInstances() - 1, otherwise the array access
		// throws.
		return functionInstances[instanceCount];
	}

	public int getNFunctionInstances()
	{
		return functionInstances.length;
	}
}
