/*
 * Carries a summary index and its summary fields for a record provider's summary fetch request.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;

import java.util.Collection;

class SummaryFetchSpec implements IRecordProvider.ISummaryFetchInfo
{
    private final int summaryIndex;
    private final Collection<IAdvancedSummaryField> summaryFields;

    public SummaryFetchSpec(int summaryIndex, Collection<IAdvancedSummaryField> summaryFields)
    {
        this.summaryIndex = summaryIndex;
        this.summaryFields = summaryFields;
    }

    /**
     * Returns summaryIndex, the value the interface exposes as getCount.
     */
    public int getCount()
    {
        return summaryIndex;
    }

    public Collection<IAdvancedSummaryField> getSummaryFields()
    {
        return summaryFields;
    }
}
