/*
 * Keeps an ordered list of FieldInfo entries without duplicates, together with an optional
 * comparator. Two lists are equal only when their comparators match and they hold the same fields
 * in the same order, and hashCode combines the same two parts.
 */
package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.EqualsUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SortFieldList
{
    private Comparator comparator = null;
    private List fields = new ArrayList();
    
    public SortFieldList() {
    }
    
    public SortFieldList(SortFieldList sortFieldList) {
        fields.clear();

        comparator = sortFieldList.comparator;
        // Only the list is new: the comparator and the FieldInfo objects are shared with the
        // source.
        fields.addAll(sortFieldList.fields);
    }
    
    public int size() {
        return fields.size();
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }


    public void add(FieldInfo field)
    {
        // Duplicates by equals are dropped and the first position kept, so adding a, b, a yields
        // [a, b].
        if (fields.contains(field))
            return;
        
        fields.add(field);
    }
    
    public void clear()
    {
        fields.clear();
    }

    public FieldInfo get(int index)
    {
        return (FieldInfo)fields.get(index);
    }


    /**
     *  
     * @see java.lang.Object#equals(java.lang.Object)
     */
     public boolean equals(Object o) {
        // Exact class match, so a subclass instance never equals a plain SortFieldList.
        if (o == null || getClass() != o.getClass())
            return false;
            
        SortFieldList other = (SortFieldList) o;
        // List equality is order-sensitive, so [a, b] and [b, a] are different.
        if (!EqualsUtil.areEqual(comparator, other.comparator) || !fields.equals(other.fields))
            return false;
        
        return true;
     }

    /**
     *  
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // And hash the contained comparator and the actual fields list together.
        final int prime = 257;
        // Result is 257 * (21331 + comparator hash) + fields hash, with int overflow wrapping
        // silently.
        int result = 83;

        result = prime * result + EqualsUtil.getHashCode(comparator);
        result = prime * result + fields.hashCode();

        return result;
    }
}
