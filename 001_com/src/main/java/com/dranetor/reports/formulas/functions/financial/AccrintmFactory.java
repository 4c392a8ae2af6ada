/*
 * Computes accrued interest for a security that pays at maturity as par times rate times days
 * divided by the basis year length, offered to the formula engine as two ACCRINTM overloads.
 * AccrintmFactory is a singleton that hands out two AccrintmFunction definitions by index. Index 0
 * takes four arguments and index 1 adds a day-count basis. validate rejects out-of-order dates and
 * out-of-range numbers, and evaluate calls validate again before reading any argument, so both
 * paths apply the same checks. Day counting goes to CouponSchedule.dayCountAndBasis with a
 * DayCountBasis picked by code, or US30360 when no basis is given.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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

/**
 * Static fields initialize in textual order. INSTANCE is built first, which works only because the
 * constructor touches no other field. ARGUMENT_DEFINITIONS must stay above FUNCTIONS, because
 * FUNCTIONS indexes into it and would fail during class initialization if it were still null.
 * getFunctionInstance passes its index straight to the array, so an index outside 0..1 throws
 * ArrayIndexOutOfBoundsException.
 */
class AccrintmFactory implements FormulaFunctionFactory
{
    /**
     * Singleton instance.
     */
    private static final AccrintmFactory INSTANCE = new AccrintmFactory();

    /**
     * Private constructor to enforce Singleton.
     */
    private AccrintmFactory()  {}

    /**
     * Gets the single instance of this factory.
     * @return      the Singleton instance of this factory.
     */
    public static AccrintmFactory getInstance() {  return INSTANCE;  }

    /**
     * Definitions of the arguments for the function instances.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS  =
    {
        { CommonArguments.issueDate, CommonArguments.maturityDate, CommonArguments.rate, CommonArguments.parValue },

        { CommonArguments.issueDate, CommonArguments.maturityDate, CommonArguments.rate, CommonArguments.parValue, CommonArguments.basis },
    };

    /**
     * Definitions of the function instances.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new AccrintmFunction(ARGUMENT_DEFINITIONS[0]),
        new AccrintmFunction(ARGUMENT_DEFINITIONS[1]),
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance(int)
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionIndex)  {  return FUNCTIONS[functionIndex];  }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances()
     */
    @Override
    public int getNFunctionInstances()  {  return FUNCTIONS.length;  }

    /**
     * Implementation of the ACCRINTM financial function.
     */
    private static class AccrintmFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments     the arguments (inputs) for the function.
         */
        public AccrintmFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // Both overloads share the same two names and differ only in their argument
            // definitions. Later, the argument count alone decides whether a basis is read.
            super("ACCRINTM", "accrintm", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Each check below runs only when the value it needs is present, and a null value
            // passes unchecked. The two dates are compared only when both are present.
            if (argumentValues[0].getFormulaValue() != null && argumentValues[1].getFormulaValue() != null)
            {
                DateValue adate = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
                DateValue adate1 = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
                // Equal dates pass. Only a maturity strictly before issue is rejected, and the
                // message inserts list maturity first and issue second.
                if (adate1.getCRDate() < adate.getCRDate())
                {
                    String[] asInserts = new String[2];
                    asInserts[0] = "maturityDate";
                    asInserts[1] = "issueDate";
                    throw new FormulaFunctionArgumentException("JRC00002379","",FormulaResources.getResources(),"BadOrder",asInserts,1);
                }
            }
            // Rate and par must both be strictly positive, so zero is rejected as out of range.
            // The argument's position, 2 or 3, is passed to the exception.
            if (argumentValues[2].getFormulaValue() != null && ((NumberValue)argumentValues[2].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002380","",FormulaResources.getResources(),"ArgumentOutOfRange",2);  }
            if (argumentValues[3].getFormulaValue() != null && ((NumberValue)argumentValues[3].getFormulaValue()).getDouble() <= 0.0D)  {  throw new FormulaFunctionArgumentException("JRC00002381","",FormulaResources.getResources(),"ArgumentOutOfRange",3);  }
            // Only the five-argument overload has a basis, and its integer value must lie in 0..4.
            // For example, 2 passes while 5 or -1 is rejected with position 4.
            if (argumentValues.length == 5 && argumentValues[4].getFormulaValue() != null)
            {
                int i = ((NumberValue)argumentValues[4].getFormulaValue()).getInt();
                if (i < 0 || i > 4)  {  throw new FormulaFunctionArgumentException("JRC00002382","",FormulaResources.getResources(),"ArgumentOutOfRange",4);  }
            }
            // The declared result type is currency, which matches the CurrencyValue that evaluate
            // builds.
            return FormulaValueType.currency;
        }

        /**
         * @see FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // validate is repeated here so that a direct evaluate call still gets the ordering and
            // range checks before the values are cast and used.
            validate(argumentValues, environment);
            DateValue adate = ((DateTimeValue)argumentValues[0].getFormulaValue()).getDateValue();
            DateValue adate1 = ((DateTimeValue)argumentValues[1].getFormulaValue()).getDateValue();
            // Rate is read as a plain double while par is read in its scaled form. The scaled par
            // is what flows into the product and back out through CurrencyValue.fromScaledDouble.
            double d = ((NumberValue)argumentValues[2].getFormulaValue()).getDouble();
            double d1 = ((NumberValue)argumentValues[3].getFormulaValue()).getScaledDouble();
            // US30360 is the default for the four-argument overload. With five arguments, the
            // basis code, already checked to be in 0..4, chooses the convention.
            DayCountBasis daycountbasis = DayCountBasis.US30360;
            if (argumentValues.length == 5)  {  daycountbasis = DayCountBasis.forCode(((NumberValue)argumentValues[4].getFormulaValue()).getInt());  }
            // ad[0] serves as the day count between issue and maturity, and ad[1] as the year
            // length that divides it.
            double ad[] = CouponSchedule.dayCountAndBasis(adate, adate1, daycountbasis);
            // The day count is truncated to int before the multiply. Example: par 1000, rate 0.1
            // and 180 days on a 360-day basis give 1000 × 0.1 × 180 / 360 = 50.
            double d2 = d1 * d * (int)ad[0] / ad[1];
            return CurrencyValue.fromScaledDouble(d2);
        }
    }
}
