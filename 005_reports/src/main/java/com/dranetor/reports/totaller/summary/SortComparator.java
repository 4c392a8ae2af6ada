package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;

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
        CrystalAssert.check(real instanceof GroupEntry);
        CrystalAssert.check(o1 instanceof SortKey);
        SortKey id = (SortKey)o1;
        GroupEntry node = (GroupEntry)real;
        return node.compareValues(id.first, id.second);
    }

    /**
     * Factory method to allow override of group key
     */
    SortKey newSortKey(Value primary, Value secondary) {
        return new SortKey(primary, secondary);
    }

    /**
     * Key to use when locating a section.
     */
    public class SortKey {

        Value first = null;
        Value second = null;

        public SortKey(Value inPrimary, Value inSecondary) {
            this.first = inPrimary;
            this.second = inSecondary;
        }
    }
}
