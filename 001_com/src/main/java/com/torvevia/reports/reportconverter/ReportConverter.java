package com.torvevia.reports.reportconverter;

public final class ReportConverter
{
    private static final String V12_SAVE_LOADER_CLASS =
        "com.torvevia.reports.reportconverter.v12.V12SaveLoader";

    public static boolean isV12Available()
    {
        try
        {
            // The classes are looked up by name, so no V12 class needs to be present for this check:
            // both the V12 model and the V12 converter must be there.
            Class.forName("com.jalrolor.reports.reportdefinition.ReportDocument");
            Class.forName(V12_SAVE_LOADER_CLASS);
            return true;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return false;
        }
    }

    public static ReportSaveLoader createSaveLoader()
    {
        if (isV12Available())
        {
            try
            {
                // The V12 save loader is created by name, so this class builds and runs without the V12 converter.
                return (ReportSaveLoader) Class.forName(V12_SAVE_LOADER_CLASS).getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException | LinkageError | ClassCastException e)
            {
                // Callers must handle null, which is returned when the V12 library cannot be loaded.
                return null;
            }
        }
        else
        {
            // Callers must handle null, which is returned when the V12 library is absent.
            return null;
        }
    }
}
