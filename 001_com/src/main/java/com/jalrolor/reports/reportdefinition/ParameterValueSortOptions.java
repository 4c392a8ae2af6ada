/*
 * Holds how parameter values are sorted: a sort method, a flag for sorting on the description, and
 * an optional comparator. The two factory methods are the only way to build one, and the
 * two-argument form leaves the comparator null. All three fields are final and are compared by
 * equals and hashCode, so two option sets with the same settings count as equal. supports decides
 * whether the sort method fits a given value type.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.Objects;

class ParameterValueSortOptions {
    private final SortMethod sortMethod;
    private final boolean sortBasedOnDesc;
    private final Comparator comparator;  
    
    private ParameterValueSortOptions(SortMethod sortMethod, boolean sortBasedOnDesc, Comparator comparator) {
        this.sortMethod = sortMethod;
        this.sortBasedOnDesc = sortBasedOnDesc;
        this.comparator = comparator;
    }
    
    static ParameterValueSortOptions create(SortMethod sortMethod, boolean sortBasedOnDesc) {
        return new ParameterValueSortOptions(sortMethod, sortBasedOnDesc ,null);
    }
    
    static ParameterValueSortOptions create(SortMethod sortMethod, boolean sortBasedOnDesc, Comparator comparator) {
        return new ParameterValueSortOptions(sortMethod, sortBasedOnDesc, comparator);
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterValueSortOptions)) {
            return false;
        }

        final ParameterValueSortOptions them = (ParameterValueSortOptions) o;  
        // The sort method is compared by identity. The comparator check is written out by hand so
        // that two null comparators are equal and a null never has equals called on it.
        return sortMethod == them.sortMethod && sortBasedOnDesc == them.sortBasedOnDesc  
            && (comparator == null ? them.comparator == null : comparator.equals(them.comparator));
    }

    @Override
    public int hashCode() {
        return Objects.hash(sortMethod, sortBasedOnDesc, comparator);
    }
    
    SortMethod getSortMethod() {
        return sortMethod;
    }
    
    boolean isSortBasedOnDesc() {
        return sortBasedOnDesc;
    }

    Comparator getComparator() {
        return comparator;
    }
    
    // each sort method only fits its own group of value types
    boolean supports(ValueType vt) {  
        // Only the numeric, date/time and alphanumeric method pairs restrict the type; any other
        // sort method accepts every type. For example, numericAscending with stringType fails the
        // first clause and gives false, while alphanumericDescending with stringType matches no
        // clause and gives true.
        if ( ( (sortMethod == SortMethod.numericAscending || sortMethod == SortMethod.numericDescending) && !(vt == ValueType.numberType || vt == ValueType.currencyType) ) ||
             ( (sortMethod == SortMethod.dateTimeAscending || sortMethod == SortMethod.dateTimeDescending) && !(vt == ValueType.dateType || vt == ValueType.timeType || vt == ValueType.dateTimeType) ) ||
             ( (sortMethod == SortMethod.alphanumericAscending || sortMethod == SortMethod.alphanumericDescending) && vt != ValueType.stringType) ) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // The comparator is left out of this text, so two options that differ only by comparator
        // print the same.
        StringBuilder sb = new StringBuilder("ParameterValueSortOptions:");  
        sb.append("<sortMethod=");  
        sb.append(sortMethod);  
        sb.append(">");  
        sb.append("<sortBasedOnDesc=");
        sb.append(sortBasedOnDesc);
        sb.append(">");
        return sb.toString();
    }
}
