package com.dranetor.reports.datalayer;

import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;

import java.util.Collection;

/**
 * A data source that also hands out record providers by parameter ID and lists the fields and
 * formulas it holds.
 */
public interface IAdvancedDLDataSource extends IDLDataSource
{

    /**
     * Get a record provider by parameter ID.
     * @param paramID
     * @throws DataLayerException
     */
    public IRecordProvider getRecordProvider(int paramID) throws DataLayerException;

    /**
     * Get a collection of formulas and fields on this data source
     */
    public Collection<Field> getFields();

}
