package com.torvevia.reports.datamodel;

import java.util.Collection;

/**
 * Something that knows which data foundation fields a report uses, and keeps the query info
 * objects built for it.
 */
public interface InUseFieldProvider {
    /**
     * @return the database fields of the data foundation that the report uses.
     */
    Collection<IDFField> getInUseFields();

    /**
     * @return the manager of the query info objects of this provider.
     */
    QueryInfoManager getQueryInfoManager();
}
