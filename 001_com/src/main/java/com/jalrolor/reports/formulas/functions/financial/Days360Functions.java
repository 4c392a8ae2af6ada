/*
 * Provides one days360 function in two overloads through a shared factory instance. One overload
 * takes a start date and an end date, and the other adds a method flag. validate does no checking
 * and returns the number type. evaluate reduces both date-time arguments to dates and picks the
 * European or US 30/360 day-count basis from the flag. US is the basis whenever the flag is
 * absent. It returns the first element of the pair from BondDateHelper.daysAndBasis as a number.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class Days360Functions implements FormulaFunctionFactory {
    private static Days360Functions days360Instance = new Days360Functions();

    private Days360Functions() {
    }

    public static Days360Functions getDays360FunctionFactory() {
        return days360Instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] days360ArgumentSets = new FormulaFunctionArgumentDefinition[][]{new FormulaFunctionArgumentDefinition[]{CommonArguments.startDate, CommonArguments.endDate}, new FormulaFunctionArgumentDefinition[]{CommonArguments.startDate, CommonArguments.endDate, CommonArguments.method}};
    /**
     * Both entries share the name Days360. Index 0 takes two dates, and index 1 also takes the
     * method flag.
     */
    private static FormulaFunctionDefinition[] days360Functions = {new Days360Function(days360ArgumentSets[0]), new Days360Function(days360ArgumentSets[1])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return days360Functions[index];
    }

    public int getNFunctionInstances() {
        return days360Functions.length;
    }

    private static class Days360Function extends FormulaFunctionBase {
        public Days360Function(FormulaFunctionArgumentDefinition[] arguments) {
            super("Days360", "days360", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            DateValue start = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue end = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            boolean useEuropeanMethod = false;
            // The argument count shows which overload was called. Only the three-argument form
            // reads the flag, and true selects the European basis.
            if (references.length == 3) {
                useEuropeanMethod = ((BooleanValue)references[2].getFormulaValue()).getBoolean();
            }

            // Only days[0] is used, and the second element of the returned pair is ignored.
            double[] days = BondDateHelper.daysAndBasis(start, end, useEuropeanMethod ? DayCountBasis.EUROPEAN_30_360 : DayCountBasis.US_30_360);
            return NumberValue.fromDouble(days[0]);
        }
    }
}
