/*
 * Holds two flags, modified and verified, that start false; matches compares them one by one.
 */
package com.jalrolor.reports.dataengine;

/**
 * Testing class used with the DataSourceTestManager.
 *
 */
public class DataSourceTestModificationInformation
{

    private boolean modified = false;
    private boolean verified = false;

    public void reset()
    {
        modified = false;
        verified = false;
    }

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Sets both flags, so this record then matches only a record whose two flags are also true.
     */
    public void markAllModified()
    {
        modified = true;
        verified = true;
    }

    public void markVerified()
    {
        verified = true;
    }

    public boolean isVerified()
    {
        return verified;
    }

    /**
     * A null record never matches, even when both local flags are false.
     */
    public boolean matches(DataSourceTestModificationInformation other)
    {
        if (other == null)
            return false;
        if (modified != other.isModified())
            return false;
        if (verified != other.isVerified())
            return false;
        return true;
    }

}
