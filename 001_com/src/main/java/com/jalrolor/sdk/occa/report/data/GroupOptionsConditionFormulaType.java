/*
 * Enumerates the two kinds of group-option condition formula, sort direction and group name, as a
 * closed set of singleton instances. Each instance carries an int code, 0 or 1, and a matching XML
 * tag. from_int and from_string map those back to the same two objects, so instances can be
 * compared by identity.
 */
package com.jalrolor.sdk.occa.report.data;

public final class GroupOptionsConditionFormulaType extends ConditionFormulaType
{
    public static final String XML_TAG_DIRECTION = "SortDirection";
    public static final String XML_TAG_GROUPNAME = "GroupName";
    public static final int _sortDirection = 0;
    public static final int _groupName = 1;
    public static final GroupOptionsConditionFormulaType sortDirection;
    public static final GroupOptionsConditionFormulaType groupName;
    private int code;
    
    /**
     * Private, so the two instances built in the static block are the only ones and code is always
     * 0 or 1.
     */
    private GroupOptionsConditionFormulaType(final int n) {
        this.code = 0;
        this.code = n;
    }
    
    /**
     * Any code other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public static final GroupOptionsConditionFormulaType from_int(final int n) {
        switch (n) {
            case 0: {
                return GroupOptionsConditionFormulaType.sortDirection;
            }
            case 1: {
                return GroupOptionsConditionFormulaType.groupName;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    /**
     * Matching is exact and case-sensitive. Any other text throws IllegalArgumentException, and a
     * null string throws NullPointerException.
     */
    public static final GroupOptionsConditionFormulaType from_string(final String s) {
        if (s.equals("SortDirection")) {
            return GroupOptionsConditionFormulaType.sortDirection;
        }
        if (s.equals("GroupName")) {
            return GroupOptionsConditionFormulaType.groupName;
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Returns the same tag that from_string accepts, so the two round-trip.
     */
    public String toString() {
        switch (this.code) {
            case 0: {
                return "SortDirection";
            }
            case 1: {
                return "GroupName";
            }
            default: {
                return null;
            }
        }
    }
    
    public int value() {
        return this.code;
    }
    
    static {
        sortDirection = new GroupOptionsConditionFormulaType(0);
        groupName = new GroupOptionsConditionFormulaType(1);
    }
}
