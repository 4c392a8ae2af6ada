/*
 * Adds to IBDPDataSource a way to create record providers and to list the fields the data source
 * holds.
 */
package com.dranetor.reports.basicdataengine;

import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;

import java.util.Collection;

public interface IAdvancedBDPDataSource extends IBDPDataSource
{
    /**
     * Takes a row count, and failures to create the provider are thrown as BDPException.
     */
    public IRecordProvider newRecordProvider(int rowCount) throws BDPException;
    /**
     * Returns the fields used to populate this IBDPDataSource.
     */
    public Collection<Field> getFields();
}
