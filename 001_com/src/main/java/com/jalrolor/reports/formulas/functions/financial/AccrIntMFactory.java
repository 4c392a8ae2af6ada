/*
 * Computes ACCRINTM, the interest accrued on a security that pays at maturity. Two overloads are
 * registered: one takes issue date, maturity date, rate and par, and the other also takes a
 * day-count basis. One factory, built eagerly, holds both definitions, and the engine reaches them
 * by index. Each evaluate call first runs validate to check date order and ranges. It then asks
 * BondDateHelper for the day count and returns par times rate times the part of the basis year
 * that has elapsed, as a currency value.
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

/**
 * Implement the ACCRINTM accrued interest function.
 */
 class AccrIntMFactory implements FormulaFunctionFactory
{
    /**
     * Built once when the class loads; the constructor is private, so every caller shares this
     * factory and its two definitions.
     */
    private static AccrIntMFactory instance = new AccrIntMFactory();

    private AccrIntMFactory()
    {
    }

    public static AccrIntMFactory getInstance( )
    {
        return instance;
    }

	private static class AccrIntMFunction extends FormulaFunctionBase
	{
    	public AccrIntMFunction( FormulaFunctionArgumentDefinition[] args )
		{
    		super( "ACCRINTM", "accrintm", args );
		}

    	/**
    	 * Reports currency as the result type and throws on the first rule that fails. Each rule
    	 * runs only when the values it reads are non-null, so a null argument passes these checks.
    	 * The number given to each exception is the zero-based position of the argument at fault.
    	 */
    	public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env )
    	throws FormulaFunctionCallException
    	{
    		//
    		// Validation Rules:
    		// 1. Args 1-4 must not be nulls
    		// 2. issueDate <= maturityDate
    		// 3. rate > 0
    		// 4. par > 0
    		// 5. basis >= 0 && basis <=4
    		//

    		//
    		// Rule 2: issueDate <= maturityDate
    		//
    		if ( args[0].getFormulaValue()!= null && args[1].getFormulaValue() != null )
    		{
    			DateTimeValue issueDateVal = (DateTimeValue)args[0].getFormulaValue();
    			DateValue issueDate = issueDateVal.getDateValue();

    			DateTimeValue matDateVal = (DateTimeValue)args[1].getFormulaValue();
    			DateValue matDate = matDateVal.getDateValue();

    			// Equal dates pass, because only a maturity strictly before the issue date is
    			// rejected.
    			if ( matDate.getCRDate() < issueDate.getCRDate()  )
    			{
    				java.lang.String[] sa = { "maturityDate", "issueDate" };
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "BadOrder", sa, 1 );
    			}
    		}

    		//
    		// Rule 3: rate > 0
    		//
    		if ( args[2].getFormulaValue() != null)
    		{
    			NumberValue rateVal = (NumberValue)args[2].getFormulaValue();
    			double rate = rateVal.getDouble();
    			if ( rate <= 0.0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2 );
    		}

    		//
    		// Rule 4: par > 0
    		//
    		if ( args[3].getFormulaValue() != null )
    		{
    			NumberValue parVal = (NumberValue)args[3].getFormulaValue();
    			double par = parVal.getDouble();
    			if ( par <= 0.0 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3 );
    		}

    		//
    		// Rule 5: basis >= 0 && basis <=4
    		//
    		if ( args.length == 5 && args[4].getFormulaValue() != null )
    		{
    			NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
    			int basis = basisVal.getInt();
    			if ( basis < 0 || basis > 4 )
    				throw new FormulaFunctionArgumentException( FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4 );
    		}

    		return FormulaValueType.currency;
    	}

		public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env )
		throws FormulaFunctionCallException
		{
            // Run again here so the arithmetic below never sees out-of-order dates or a
            // non-positive rate or par, even if the engine skipped validate.
            validate( args, env );

			DateTimeValue issueDateVal = (DateTimeValue)args[0].getFormulaValue();
			DateValue issueDate = issueDateVal.getDateValue();

			DateTimeValue matDateVal = (DateTimeValue)args[1].getFormulaValue();
			DateValue matDate = matDateVal.getDateValue();

			NumberValue rateVal = (NumberValue)args[2].getFormulaValue();
			double rate = rateVal.getDouble();

			NumberValue parVal = (NumberValue)args[3].getFormulaValue();
			// Par is read in scaled form while rate is a plain double. Rate, nDays and daysInBasis
			// carry no scale, so amount stays in par's scale and leaves through fromScaledDouble.
			double par = parVal.getScaledDouble();

			// The four-argument overload uses US 30/360; the five-argument one maps its validated
			// code of 0 to 4 through fromValue.
			DayCountBasis basis = DayCountBasis.US_30_360;
			if ( args.length == 5 )
			{
				NumberValue basisVal = (NumberValue)args[4].getFormulaValue();
				basis = DayCountBasis.fromValue( basisVal.getInt() );
			}

			// Element 0 is the day count between the dates and element 1 the length of the basis
			// year.
			double[] dayCountInfo = BondDateHelper.daysAndBasis( issueDate, matDate, basis );
			int nDays = (int) dayCountInfo[0];
			double daysInBasis = dayCountInfo[1];
			// Simple interest: par 1000, rate 0.1, 90 days on a 360-day basis give 1000 * 0.1 * 90
			// / 360 = 25.
			double amount = par * rate * nDays / daysInBasis;

			return CurrencyValue.fromScaledDouble( amount );
		}
	}

    /**
     * Row 0 is the four-argument signature and row 1 adds basis; functionInstances builds one
     * function per row, so the two arrays must stay in step.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
    	{
    		CommonArguments.issueDate,
    		CommonArguments.maturityDate,
    		CommonArguments.rate,
    		CommonArguments.parValue
    	},
    	{
    		CommonArguments.issueDate,
			CommonArguments.maturityDate,
			CommonArguments.rate,
			CommonArguments.parValue,
			CommonArguments.basis
    	}
    };

    private static FormulaFunctionDefinition[] functionInstances = new FormulaFunctionDefinition[]
    {
     	new AccrIntMFunction( argumentDefinitions[0] ),
     	new AccrIntMFunction( argumentDefinitions[1] )
    };


	// Helper functions required by FormulaFunctionFactory interface
	//
	public FormulaFunctionDefinition getFunctionInstance( int instanceCount )
	{
		// Valid indexes run from 0 to getNFunctionInstances() - 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return functionInstances[instanceCount];
	}

	public int getNFunctionInstances()
	{
		return functionInstances.length;
	}
}
