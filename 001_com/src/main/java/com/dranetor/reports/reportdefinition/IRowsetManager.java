package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.IRowsetDescription;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.dranetor.reports.common.CrystalException;

/**
 * Fetches and caches the rowsets (lists of values) of one report definition.
 */
public interface IRowsetManager {
    /**
     * @return the rowset the description asks for, from the cache or freshly fetched.
     */
    IRARowSet getRowset(IRowsetDescription rowsetDescription) throws CrystalException;

    /**
     * @return the cached rowset for the description, or null when none is cached.
     */
    IRARowSet getCachedRowset(IRowsetDescription rowsetDescription);

    /**
     * The report changed: cached rowsets may no longer match it and are dropped.
     */
    void reportChanged();

    /**
     * Drops the rowsets that were not used for a while.
     */
    void cleanup();
}
