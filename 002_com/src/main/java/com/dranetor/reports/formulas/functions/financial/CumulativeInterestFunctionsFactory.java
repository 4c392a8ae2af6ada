/*
 * Defines the singleton factory behind the CumIPMT and CumPRINC formula functions, which report
 * the cumulative interest or principal of a level-payment loan between two periods, both included.
 * Both overloads are instances of one nested function class, built on the same six-argument list,
 * and differ only in name and identifier. Each evaluate call runs validate first, which checks
 * whichever arguments already have values. It then computes the level payment and the interest
 * paid up to each period boundary, and combines them into a currency result.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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

class CumulativeInterestFunctionsFactory implements FormulaFunctionFactory {
	
	/**
	 * @return this factory's singleton
	 */
	public static CumulativeInterestFunctionsFactory getInstance() {
		return instance;
	}


	private CumulativeInterestFunctionsFactory() {
	}

	private static final CumulativeInterestFunctionsFactory instance = new CumulativeInterestFunctionsFactory();
	
	/**
	 * The one argument layout shared by both functions. The index-based lookups in validate and
	 * evaluate depend on this order: rate 0, nPeriods 1, presentValue 2, startPeriod 3, endPeriod
	 * 4, paymentType 5.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][] {
		{
			CommonArguments.rate, CommonArguments.nPeriods, 
			CommonArguments.presentValue, CommonArguments.startPeriod,
			CommonArguments.endPeriod, CommonArguments.paymentType
		} 
	};

	/**
	 * evaluate compares its identifier against this constant to choose between the interest result
	 * and the principal result.
	 */
	private static final String CumIPMT = "cumipmt";
	private static final String CumPRINC = "cumprinc";

	private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
		new CumulativeInterestFunction("CumIPMT", CumIPMT, argumentList[0]),
		new CumulativeInterestFunction("CumPRINC", CumPRINC, argumentList[0])
	};
		
	private static class CumulativeInterestFunction extends FormulaFunctionBase {
		
		public CumulativeInterestFunction(String name, String identifier,
			FormulaFunctionArgumentDefinition[] arguments)
        {
			super(name, identifier, arguments);
        }

        public FormulaValueType validate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Each check runs only when the argument has a value, so arguments without one pass.
            // The rate must be strictly positive, which also keeps the later divisions by rate
            // finite.
            if (actualArguments[0].getFormulaValue() != null && 
                ((NumberValue)actualArguments[0].getFormulaValue()).getDouble() <= 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002316",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 0);
            }

            // The period count is floored before the test, so 0.9 periods becomes 0 and is
            // rejected.
            if (actualArguments[1].getFormulaValue() != null && 
                Math.floor(((NumberValue)actualArguments[1].getFormulaValue()).getDouble()) <= 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002317",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
            }

            // The present value is floored too, so anything below 1, such as 0.5, is out of range.
            if (actualArguments[2].getFormulaValue() != null && 
                Math.floor(((CurrencyValue)actualArguments[2].getFormulaValue()).getDouble()) <= 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002318",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }

            if (actualArguments[3].getFormulaValue() != null)
            {
                double startPeriod = Math.floor(((NumberValue)actualArguments[3].getFormulaValue()).getDouble());

                if (startPeriod < 1)
                {
					throw new FormulaFunctionArgumentException("JRC00002319",
						"", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
                }

                if (actualArguments[4].getFormulaValue() != null)
                {
                    double endPeriod = Math.floor(((NumberValue)actualArguments[4].getFormulaValue()).getDouble());

                    // The order is checked on floored values, so a start of 3.7 and an end of 3.2
                    // both become 3 and pass.
                    if (endPeriod < startPeriod)
                    {
						String [] messageArgs = {"endPeriod", "startPeriod"};
						throw new FormulaFunctionArgumentException("JRC00002320",
							"", FormulaResources.getFactory(), "BadOrder", messageArgs, 4);
                    }

					// The end period may not pass the last floored period. The error names
					// argument 1 because the limit comes from nPeriods.
					if(actualArguments[1].getFormulaValue() != null) {
	                    if (endPeriod > Math.floor(((NumberValue)actualArguments[1].getFormulaValue()).getDouble()))
	                    {
							throw new FormulaFunctionArgumentException("JRC00002321",
								"", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
	                    }
					}
                }
            }
			return FormulaValueType.currency;
        }
        
	   /**
		* {@inheritDoc}
		*/
	   public FormulaValue evaluate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException {

			// The reads below have no null checks and rely on validate having passed.
			validate(actualArguments, env);

			double rate 			= ((NumberValue)actualArguments[0].getFormulaValue()).getDouble();
			double nPeriods 		= Math.floor(((NumberValue)actualArguments[1].getFormulaValue()).getDouble());
			// The present value is read in scaled form and the result is rebuilt with
			// fromScaledDouble, so input and output stay on the same scale.
			double presentValue 	= Math.floor(((CurrencyValue)actualArguments[2].getFormulaValue()).getScaledDouble());
			double startPeriod 		= Math.floor(((NumberValue)actualArguments[3].getFormulaValue()).getDouble());
			double endPeriod 		= Math.floor(((NumberValue)actualArguments[4].getFormulaValue()).getDouble());
			double paymentType 		= Math.floor(((NumberValue)actualArguments[5].getFormulaValue()).getDouble());

            double nPeriodWork = Math.pow(1+rate, nPeriods);
            // For paymentType 1 the payment is divided by 1 + rate. For paymentType 0 this factor
            // is 1.
            double rateWork = 1 + (rate * paymentType);

            // validate keeps the rate above zero, so this case arises only when (1 + rate) to the
            // power nPeriods rounds to exactly 1 in double precision. That would make the payment
            // below divide by zero.
            if (nPeriodWork == 1)
            {
				throw new FormulaFunctionCallException("JRC00002322",
					"", FormulaResources.getFactory(), "CompoundingInterestRateTooBig");
            }
            
            // The level payment per period. With present value 1000, rate 0.1, 2 periods and type
            // 0: 1000 * 1.21 * 0.1 / 0.21 = 576.19.
            double payment = (presentValue * nPeriodWork * rate / rateWork) / (nPeriodWork - 1);

            // Divided by rate, endpar is the balance still owed after endPeriod. So tmpFirst comes
            // to the interest paid through endPeriod: all payments so far minus the principal
            // repaid. startpar does the same for the period before startPeriod.
            double endpar = presentValue * Math.pow(1+rate, endPeriod) * rate / rateWork -
                            payment * (Math.pow(1+rate, endPeriod) - 1);

            double startpar = presentValue * Math.pow(1+rate, startPeriod-1) * rate / rateWork -
                              payment * (Math.pow(1+rate, startPeriod-1) - 1);

            double tmpFirst;
            double tmpSecond;
            
            // At the last period the balance is zero, so the closed form is used. In the example:
            // 2 * 576.19 - 1000 = 152.38.
            if (endPeriod == nPeriods)
            {
                tmpFirst = nPeriods * payment - presentValue;
            }
            else
            {
                tmpFirst = (endpar / rate) + (endPeriod * payment) - presentValue;
            }

            // With paymentType 1, the general formula would give presentValue / (1 + rate) -
            // presentValue here, so the value is forced to zero.
            if (startPeriod == 1 && paymentType == 1)
            {
                tmpSecond = 0;
            }
            else
            {
                tmpSecond = (startpar / rate) + ((startPeriod - 1) * payment) - presentValue;
            }

            double ans;

            // The interest for the range comes out negative: in the example, with start 1 and end
            // 2, it is 0 - 152.38 = -152.38. The principal branch subtracts all payments in the
            // range from that interest: 152.38 - 0 - 2 * 576.19 = -1000.
            if (this.getIdentifier() == CumIPMT)
            {
                ans = tmpSecond - tmpFirst;
            }
            else
            {
                ans = tmpFirst - tmpSecond - (endPeriod - startPeriod + 1) * payment;
            }

			return CurrencyValue.fromScaledDouble(ans);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index) {
		return overloads[index];
	}

	/**
	 * {@inheritDoc}
	 */
	public int getNFunctionInstances() {
		return overloads.length;
	}
}
