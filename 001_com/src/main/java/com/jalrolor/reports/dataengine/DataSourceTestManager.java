/*
 * Static holder for three expected modification records and one current record, shared by every
 * caller in the process. Callers set the expected records, get the current one through
 * getCurrentInfo, which creates it on first use, and then ask which expected record it matches.
 * resetCurrentInfo clears the current record's flags but keeps the same object.
 */
package com.jalrolor.reports.dataengine;

/**
 * Test support class holding expected and current data source modification
 * information.
 *
 */
public class DataSourceTestManager
{

    static DataSourceTestModificationInformation initialInfo = null;
    static DataSourceTestModificationInformation modifiedInfo = null;
    static DataSourceTestModificationInformation changedInfo = null;

    static DataSourceTestModificationInformation currentInfo = null;

    public static void setInitialInfo(DataSourceTestModificationInformation info)
    {
        initialInfo = info;
    }

    public static void setModifiedInfo(DataSourceTestModificationInformation info)
    {
        modifiedInfo = info;
    }

    public static void setChangedInfo(DataSourceTestModificationInformation info)
    {
        changedInfo = info;
    }

    public static DataSourceTestModificationInformation getCurrentInfo()
    {
        if (currentInfo == null)
            currentInfo = new DataSourceTestModificationInformation();
        return currentInfo;
    }

    /**
     * Returns false until getCurrentInfo has run once. It also returns false when the expected
     * record was never set, because matches rejects null.
     */
    public static boolean matchesInitialInfo()
    {
        if (currentInfo == null)
            return false;
        return currentInfo.matches(initialInfo);
    }

    public static boolean matchesModifiedInfo()
    {
        if (currentInfo == null)
            return false;
        return currentInfo.matches(modifiedInfo);
    }

    public static boolean matchesChangedInfo()
    {
        if (currentInfo == null)
            return false;
        return currentInfo.matches(changedInfo);
    }

    public static void resetCurrentInfo()
    {
        if (currentInfo != null)
            currentInfo.reset();
    }

}
