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

    /**
     * Two sort infos are equal when they hold equal sort keys in the same order. The comparator
     * is left out: each options object builds its own, and ContextStateChangeDetector checks a
     * change of the string comparison method on its own.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;
        return this.sortFields.equals(((RecordSortInfo)obj).sortFields);
    }

    @Override
    public int hashCode()
    {
        return this.sortFields.hashCode();
    }
}
