/*
 * Represents three scope modes as shared constant instances with codes 0, 1 and 2, which match the
 * MODE_ int constants, and maps codes back to those instances.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class FieldScopeType
{
    public static final int MODE_FIRST_VALUE = 0;
    public static final int MODE_SECOND_VALUE = 1;
    public static final int MODE_THIRD_VALUE = 2;
    public static final FieldScopeType FIRST;
    public static final FieldScopeType SECOND;
    public static final FieldScopeType THIRD;
    private int value;
    
    private FieldScopeType(final int value) {
        super();
        this.value = 0;
        this.value = value;
    }
    
    public static final FieldScopeType fromCode(final int n) {
        // Codes 0 to 2 return the shared constants, so they can be compared by identity. Any other
        // code fails the assertion, and if that call returns, the method returns a new instance
        // holding the code that is none of the constants.
        switch (n) {
            case 0: {
                return FieldScopeType.FIRST;
            }
            case 1: {
                return FieldScopeType.SECOND;
            }
            case 2: {
                return FieldScopeType.THIRD;
            }
            default: {
                CrystalAssert.assertTrue(false);
                return new FieldScopeType(n);
            }
        }
    }
    
    public int getValue() {
        return this.value;
    }
    
    static {
        FIRST = new FieldScopeType(0);
        SECOND = new FieldScopeType(1);
        THIRD = new FieldScopeType(2);
    }
}
