/*
 * Provides the Received function in two signatures, the second adding a day-count basis argument.
 * validate checks that settlement is before maturity, that investment and discount are positive,
 * and that the basis is 0 to 4, and it reports a currency result type. evaluate reruns validate
 * and gets a day count and a year length from BondDateHelper.daysAndBasis. It returns investment /
 * (1 - discount * days / yearLength) as a CurrencyValue, and it raises NumberTooBig when that
 * divisor is not positive.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

class ReceivedFactory implements FormulaFunctionFactory
{
    /**
     * The constructor is private, so this eager singleton is the only instance.
     */
    private static ReceivedFactory instance = new ReceivedFactory();
    private ReceivedFactory() {}
    public static ReceivedFactory getInstance() { return instance; }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { // Received(DateTime, DateTime, currency, Number)
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.value,
            CommonArguments.discountRate,
        },
        { // Received(DateTime, DateTime, currency, Number, Number)
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.value,
            CommonArguments.discountRate,
            CommonArguments.basis,
        }
    };

    /**
     * Signature id 0 is the four-argument form and id 1 is the five-argument form with a basis.
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new ReceivedFunction(argumentDefinitions[0]),
        new ReceivedFunction(argumentDefinitions[1]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int signatureId)
    {
        return functions[signatureId];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class ReceivedFunction extends FormulaFunctionBase
    {
        public ReceivedFunction(FormulaFunctionArgumentDefinition[] signature)
        {
            super("Received", "received", signature);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                                                    throws FormulaFunctionCallException
        {
            // The date check runs only when both date values are known.
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
            {
                DateValue settlement = ((DateTimeValue)
                                        args[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)
                                        args[1].getFormulaValue()).getDateValue();

                // Equal dates are rejected as well, so maturity must be strictly after settlement.
                // The error reports argument index 1.
                if (maturity.getCRDate() <= settlement.getCRDate())
                {
                    String[] params = new String[2];
                    params[0] = "settlementDate";
                    params[1] = "issueDate";
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                        "BadOrder",
                        params,
                        1);
                }
            }

            // The investment value must be above zero when known. For example, 0 throws
            // ArgumentOutOfRange for index 2.
            if (args[2].getFormulaValue() != null &&
                ((NumericValue) (args[2]).getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                    "ArgumentOutOfRange",
                    2);
            }

            // The discount rate must likewise be above zero, and an error reports index 3.
            if (args[3].getFormulaValue() != null &&
                ((NumericValue) (args[3]).getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                    "ArgumentOutOfRange",
                    3);
            }

            if ((args.length == 5) && (args[4].getFormulaValue() != null))
            {
                int basis = ((NumberValue) (args[4]).getFormulaValue()).getInt();
                // Only basis values 0 to 4 pass, before DayCountBasis.fromValue maps them in
                // evaluate.
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                        "ArgumentOutOfRange",
                        4);
                }
            }

            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                                                        throws FormulaFunctionCallException
        {
            validate(args, env);

            DateValue settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            double investment = ((NumericValue) args[2].getFormulaValue()).getScaledDouble();
            double discount = ((NumberValue) args[3].getFormulaValue()).getDouble();

            // The four-argument form has no basis argument, so it uses US_30_360.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (args.length == 5)
            {
                basis = DayCountBasis.fromValue(((NumberValue) args[4].getFormulaValue()).getInt());
            }

            // Element 0 of the returned array is the day count between the dates, and element 1 is
            // the day count of the basis year that the days are divided by.
            double[] daysAndBasis = BondDateHelper.daysAndBasis(settlement, maturity,
                                                                basis);
            double days = daysAndBasis[0];
            double dayCount = daysAndBasis[1];
            // The cast applies to days alone, so a fractional day count is truncated before the
            // multiply. For example, discount 0.05, 90 days and a 360-day year give 1 - 0.0125 =
            // 0.9875.
            double divisor = 1.0 - (discount * (int) days / dayCount);
            // A divisor of zero or below, such as discount 4 over 90 of 360 days (1 - 1 = 0),
            // would make the division below infinite or negative. It is reported as NumberTooBig
            // instead.
            if (divisor <= 0)
            {
                throw new FormulaFunctionCallException(FormulaResources.getResources(),
                                                        "NumberTooBig");
            }

            // Continuing the example, an investment of 1000 over 0.9875 gives about 1012.66.
            return CurrencyValue.fromScaledDouble(investment / divisor);
        }
    }
}
