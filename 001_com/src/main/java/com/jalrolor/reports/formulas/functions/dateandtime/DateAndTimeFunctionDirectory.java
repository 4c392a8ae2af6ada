package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.jalrolor.reports.formulas.functions.typeconversion.DateFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateTimeFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateTimeValueFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateValueFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.TimeFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.TimeValueFunctionFactory;

public class DateAndTimeFunctionDirectory extends FunctionDirectoryWithFactories
{
    private DateAndTimeFunctionDirectory()
    {
    }

    /**
     * Built during class initialisation, before the factories array below is assigned, so the
     * constructor must not read factories; it would still be null then.
     */
    private static DateAndTimeFunctionDirectory instance = new DateAndTimeFunctionDirectory();

    public static DateAndTimeFunctionDirectory getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        return "Date and Time";
    }

    /**
     * Returns the shared static array itself, so callers that write into it change the directory
     * for everyone.
     */
    public FormulaFunctionFactory[] getFactories()
    {
        return factories;
    }

    /**
     * Every date and time formula function comes from one of these factories. The list mixes
     * factories from this package with the type-conversion ones that build date, time and
     * date-time values.
     */
    private static FormulaFunctionFactory[] factories = {
        m.getInstance(),
        q.getInstance(),
        i.getInstance(),
        CurrentDateTimeFunctionFactory.getInstance(),
        DateFunctionFactory.getInstance(),
        TimeFunctionFactory.getInstance(),
        DateTimeFunctionFactory.getInstance(),
        DateValueFunctionFactory.getInstance(),
        TimeValueFunctionFactory.getInstance(),
        DateTimeValueFunctionFactory.getInstance(),
        r.getInstance(),
        o.getInstance(),
        h.getInstance(),
        DateComponentFunctionFactory.getInstance(),
        DayOfWeekFunctionFactory.getInstance(),
        t.getInstance(),
        e.getInstance(),
        u.getInstance(),
        s.getInstance(),
        j.getInstance(),
        p.getInstance(),
        l.getInstance(),
        g.getInstance(),
        f.getInstance(),
        k.getInstance(),
        n.getInstance(),
        d.getInstance(),
    };
}
