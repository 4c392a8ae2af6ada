/*
 * Implements the YearFrac formula function, which gives the fraction of a year between two dates
 * under a chosen day-count basis. The factory is a singleton whose static block builds the
 * instance, the two argument lists and the two function definitions, without and with a basis.
 * evaluate validates the basis and defaults it to US30360 when it is omitted. It puts the dates in
 * order, gets the day count and year length from CouponSchedule, and divides the two.
 */
package com.dranetor.reports.formulas.functions.financial;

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

class YearFracFunctionFactory implements FormulaFunctionFactory
{
    private static final YearFracFunctionFactory INSTANCE;
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static final FormulaFunctionDefinition functionDefinitions[];

    private YearFracFunctionFactory()
    {
    }

    public static YearFracFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionDefinitions[i];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    /**
     * Statements in this block run in order, so argumentDefinitions must be assigned before
     * functionDefinitions reads from it.
     */
    static 
    {
        INSTANCE = new YearFracFunctionFactory();
        argumentDefinitions = (new FormulaFunctionArgumentDefinition[][] {
            new FormulaFunctionArgumentDefinition[] {
                CommonArguments.startDate, CommonArguments.endDate
            }, new FormulaFunctionArgumentDefinition[] {
                CommonArguments.startDate, CommonArguments.endDate, CommonArguments.basis
            }
        });
        functionDefinitions = (new FormulaFunctionDefinition[] {
            new YearFracFunction(argumentDefinitions[0]), new YearFracFunction(argumentDefinitions[1])
        });
    }

    private static class YearFracFunction extends FormulaFunctionBase
    {

        public YearFracFunction(FormulaFunctionArgumentDefinition definitions[])
        {
            super("YearFrac", "yearfrac", definitions);
        }

        public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Only the three-argument definition carries a basis. A null basis value is not
            // checked here, and codes outside 0 to 4 are rejected.
            if(references.length == 3 && references[2].getFormulaValue() != null)
            {
                int basis = ((NumberValue)references[2].getFormulaValue()).getInt();
                if(basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002361", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // The dates have no ordering check in validate; evaluate tolerates either order by
            // swapping them below.
            validate(references, environment);
            DateValue startDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue endDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            DayCountBasis dayBasis = DayCountBasis.US30360;
            if(references.length == 3)
            {
                dayBasis = DayCountBasis.forCode(((NumberValue)references[2].getFormulaValue()).getInt());
            }
            // Swapping the dates makes the result the same for either argument order and never
            // negative. Equal dates are left as they are.
            if(endDate.getCRDate() < startDate.getCRDate())
            {
                DateValue temp = endDate;
                endDate = startDate;
                startDate = temp;
            }
            // results[0] is the day count, results[1] the days per year
            double results[] = CouponSchedule.dayCountAndBasis(startDate, endDate, dayBasis);
            // The day count is cast to int before the division, so any fractional part is dropped;
            // for example, 180.0 days over 360 gives 0.5. The division stays floating point
            // because results[1] is a double.
            return NumberValue.fromDouble((int)results[0] / results[1]);
        }

    }

}
