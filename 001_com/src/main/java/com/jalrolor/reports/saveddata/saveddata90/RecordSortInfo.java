/*
 * Holds an ordered list of sort fields without duplicates plus an optional comparator. The copy
 * constructor shares the comparator and puts the entries into a new list, so later adds to either
 * object leave the other unchanged.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RecordSortInfo
{
    private Comparator comparator;
    private List fields;
    
    public RecordSortInfo() {
        this.comparator = null;
        this.fields = new ArrayList();
    }
    
    public RecordSortInfo(final RecordSortInfo recordSortInfo) {
        this.comparator = null;
        this.fields = new ArrayList();
        this.fields.clear();
        this.comparator = recordSortInfo.comparator;
        this.fields.addAll(recordSortInfo.fields);
    }
    
    public int getFieldCount() {
        return this.fields.size();
    }
    
    public Comparator getComparator() {
        return this.comparator;
    }
    
    public void setComparator(final Comparator comparator) {
        this.comparator = comparator;
    }
    
    /**
     * Duplicates, judged by equals, are dropped, so a field added twice keeps its first position.
     */
    public void addField(final SortFieldInfo sortFieldInfo) {
        if (this.fields.contains(sortFieldInfo)) {
            return;
        }
        this.fields.add(sortFieldInfo);
    }
    
    public void clear() {
        this.fields.clear();
    }
    
    public SortFieldInfo getField(final int n) {
        return (SortFieldInfo) this.fields.get(n);
    }
    
    /**
     * The live list of sort fields, in sort order.
     */
    public List getSortFields() {
        // Changes made through this list change this object and skip the duplicate check in
        // addField.
        return this.fields;
    }
    
    @Override
    public boolean equals(final Object o) {
        return o != null && this.getClass() == o.getClass() && Objects.equals(this.comparator, ((RecordSortInfo)o).comparator) && this.fields.equals(((RecordSortInfo)o).fields);
    }
    
    @Override
    public int hashCode() {
        // Agrees with equals: with no comparator and no fields this gives 257 * (21331 + 0) + 1 =
        // 5482068, since an empty list hashes to 1.
        return 257 * (257 * 83 + Objects.hashCode(this.comparator)) + this.fields.hashCode();
    }
}
