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

/**
 * Factory for OddLPrice and OddLYield, each registered with and without the optional basis
 * argument.
 */
class OddLFunctionFactory implements FormulaFunctionFactory
{
	/**
	 * Returns the  OddLFunctionFactory object.
	 * @return the  OddLFunctionFactory object.
	 */
	public static OddLFunctionFactory getOddLFactory()
	{
		return instance;
	}

	/**
	 * Constructor.
	 */
	private OddLFunctionFactory()
	{
	}

	/**
	 *  Only one instance needed.
	 */
	private static final OddLFunctionFactory instance = new OddLFunctionFactory();

	/**
	 * Arguments to 1 function.
	 */
	private static final FormulaFunctionArgumentDefinition [][] argumentDefinitions =
	{
		{CommonArguments.settlementDate,
		 CommonArguments.maturityDate,
		 CommonArguments.lastInterestDate,
		 CommonArguments.rate,
		 CommonArguments.yield,
		 CommonArguments.redemptionValue,
		 CommonArguments.frequency},
		{CommonArguments.settlementDate,
		 CommonArguments.maturityDate,
		 CommonArguments.lastInterestDate,
		 CommonArguments.rate,
		 CommonArguments.yield,
		 CommonArguments.redemptionValue,
		 CommonArguments.frequency,
		 CommonArguments.basis}
	};

	/**
	 * The identifier strings are shared with the function definitions, so evaluate can tell price
	 * from yield by reference comparison.
	 */
	private static final String oddLPriceName = "oddlprice";
	private static final String oddLYieldName = "oddlyield";

	/**
	 * Definition of functions implemented by this factory.
	 * See argumentDefinition array for details about arguments of each function.
	 */
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{
		new OddLFunction("OddLPrice", oddLPriceName, argumentDefinitions[0]),
		new OddLFunction("OddLPrice", oddLPriceName, argumentDefinitions[1]),
		new OddLFunction("OddLYield", oddLYieldName, argumentDefinitions[0]),
		new OddLFunction("OddLYield", oddLYieldName, argumentDefinitions[1])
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

	private static class OddLFunction extends FormulaFunctionBase
	{
		public OddLFunction(String l10nKey,
							String identifier,
							FormulaFunctionArgumentDefinition[] argDefs)
		{
			super(l10nKey, identifier, argDefs);
		}

		@Override
		public FormulaValueType validate( final FormulaValueReference refs[],
										  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// Check that lastInterestDate < settlement and that
			// settlement is before maturity.
			if ((refs[0].getFormulaValue() != null) &&
				(refs[1].getFormulaValue() != null) &&
				(refs[2].getFormulaValue() != null))
			{
				final DateValue settlementDate = ((DateTimeValue)refs[0].getFormulaValue()).getDateValue();
				final DateValue maturityDate = ((DateTimeValue)refs[1].getFormulaValue()).getDateValue();
				final DateValue lastCouponDate = ((DateTimeValue)refs[2].getFormulaValue()).getDateValue();

				// The last coupon date must fall strictly before settlement, and settlement
				// strictly before maturity; equal dates are rejected too.
				if (lastCouponDate.getCRDate() >= settlementDate.getCRDate())
				{
					final String[] params = {"settlementDate", "lastCouponDate"};

					throw new FormulaFunctionArgumentException(
						"JRC00002407",
						"",
						FormulaResources.getResources(),
						"BadOrder",
						params,
						0);
				}

				if (settlementDate.getCRDate()>= maturityDate.getCRDate())
				{
					final String params2 []= {"maturityDate", "settlementDate"};
					throw new FormulaFunctionArgumentException(
						"JRC00002408",
						"",
						FormulaResources.getResources(),
						"BadOrder",
						params2,
						1);
				}
			}
			if ((refs[3].getFormulaValue() != null) &&
				(((NumberValue)refs[3].getFormulaValue()).getDouble() < 0))
			{
				throw new FormulaFunctionArgumentException(
					"JRC00002409",
					"",
					FormulaResources.getResources(),
					"ArgumentOutOfRange",
					3);
			}

			if ((refs[4].getFormulaValue() != null) &&
				(((NumberValue)refs[4].getFormulaValue()).getDouble() < 0))
			{
				throw new FormulaFunctionArgumentException(
					"JRC00002410",
					"",
					FormulaResources.getResources(),
					"ArgumentOutOfRange",
					4);
			}

			// The redemption value must be positive.
			if ((refs[5].getFormulaValue() != null) &&
				(((NumericValue)refs[5].getFormulaValue()).getDouble() <= 0))
			{
				// redemptionVal is a positive value.
				throw new FormulaFunctionArgumentException(
					"JRC00002411",
					"",
					FormulaResources.getResources(),
					"ArgumentOutOfRange",
					5);
			}


			if (refs[6].getFormulaValue() != null)
			{
				int frequency =  ((NumberValue)refs[6].getFormulaValue()).getInt();
				// Only annual, semiannual and quarterly coupon frequencies are accepted.
				if ((frequency != 1) && (frequency != 2) && (frequency != 4))
				{
					throw new FormulaFunctionArgumentException(
						"JRC00002412",
						"",
						FormulaResources.getResources(),
						"ArgumentOutOfRange",
						6);
				}
			}

			// See if basis is specified.
			if (refs.length == 8)
			{
				if (refs[7].getFormulaValue() != null)
				{
					final int basis =  ((NumberValue)refs[7].getFormulaValue()).getInt();
					// Basis codes 0 to 4 are the only ones accepted by DayCountBasis.forCode in
					// evaluate.
					if ((basis < 0) || (basis > 4))
					{
						throw new FormulaFunctionArgumentException(
							"JRC00002413",
							"",
							FormulaResources.getResources(),
							"ArgumentOutOfRange",
							7);
					}
				}
			}

			return FormulaValueType.currency;
		}


		@Override
		public FormulaValue evaluate( final FormulaValueReference[] args,
									  final FormulaEnvironment env)
		throws FormulaFunctionCallException
		{
			// validate parameters and get values
			validate(args, env);

  		    final DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
		    final DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
		    final DateValue lastCouponDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
		    final double rate = ((NumberValue)args[3].getFormulaValue()).getDouble();
		    final double yield = ((NumberValue)args[4].getFormulaValue()).getDouble();
		    final double redemptionValue = ((NumericValue)args[5].getFormulaValue()).getDouble();
		    final int frequency = ((NumberValue)args[6].getFormulaValue()).getInt();
			// default day count basis is 30/360 for OddLPrice and OddLYield
			DayCountBasis dayCountBasis = DayCountBasis.US30360;
			// See if basis is specified.
			if (args.length == 8)
			{
				// When the basis argument is omitted, the default US 30/360 basis set just above
				// is used.
				dayCountBasis = DayCountBasis.forCode( ((NumberValue)args[7].getFormulaValue()).getInt());
			}

			final double fixedDividend = rate / frequency;
			DayCountBasis furtherCalculationsDCBasis;
			// If basis is actual/actual, call the couponPeriodFraction method
			// with basis as actual/actual only and pick up the unadjusted
			// NC value from the array that is returned. If not, then NC
			// value from the array needs to be adjusted with par value and
			// is correctly calculated only with 0 and 4 basis, not with 1,2 and 3.
			// Define furtherCalculationsDCBasis and pass it to couponPeriodFraction call.
			switch (dayCountBasis.getCode())
			{
				// Only the 30/360 bases, 0 and 4, keep their own day count; every other basis
				// falls back to actual/actual for the coupon period arithmetic.
				case 0: // US 30/360
				case 4: // European 30/360
					furtherCalculationsDCBasis = dayCountBasis;
				break;
				// Use actual/actual for all else
				default:
					furtherCalculationsDCBasis = DayCountBasis.ACTUAL_ACTUAL;
				break;
			}

			// Get coupon period information.
			double []couponInfo = CouponSchedule.couponPeriodFraction(settlementDate, lastCouponDate,frequency,furtherCalculationsDCBasis,false);
			final double couponCurrentFraction =couponInfo[0];
			final int Acoupon = (int)couponInfo[1];
			final double couponCurrentFrac = 1-couponCurrentFraction;
			int Cneac;
			double couponCountFraction;
			// For 30/360 the maturity side is computed with the final flag set to true and then
			// complemented. Actual/actual uses its unadjusted fraction directly.
			if (furtherCalculationsDCBasis != DayCountBasis.ACTUAL_ACTUAL)
			{
				 couponInfo = CouponSchedule.couponPeriodFraction(maturityDate, lastCouponDate,frequency,furtherCalculationsDCBasis,true);
				 double frac1 = couponInfo[0];
				 Cneac = (int)couponInfo[1];
				couponCountFraction = 1 - frac1;
			}
			else
			{
				// doensn't Count payments from maturity date
				couponInfo = CouponSchedule.couponPeriodFraction(maturityDate, lastCouponDate,frequency,furtherCalculationsDCBasis,false);
				couponCountFraction = couponInfo[0];
				Cneac =  (int)couponInfo[1];

			}

			// How many coupons left between settlement and maturity
			final double couponremaining = (couponCountFraction+couponCurrentFrac) + (-Cneac + Acoupon - 1);

			// Odd last period.
			final double couponFractionFirst = (1- (couponCurrentFrac) - Acoupon);
			final double couponFractionLast = (couponCountFraction - Cneac);

			// The formula is chosen by the identifier reference, so only the oddLPriceName
			// constant from this class selects the price branch.
			double result;
			// oddlprice()
			if (getIdentifier() == oddLPriceName)
				result = ((redemptionValue + 100 * fixedDividend * couponFractionLast)/(1+ yield*couponremaining/frequency))- (100*couponFractionFirst*fixedDividend);
			else
				result = (((redemptionValue+(100*fixedDividend*couponFractionLast))/
						   ((100*couponFractionFirst*fixedDividend)+yield)) -1)/couponremaining*frequency;

			// Both OddLPrice and OddLYield return a currency value, matching the type reported by
			// validate.
			return CurrencyValue.fromDouble(result);
		}
	}
}
