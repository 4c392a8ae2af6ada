/*
 * Supplies IsDate, IsTime and IsDateTime as formula functions, each in a string form and a number
 * form, for six instances of one private class. validate always reports a boolean result. For a
 * string, evaluate asks the locale's DTSParser to parse a date-time and answers whether it got a
 * result; for a number, it asks DateValue.isValidOleDate, after dropping the fraction when the
 * function is IsTime.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ValidityCheckFactory implements FormulaFunctionFactory
{

    private ValidityCheckFactory()
    {
    }
    public static ValidityCheckFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes the array directly, so the valid indexes run from 0 to 5.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static ValidityCheckFactory instance = new ValidityCheckFactory();
    /**
     * Row 0 is the string form and row 1 the number form; the functions array pairs each name with
     * both rows in turn.
     */
    private static final FormulaFunctionArgumentDefinition arguments12[][] = {
        {
            CommonArguments.string
        }, {
            CommonArguments.number
        }
    };
    private static final String isDateId = "isdate";
    private static final String isTimeId = "istime";
    private static final String isDateTimeId = "isdatetime";
    private static FormulaFunctionDefinition functions[] = {
        new ValidityCheckFunction("IsDate", "isdate", arguments12[0]), new ValidityCheckFunction("IsDate", "isdate", arguments12[1]), new ValidityCheckFunction("IsTime", "istime", arguments12[0]), new ValidityCheckFunction("IsTime", "istime", arguments12[1]), new ValidityCheckFunction("IsDateTime", "isdatetime", arguments12[0]), new ValidityCheckFunction("IsDateTime", "isdatetime", arguments12[1])
    };

    private static class ValidityCheckFunction extends FormulaFunctionBase
    {

        public ValidityCheckFunction(String name, String identifier, FormulaFunctionArgumentDefinition definitions[])
        {
            super(name, identifier, definitions);
        }
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment fe)
        {
            return FormulaValueType.bool;
        }
        public FormulaValue evaluate(FormulaValueReference arguments[], FormulaEnvironment fe)
            throws FormulaFunctionCallException
        {
            validate(arguments, fe);
            FormulaValue valueForm = arguments[0].getFormulaValue();
            // b starts true and changes only for string and number values.
            boolean b = true;
            if(valueForm.getFormulaValueType() == FormulaValueType.string)
            {
                StringValue sv = (StringValue)valueForm;
                String str = sv.getString();
                // The same parse call, with both flags true and the client's locale, serves all
                // three identifiers, so a string's answer does not depend on which of them was
                // called.
                if(DTSParser.getInstance(fe.getFormulaClient().getLocale()).parseDateTime(str, true, true) == null)
                    b = false;
            } else
            if(valueForm.getFormulaValueType() == FormulaValueType.number)
            {
                NumberValue nv = (NumberValue)valueForm;
                double theDate = nv.getDouble();
                // IsTime floors the number before the range check, so 3.75 is tested as 3.0 and
                // -0.5 as -1.0.
                if(getIdentifier() == "istime")
                    theDate = Math.floor(theDate);
                b = DateValue.isValidOleDate(theDate);
            }
            return BooleanValue.fromBoolean(b);
        }
    }

}
