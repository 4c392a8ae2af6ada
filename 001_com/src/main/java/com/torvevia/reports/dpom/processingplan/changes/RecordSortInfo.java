package com.torvevia.reports.dpom.processingplan.changes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * How the records of a context are sorted: the sort keys in order (group keys first, then the
 * record sorts) and the string comparator of the context's processing options.
 */
public final class RecordSortInfo
{
    private final Comparator comparator;
    private final List<SortFieldInfo> sortFields;

    public RecordSortInfo(Comparator comparator, List<SortFieldInfo> sortFields)
    {
        this.comparator = comparator;
        this.sortFields = Collections.unmodifiableList(new ArrayList<SortFieldInfo>(sortFields));
    }

    public Comparator getComparator()
    {
        return this.comparator;
    }

    public List<SortFieldInfo> getSortFields()
    {
        return this.sortFields;
    }
}
