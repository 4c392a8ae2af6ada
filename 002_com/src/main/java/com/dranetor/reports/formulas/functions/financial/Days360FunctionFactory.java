/*
 * Defines the singleton factory for the Days360 formula function, which counts the days between
 * two dates on a 30/360 basis. Two overloads share one function class: one takes a start date and
 * an end date, and the other adds a Boolean that selects the method. validate checks nothing and
 * only reports a number result. evaluate takes the dates and hands them to FinancialHelper.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class Days360FunctionFactory implements FormulaFunctionFactory {

	private static final Days360FunctionFactory instance = new Days360FunctionFactory();

	/**
	 * @return this factory's singleton
	 */
	public static Days360FunctionFactory getInstance() {
		return instance;
	}

	private Days360FunctionFactory() {
	}


	private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][] {
		{
            CommonArguments.startDate, CommonArguments.endDate
		},
		{
			CommonArguments.startDate, CommonArguments.endDate, CommonArguments.method
		} 
	};

	/**
	 * The overloads differ only in their argument lists. Both report the same name and identifier.
	 */
	private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
		new Days360Function(argumentList[0]),
		new Days360Function(argumentList[1])
	};
	
	private static class Days360Function extends FormulaFunctionBase {
		
		public Days360Function(FormulaFunctionArgumentDefinition[] arguments) {
			super("Days360", "days360", arguments);
		}

        public FormulaValueType validate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }
        
		public FormulaValue evaluate(final FormulaValueReference[] actualArguments, FormulaEnvironment env) throws FormulaFunctionCallException {

			validate(actualArguments, env);

			// Both values are cast to DateTimeValue, and only the DateValue returned by
			// getDateValue is passed on.
			DateValue sd = ((DateTimeValue)actualArguments[0].getFormulaValue()).getDateValue();
			DateValue ed = ((DateTimeValue)actualArguments[1].getFormulaValue()).getDateValue();
            boolean method = false;
            
            // The two-argument overload has no method value, so it keeps the US basis.
            if (actualArguments.length == 3)
            {
                method = ((BooleanValue)actualArguments[2].getFormulaValue()).getBoolean();
            }

            // True selects the European 30/360 basis and false selects the US basis. Only the
            // first element of the array returned by financialSubtractDates is used as the result.
            return NumberValue.fromDouble(FinancialHelper.financialSubtractDates(sd, ed,
				method ? DayCountBasis.EUROPEAN30360 : DayCountBasis.US30360)[0]);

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
