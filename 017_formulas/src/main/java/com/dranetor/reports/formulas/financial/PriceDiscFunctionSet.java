/*
 * Defines the PriceDisc formula function in a four-argument form and a five-argument form that
 * adds a day-count basis. validate requires settlement strictly before maturity, a positive
 * discount rate and redemption value, and a basis from 0 to 4. evaluate gets two numbers from
 * DayCountUtils.dayCount and returns the redemption value minus discount rate times redemption
 * value times the truncated first number, divided by the second, as currency.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

	class PriceDiscFunctionSet implements FormulaFunctionProvider
	{

		private static PriceDiscFunctionSet instance 			= new PriceDiscFunctionSet();
		/**
		 * Both signatures share indices 0 to 3; index 4, the basis, exists only in the second.
		 */
		private static final FormulaFunctionArgumentDefinition[][] priceDiscArguments = {{
			FormulaFunctionArguments.settlementDateArgument,
			FormulaFunctionArguments.maturityDateArgument,
			FormulaFunctionArguments.discountRateArgument,
			FormulaFunctionArguments.redemptionValueArgument},{
			FormulaFunctionArguments.settlementDateArgument,
			FormulaFunctionArguments.maturityDateArgument,
			FormulaFunctionArguments.discountRateArgument,
			FormulaFunctionArguments.redemptionValueArgument,
			FormulaFunctionArguments.basisArgument}};

		/**
		 * Two definitions under one name, told apart only by argument count.
		 */
		private static FormulaFunctionDefinition[] functions     = {	new PriceDiscFunction(priceDiscArguments[0]),
																			new PriceDiscFunction(priceDiscArguments[1]) };

		private PriceDiscFunctionSet()
		{

		}

		public static PriceDiscFunctionSet getInstance()
		{
			return instance;
		}

		public FormulaFunctionDefinition getFunction(int i)
		{
			return functions[i];
		}

		public int getFunctionCount()
		{
			return functions.length;
		}

		private static class PriceDiscFunction extends BaseFormulaFunction
		{

			public PriceDiscFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
			{
				super("PriceDisc", "pricedisc", argumentDefinitions);
			}

			public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{
				// Order is checked only when both dates are known. Equal dates are rejected
				// because the test is >=, and the error is reported against argument index 1.
				if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
				{
					DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
					DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();

					if (settlementDate.getCRDate() >= maturityDate.getCRDate())
					{
						String [] runtimeError = {"maturityDate","settlementDate"};
                        throw new FormulaFunctionArgumentException( com.dranetor.reports.formulas.ErrorMessages.getResources(),"BadOrder",
                                   runtimeError, 1);
					}

				}

				if (arguments[2].getFormulaValue() != null)
				{
					// Zero and negative discount rates are rejected, and the redemption check
					// below applies the same strict bound.
					if (((NumberValue)arguments[2].getFormulaValue()).getDouble() <= 0)
					{
                        throw new FormulaFunctionArgumentException( com.dranetor.reports.formulas.ErrorMessages.getResources(),
                        		"ArgumentOutOfRange",2);
					}
				}

				if (arguments[3].getFormulaValue() != null)
				{
					if (((NumericValue)arguments[3].getFormulaValue()).getDouble() <= 0)
					{
                        throw new FormulaFunctionArgumentException( com.dranetor.reports.formulas.ErrorMessages.getResources(),
                        		"ArgumentOutOfRange",3);
					}
				}


				// Checking the length first keeps the four-argument form from reading index 4.
				if (arguments.length == 5 && arguments[4].getFormulaValue() != null)
				{
					int basis = ((NumberValue)arguments[4].getFormulaValue()).getInt();
					if (basis < 0 || basis > 4)
					{
                        throw new FormulaFunctionArgumentException( com.dranetor.reports.formulas.ErrorMessages.getResources(),
                        		"ArgumentOutOfRange",4);
					}
				}

				return FormulaValueType.currency;
			}

			public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment invocationEnv) throws FormulaFunctionCallException
			{
				// Rerunning validate on the actual values ensures a positive rate, a positive
				// redemption value and ordered dates before the arithmetic.
				validate(arguments,invocationEnv);

				DateValue settlementDate = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
				DateValue maturityDate = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
				double discountRate 	= ((NumberValue)arguments[2].getFormulaValue()).getDouble();
				double redemptionValue 	= ((NumericValue)arguments[3].getFormulaValue()).getDouble();
				DayCountBasis dayBasis = DayCountBasis.DEFAULT;

				// Without a basis argument, DayCountBasis.DEFAULT is used.
				if (arguments.length == 5)
						dayBasis = DayCountBasis.fromValue(((NumberValue)arguments[4].getFormulaValue()).getInt());

				// Only the two leading elements are read: element 0 is truncated to int in the
				// formula, and element 1 is the divisor.
				double [] dc = DayCountUtils.dayCount(settlementDate,maturityDate,dayBasis);

				// Example: redemption 100, discount rate 0.05 and dc = {90.0, 360.0} give 100 -
				// (0.05 * 100 * 90) / 360 = 100 - 1.25 = 98.75.
				return CurrencyValue.fromDouble(redemptionValue - ((discountRate * redemptionValue * (int)dc[0]) / dc[1]) );
			}
		}
	}
