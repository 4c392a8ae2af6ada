package com.torvevia.reports.reportconverter;

import com.torvevia.reports.reportconverter.v12.V12SaveLoader;

public final class ReportConverter
{
    public static boolean isV12Available()
    {
        try
        {
            // The class is looked up by name, so no V12 class needs to be present for this check.
            Class.forName("com.jalrolor.reports.reportdefinition.ReportDocument");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public static ReportSaveLoader createSaveLoader()
    {
        if (isV12Available())
        {
            return new V12SaveLoader();
        }
        else
        {
            // Callers must handle null, which is returned when the V12 library is absent.
            return null;
        }
    }
}
