package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

/**
 * Represents a field whose value type is Ole Date.
 * 
 *
 */
public interface IRCMOleDateField extends IRCMFieldObject
{
    /**
     * An OLE Automation date: whole days count from a fixed epoch and the fraction is the time of
     * day, e.g. 0.5 is noon.
     */
    double getOleDate()
        throws CrystalException;
}
