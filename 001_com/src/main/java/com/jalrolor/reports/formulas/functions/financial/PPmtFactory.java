/*
 * Computes PPMT, the principal part of one payment on a fixed-rate loan or annuity. Three
 * overloads take rate, period, period count and present value, then optionally a future value,
 * then a payment timing. validate checks that period lies between 1 and the period count and that
 * the timing is 0 or 1. evaluate reruns those checks and finds the level payment. It then
 * subtracts that period's interest, with a separate branch for a zero rate.
 */
package com.jalrolor.reports.formulas.functions.financial;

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
 * Implementation of the PPmt formula function.
 */
 class PPmtFactory implements FormulaFunctionFactory
{
    /**
     * Single shared factory, created eagerly; the constructor is private.
     */
    private static PPmtFactory instance = new PPmtFactory();

    private PPmtFactory()
    {
    }

    public static PPmtFactory getInstance( )
    {
        return instance;
    }

	private static class PPmtFunction extends FormulaFunctionBase
	{
    	public PPmtFunction( FormulaFunctionArgumentDefinition[] args )
		{
    		super( "PPmt", "ppmt", args );
		}

    	/**
    	 * The rate argument is not checked here, and each rule is skipped when the values it reads
    	 * are null.
    	 */
    	public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env )
    	throws FormulaFunctionCallException
    	{
    		//
    		// Validation Rules:
    		// 1. Args 2..5 must not be nulls
    		// 2. 1 <= period <= nPeriods
    		// 3. type is 0 or 1, if it exists
    		//

    		//
    		// Rule 2: 1 <= period <= nPeriods
    		//
    		if ( args[1].getFormulaValue() != null )
    		{
    			NumberValue periodVal = (NumberValue)args[1].getFormulaValue();
    			// Period is read through getInt, so any fraction is dropped for this check; the order
    			// check below compares the full values that evaluate uses.
    			double period = periodVal.getInt();
    			// Since period holds an int, rejecting values of 0 or below leaves 1 as the
    			// smallest period accepted.
    			if ( period <= 0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1 );

    			if ( args[2].getFormulaValue() != null )
    			{
    				NumberValue periodsVal = (NumberValue)args[2].getFormulaValue();
    				double nPeriods = periodsVal.getInt();
    				if ( nPeriods <= 0 )
    					throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2 );
    				else if ( periodVal.getDouble() > periodsVal.getDouble() )
    				{
    					java.lang.String[] sa = { "nPeriods", "period" };
    					throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "BadOrder", sa, 2 );
    				}

    			}
    		}

    		//
    		// Rule 3: (type is 0, 1, or null)
    		//
            if ( args.length == 6 && args[5].getFormulaValue() != null )
            {
                // type varible is optional
                NumberValue typeVal = (NumberValue)args[5].getFormulaValue();
                // Timing is only present in the six-argument overload, at index 5.
                int type = typeVal.getInt();
                if ( type != 0 && type != 1 )
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5 );
            }

    		return FormulaValueType.number;
    	}

		public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )
		throws FormulaFunctionCallException
		{
            validate( args, env );

			NumberValue rateVal = (NumberValue)args[0].getFormulaValue();
			double rate = rateVal.getDouble();

			NumberValue periodVal = (NumberValue)args[1].getFormulaValue();
			double period = periodVal.getDouble();

			NumberValue nVal = (NumberValue)args[2].getFormulaValue();
			double n = nVal.getDouble();

			NumericValue pvVal = (NumericValue)args[3].getFormulaValue();
			double pv = pvVal.getScaledDouble();

			double fv = 0.0;
			// fv defaults to 0 for the four-argument overload; the five- and six-argument forms
			// both carry it at index 4.
			if ( args.length >= 5 )
			{
				NumericValue fvVal = (NumericValue)args[4].getFormulaValue();
				fv = fvVal.getScaledDouble();
			}

			// Defaults to 0, payment at period end; 1 moves each payment to the start of its
			// period.
			int type = 0;
			if ( args.length == 6 )
			{
				NumberValue typeVal = (NumberValue)args[5].getFormulaValue();
				type = typeVal.getInt();
			}

			double PPmtVal = 0.0;
			// Exact zero test: with rate 0 the general formula would divide by rn - 1 = 0. Instead
			// the principal is spread evenly, so pv 1200 and fv 0 over 12 periods give -100 each
			// period.
			if ( rate == 0.0 )
			{
				// ppmt[0] = -(pv+fv) / nper
				// ppmt[1...nper] = -(pv+fv) / nper
				PPmtVal = -(pv+fv) /n;
			}
			else
			{
				// rm1 is the growth up to the start of this period and rn over the whole term;
				// factor is 1 for type 0 and 1 + rate for type 1.
				double rm1 = Math.pow( 1.0+rate, period-1.0);
				double rn = Math.pow( 1.0+rate, n );
				double factor = (1.0 + rate * type);
				// p is the full level payment. i is the rate times the balance left after period -
				// 1 payments, divided by factor when payments fall at the start of a period.
				double p = -(pv * rn + fv) * rate/factor /(rn - 1.0);
				// With type 1 the first payment falls before any interest accrues, so all of it is
				// principal.
				double i = (type == 1 && period == 1.0) ? 0.0 : - pv * rm1 * rate/factor - p * (rm1-1.0);
				// Type 0 example: pv 1000, fv 0, rate 0.1, n 2, period 1 give rn 1.21, rm1 1, p ≈
				// -576.19 and i = -100, so principal ≈ -476.19. The formula is linear in pv and
				// fv, so their scale carries through to fromScaledDouble.
				PPmtVal = p - i;
			}

			return com.jalrolor.reports.common.value.NumberValue.fromScaledDouble(PPmtVal);
		}
	}

    /**
     * Rows hold the four-, five- and six-argument signatures in order; functionInstances builds
     * one function per row.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
    	{
    		CommonArguments.rate,
    		CommonArguments.period,
    		CommonArguments.nPeriods,
    		CommonArguments.presentValue,
    	},
    	{
    		CommonArguments.rate,
    		CommonArguments.period,
    		CommonArguments.nPeriods,
    		CommonArguments.presentValue,
    		CommonArguments.futureValue
    	},
    	{
    		CommonArguments.rate,
    		CommonArguments.period,
    		CommonArguments.nPeriods,
    		CommonArguments.presentValue,
    		CommonArguments.futureValue,
    		CommonArguments.paymentType
    	}
    };

    private static FormulaFunctionDefinition[] functionInstances = new FormulaFunctionDefinition[]
    {
     	new PPmtFunction( argumentDefinitions[0] ),
     	new PPmtFunction( argumentDefinitions[1] ),
     	new PPmtFunction( argumentDefinitions[2] )
    };


	// Helper functions required by FormulaFunctionFactory interface
	//
	public FormulaFunctionDefinition getFunctionInstance( int instanceCount )
	{
		// Indexes outside 0 to getNFunctionInstances() - 1 throw ArrayIndexOutOfBoundsException.
		return functionInstances[instanceCount];
	}

	public int getNFunctionInstances()
	{
		return functionInstances.length;
	}
}
