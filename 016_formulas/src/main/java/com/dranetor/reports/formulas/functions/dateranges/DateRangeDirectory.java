/*
 * Exposes the date-range functions as a directory named "Date Ranges", backed by one function
 * group. A single instance is created eagerly and shared through getInstance.
 */
package com.dranetor.reports.formulas.functions.dateranges;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.FunctionGroupDirectory;

public class DateRangeDirectory extends FunctionGroupDirectory
{

    private DateRangeDirectory()
    {
    }

    public static DateRangeDirectory getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        return m_name;
    }

    public FunctionGroup[] getGroups()
    {
        return groups;
    }

    private static DateRangeDirectory instance = new DateRangeDirectory();
    private static final String m_name = "Date Ranges";
    /**
     * Calling DateRangeFunctionGroup.getInstance here initializes that class, so its function
     * array is built when this directory class loads.
     */
    private static FunctionGroup groups[] = {
        DateRangeFunctionGroup.getInstance()
    };

}
