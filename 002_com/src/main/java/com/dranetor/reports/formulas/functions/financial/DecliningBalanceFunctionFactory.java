/*
 * Defines the singleton factory for the DB formula function, which computes fixed
 * declining-balance depreciation for one period. Its two overloads differ only in the optional
 * month count: the number of months in the first year, which defaults to 12. validate rejects
 * out-of-range values among those already present. evaluate calls validate first, then applies one
 * fixed rate per period, prorating the first period and any trailing extra period by the month
 * count.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.NumberUtil;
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

class DecliningBalanceFunctionFactory implements FormulaFunctionFactory {
	
	/**
	 * @return this factory's singleton
	 */
	public static DecliningBalanceFunctionFactory getInstance() {
		return instance;
	}


	private DecliningBalanceFunctionFactory() {
	}

	private static final DecliningBalanceFunctionFactory instance = new DecliningBalanceFunctionFactory();	
	
	private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][] 
	{
		{
			CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period
		},
		{
			
			CommonArguments.cost, CommonArguments.salvage, CommonArguments.life,
			CommonArguments.period, CommonArguments.month
		} 
	};

	private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
		new DecliningBalanceFunction(argumentList[0]),
		new DecliningBalanceFunction(argumentList[1])
	};
	
	private static class DecliningBalanceFunction extends FormulaFunctionBase {
		
		public DecliningBalanceFunction(FormulaFunctionArgumentDefinition[] arguments) 
		{
			super("DB", "db", arguments);
		}
        
        public FormulaValueType validate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // Cost and salvage may be zero but not negative. Life must be strictly positive.
            if (actualArguments[0].getFormulaValue() != null && 
                ((NumericValue)actualArguments[0].getFormulaValue()).getDouble() < 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002323",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 0);
            }

            if (actualArguments[1].getFormulaValue() != null && 
                ((NumericValue)actualArguments[1].getFormulaValue()).getDouble() < 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002324",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
            }

            if (actualArguments[2].getFormulaValue() != null && 
                ((NumericValue)actualArguments[2].getFormulaValue()).getDouble() <= 0)
            {
				throw new FormulaFunctionArgumentException("JRC00002325",
					"", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }

            if (actualArguments[3].getFormulaValue() != null)
            {
                double currentPeriod = ((NumberValue) actualArguments[3].getFormulaValue()).getDouble();

                if (currentPeriod <= 0)
                {
					throw new FormulaFunctionArgumentException("JRC00002326",
						"", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
                }

				// The month count defaults to 12 here, as in evaluate. It is read only when a
				// fifth argument is present and has a value.
				double ml = 12;
   	            if (actualArguments[2].getFormulaValue() != null)
	            {
	                double life = ((NumberValue)actualArguments[2].getFormulaValue()).getDouble();

					if(actualArguments.length == 5 && actualArguments[4].getFormulaValue() != null) {
						ml = ((NumberValue) actualArguments[4].getFormulaValue()).getDouble();
					}
					
	                // A period one past the life is allowed only for a partial first year. With
	                // life 5 and month 12, period 6 is rejected. With month 7, period 6 is
	                // accepted and covers the remaining 5 months.
	                if (currentPeriod <= 0 || currentPeriod > life + 1 || (currentPeriod == life + 1 && ml == 12))
	                {
						throw new FormulaFunctionArgumentException("JRC00002327",
							"", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
	                }
	            }
            }
			return FormulaValueType.number;
        }
        
		public FormulaValue evaluate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			validate(actualArguments, env);

			double cost 			= ((NumericValue)actualArguments[0].getFormulaValue()).getScaledDouble();
			double salvage 			= ((NumericValue)actualArguments[1].getFormulaValue()).getScaledDouble();
			double life 			= ((NumberValue)actualArguments[2].getFormulaValue()).getDouble();
			double currentPeriod	= Math.floor(((NumberValue)actualArguments[3].getFormulaValue()).getDouble());
			double ml 				= 12;
			if(actualArguments.length == 5)  {
				ml = Math.floor(((NumberValue)actualArguments[4].getFormulaValue()).getDouble()); 
			}

            // A zero cost returns zero at once, which also avoids dividing salvage by zero below.
            if (cost == 0)
            {
                return NumberValue.zero;
            }
			
            // The fixed rate is 1 - (salvage / cost)^(1 / life), passed to
            // NumberUtil.roundFractional with 5. Cost 1000, salvage 100 and life 10 give about
            // 0.20567.
            double pct = NumberUtil.roundFractional(1.0 - Math.pow(salvage/cost, 1/life), 5);
            // The first period covers only ml of 12 months. In the example this gives about 205.67
            // with ml 12, or about 102.84 with ml 6.
            double val = cost * pct * ml / 12;
            double tot = val;
            if (currentPeriod > 1)
            {
                // Each later period applies the rate to the cost not yet depreciated. Period 2 in
                // the example is (1000 - 205.67) * 0.20567, about 163.37. After the loop, val is
                // the current period's amount and tot includes it.
                for (int i = 1; i < currentPeriod; i++)
                {
                    val = (cost - tot) * pct;
                    tot = tot + val;
                }
            }

            // depreciation accumulated before the current period
            double priorTotal = tot - val;

            // The trailing period applies the rate to the remaining value for the 12 - ml months
            // the first period left out. priorTotal backs out the loop's last val so that amount
            // is not counted twice.
            if (currentPeriod == life + 1)
            {
                val = (cost - priorTotal) * pct * (12-ml) / 12;
            }

			// Cost and salvage are read scaled and the result is rebuilt with fromScaledDouble,
			// while life and period are read unscaled.
			return NumberValue.fromScaledDouble(val);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index) 
	{
		return overloads[index];
	}

	/**
	 * {@inheritDoc}
	 */
	public int getNFunctionInstances() 
	{
		return overloads.length;
	}
}
