/*
 * Supplies PriceMat, which returns a price per 100 from three dates, a rate and a yield. It has a
 * five-argument form and a six-argument form that adds a day-count basis. Both FUNCTIONS entries
 * are PriceMatFunction objects with the same name and identifier, differing only in argument list.
 * validate checks date order, non-negative rate and yield, and the basis range. evaluate reruns
 * it, turns three date intervals into day counts through DayCountUtils and combines them into a
 * currency value.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class PriceMatFunctions implements FormulaFunctionProvider
{

    // singleton idiom...
    private static PriceMatFunctions INSTANCE = new PriceMatFunctions();

    /**
     * Row 0 omits BASIS and row 1 adds it at index 5; validate and evaluate tell the forms apart
     * by arguments.length.
     */
    private final static FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFS =
    {
        { FormulaFunctionArguments.SETTLEMENT, FormulaFunctionArguments.MATURITY,
        	FormulaFunctionArguments.ISSUE, FormulaFunctionArguments.RATE,
        	FormulaFunctionArguments.YIELD },
      	{ FormulaFunctionArguments.SETTLEMENT, FormulaFunctionArguments.MATURITY,
    		FormulaFunctionArguments.ISSUE, FormulaFunctionArguments.RATE,
    		FormulaFunctionArguments.YIELD, FormulaFunctionArguments.BASIS}
    };

    // in the order described above in ARGUMENT_DEFS array...
    private static FormulaFunctionDefinition[] FUNCTIONS =
    {
        new PriceMatFunction( ARGUMENT_DEFS[0] ),
        new PriceMatFunction( ARGUMENT_DEFS[1] )
    };

    private PriceMatFunctions() { }

    public static PriceMatFunctions getInstance()
    {
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunction(int)
     */
    public FormulaFunctionDefinition getFunction(int functionIndex)
    {
        return FUNCTIONS[functionIndex];
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunctionCount()
     */
    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }


    private static class PriceMatFunction extends BaseFormulaFunction
    {

        public PriceMatFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // Both forms share the name and identifier, so the function is overloaded only by
            // argument count.
            super("PriceMat", "pricemat", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Date order is checked only when all three dates are present.
            if (arguments[0].getFormulaValue() != null &&
                arguments[1].getFormulaValue() != null && arguments[2].getFormulaValue() != null)
            {
                // mat holds argument 0, sett argument 1 and iss argument 2. The checks below
                // require argument 0 to be earlier than argument 1, raising BadOrder with index 1.
                // They also require argument 2 to be earlier than argument 0, raising BadOrder
                // with index 0. Equal dates fail both tests.
                DateValue mat = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
                DateValue sett = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
                DateValue iss = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();

                if (mat.getCRDate() >= sett.getCRDate())
                {
                    String[] s = new String[2];
                    s[0] = "maturityDate";
                    s[1] = "settlementDate";
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                        "BadOrder", s, 1);
                }
                if (iss.getCRDate() >= mat.getCRDate())
                {
                    String[] s = new String[2];
                    s[0] = "settlementDate";
                    s[1] = "issueDate";
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                        "BadOrder", s, 0);
                }
            }
            // Negative values of arguments 3 and 4 are rejected; zero is allowed for both.
            if (arguments[3].getFormulaValue() != null && ((NumberValue)arguments[3].getFormulaValue()).getDouble() < 0.0)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                    "ArgumentOutOfRange", 3);
            }
			if (arguments[4].getFormulaValue() != null && ((NumberValue)arguments[4].getFormulaValue()).getDouble() < 0.0)
			{
				throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
					"ArgumentOutOfRange", 4);
			}
			// Only the six-argument form has a basis. Codes 0 through 4 are accepted here, before
			// DayCountBasis.fromValue sees them.
			if (arguments.length == 6 && arguments[5].getFormulaValue() != null)
			{
				int basis = ((NumberValue)arguments[5].getFormulaValue()).getInt();
				if (basis < 0 || basis > 4)
				{
					throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
						"ArgumentOutOfRange", 5);
				}
			}
			// The declared result type is currency, matching the CurrencyValue that evaluate
			// returns.
			return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            DateValue settlement = ((DateTimeValue)arguments[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)arguments[1].getFormulaValue()).getDateValue();
            DateValue issue = ((DateTimeValue)arguments[2].getFormulaValue()).getDateValue();
            double coupon = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
            double rate = ((NumberValue)arguments[4].getFormulaValue()).getDouble();

            // Without a sixth argument the DEFAULT basis is used.
            DayCountBasis basis = DayCountBasis.DEFAULT;
    		if (arguments.length == 6)
    			basis = DayCountBasis.fromValue(((NumberValue)arguments[5].getFormulaValue()).getInt());
            // each count holds the number of days and the days in the year basis
            double[] dsmat = DayCountUtils.dayCount(settlement, maturity, basis);
            // dsm counts settlement to maturity, dimsi issue to settlement and dim issue to
            // maturity. Only the year length of the issue-to-settlement count serves as base for
            // all three fractions.
            int dsm = (int)dsmat[0];
            double[] dimsim = DayCountUtils.dayCount(issue, settlement, basis);
            int dimsi = (int)dimsim[0];
            double base = dimsim[1];
            double[] dimat = DayCountUtils.dayCount(issue, maturity, basis);
            int dim = (int)dimat[0];

            // Price = ((1 + coupon*dim/base) / (1 + rate*dsm/base) - coupon*dimsi/base) * 100.
            // With base 360, coupon 0.06, rate 0.05, dim 180, dsm 120 and dimsi 60, this is 1.03 /
            // 1.016667 - 0.01 = 1.003115, returned as about 100.31.
            return CurrencyValue.fromDouble(((1.0 + coupon * dim/base) / (1.0 + rate * dsm / base)
                - coupon * dimsi / base) * 100.0);
        }

    }

}
