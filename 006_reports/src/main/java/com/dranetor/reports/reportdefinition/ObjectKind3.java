package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Gives six shared instances for the kinds 0 to 5, created once in the static block, so kinds in
 * that range can be compared by reference. fromInt maps an int to its shared instance. getKind
 * returns the stored number.
 */
public class ObjectKind3
{
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final ObjectKind3 KIND_0_VALUE;
    public static final ObjectKind3 KIND_1_VALUE;
    public static final ObjectKind3 KIND_2_VALUE;
    public static final ObjectKind3 KIND_3_VALUE;
    public static final ObjectKind3 KIND_4_VALUE;
    public static final ObjectKind3 KIND_5_VALUE;
    static {
        KIND_0_VALUE = new ObjectKind3(0);
        KIND_1_VALUE = new ObjectKind3(1);
        KIND_2_VALUE = new ObjectKind3(2);
        KIND_3_VALUE = new ObjectKind3(3);
        KIND_4_VALUE = new ObjectKind3(4);
        KIND_5_VALUE = new ObjectKind3(5);
    }
    private int kind;
    
    private ObjectKind3(final int kind) {
        this.kind = 0;
        this.kind = kind;
    }
    
    public static final ObjectKind3 fromInt(final int n) {
        switch (n) {
            case 0: {
                return ObjectKind3.KIND_0_VALUE;
            }
            case 1: {
                return ObjectKind3.KIND_1_VALUE;
            }
            case 2: {
                return ObjectKind3.KIND_2_VALUE;
            }
            case 3: {
                return ObjectKind3.KIND_3_VALUE;
            }
            case 4: {
                return ObjectKind3.KIND_4_VALUE;
            }
            case 5: {
                return ObjectKind3.KIND_5_VALUE;
            }
            // An out-of-range value fails an assertion and then gets a new instance of its own,
            // which is not identical to any shared constant.
            default: {
                CrystalAssert.check(false);
                return new ObjectKind3(n);
            }
        }
    }
    
    public int getKind() {
        return this.kind;
    }
}
