/*
 * Holds one interactive sort, made of a field name, a group number and a direction that is one of
 * the three constants, and compares sorts by value. equals and hashCode use all three fields.
 * equalsIgnoreDirection and its null-tolerant static form leave the direction out.
 */
package com.torvevia.priterio.viewer.core;

public class SortSpecification {
    public static final int ascendingSort = 1;
    public static final int descendingSort = 2;
    public static final int neutralSort = 3;

    public final String fieldName;
    public final int groupN;
    private final int direction;

    public SortSpecification(String fieldName, int groupN, int direction) {
        this.fieldName = fieldName;
        this.groupN = groupN;
        this.direction = direction;
    }

    public SortSpecification(SortSpecification ss, int direction) {
        this.fieldName = ss.fieldName;
        this.groupN = ss.groupN;
        this.direction = direction;
    }

    public boolean isAscending() {
        return direction == ascendingSort;
    }
    public boolean isDescending() {
        return direction == descendingSort;
    }
    public boolean isNeutral() {
        return direction == neutralSort;
    }
    /**
     * Any negative groupN, such as -1, reports false.
     */
    public boolean affectsGrouping() {
        return groupN >= 0;
    }

    /**
     * Includes the direction, matching equals. fieldName must be non-null, or this throws
     * NullPointerException.
     */
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + fieldName.hashCode();
        hash = 37 * hash + groupN;
        hash = 37 * hash + direction;
        return hash;
    }

    public boolean equals(Object o) {
        // The cast runs only after equalsIgnoreDirection has returned true, which requires o to be
        // a SortSpecification.
        return equalsIgnoreDirection(o) && this.direction == ((SortSpecification)o).direction;
    }

    public boolean equalsIgnoreDirection(Object o) {
        if (this == o)
            return true;
        if (! (o instanceof SortSpecification))
            return false;
        SortSpecification ss = (SortSpecification) o;
        return this.fieldName.equals(ss.fieldName) && this.groupN == ss.groupN;
    }

    /**
     * Two nulls are equal and one null is not; otherwise the instance equals decides.
     */
    public static boolean equals(SortSpecification ss1, SortSpecification ss2) {
        if (ss1 == null && ss2 == null)
            return true;
        if (ss1 == null || ss2 == null)
            return false;
        return ss1.equals(ss2);
    }

    public static boolean equalsIgnoreDirection(SortSpecification ss1, SortSpecification ss2) {
        if (ss1 == null && ss2 == null)
            return true;
        if (ss1 == null || ss2 == null)
            return false;
        return ss1.equalsIgnoreDirection(ss2);
    }
}
