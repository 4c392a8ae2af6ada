/*
 * Implements the Year, Month and Day formula functions, each returning one numeric field of a date
 * argument. One function class serves all three and picks the field by comparing its identifier
 * with the constants passed to it in the functions table. Null arguments are allowed and the
 * result type is always number. A date-time argument is first reduced to its date part, and a null
 * value yields 0.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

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

class DateFieldFunctionFactory implements FormulaFunctionFactory {

    /**
     * Single shared factory; the constructor is private, so getInstance is the way to obtain it.
     */
    private static DateFieldFunctionFactory instance = new DateFieldFunctionFactory();

    private DateFieldFunctionFactory() {
    }

    public static DateFieldFunctionFactory getInstance() {
        return instance;
    }

    /**
     * One argument list, a single date-time argument, shared by all three functions.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS = {new FormulaFunctionArgumentDefinition[]{CommonArguments.dateTime}};

    private static final String YEAR_ID = "year";

    private static final String MONTH_ID = "month";

    private static final String DAY_ID = "day";

    /**
     * Index order is Year, Month, Day. getFunctionInstance indexes this array directly, so an
     * index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private static FormulaFunctionDefinition[] functions = {new DatePartFunction("Year", YEAR_ID, ARGUMENTS[0]), new DatePartFunction("Month", MONTH_ID, ARGUMENTS[0]), new DatePartFunction("Day", DAY_ID, ARGUMENTS[0])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return functions[index];
    }

    public int getNFunctionInstances() {
        return functions.length;
    }

    private static class DatePartFunction extends FormulaFunctionBase {
        public DatePartFunction(String functionName, String identifier, FormulaFunctionArgumentDefinition[] argDefs) {
            super(functionName, identifier, argDefs);
        }

        /**
         * Lets null values reach evaluate, which maps them to 0.
         */
        @Override
        public boolean allowNullArguments() {
            return true;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The result type is number whatever the argument type.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException {
            DateValue date;
            // A date-time value is reduced to its date part, and a null date-time stays null
            // instead of being dereferenced.
            if (args[0].getFormulaValueType() == FormulaValueType.dateTime) {
                DateTimeValue dt = (DateTimeValue) args[0].getFormulaValue();
                if (dt == null) {
                    date = null;
                } else {
                    date = dt.getDateValue();
                }
            } else {
                // Any other argument type is taken to already hold a DateValue, which may be null.
                date = (DateValue) args[0].getFormulaValue();
            }
            // Stays 0 when the date is null, so a null date yields the number 0 for all three
            // functions.
            int i = 0;
            if (date != null) {
                // These are separate ifs, but at most one can match because each instance carries
                // one identifier.
                if (getIdentifier() == DateFieldFunctionFactory.YEAR_ID) {
                    i = date.getYear();
                }
                if (getIdentifier() == DateFieldFunctionFactory.MONTH_ID) {
                    i = date.getMonth();
                }
                if (getIdentifier() == DateFieldFunctionFactory.DAY_ID) {
                    i = date.getDay();
                }
            }
            // The int field value widens to long for the number value.
            NumberValue rval = NumberValue.fromLong(i);
            return rval;
        }
    }
}
