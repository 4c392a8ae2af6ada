/*
 * Fixed set of five visibility levels as a type-safe constant class: the private constructor means
 * only these static instances exist, so callers compare them with ==, and each carries an int code
 * returned by value() and used to pick its name.
 */
package com.torvevia.visualization.graphic;

public final class PropertyDefVisibilityType {
    // int values
    public static final int I_PRIMARY = 0;
    public static final int I_SECONDARY = 1;
    public static final int I_READONLY = 2;
    public static final int I_HIDE = 3;
    public static final int I_NOTAVAILABLE = 4;
    // String values
    private static final String[] SVALUES = {"PRIMARY", "SECONDARY", "READONLY", "HIDE", "NOTAVAILABLE"};

    public static final PropertyDefVisibilityType PRIMARY = new PropertyDefVisibilityType(I_PRIMARY);
    public static final PropertyDefVisibilityType SECONDARY = new PropertyDefVisibilityType(I_SECONDARY);
    public static final PropertyDefVisibilityType READONLY = new PropertyDefVisibilityType(I_READONLY);
    public static final PropertyDefVisibilityType HIDE = new PropertyDefVisibilityType(I_HIDE);
    public static final PropertyDefVisibilityType NOTAVAILABLE = new PropertyDefVisibilityType(I_NOTAVAILABLE);

    private final int value_;

    /**
     * Private, so no instances beyond the five constants can be created.
     */
    private PropertyDefVisibilityType(int value) {
        this.value_ = value;
    }
    
    public int value() {
        return this.value_;
    }
    
    /**
     * Indexes SVALUES by the code, so the array order must match I_PRIMARY..I_NOTAVAILABLE; for
     * example, code 2 prints "READONLY".
     */
    public String toString() {
        return SVALUES[value_];
    }
    
}
