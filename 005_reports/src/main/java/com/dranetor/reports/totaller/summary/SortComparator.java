package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.diagnostics.Assert;
import com.dranetor.reports.common.value.ValueObject;

import java.util.Comparator;

/**
 * Compares a sort key with a group entry when searching sections.
 */
public class SortComparator implements Comparator {

    Comparator delegate;

    public SortComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    public int compare(Object o1, Object real) {
        Assert.check(real instanceof GroupEntry);
        Assert.check(o1 instanceof SortKey);
        SortKey id = (SortKey)o1;
        GroupEntry node = (GroupEntry)real;
        return node.compareValues(id.first, id.second);
    }

    /**
     * Factory method to allow override of group key
     */
    SortKey newSortKey(ValueObject primary, ValueObject secondary) {
        return new SortKey(primary, secondary);
    }

    /**
     * Key to use when locating a section.
     */
    public class SortKey {

        ValueObject first = null;
        ValueObject second = null;

        public SortKey(ValueObject inPrimary, ValueObject inSecondary) {
            this.first = inPrimary;
            this.second = inSecondary;
        }
    }
}
