package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;

import java.util.Collection;

/**
 * Contains information needed to fetch summaries from Saved Data.
 */
class SummaryFetchInfo implements IRecordProvider.ISummaryFetchInfo
{
    /** The summary kind. */
    private final int summaryKind;

    /** The summary fields. */
    private final Collection<IAdvancedSummaryField> summaryFields;

    /**
     * Ctor.
     *
     * @param summaryKind the summary kind.
     * @param summaryFields the summary fields.
     */
    public SummaryFetchInfo(int summaryKind, Collection<IAdvancedSummaryField> summaryFields)
    {
        // The collection is kept by reference, not copied.
        this.summaryKind = summaryKind;
        this.summaryFields = summaryFields;
    }

    @Override
    public int getCount()
    {
        return summaryKind;
    }

    @Override
    public Collection<IAdvancedSummaryField> getSummaryFields()
    {
        return summaryFields;
    }

}
