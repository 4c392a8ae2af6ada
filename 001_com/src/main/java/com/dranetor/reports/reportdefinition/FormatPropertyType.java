/*
 * A closed set of six value types for format properties, each a shared instance paired with an int
 * code; FormatProperty.create switches on getTypeId to build the matching property class, and
 * FormatProperties.setPropertyValue compares these instances with ==.
 */
package com.dranetor.reports.reportdefinition;

/** Defines the value types of the format properties.
 */
public class FormatPropertyType {
    public static final int BOOLEAN_CODE = 0;
    public static final int INT_CODE = 1;
    public static final int DOUBLE_CODE = 2;
    public static final int COLOUR_CODE = 3;
    public static final int STRING_CODE = 4;
    public static final int UNKNOWN_CODE = 5;
    public static final FormatPropertyType BOOLEAN = new FormatPropertyType(BOOLEAN_CODE);
    public static final FormatPropertyType INT = new FormatPropertyType(INT_CODE);
    public static final FormatPropertyType DOUBLE = new FormatPropertyType(DOUBLE_CODE);
    public static final FormatPropertyType COLOUR = new FormatPropertyType(COLOUR_CODE);
    public static final FormatPropertyType STRING = new FormatPropertyType(STRING_CODE);
    public static final FormatPropertyType UNKNOWN = new FormatPropertyType(UNKNOWN_CODE);

    /**
     * The constructor is private, so the six constants are the only instances and == comparison
     * holds; UNKNOWN has no case in create, which then returns null.
     */
    private FormatPropertyType(int typeId) {
      this.typeId = typeId;
    }
    
    private int typeId;

    public int getTypeId() {
      return typeId;
    }
}
