/*
 * Prices a discounted security from settlement date, maturity date, discount rate, redemption
 * value and an optional day count basis. One shared factory instance holds two definitions of the
 * same "pricedisc" function, a four-argument form and a five-argument form adding the basis,
 * fetched by index through getFunctionInstance. For each definition, evaluate runs validate first
 * and then subtracts the discount earned over the settlement-to-maturity span from the redemption
 * value. The span comes from CouponSchedule.dayCountAndBasis as a day count and a year length.
 */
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

class PriceDiscFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Returns the  PriceDiscFunctionFactory object.
	 * @return the  PriceDiscFunctionFactory object.
	 */
	public static PriceDiscFunctionFactory getPriceDiscFactory()
	{
		return instance;
	}

	/**
	 * Constructor.
	 */
	private PriceDiscFunctionFactory()
	{
	}

	/**
	 *  Only one instance needed.
	 */
	private static final PriceDiscFunctionFactory instance = new PriceDiscFunctionFactory();

	/**
	 * Arguments to 1 function.
	 */
	private static final FormulaFunctionArgumentDefinition [][] argumentDefinitions =
	{
		{CommonArguments.settlementDate,
		 CommonArguments.maturityDate,
		 CommonArguments.discountRate,
		 CommonArguments.redemptionValue},
		{CommonArguments.settlementDate,
		 CommonArguments.maturityDate,
		 CommonArguments.discountRate,
		 CommonArguments.redemptionValue,
		 CommonArguments.basis}
	};

	/**
	 * Definition of functions implemented by this factory.
	 * See argumentDefinition array for details about arguments of each function.
	 */
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{
		new PriceDiscFunction(argumentDefinitions[0]),
		new PriceDiscFunction(argumentDefinitions[1])
	};

	/**
	 * Get the i'th function supported by this factory.
	 */
	@Override
	public FormulaFunctionDefinition getFunctionInstance(int i)
	{
		return functionDefinitions[i];
	}

	/**
	 * Get the number of functions supported by this factory.
	 */
	@Override
	public int getNFunctionInstances()
	{
		return functionDefinitions.length;
	}

	/**
	 * One class serves both argument lists; the branches inside validate and evaluate tell the
	 * forms apart by the argument count, 4 or 5.
	 */
	private static class PriceDiscFunction extends FormulaFunctionBase
	{
		public PriceDiscFunction(FormulaFunctionArgumentDefinition[] argDefs)
		{
			super("PriceDisc",
			"pricedisc",
			argDefs);
		}

		@Override
		public FormulaValueType validate( final FormulaValueReference refs[],
										  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// Check that settlement < maturity
			if ((refs[0].getFormulaValue() != null) &&
				(refs[1].getFormulaValue() != null))
			{
				final DateValue settlementDate = ((DateTimeValue)refs[0].getFormulaValue()).getDateValue();
				final DateValue maturityDate = ((DateTimeValue)refs[1].getFormulaValue()).getDateValue();

				// Equal dates are rejected too, so the day count used in evaluate is never zero.
				// Error index 1 points the message at the maturity argument.
				if (settlementDate.getCRDate() >= maturityDate.getCRDate())
				{
					final String params2 []= {"maturityDate","settlementDate"};
					throw new FormulaFunctionArgumentException(
						"JRC00002334",
						"",
						FormulaResources.getResources(),
						"BadOrder",
						params2,
						1);
				}
			}

			// Check discount rate
			if ((refs[2].getFormulaValue() != null) &&
				(((NumberValue)refs[2].getFormulaValue()).getDouble() <= 0))
			{
				// A zero or negative discount rate is rejected.
				throw new FormulaFunctionArgumentException(
					"JRC00002335",
					"",
					FormulaResources.getResources(),
					"ArgumentOutOfRange",
					2);
			}

			// Check redemption value
			if ((refs[3].getFormulaValue() != null) &&
				(((NumericValue)refs[3].getFormulaValue()).getDouble() <= 0))
			{
				// The redemption value must be strictly positive, since the price is scaled from
				// it.
				throw new FormulaFunctionArgumentException(
					"JRC00002336",
					"",
					FormulaResources.getResources(),
					"ArgumentOutOfRange",
					3);
			}

			// See if basis is specified.
			if (refs.length == 5)
			{
				// A null basis value skips the range check here.
				if (refs[4].getFormulaValue() != null)
				{
					final int basis =  ((NumberValue)refs[4].getFormulaValue()).getInt();
					// Only codes 0 to 4 pass, the same codes evaluate later hands to
					// DayCountBasis.forCode.
					if ((basis < 0) || (basis > 4))
					{
						throw new FormulaFunctionArgumentException(
							"JRC00002337",
							"",
							FormulaResources.getResources(),
							"ArgumentOutOfRange",
							4);
					}
				}
			}

			// The result type is currency whatever the arguments, matching the CurrencyValue that
			// evaluate returns.
			return FormulaValueType.currency;
		}


		@Override
		public FormulaValue evaluate( final FormulaValueReference args[],
									  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// validate parameters and get values
			validate(args, env);
		    // Values are read only after validate has returned, so the date order and the ranges
		    // above hold for the arithmetic below.
		    final DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
		    final DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
		    final double discountRate = ((NumberValue)args[2].getFormulaValue()).getDouble();
		    final double redemptionValue = ((NumericValue)args[3].getFormulaValue()).getDouble();
			// default day count basis is 30/360 for PriceDisc
			DayCountBasis dayCountBasis = DayCountBasis.US30360;
			// See if basis is specified.
			if (args.length == 5)
			{
				// Without a fifth argument the US 30/360 basis set just above stays in force.
				dayCountBasis = DayCountBasis.forCode( ((NumberValue)args[4].getFormulaValue()).getInt());
			}

			/* Price	=	redemption - (discount x redemption x DSM/B) */
			double [] DSMandB = CouponSchedule.dayCountAndBasis(settlementDate, maturityDate, dayCountBasis);
			// The day count is cast to int before use, dropping any fraction, while the year
			// length stays a double. With redemption 100, discount 0.05, 90 days and a 360-day
			// year this gives 100 - 0.05*100*90/360 = 98.75.
			double price = redemptionValue - (discountRate *
						redemptionValue * (int)DSMandB[0]/DSMandB[1]);

			return CurrencyValue.fromDouble(price);
		}
	}
}
