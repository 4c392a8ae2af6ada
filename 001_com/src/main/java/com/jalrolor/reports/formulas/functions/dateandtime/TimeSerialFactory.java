/*
 * Provides TimeSerial, which builds a time of day from hour, minute and second numbers. The
 * factory returns one shared definition for any index. Evaluation starts from TimeValue.min with
 * no date and adds the hours, minutes and seconds in turn through DateTimeHelper. Only the time
 * part is returned.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/*package*/class TimeSerialFactory implements FormulaFunctionFactory
{
    private static TimeSerialFactory instance = new TimeSerialFactory();

    private TimeSerialFactory()
    {
    }

    public static TimeSerialFactory getInstance()
    {
        return instance;
    }

    private static TimeSerialFunction function = new TimeSerialFunction();

    @Override
	public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // The index is not checked, and any value returns this definition.
        return function;
    }

    @Override
	public int getNFunctionInstances()
    {
        return 1;
    }

    private static class TimeSerialFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition[] arguments =
            {
            CommonArguments.numberHour,
            CommonArguments.numberMin,
            CommonArguments.numberSec,
            };

        public TimeSerialFunction()
        {
            super("TimeSerial", "timeserial", arguments);
        }

        // overriding FormulaFunctionBase
        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.time;
        }
        
        // overriding FormulaFunctionBase
        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
        	// call validate() to validate the arguments, even though we don't use its return value
            validate(args, env);
            
            NumberValue value;
            value = (NumberValue) args[0].getFormulaValue();
            // Hours and minutes are truncated to int through getInt. Seconds are read later with
            // getDouble, so fractional seconds are kept.
            int h = value.getInt();
            value = (NumberValue) args[1].getFormulaValue();
            int m = value.getInt();

            // start at the minimum time and add hours, minutes and seconds
            DateTimeValue dt = DateTimeValue.fromDateAndTimeValues(null, TimeValue.min);
            // Arguments of 1, 30 and 15 add 1 hour, then 30 minutes, then 15 seconds to the
            // minimum time. Out-of-range values such as 90 minutes are applied as offsets rather
            // than rejected.
            dt = DateTimeHelper.addToDateTimeValue("h", h, dt);
            dt = DateTimeHelper.addToDateTimeValue("n", m, dt);

            value = (NumberValue) args[2].getFormulaValue();
            // Only the time part is returned, so any date carried along by the additions is
            // dropped.
            return DateTimeHelper.addToDateTimeValue("s", value.getDouble(), dt).getTimeValue();
        }
    }
}
